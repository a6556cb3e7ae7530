package com.lantebex.weitown.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import cn.net.renrelin.R;

/**
 * Lets the user open a third-party app's service (image_btn1) or complaint (image_btn2) entry;
 * the caller sets those listeners and the close icon's after show().
 */
public class ThirdAppIntentDialog extends Dialog {

	public ThirdAppIntentDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_third_app_intent);
	}

}
