/*
 * Draws one dot per page of the attached ViewPager's adapter, centred inside the padding, with the
 * dot at currentPage filled white and the others translucent, each outlined. setViewPager
 * registers the indicator on the pager and reads its current item. onPageSelected then keeps
 * currentPage in step and redraws. All three page-change callbacks are passed on to the optional
 * listener. The page count is read from the adapter on every measure and draw.
 */
package com.lantebex.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page, the current page's dot filled. setViewPager
 * makes the indicator the pager's page-change listener; a listener given to
 * setOnPageChangeListener gets every event passed on.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private final Paint paintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Dot radius 4dp and space between dots 8dp, both converted to pixels with the screen density.
	 */
	private float radius;
	private float gap;

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	/**
	 * Index of the filled dot; only setViewPager and onPageSelected change it.
	 */
	private int currentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = 4 * density;
		gap = 8 * density;
		paintPageFill.setStyle(Paint.Style.FILL);
		paintPageFill.setColor(0x66FFFFFF);
		paintStroke.setStyle(Paint.Style.STROKE);
		paintStroke.setStrokeWidth(1 * density);
		paintStroke.setColor(0xFFDDDDDD);
		paintFill.setStyle(Paint.Style.FILL);
		paintFill.setColor(Color.WHITE);
	}

	public void setViewPager(ViewPager view) {
		// Returning early for the same pager avoids clearing and re-setting its listener.
		if (viewPager == view) {
			return;
		}
		if (viewPager != null) {
			// Unhooks the old pager so its page events stop reaching this view.
			viewPager.setOnPageChangeListener(null);
		}
		viewPager = view;
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(this);
			currentPage = viewPager.getCurrentItem();
		}
		// A new pager can change the page count, and with it the wanted width, so layout is
		// requested as well as a redraw.
		requestLayout();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	private int getPageCount() {
		// With no pager or no adapter the count is 0, so measure wants only padding plus 1 px and
		// draw returns at once.
		if (viewPager == null) {
			return 0;
		}
		PagerAdapter adapter = viewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// E.g. 3 pages at density 2: radius 8, gap 16, giving 3*16 + 2*16 + 1 = 81 px plus
		// horizontal padding.
		int wantedWidth = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
				+ Math.max(0, count - 1) * gap + 1);
		int wantedHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
				resolveSize(wantedHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		// The same row width as in onMeasure without the extra pixel, used to centre the row, e.g.
		// 80 px for the example above.
		float rowWidth = count * 2 * radius + (count - 1) * gap;
		float left = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
		float cy = getPaddingTop()
				+ (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			// Dot centres step by one diameter plus the gap: with left 0 they fall at 8, 40 and
			// 72.
			float cx = left + radius + i * (2 * radius + gap);
			// The fill is drawn first and the outline over it, so every dot, filled or not, keeps
			// its border.
			canvas.drawCircle(cx, cy, radius, i == currentPage ? paintFill : paintPageFill);
			canvas.drawCircle(cx, cy, radius, paintStroke);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

}
