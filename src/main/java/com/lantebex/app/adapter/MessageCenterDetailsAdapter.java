package com.lantebex.app.adapter;

import android.content.Context;

import java.util.List;

/**
 * One text row per coupon of a transaction, each written as "title(sn)" by the caller.
 */
public class MessageCenterDetailsAdapter extends TextRowAdapter<String> {

	public MessageCenterDetailsAdapter(Context context, List<String> data) {
		super(context, data);
	}

}
