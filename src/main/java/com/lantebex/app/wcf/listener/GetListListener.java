/*
 * Async list result with lastTime and lastID strings, or a failure message.
 */
package com.lantebex.app.wcf.listener;

import java.util.List;

public interface GetListListener<T> {
	void onFinish(List<T> data, String lastTime, String lastID);
	void onFailed(String message);
}
