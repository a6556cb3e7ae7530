/*
 * Generic one-argument click callback; the fragments here use it for share results.
 */
package com.lantebex.app.wcf.listener;

public interface BtnOnClickListener<T> {
	void onClick(T t);
}
