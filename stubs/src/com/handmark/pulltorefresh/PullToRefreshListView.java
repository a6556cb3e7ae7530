// Replacement for the handmark pull-to-refresh library (not served by any registry).
// As upstream, the loading rows are a header view and a footer view of the inner ListView, so row
// 0 of the ListView is the header and adapter item i is list position i + 1 (getItemAtPosition and
// the item-click positions of the ListView count the header).
package com.handmark.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The XML attributes (divider, selector, ...) style the inner list, as upstream.
		ListView lv = attrs != null ? new ListView(context, attrs) : new ListView(context);
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected void addLoadingRows(LoadingRow header, LoadingRow footer) {
		mRefreshableView.addHeaderView(header, null, false);
		mRefreshableView.addFooterView(footer, null, false);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = mRefreshableView;
		if (lv.getChildCount() == 0) {
			return true;
		}
		return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = mRefreshableView;
		int count = lv.getCount();
		if (lv.getChildCount() == 0) {
			return true;
		}
		View last = lv.getChildAt(lv.getChildCount() - 1);
		return lv.getLastVisiblePosition() >= count - 1 && last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	/** Shows the view in place of the list while the adapter is empty. */
	public final void setEmptyView(View newEmptyView) {
		if (newEmptyView != null) {
			ViewGroup parent = (ViewGroup) newEmptyView.getParent();
			if (parent != mRefreshableViewWrapper) {
				if (parent != null) {
					parent.removeView(newEmptyView);
				}
				mRefreshableViewWrapper.addView(newEmptyView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
			}
		}
		mRefreshableView.setEmptyView(newEmptyView);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}
}
