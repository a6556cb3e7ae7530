/*
 * Async result with any number of untyped values, or a failure message.
 */
package com.lantebex.app.wcf.listener;

public interface GetMultilParamsListener {
	void onFinish(Object... params);
	void onFailed(String message);
}
