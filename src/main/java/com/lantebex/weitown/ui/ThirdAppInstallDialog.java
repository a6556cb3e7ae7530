package com.lantebex.weitown.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import cn.net.renrelin.R;

/**
 * Offers to download a third-party app; the caller sets the listeners of dialog_button_ok and
 * dialog_button_cancel after show().
 */
public class ThirdAppInstallDialog extends Dialog {

	public ThirdAppInstallDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_third_app_install);
	}

}
