/*
 * Starts a payment through the Alipay SDK on a background thread and handles the outcome on the
 * thread that built the PayUtils instance. pay() runs the blocking PayTask call on a new thread
 * and wraps the returned result string in a Message tagged SDK_PAY_FLAG. mHandler then parses that
 * string with PayResult and either opens a result page, shows a pending toast or shows a failure
 * toast. currActivity is shared by both sides: it is the SDK's host and the target of every UI
 * action.
 */
package com.caldavo.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.net.renrelin.PayResultActivity;
import cn.net.renrelin.SettingPolicyActivity;

import com.alipay.sdk.app.PayTask;
import com.lantebex.app.helper.Contexts;
import com.lantebex.constant.CaldaVoConstant;

public class PayUtils {
	
	private static final int SDK_PAY_FLAG = 1;
	private Activity currActivity;
	public PayUtils(Activity curr){
		currActivity = curr;
	}
	
	/**
	 * Created during construction, so it binds to the Looper of the constructing thread. Build
	 * PayUtils on a thread with a Looper, normally the UI thread, so the toasts and activity
	 * starts below run there.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					if (Contexts.isFromHtml) {
						Intent intent = new Intent();
						intent.setClass(currActivity, SettingPolicyActivity.class);
						intent.putExtra("addr",
								Contexts.payResultUrl + "?sn=" + CaldaVoConstant.sn);
						intent.putExtra("title", Contexts.payResultTitle);
						Intent finishIntent=new Intent("com.caldavo.finishactivity");
						currActivity.sendBroadcast(finishIntent);
						currActivity.startActivity(intent);
						currActivity.finish();
					}else{
						Intent intent = new Intent();
						intent.setClass(currActivity, PayResultActivity.class);
						intent.putExtra("sn", CaldaVoConstant.sn);
						currActivity.startActivity(intent);
						currActivity.finish();
					}
				} else {
					// “8000”代表支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(currActivity, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值判断为支付失败
						Toast.makeText(currActivity, "支付失败",
								Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			default:
				break;
			}
		}
	};
	public void pay(String payInfo){
		final String orderInfo = payInfo;
	    Runnable payRunnable = new Runnable() {
	        @Override
	        public void run() {
	            PayTask alipay = new PayTask(currActivity);
	            // This call blocks until the SDK returns, which is why it runs on payThread
	            // instead of the caller's thread.
	            String result = alipay.pay(orderInfo);
	            Message msg = new Message();
	            msg.what = SDK_PAY_FLAG;
	            msg.obj = result;
	            // The message type matches the SDK_PAY_FLAG case, so the raw result string reaches
	            // PayResult unchanged.
	            mHandler.sendMessage(msg);
	        }
	    };
	    Thread payThread = new Thread(payRunnable);
	    payThread.start();
	}
}
