package com.lantebex.app.adapter.caldavo;

import android.content.Context;

import com.lantebex.app.adapter.TextRowAdapter;

import java.util.Arrays;

/**
 * Plain text rows of the spinner dialogs, one per string.
 */
public class AddressAdapter extends TextRowAdapter<String> {

	public AddressAdapter(Context context, String[] items) {
		super(context, items == null ? null : Arrays.asList(items));
	}

}
