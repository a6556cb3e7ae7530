/*
 * Shows a CustomDialog in the qr_dialog style that asks whether to add a smart card, then wires up
 * its views after show(). The close image only cancels the dialog. The OK button, relabelled for
 * adding, cancels it and calls listener.positive. The cancel button cancels it and calls
 * listener.negative.
 */
package com.lantebex.app.helper.caldavo;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.weitown.ui.CustomDialog;

public class AddPowerCardHelper {

	public static void addPowerCard(Context aContext,AddPowerCardListener listener){

		final CustomDialog dialog = new CustomDialog(aContext,
				R.style.qr_dialog);

		dialog.show();
		TextView txt_title = (TextView) dialog.findViewById(R.id.dialog_title);
		txt_title.setText("添加智能卡");
		TextView txt_content = (TextView) dialog
				.findViewById(R.id.dialog_content);
		txt_content.setText("您的账号中没智能卡，是否立即添加");

		ImageView imag_cancel = (ImageView) dialog
				.findViewById(R.id.dialog_img_cancel);
		imag_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		Button btn_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
		btn_ok.setText("添加");
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.cancel();
				// listener may be null, in which case the buttons only close the dialog.
				if (listener!=null) {
					listener.positive();
				}
			}
		});
		Button btn_cancel = (Button) dialog
				.findViewById(R.id.dialog_button_cancel);
		btn_cancel.setText(aContext.getResources().getString(
				R.string.phone_cancel));
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				if (listener!=null) {
					listener.negative();
				}
			}
		});
	}

	public interface AddPowerCardListener{
		public void positive();
		public void negative();
	}

}
