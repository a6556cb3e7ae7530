package com.lantebex.app.adapter;

import android.content.Context;

import java.util.List;

/**
 * Keywords this account searched before. A tap searches that keyword again.
 */
public class SearchCardHistoryAdapter extends TextRowAdapter<String> {

	public SearchCardHistoryAdapter(Context context, List<String> data) {
		super(context, data);
	}

}
