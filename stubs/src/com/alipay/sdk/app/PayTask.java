// Stand-in for the Alipay SDK (touches no network): pay() answers at once with the settable
// result, by default a user cancel (6001), i.e. unpaid. Only test code may set a 9000 result.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public static final String RESULT_CANCELED = "resultStatus={6001};memo={用户取消};result={}";

	/** What the next pay() calls return. */
	public static volatile String nextResult = RESULT_CANCELED;
	/** The order info of the last pay() call. */
	public static volatile String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		lastOrderInfo = orderInfo;
		return nextResult;
	}

	public static void setNextResult(String result) {
		nextResult = result;
	}
}
