/*
 * Creates a ChooseImageDialog with the given click listener, attaches the dismiss listener and
 * shows the dialog right away.
 */
package com.lantebex.app.helper.caldavo;

import android.content.Context;
import android.content.DialogInterface;

import com.lantebex.weitown.ui.ChooseImageDialog;

/**
 * 选择图片来源（拍照 / 相册）的对话框
 */
public class ChooseImageHelper {

	/** which：0 拍照，1 相册。对话框先回调 onClick，由调用者自己关闭对话框 */
	public interface ChooseImageDialogListener {
		void onClick(int which);
	}

	/** 创建并显示对话框 */
	public static ChooseImageDialog showChooseImage(Context context,
			ChooseImageDialogListener listener,
			DialogInterface.OnDismissListener onDismissListener) {
		ChooseImageDialog dialog = new ChooseImageDialog(context, listener);
		dialog.setOnDismissListener(onDismissListener);
		dialog.show();
		// The returned dialog lets the caller dismiss it after handling onClick.
		return dialog;
	}
}
