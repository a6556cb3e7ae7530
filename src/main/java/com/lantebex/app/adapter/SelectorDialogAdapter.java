package com.lantebex.app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Centred action rows of a SelectorDialog, e.g. take a photo, pick from the album, cancel.
 */
public class SelectorDialogAdapter extends TextRowAdapter<String> {

	public SelectorDialogAdapter(Context context, ArrayList<String> data) {
		super(context, data);
	}

	@Override
	protected void initRow(TextView tv_text) {
		tv_text.setGravity(Gravity.CENTER);
		tv_text.setTextSize(17);
	}

}
