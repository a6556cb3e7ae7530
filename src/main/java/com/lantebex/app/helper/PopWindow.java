/*
 * Wraps a PopupWindow around a content view and shows it as a drop-down at an anchor's lower-left
 * corner. The window the constructor creates has no size, so a preparePopupWindow call must set
 * its width, and optionally its height, before it is shown. popWidthGroup replaces the window with
 * a new focusable one, discarding any earlier settings.
 */
package com.lantebex.app.helper;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import cn.net.renrelin.R;

/**
 * @ClassName: PopWindow
 * @Description: 自定义PopWindow
 */
public class PopWindow {
	private View layout;
	private PopupWindow popupWindow;

	public PopWindow(View view) {
		layout = view;
		// A PopupWindow built from only a view is 0 by 0, so it shows nothing until
		// preparePopupWindow sets a size.
		popupWindow = new PopupWindow(layout);
	}

	public View getView() {
		return layout;
	}

	public void popupWindwShowing(View aView) {
		popupWindow.showAsDropDown(aView, 0, 0);
	}

	public void popWidthGroup(View aView, int width) {
		// This builds a new window, so prepare calls made before it are lost; getView still
		// returns the original layout.
		popupWindow = new PopupWindow(aView, width, LayoutParams.WRAP_CONTENT,
				true);
	}
	
	public PopupWindow getPopupWindow(){
		return popupWindow;
	}

	public void preparePopupWindow(int width, boolean setFocusable) {
		popupWindow.setWidth(width);
		popupWindow.setOutsideTouchable(false);
		// Sets a fully transparent background color, with value 0.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setFocusable(setFocusable);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
	}
	
	public void preparePopupWindow(int width,int height, boolean setFocusable) {
		popupWindow.setWidth(width);
		popupWindow.setHeight(height);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setFocusable(setFocusable);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
	}

	public void dismiss() {
		popupWindow.update();
		popupWindow.dismiss();
	}
}
