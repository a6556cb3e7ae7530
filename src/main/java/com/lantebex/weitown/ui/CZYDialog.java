package com.lantebex.weitown.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.net.renrelin.R;

public class CZYDialog {
	static AlertDialog dialog;
	static AlertDialog.Builder builder;

	/**
	 * The builder is made once with the first context; later calls only replace the message and
	 * show a new dialog from that same builder.
	 */
	public static AlertDialog SureShow(Context mContext,String message) {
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
		} else {
			builder.setMessage(message);
			dialog = builder.show();
		}
		return dialog;
	}

	/**
	 * Dismisses only the most recently shown dialog.
	 */
	public static void cancel() {
		if (dialog != null) {
			dialog.dismiss();
			dialog.cancel();
		}
	}
}
