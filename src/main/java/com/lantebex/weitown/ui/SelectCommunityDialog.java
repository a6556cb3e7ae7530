package com.lantebex.weitown.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import cn.net.renrelin.R;

/**
 * Community picker: a title (tv_title) over a list (listview) that the caller fills after
 * show().
 */
public class SelectCommunityDialog extends Dialog {

	public SelectCommunityDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_community);
	}

}
