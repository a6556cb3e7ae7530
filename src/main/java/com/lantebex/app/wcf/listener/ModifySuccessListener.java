/*
 * Callback fired when a modification succeeds, carrying no data.
 */
package com.lantebex.app.wcf.listener;

public interface ModifySuccessListener {
	void onSuccess();
}
