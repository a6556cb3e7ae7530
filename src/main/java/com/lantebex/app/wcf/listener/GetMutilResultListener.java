/*
 * Async result with a list and one extra string, or a failure message.
 */
package com.lantebex.app.wcf.listener;

import java.util.List;

public interface GetMutilResultListener<T> {
	void onFinish(List<T> data, String extra);
	void onFailed(String message);
}
