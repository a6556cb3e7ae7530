// Stand-in for the Tenpay SDK (touches no network or other app). The service counts as not
// installed unless the settable installed flag says so; pay() answers the handler with the
// settable reply, by default a failure. Only test code may set a "0" (paid) reply.
package com.tenpay.android.service;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import java.util.Map;

public class TenpayServiceHelper {

	public static final String REPLY_FAILED = "{\"statusCode\":\"66200003\",\"info\":\"支付失败\"}";

	public static volatile boolean installed = false;
	/** JSON sent back as the pay reply's Message.obj. */
	public static volatile String nextReply = REPLY_FAILED;

	public TenpayServiceHelper(Context context) {
	}

	public void setLogEnabled(boolean enabled) {
	}

	public boolean isTenpayServiceInstalled() {
		return installed;
	}

	/** Sends the reply to handler as a Message with that what. */
	public void pay(Map<String, String> info, Handler handler, int what) {
		handler.sendMessage(handler.obtainMessage(what, nextReply));
	}

	/** No installer exists here: the user is taken to cancel at once. */
	public void installTenpayService(DialogInterface.OnCancelListener cancelListener) {
		if (cancelListener != null) {
			cancelListener.onCancel(null);
		}
	}
}
