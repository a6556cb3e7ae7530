/*
 * Callback that reports the item position where a button was tapped.
 */
package com.lantebex.app.wcf.listener;

public interface ItemBtnOnClickListener {
	void clickFinish(int position);
}
