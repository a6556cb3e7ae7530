package com.lantebex.weitown.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * The home banner: a ViewPager that turns to the next page every interval once startAutoScroll
 * is called. With cycle on, the last page is followed by the first. A touch pauses it when
 * setStopScrollWhenTouch(true), and it goes on when the finger lifts. The page-turn animation
 * lasts scrollDurationFactor times the ViewPager's own duration.
 */
public class AutoScrollViewPager extends ViewPager {
	/** Dragging past the first or last page does what a plain ViewPager does. */
	public static final int SLIDE_BORDER_MODE_NONE = 0;
	/** Dragging past the first page jumps to the last, past the last to the first. */
	public static final int SLIDE_BORDER_MODE_CYCLE = 1;

	private static final int SCROLL_WHAT = 0;
	private static final int DEFAULT_INTERVAL = 1500;

	private long interval = DEFAULT_INTERVAL;
	private boolean isCycle = true;
	private boolean stopScrollWhenTouch = true;
	private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
	private boolean isBorderAnimation = true;

	private boolean isAutoScroll = false;
	private boolean isStopByTouch = false;
	private float downX;

	private DurationScroller scroller;
	private final Handler handler = new ScrollHandler(this);

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setViewPagerScroller();
	}

	/**
	 * Starts turning pages; the first turn comes one interval from now.
	 */
	public void startAutoScroll() {
		isAutoScroll = true;
		sendScrollMessage(interval);
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeMessages(SCROLL_WHAT);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	/**
	 * SLIDE_BORDER_MODE_NONE or SLIDE_BORDER_MODE_CYCLE.
	 */
	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}

	/**
	 * Whether the jump from the last page to the first (or back) is animated.
	 */
	public void setBorderAnimation(boolean isBorderAnimation) {
		this.isBorderAnimation = isBorderAnimation;
	}

	/**
	 * Multiplies the duration of every page turn, e.g. 4.0 makes it four times slower.
	 */
	public void setScrollDurationFactor(double scrollFactor) {
		if (scroller != null) {
			scroller.setScrollDurationFactor(scrollFactor);
		}
	}

	private void sendScrollMessage(long delayTimeInMills) {
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
	}

	/**
	 * Puts a scroller with an adjustable duration in place of the ViewPager's own one, which it
	 * keeps in the private field mScroller.
	 */
	private void setViewPagerScroller() {
		try {
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			Interpolator interpolator = null;
			try {
				Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
				interpolatorField.setAccessible(true);
				interpolator = (Interpolator) interpolatorField.get(null);
			} catch (Exception e) {
				interpolator = null;
			}
			scroller = new DurationScroller(getContext(), interpolator);
			scrollerField.set(this, scroller);
		} catch (Exception e) {
			scroller = null;
		}
	}

	/**
	 * Turns to the next page; past the last page it goes back to the first when cycling.
	 */
	public void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int totalCount;
		if (adapter == null || (totalCount = adapter.getCount()) <= 1) {
			return;
		}
		int nextItem = getCurrentItem() + 1;
		if (nextItem >= totalCount) {
			if (isCycle) {
				setCurrentItem(0, isBorderAnimation);
			}
		} else {
			setCurrentItem(nextItem, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (stopScrollWhenTouch) {
			if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
				isStopByTouch = true;
				stopAutoScroll();
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
					&& isStopByTouch) {
				isStopByTouch = false;
				startAutoScroll();
			}
		}

		if (slideBorderMode == SLIDE_BORDER_MODE_CYCLE) {
			if (action == MotionEvent.ACTION_DOWN) {
				downX = ev.getX();
			}
			float touchX = ev.getX();
			int currentItem = getCurrentItem();
			PagerAdapter adapter = getAdapter();
			int pageCount = adapter == null ? 0 : adapter.getCount();
			// Dragging right on the first page or left on the last one.
			if ((currentItem == 0 && downX <= touchX)
					|| (currentItem == pageCount - 1 && downX >= touchX)) {
				if (action == MotionEvent.ACTION_UP && pageCount > 1 && downX != touchX) {
					setCurrentItem(pageCount - currentItem - 1, isBorderAnimation);
				}
				return super.dispatchTouchEvent(ev);
			}
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}

	private static class ScrollHandler extends Handler {
		private final WeakReference<AutoScrollViewPager> pagerRef;

		ScrollHandler(AutoScrollViewPager pager) {
			super(Looper.getMainLooper());
			this.pagerRef = new WeakReference<AutoScrollViewPager>(pager);
		}

		@Override
		public void handleMessage(Message msg) {
			AutoScrollViewPager pager = pagerRef.get();
			if (msg.what != SCROLL_WHAT || pager == null || !pager.isAutoScroll) {
				return;
			}
			pager.scrollOnce();
			int duration = pager.scroller != null ? pager.scroller.getDuration() : 0;
			pager.sendScrollMessage(pager.interval + duration);
		}
	}

	/**
	 * A Scroller whose durations are multiplied by a factor.
	 */
	private static class DurationScroller extends Scroller {
		private double scrollFactor = 1;

		DurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		void setScrollDurationFactor(double scrollFactor) {
			this.scrollFactor = scrollFactor;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
		}
	}

}
