package com.lantebex.weitown.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import cn.net.renrelin.R;

/**
 * Generic confirm dialog. Its views (dialog_title, dialog_content, dialog_img_cancel,
 * dialog_button_ok, dialog_button_cancel) exist once it is shown; callers then set the texts and
 * the click listeners.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_custom);
	}

}
