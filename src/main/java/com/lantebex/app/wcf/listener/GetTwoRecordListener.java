/*
 * Async result with two typed values, or a failure message.
 */
package com.lantebex.app.wcf.listener;

public interface GetTwoRecordListener<A, B> {
	void onFinish(A a, B b);
	void onFailed(String message);
}
