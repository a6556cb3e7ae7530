package com.lantebex.weitown.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.net.renrelin.R;

/**
 * Action list at the bottom of the screen, full width. The caller fills its list (listview)
 * after show().
 */
public class SelectorDialog extends Dialog {

	public SelectorDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_selector);
		Window window = getWindow();
		if (window != null) {
			WindowManager.LayoutParams p = window.getAttributes();
			p.gravity = Gravity.BOTTOM;
			p.width = ViewGroup.LayoutParams.MATCH_PARENT;
			window.setAttributes(p);
		}
	}

}
