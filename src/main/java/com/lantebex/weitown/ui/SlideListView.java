package com.lantebex.weitown.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * A ListView whose rows can be swiped to the left to reveal buttons laid out past their right
 * edge (for the card rows: favourite and delete). The width revealed is how far the row's children
 * reach beyond the row's own width, so a row whose first child fills the row and whose buttons
 * follow it in a horizontal LinearLayout reveals exactly those buttons. A row swiped more than
 * halfway stays open until slideBack() or a touch on another row; less snaps back.
 */
public class SlideListView extends ListView {
	/** Rows cannot be swiped. */
	public static final int MOD_FORBID = 0;
	/** Rows swipe left to show the buttons on their right. */
	public static final int MOD_RIGHT = 2;

	private static final int SNAP_DURATION = 200;
	private static final int FRAME_DELAY = 16;

	private int mode = MOD_FORBID;
	private Scroller scroller;
	private int touchSlop;

	private float downX;
	private float downY;
	private int startScrollX;
	private boolean isSliding;
	private boolean closingTouch;
	/** The row under the current touch and how far it can slide. */
	private View itemView;
	private int rightLength;
	/** The row left open, if any. */
	private View openedView;
	/** The row the scroller animates. */
	private View animView;

	public SlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * MOD_RIGHT allows swiping, MOD_FORBID turns it off. Either way every row is closed at once.
	 */
	public void initSlideMode(int mode) {
		this.mode = mode;
		scroller.forceFinished(true);
		removeCallbacks(animateStep);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).scrollTo(0, 0);
		}
		openedView = null;
		itemView = null;
		isSliding = false;
	}

	/**
	 * Closes the open row, if any.
	 */
	public void slideBack() {
		if (openedView != null) {
			View view = openedView;
			openedView = null;
			smoothScrollItem(view, 0);
		}
	}

	private void smoothScrollItem(View view, int targetX) {
		if (animView != null && animView != view && !scroller.isFinished()) {
			animView.scrollTo(scroller.getFinalX(), 0);
		}
		scroller.forceFinished(true);
		animView = view;
		int startX = view.getScrollX();
		scroller.startScroll(startX, 0, targetX - startX, 0, SNAP_DURATION);
		removeCallbacks(animateStep);
		post(animateStep);
	}

	/**
	 * Moves the animated row one frame along until the scroller is done.
	 */
	private final Runnable animateStep = new Runnable() {
		@Override
		public void run() {
			if (animView != null && scroller.computeScrollOffset()) {
				animView.scrollTo(scroller.getCurrX(), 0);
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	private static int hiddenWidth(View row) {
		if (!(row instanceof ViewGroup)) {
			return 0;
		}
		ViewGroup group = (ViewGroup) row;
		int right = 0;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				right = Math.max(right, child.getRight());
			}
		}
		return Math.max(0, right - group.getWidth());
	}

	/**
	 * Remembers the row under the finger. A touch on another row than the open one only closes
	 * the open row.
	 */
	private boolean handleDown(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		isSliding = false;
		closingTouch = false;
		int position = pointToPosition((int) downX, (int) downY);
		itemView = position == INVALID_POSITION ? null : getChildAt(position
				- getFirstVisiblePosition());
		if (openedView != null && openedView != itemView) {
			slideBack();
			itemView = null;
			return true;
		}
		rightLength = itemView == null ? 0 : hiddenWidth(itemView);
		startScrollX = itemView == null ? 0 : itemView.getScrollX();
		return false;
	}

	private boolean startsSliding(MotionEvent ev) {
		if (mode != MOD_RIGHT || itemView == null || rightLength <= 0) {
			return false;
		}
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
				&& (dx < 0 || startScrollX > 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mode == MOD_FORBID) {
			return super.onInterceptTouchEvent(ev);
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (handleDown(ev)) {
				closingTouch = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (startsSliding(ev)) {
				isSliding = true;
				return true;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mode == MOD_FORBID) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (closingTouch) {
			// This touch only closed the open row; it is not a tap on the row under it.
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				closingTouch = false;
			}
			return true;
		}
		if (!isSliding && action == MotionEvent.ACTION_MOVE && startsSliding(ev)) {
			isSliding = true;
			// The row is being swiped, not tapped or scrolled.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (!isSliding) {
			return super.onTouchEvent(ev);
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			int scrollX = startScrollX - (int) (ev.getX() - downX);
			scrollX = Math.max(0, Math.min(rightLength, scrollX));
			itemView.scrollTo(scrollX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (itemView.getScrollX() > rightLength / 2) {
				openedView = itemView;
				smoothScrollItem(itemView, rightLength);
			} else {
				openedView = null;
				smoothScrollItem(itemView, 0);
			}
			isSliding = false;
			break;
		default:
			break;
		}
		return true;
	}

}
