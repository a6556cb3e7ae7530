/*
 * Async result as one string, or a failure message; CaldaVoBaseService reports through it.
 */
package com.lantebex.app.wcf.listener;

public interface PostRecordResponseListener {
	void onFinish(String result);
	void onFailed(String message);
}
