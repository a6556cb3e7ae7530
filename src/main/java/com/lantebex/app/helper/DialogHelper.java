/*
 * Builds a loading dialog in code. A vertical layout holds a spinner above white text on a
 * translucent black panel with 16 dp padding. It sits inside an untitled, non-cancelable dialog
 * whose window is transparent.
 */
package com.lantebex.app.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框
 */
public class DialogHelper {

	/** 转圈加提示文字的对话框；返回键交给调用者的 OnKeyListener 处理 */
	public static Dialog createLoadingDialog(Context context, String message) {
		float density = context.getResources().getDisplayMetrics().density;
		// Converts 16 dp to pixels; density 2.0 gives 32, and the text gets half of that above it.
		int padding = (int) (16 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(0xCC000000);

		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar);

		TextView textView = new TextView(context);
		textView.setText(message);
		textView.setTextColor(Color.WHITE);
		textView.setPadding(0, padding / 2, 0, 0);
		layout.addView(textView);

		Dialog dialog = new Dialog(context);
		// Must run before setContentView, because the platform rejects window features requested
		// after content is added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		// Neither Back nor an outside touch dismisses it, so the caller is responsible for
		// dismissing it.
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		return dialog;
	}
}
