package com.lantebex.weitown.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A MyGridView for the recharge face-value grid: it shows every row inside its ScrollView
 * instead of scrolling on its own.
 */
public class RecordDetailGridView extends MyGridView {

	public RecordDetailGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
