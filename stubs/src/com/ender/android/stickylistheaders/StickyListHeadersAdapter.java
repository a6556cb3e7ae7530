// Replacement for the sticky-list-headers library (served only as an AAR under another package).
package com.ender.android.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {

	/** The header of the section that the row at position belongs to. */
	View getHeaderView(int position, View convertView, ViewGroup parent);

	/** Rows with the same id share one header. */
	long getHeaderId(int position);
}
