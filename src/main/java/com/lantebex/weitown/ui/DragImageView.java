package com.lantebex.weitown.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Image of the zoom screen that follows the finger: one finger drags it, two fingers pinch it
 * between half and three times the size it was first laid out at. It moves by changing its own
 * frame, and only along a side where it is larger than the screen (its edges never come inside
 * the screen there).
 */
public class DragImageView extends ImageView {
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private Activity mActivity;
	private int screen_W;
	private int screen_H;

	private int start_W = -1;
	private int start_H = -1;

	private int mode = NONE;
	private float start_x;
	private float start_y;
	private int current_Left;
	private int current_Top;
	private float beforeLenght;

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The activity whose visible window bounds the drag (the screen height less its status bar).
	 */
	public void setmActivity(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * Screen size in pixels, the area the image is kept over.
	 */
	public void setImageBitMapWh(int screenW, int screenH) {
		this.screen_W = screenW;
		this.screen_H = screenH;
		start_W = -1;
		start_H = -1;
	}

	private int visibleHeight() {
		if (mActivity != null) {
			Rect frame = new Rect();
			mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			if (frame.height() > 0) {
				return frame.height();
			}
		}
		return screen_H;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (start_W == -1 && right - left > 0) {
			start_W = right - left;
			start_H = bottom - top;
		}
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Keeps one side of the frame over the screen: a frame smaller than the screen stays where
	 * it was; a larger one may move until its edge reaches the screen's edge.
	 */
	private static int bound(int wanted, int size, int screen, int old) {
		if (screen <= 0 || size <= screen) {
			return old;
		}
		return Math.max(screen - size, Math.min(0, wanted));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			start_x = event.getRawX();
			start_y = event.getRawY();
			current_Left = getLeft();
			current_Top = getTop();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				mode = ZOOM;
				beforeLenght = spacing(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				int width = getWidth();
				int height = getHeight();
				int left = bound(current_Left + (int) (event.getRawX() - start_x), width,
						screen_W, getLeft());
				int top = bound(current_Top + (int) (event.getRawY() - start_y), height,
						visibleHeight(), getTop());
				layout(left, top, left + width, top + height);
			} else if (mode == ZOOM && event.getPointerCount() >= 2) {
				float afterLenght = spacing(event);
				if (beforeLenght > 0 && Math.abs(afterLenght - beforeLenght) > 5f) {
					zoom(afterLenght / beforeLenght);
					beforeLenght = afterLenght;
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Scales the frame about its centre, between half and three times the first laid-out size.
	 */
	private void zoom(float scale) {
		if (start_W <= 0 || start_H <= 0) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		int newW = (int) (width * scale);
		newW = Math.max(start_W / 2, Math.min(start_W * 3, newW));
		int newH = (int) ((long) newW * start_H / start_W);
		int centerX = getLeft() + width / 2;
		int centerY = getTop() + height / 2;
		int left = centerX - newW / 2;
		int top = centerY - newH / 2;
		layout(left, top, left + newW, top + newH);
	}

}
