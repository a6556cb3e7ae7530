// Replacement for the handmark pull-to-refresh library (not served by any registry).
// A vertical LinearLayout around a refreshable view. A drag past the top or bottom edge of the
// inner view, further than a threshold and allowed by the Mode, starts a refresh: the loading row
// shows, isRefreshing() turns true and the listener is called. onRefreshComplete() ends it.
// setRefreshing() / setRefreshing(Mode) start a refresh from code (tests) as a pull would.
// The Mode comes from setMode or, as upstream, from the layout attribute ptrMode (res/values/attrs.xml).
package com.handmark.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}

		/** The value of the layout attribute ptrMode (flags as upstream: 0x1 start, 0x2 end, 0x3 both, 0x4 manual). */
		static Mode mapIntToValue(int v) {
			return v == 1 ? PULL_FROM_START : v == 2 ? PULL_FROM_END : v == 3 ? BOTH : v == 4 ? MANUAL_REFRESH_ONLY : DISABLED;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** One loading row: a TextView showing the pull label while pulling and the refreshing label while refreshing. */
	protected static class LoadingRow extends FrameLayout implements ILoadingLayout {
		final TextView text;
		CharSequence pullLabel;
		CharSequence refreshingLabel = "正在加载...";

		LoadingRow(Context context, CharSequence pullLabel) {
			super(context);
			this.pullLabel = pullLabel;
			text = new TextView(context);
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			text.setPadding(pad, pad, pad, pad);
			text.setGravity(android.view.Gravity.CENTER);
			text.setVisibility(View.GONE);
			addView(text, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		@Override
		public void setPullLabel(CharSequence label) {
			pullLabel = label;
		}

		void showPulling() {
			text.setText(pullLabel);
			text.setVisibility(View.VISIBLE);
		}

		void showRefreshing() {
			text.setText(refreshingLabel);
			text.setVisibility(View.VISIBLE);
		}

		void hide() {
			text.setVisibility(View.GONE);
		}
	}

	/** Both loading rows at once, as upstream's proxy. */
	private final ILoadingLayout loadingLayoutProxy = new ILoadingLayout() {
		@Override
		public void setPullLabel(CharSequence pullLabel) {
			headerRow.setPullLabel(pullLabel);
			footerRow.setPullLabel(pullLabel);
		}
	};

	protected final T mRefreshableView;
	protected final FrameLayout mRefreshableViewWrapper;
	protected final LoadingRow headerRow;
	protected final LoadingRow footerRow;

	private Mode mMode = Mode.PULL_FROM_START;
	private boolean mRefreshing;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	private final int mTouchSlop;
	private final int mPullThreshold;
	private float mDownY;
	private Mode mPullingFrom;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
			if ("ptrMode".equals(attrs.getAttributeName(i))) {
				mMode = Mode.mapIntToValue(attrs.getAttributeIntValue(i, 1));
			}
		}
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		headerRow = new LoadingRow(context, "下拉刷新");
		footerRow = new LoadingRow(context, "上拉加载更多");
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		super.addView(mRefreshableViewWrapper, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addLoadingRows(headerRow, footerRow);
	}

	/** Creates the view that scrolls inside this layout. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Places the loading rows; by default above and below the refreshable view. */
	protected void addLoadingRows(LoadingRow header, LoadingRow footer) {
		super.addView(header, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(footer, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** True when the refreshable view shows its first item at its top edge. */
	protected abstract boolean isReadyForPullStart();

	/** True when the refreshable view shows its last item at its bottom edge. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return loadingLayoutProxy;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/** Ends the refresh: the loading row hides and a new pull may start. */
	public final void onRefreshComplete() {
		mRefreshing = false;
		headerRow.hide();
		footerRow.hide();
	}

	/** Starts a refresh as a pull would, from the start if the mode allows it, else from the end. */
	public final void setRefreshing() {
		setRefreshing(mMode.permitsPullFromStart() ? Mode.PULL_FROM_START : Mode.PULL_FROM_END);
	}

	/**
	 * Starts a refresh as a user pull from that edge would (PULL_FROM_START: pull down, PULL_FROM_END:
	 * pull up). Returns false and does nothing when the mode forbids that pull or a refresh runs.
	 */
	public final boolean setRefreshing(Mode from) {
		if (mRefreshing) {
			return false;
		}
		boolean start = from == Mode.PULL_FROM_START;
		if (start ? !mMode.permitsPullFromStart() : !(from == Mode.PULL_FROM_END && mMode.permitsPullFromEnd())) {
			return false;
		}
		mRefreshing = true;
		(start ? headerRow : footerRow).showRefreshing();
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (start) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mRefreshing || mMode == Mode.DISABLED || mMode == Mode.MANUAL_REFRESH_ONLY) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mPullingFrom = null;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mDownY;
			if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
				mPullingFrom = Mode.PULL_FROM_START;
			} else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
				mPullingFrom = Mode.PULL_FROM_END;
			}
			return mPullingFrom != null;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mPullingFrom == null) {
			return false;
		}
		float dy = event.getY() - mDownY;
		boolean start = mPullingFrom == Mode.PULL_FROM_START;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			(start ? headerRow : footerRow).showPulling();
			return true;
		case MotionEvent.ACTION_UP:
			Mode from = mPullingFrom;
			mPullingFrom = null;
			headerRow.hide();
			footerRow.hide();
			if ((start ? dy : -dy) > mPullThreshold) {
				setRefreshing(from);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mPullingFrom = null;
			headerRow.hide();
			footerRow.hide();
			return true;
		}
		return true;
	}
}
