// Replacement for the sticky-list-headers library's letter index (no registry serves it): the
// app's own letter index, com.lantebex.weitown.ui.SideBar, under the name the contacts picker
// (SelectFriendFromContactsActivity and its layout) uses.
package com.ender.android.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;

public class SideBar extends com.lantebex.weitown.ui.SideBar {

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
