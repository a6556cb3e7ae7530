/*
 * Keeps one alert dialog with the app icon, app name as title, the given message and a single
 * confirm button that cancels it. The dialog is held in a static field so that cancel() can close
 * it from anywhere. A dismiss listener clears that field again, but only if it still refers to the
 * same dialog.
 */
package com.lantebex.weitown.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.net.renrelin.R;

public class CZYDialog {
	/**
	 * The dialog now on screen, or null once it has been dismissed.
	 */
	static AlertDialog dialog;
	static AlertDialog.Builder builder;

	/**
	 * A new builder is made with the given context on every call; the shown dialog is only
	 * remembered until it is dismissed.
	 */
	public static AlertDialog SureShow(Context mContext,String message) {
		// A null field means nothing is remembered, so a fresh dialog is built and shown.
		if (dialog == null) {
			builder = new AlertDialog.Builder(mContext);
			builder.setIcon(R.drawable.app_icon);
			builder.setTitle(mContext.getResources().getString(R.string.app_name));
			builder.setMessage(message);
			builder.setPositiveButton(mContext.getString(R.string.btn_Ensure),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			dialog = builder.show();
			// The builder is dropped once show() has produced the dialog.
			builder = null;
			final AlertDialog shown = dialog;
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface d) {
					// This check keeps a newer dialog from losing its reference when an older one
					// is dismissed later.
					if (dialog == shown) {
						dialog = null;
					}
				}
			});
		} else {
			// When a dialog is already remembered, the reference is cleared and the call repeats,
			// so it takes the null branch and shows a new dialog.
			dialog = null;
			return SureShow(mContext, message);
		}
		return dialog;
	}

	public static void cancel() {
		if (dialog != null) {
			// Dismissing triggers the listener above, which clears the static field.
			dialog.dismiss();
			dialog.cancel();
		}
	}
}
