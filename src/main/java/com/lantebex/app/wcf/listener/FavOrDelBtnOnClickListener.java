/*
 * Callbacks for the favourite and delete icons, given the item's position.
 */
package com.lantebex.app.wcf.listener;

public interface FavOrDelBtnOnClickListener {
	void favIconOnClick(int position);
	void delIconOnClick(int position);
}
