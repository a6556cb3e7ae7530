package com.lantebex.app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the message centre's drop-down: system notices and all shop messages.
 */
public class MessageCenterPopWindowadapter extends TextRowAdapter<String> {

	public MessageCenterPopWindowadapter(Context context, List<String> data) {
		super(context, data);
	}

	@Override
	protected void initRow(TextView tv_text) {
		tv_text.setGravity(Gravity.CENTER);
	}

}
