// Stand-in for the launcher of the UnionPay UPOMP payment plugin, which isn't here: it opens no
// screen and touches no device or network, only says the plugin isn't installed; RechargeActivity
// gets no payment result, so the order stays unpaid.
package com.lantebex.app.helper.caldavo;

import android.app.Activity;

import com.lantebex.app.helper.ToastHelper;

public class StarUpompPay {

	public void start_upomp_pay(Activity activity, String xml) {
		ToastHelper.showMsg(activity, "未安装银联支付插件，支付未完成", false);
	}
}
