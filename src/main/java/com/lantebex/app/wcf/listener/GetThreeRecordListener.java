/*
 * Async result with three typed values, or a failure message.
 */
package com.lantebex.app.wcf.listener;

public interface GetThreeRecordListener<A, B, C> {
	void onFinish(A a, B b, C c);
	void onFailed(String message);
}
