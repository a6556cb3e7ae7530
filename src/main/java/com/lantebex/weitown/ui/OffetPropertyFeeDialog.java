/*
 * Confirmation dialog with a title, a styled message, an optional cancel button, a submit button
 * and an agree row that can be hidden. Constructors store the texts and listener, and onCreate
 * applies them once the layout is set. Each button dismisses the dialog and then calls the
 * matching listener method if a listener is set.
 */
package com.lantebex.weitown.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.renrelin.R;

public class OffetPropertyFeeDialog extends Dialog {
	private Context mContext;
	Button cancelButton;
	Button submitButton;
	TextView titleTextView;
	private LinearLayout ll_agree;
	private DiaologOnClickListener listener;
	private String title_Str;
	private String cancelString;
	private String submitString;
	Spanned message;
	TextView tvMessage;

	public OffetPropertyFeeDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	/**
	 * This constructor uses the default theme and sets no texts, so the title and message stay
	 * empty.
	 */
	public OffetPropertyFeeDialog(Context context,
			DiaologOnClickListener listener) {
		super(context);
		this.listener = listener;
	}

	public OffetPropertyFeeDialog(Context context, int theme, String title_Str,
			DiaologOnClickListener listener) {
		super(context, theme);
		mContext = context;
		this.title_Str = title_Str;
		this.listener = listener;
	}

	public OffetPropertyFeeDialog(Context context, int theme, String title_Str,
			String submitString, DiaologOnClickListener listener) {
		super(context, theme);
		mContext = context;
		this.title_Str = title_Str;
		this.submitString = submitString;
		this.listener = listener;
	}
	/**
	 * The only constructor that sets cancelString and message. With any other constructor, the
	 * cancel button is hidden and the message is empty.
	 */
	public OffetPropertyFeeDialog(Context context, int theme, String title_Str,
			String cancelString, String submitString,	Spanned message,DiaologOnClickListener listener) {
		super(context, theme);
		mContext = context;
		this.title_Str = title_Str;
		this.cancelString = cancelString;
		this.submitString = submitString;
		this.listener = listener;
		this.message = message;
	}

	/**
	 * positive() is called for the submit button and negative() for the cancel button, each after
	 * the dialog is dismissed.
	 */
	public interface DiaologOnClickListener {
		public void positive();

		public void negative();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_offet_property_fee);
		setCanceledOnTouchOutside(true); // 点击window外部时关闭对话框
		titleTextView = (TextView) findViewById(R.id.title_textview);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		submitButton = (Button) findViewById(R.id.submit_button);
		tvMessage =  (TextView) findViewById(R.id.dialog_message);
		ll_agree = (LinearLayout) findViewById(R.id.ll_agree);
		// Called with a null message, setText leaves the view empty.
		tvMessage.setText(message);
		titleTextView.setText(title_Str);
		// A null cancel text removes the button from the layout (GONE), so only the submit button
		// remains.
		if (cancelString != null) {
			cancelButton.setText(cancelString);
		} else {
			cancelButton.setVisibility(View.GONE);
		}

		// A null submit text keeps whatever text the layout gives the button.
		if (submitString != null) {
			submitButton.setText(submitString);
		}

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.negative();
				}
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.positive();
				}
			}
		});

	}

	/**
	 * ll_agree is only looked up in onCreate, so this works only after the dialog has been
	 * created. It takes a View visibility constant such as View.GONE.
	 */
	public void setAgreeVisible(int visiable) {
		ll_agree.setVisibility(visiable);
	}

}
