// Replacement for the sticky-list-headers library (served only as an AAR under another package).
// A ListView whose rows stay one-to-one with adapter positions: the first row of each section
// carries its header above the row's own view (inside one wrapper), and the header of the section
// at the top is drawn pinned over the list.
package com.ender.android.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * This stub subclasses ListView, so ListView's own methods act on the list directly; the library's
 * class is a FrameLayout that holds an inner list and passes calls on to it.
 */
public class StickyListHeadersListView extends ListView {

	private StickyListHeadersAdapter mStickyAdapter;
	private View mPinnedHeader;
	private long mPinnedHeaderId = Long.MIN_VALUE;

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mPinnedHeader = null;
		mPinnedHeaderId = Long.MIN_VALUE;
		if (adapter instanceof StickyListHeadersAdapter) {
			mStickyAdapter = (StickyListHeadersAdapter) adapter;
			super.setAdapter(new WrapperAdapter(mStickyAdapter));
		} else {
			mStickyAdapter = null;
			super.setAdapter(adapter);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mStickyAdapter == null || getChildCount() == 0 || mStickyAdapter.getCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		if (first >= mStickyAdapter.getCount()) {
			return;
		}
		long id = mStickyAdapter.getHeaderId(first);
		if (mPinnedHeader == null || id != mPinnedHeaderId) {
			mPinnedHeader = mStickyAdapter.getHeaderView(first, mPinnedHeader, this);
			mPinnedHeaderId = id;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		mPinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mPinnedHeader.getMeasuredHeight();
		mPinnedHeader.layout(0, 0, width, height);
		// The next section's header pushes the pinned one up.
		int offset = 0;
		if (getChildCount() > 1 && first + 1 < mStickyAdapter.getCount()
				&& mStickyAdapter.getHeaderId(first + 1) != id) {
			int nextTop = getChildAt(1).getTop();
			if (nextTop < height) {
				offset = nextTop - height;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		// The pinned header is only drawn onto the canvas and is never added as a child view, so
		// it gets no touches or clicks here; the library keeps its pinned header as a real child
		// view that can be clicked.
		mPinnedHeader.draw(canvas);
		canvas.restore();
	}

	/** A row: the section header (shown on a section's first row) above the adapter's own view. */
	private static class WrapperView extends LinearLayout {
		View header;
		View item;

		WrapperView(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}
	}

	private static class WrapperAdapter extends BaseAdapter {
		private final StickyListHeadersAdapter delegate;

		WrapperAdapter(StickyListHeadersAdapter delegate) {
			this.delegate = delegate;
			delegate.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return delegate.getCount();
		}

		@Override
		public Object getItem(int position) {
			return delegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return delegate.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return delegate.hasStableIds();
		}

		@Override
		public boolean isEnabled(int position) {
			return delegate.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WrapperView wrapper = convertView instanceof WrapperView ? (WrapperView) convertView
					: new WrapperView(parent.getContext());
			View item = delegate.getView(position, wrapper.item, wrapper);
			if (item != wrapper.item) {
				if (wrapper.item != null) {
					wrapper.removeView(wrapper.item);
				}
				if (item.getParent() != null) {
					((ViewGroup) item.getParent()).removeView(item);
				}
				wrapper.addView(item, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
				wrapper.item = item;
			}
			boolean first = position == 0 || delegate.getHeaderId(position) != delegate.getHeaderId(position - 1);
			if (first) {
				View header = delegate.getHeaderView(position, wrapper.header, wrapper);
				if (header != wrapper.header) {
					if (wrapper.header != null) {
						wrapper.removeView(wrapper.header);
					}
					if (header.getParent() != null) {
						((ViewGroup) header.getParent()).removeView(header);
					}
					wrapper.addView(header, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					wrapper.header = header;
				}
				header.setVisibility(View.VISIBLE);
			} else if (wrapper.header != null) {
				wrapper.header.setVisibility(View.GONE);
			}
			return wrapper;
		}
	}
}
