package com.lantebex.app.helper.caldavo;

import android.app.Activity;

import com.lantebex.app.helper.ToastHelper;

/**
 * Stand-in: 银联 UPOMP 支付插件的启动器。本项目中没有该插件，所以这里不启动任何界面、
 * 不访问设备和网络，只提示"未安装"；RechargeActivity 收不到支付结果，订单保持未支付。
 */
public class StarUpompPay {

	public void start_upomp_pay(Activity activity, String xml) {
		ToastHelper.showMsg(activity, "未安装银联支付插件，支付未完成", false);
	}
}
