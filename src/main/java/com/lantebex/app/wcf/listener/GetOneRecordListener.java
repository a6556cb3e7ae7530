/*
 * Async result with one typed record, or a failure message.
 */
package com.lantebex.app.wcf.listener;

public interface GetOneRecordListener<T> {
	void onFinish(T data);
	void onFailed(String message);
}
