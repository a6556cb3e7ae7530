/*
 * Starts a payment through the Tenpay service and reacts to its reply. TenpayFee hands the service
 * this handler and MSG_PAY_RESULT as the reply code. Because the Handler is built with the
 * no-argument super constructor, the reply is handled on the creating thread's looper. A JSON
 * reply with statusCode "0" leads to toPayResult, which opens a result screen and finishes the
 * current activity; anything else shows a dialog. The values array is shared by both paths.
 */
package com.lantebex.app.helper.caldavo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.net.renrelin.PayResultActivity;
import cn.net.renrelin.SettingPolicyActivity;

import com.lantebex.app.helper.Contexts;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.weitown.ui.CZYDialog;
import com.tenpay.android.service.TenpayServiceHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TenpayResultHandler extends Handler {
	public Context context;
	public int payType;
	/**
	 * Reply code given to the pay service and matched in handleMessage; both sides must use this
	 * same value.
	 */
	public final int MSG_PAY_RESULT = 100;
	/**
	 * Must hold at least four entries: index 0 is passed on as sn, and indexes 2 and 3 go into the
	 * pay request.
	 */
	public String[] values;

	public TenpayResultHandler(Context context, int payType, String[] values) {
		this.context = context;
		this.payType = payType;
		this.values = values;
	}

	public void TenpayFee() {
		TenpayServiceHelper tenpayHelper = new TenpayServiceHelper(context);
		tenpayHelper.setLogEnabled(true);
		// Without the service, no payment starts; the user is offered installation, and cancelling
		// it only shows a toast.
		if (tenpayHelper.isTenpayServiceInstalled()) {

			HashMap<String, String> payInfo = new HashMap<String, String>();
			payInfo.put("token_id", values[2]);
			// bargainor_id,商户号
			payInfo.put("bargainor_id", values[3]);
			tenpayHelper.pay(payInfo, this, MSG_PAY_RESULT);
		} else { // 提示安装财付通服务
			tenpayHelper.installTenpayService(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							ToastHelper.showMsg(context, "您已经取消了安装！", false);
						}
					});
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_PAY_RESULT:
			// A parse failure leaves both fields null and falls to the failure branch; if
			// statusCode is read but info is missing, statusCode is kept.
			String strRet = (String) msg.obj;
			String statusCode = null;
			String info = null;
			try {
				JSONObject jo = new JSONObject(strRet);
				if (jo != null) {
					statusCode = jo.getString("statusCode");
					info = jo.getString("info");
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Only the exact string "0" counts as success; for example, "1" shows info, or the
			// default message when info is null.
			if (statusCode != null && statusCode.equals("0")) {
				// 支付成功
				toPayResult();
			} else {
				// 支付失败
				CZYDialog.SureShow(context, info == null ? "支付失败，请重新再试！" : info);
			}
			break;
		}
	}

	public void toPayResult() {
		// Picks the target screen: either a web page at payResultUrl with ?sn=values[0] appended
		// (sn 123 gives payResultUrl?sn=123), or the native result activity.
		if (Contexts.isFromHtml) {
			Intent intent = new Intent();
			intent.setClass(context, SettingPolicyActivity.class);
			intent.putExtra("addr", Contexts.payResultUrl + "?sn=" + values[0]);
			intent.putExtra("title", Contexts.payResultTitle);
			context.startActivity(intent);
			// The cast needs the handler to be built with an Activity context, or it throws
			// ClassCastException.
			Activity activity = (Activity) context;
			// Receivers registered for this action get the broadcast before this activity
			// finishes.
			Intent finishIntent = new Intent("com.caldavo.finishactivity");
			activity.sendBroadcast(finishIntent);
			activity.finish();
		} else {
			Intent intent = new Intent();
			intent.setClass(context, PayResultActivity.class);
			intent.putExtra("sn", values[0]);
			context.startActivity(intent);
			Activity activity = (Activity) context;
			activity.finish();
		}
	}

}
