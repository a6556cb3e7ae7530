/*
 * Asks the user to confirm calling a number in a custom dialog and, on confirmation, places the
 * call with ACTION_CALL. A device without a telephony radio gets a toast instead. The close icon
 * and both buttons cancel the dialog first.
 */
package com.lantebex.app.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.renrelin.R;

import com.lantebex.weitown.ui.CustomDialog;

public class PhoneCallHelper {

	/**
	 * 判断设备是否支持拨打电话
	 * 
	 * @return
	 */
	private static boolean isPhoneDevice(Context aContext) {
		TelephonyManager tm = (TelephonyManager) aContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		int type = tm.getPhoneType();
		// PHONE_TYPE_NONE means no voice radio, so GSM, CDMA and SIP all count as able to call.
		return type != TelephonyManager.PHONE_TYPE_NONE;

	}

	/**
	 * 拨打电话
	 * 
	 */
	public static void makePhoneCall(final String aTel, final Context aContext) {
		final CustomDialog dialog = new CustomDialog(aContext, R.style.qr_dialog);
		// The dialog is shown before its views are looked up, so the findViewById calls below can
		// find them.
		dialog.show();	
		TextView tv_title=(TextView) dialog.findViewById(R.id.dialog_title);
		// The title is the localized call string followed directly by the raw number, for example
		// call text plus "10086".
		tv_title.setText(new StringBuilder().append(aContext.getResources().getString(R.string.call)).append(aTel).toString());
		TextView tv_content=(TextView) dialog.findViewById(R.id.dialog_content);
		tv_content.setText(aContext.getResources().getString(R.string.phone_message));
		ImageView imag_cancel=(ImageView) dialog.findViewById(R.id.dialog_img_cancel);
		imag_cancel.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				
			}
		});
		Button btn_ok=(Button) dialog.findViewById(R.id.dialog_button_ok);
		btn_ok.setText(aContext.getResources().getString(R.string.phone_ok));
		btn_ok.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancelling before the check closes the dialog on both paths, whether the call is
				// placed or the toast is shown.
				dialog.cancel();
				
				if (!isPhoneDevice(aContext)) {
					Toast.makeText(aContext,
							aContext.getResources().getString(R.string.phone_notcall),
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					// ACTION_CALL dials immediately, without opening the dialer, and needs the
					// CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + aTel));
					aContext.startActivity(intent);
				}
				
			}
		});
		Button btn_cancel=(Button) dialog.findViewById(R.id.dialog_button_cancel);
		btn_cancel.setText(aContext.getResources().getString(R.string.phone_cancel));
		btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				
			}
		});
	}

}
