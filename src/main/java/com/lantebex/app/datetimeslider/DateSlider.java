package com.lantebex.app.datetimeslider;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Dialog for picking a date and time on three wheels: day, hour and minute (the minute wheel
 * in TimeLabeler.MINUTEINTERVAL steps). Each wheel shows the previous, current and next slot;
 * tapping the previous or next slot, or dragging the wheel by a slot's height, moves the time by
 * one slot. The time stays between the optional min and max times; slots outside them are
 * greyed. The title is rewritten by setTitle() whenever the time changes. OK hands the time to
 * the OnDateSetListener and closes the dialog; cancel just closes it.
 *
 * The given layout is the dialog's frame: the title, wheels and buttons are added to its root
 * view (a ViewGroup, e.g. an empty vertical LinearLayout).
 */
public class DateSlider extends Dialog {

	/**
	 * Receives the chosen time when OK is tapped.
	 */
	public interface OnDateSetListener {
		public void onDateSet(DateSlider view, Calendar selectedDate);
	}

	/**
	 * Turns a time into the slot of one wheel that holds it, and moves a time by whole slots.
	 */
	public static abstract class Labeler {
		/** The time moved by val slots (negative moves back). */
		public abstract long add(long time, int val);

		/** The slot holding time. */
		public abstract TimeObject getElem(long time);

		/** time moved by amount units of the Calendar field. */
		protected static long add(long time, int field, int amount) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(time);
			c.add(field, amount);
			return c.getTimeInMillis();
		}
	}

	protected OnDateSetListener onDateSetListener;
	protected Calendar mTime;
	protected Calendar minTime;
	protected Calendar maxTime;
	protected int mLayoutID;
	protected TextView mTitleText;

	private List<Wheel> wheels = new ArrayList<Wheel>();

	public DateSlider(Context context, int layoutID, OnDateSetListener l,
			Calendar initialTime, Calendar minTime, Calendar maxTime) {
		super(context);
		this.mLayoutID = layoutID;
		this.onDateSetListener = l;
		this.minTime = copy(minTime);
		this.maxTime = copy(maxTime);
		mTime = copy(initialTime);
		if (mTime == null) {
			mTime = Calendar.getInstance();
		}
		mTime.setTimeInMillis(bound(mTime.getTimeInMillis()));
	}

	private static Calendar copy(Calendar c) {
		if (c == null) {
			return null;
		}
		Calendar copy = Calendar.getInstance();
		copy.setTimeInMillis(c.getTimeInMillis());
		return copy;
	}

	private long bound(long time) {
		if (minTime != null && time < minTime.getTimeInMillis()) {
			time = minTime.getTimeInMillis();
		}
		if (maxTime != null && time > maxTime.getTimeInMillis()) {
			time = maxTime.getTimeInMillis();
		}
		return time;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Context context = getContext();
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		body.setBackgroundColor(Color.WHITE);

		mTitleText = new TextView(context);
		mTitleText.setGravity(Gravity.CENTER);
		mTitleText.setTextSize(18);
		mTitleText.setTextColor(Color.BLACK);
		int padding = (int) (12 * density);
		mTitleText.setPadding(padding, padding, padding, padding);
		body.addView(mTitleText, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout wheelRow = new LinearLayout(context);
		wheelRow.setOrientation(LinearLayout.HORIZONTAL);
		addWheel(wheelRow, new DayLabeler(), 2);
		addWheel(wheelRow, new HourLabeler(), 1);
		addWheel(wheelRow, new TimeLabeler(), 1);
		body.addView(wheelRow, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout buttonRow = new LinearLayout(context);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		Button cancelButton = new Button(context);
		cancelButton.setText("取消");
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button okButton = new Button(context);
		okButton.setText("确定");
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onDateSetListener != null) {
					onDateSetListener.onDateSet(DateSlider.this, getTime());
				}
				dismiss();
			}
		});
		buttonRow.addView(cancelButton, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttonRow.addView(okButton, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		body.addView(buttonRow, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		View root = LayoutInflater.from(context).inflate(mLayoutID, null);
		if (root instanceof ViewGroup) {
			((ViewGroup) root).addView(body, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			setContentView(root);
		} else {
			setContentView(body);
		}
		updateWheels();
		setTitle();
	}

	private void addWheel(LinearLayout row, Labeler labeler, int weight) {
		Wheel wheel = new Wheel(getContext(), labeler);
		wheels.add(wheel);
		row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
				weight));
	}

	/**
	 * A copy of the chosen time.
	 */
	protected Calendar getTime() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mTime.getTimeInMillis());
		return c;
	}

	/**
	 * Sets the chosen time (kept between the min and max times) and refreshes wheels and title.
	 */
	private void setTime(long time) {
		mTime.setTimeInMillis(bound(time));
		updateWheels();
		setTitle();
	}

	/**
	 * Shows the chosen date in the title; subclasses override it to show more.
	 */
	protected void setTitle() {
		if (mTitleText != null) {
			mTitleText.setText(String.format("选择日期: %tY-%tm-%td", mTime, mTime, mTime));
		}
	}

	private void updateWheels() {
		for (Wheel wheel : wheels) {
			wheel.update();
		}
	}

	private boolean isOutOfBounds(TimeObject slot) {
		return (minTime != null && slot.endTime < minTime.getTimeInMillis())
				|| (maxTime != null && slot.startTime > maxTime.getTimeInMillis());
	}

	/**
	 * Day slots, e.g. "03月14日 周六".
	 */
	private static class DayLabeler extends Labeler {
		private static final String[] WEEKDAYS = { "周日", "周一", "周二", "周三", "周四", "周五",
				"周六" };

		@Override
		public long add(long time, int val) {
			return add(time, Calendar.DAY_OF_MONTH, val);
		}

		@Override
		public TimeObject getElem(long time) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(time);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			long startTime = c.getTimeInMillis();
			String text = String.format("%tm月%td日 %s", c, c,
					WEEKDAYS[c.get(Calendar.DAY_OF_WEEK) - 1]);
			c.add(Calendar.DAY_OF_MONTH, 1);
			return new TimeObject(text, startTime, c.getTimeInMillis() - 1);
		}
	}

	/**
	 * Hour slots, e.g. "09时".
	 */
	private static class HourLabeler extends Labeler {
		@Override
		public long add(long time, int val) {
			return add(time, Calendar.HOUR_OF_DAY, val);
		}

		@Override
		public TimeObject getElem(long time) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(time);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			long startTime = c.getTimeInMillis();
			return new TimeObject(String.format("%tH时", c), startTime,
					startTime + 3600000L - 1);
		}
	}

	/**
	 * One slot of a wheel.
	 */
	private static class SlotView extends TextView implements TimeView {
		private long startTime;
		private long endTime;
		private boolean outOfBounds;
		private final boolean isCenter;

		SlotView(Context context, boolean isCenter) {
			super(context);
			this.isCenter = isCenter;
			setGravity(Gravity.CENTER);
			setSingleLine(true);
			setTextSize(isCenter ? 18 : 14);
			int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
			setPadding(0, padding, 0, padding);
			setOutOfBounds(false);
		}

		@Override
		public void setVals(TimeObject time) {
			setText(time.text);
			startTime = time.startTime;
			endTime = time.endTime;
		}

		@Override
		public void setVals(TimeView time) {
			setText(time.getTimeText());
			startTime = time.getStartTime();
			endTime = time.getEndTime();
		}

		@Override
		public void setOutOfBounds(boolean outOfBounds) {
			this.outOfBounds = outOfBounds;
			if (outOfBounds) {
				setTextColor(Color.LTGRAY);
			} else {
				setTextColor(isCenter ? Color.BLACK : Color.GRAY);
			}
		}

		@Override
		public boolean isOutOfBounds() {
			return outOfBounds;
		}

		@Override
		public long getStartTime() {
			return startTime;
		}

		@Override
		public long getEndTime() {
			return endTime;
		}

		@Override
		public String getTimeText() {
			return getText().toString();
		}
	}

	/**
	 * A column of three slots for one labeler.
	 */
	private class Wheel extends LinearLayout {
		private final Labeler labeler;
		private final SlotView[] slots = new SlotView[3];
		private float lastY;
		private boolean moved;
		private int touchSlop;

		Wheel(Context context, Labeler labeler) {
			super(context);
			this.labeler = labeler;
			setOrientation(LinearLayout.VERTICAL);
			touchSlop = (int) (8 * context.getResources().getDisplayMetrics().density);
			for (int i = 0; i < slots.length; i++) {
				slots[i] = new SlotView(context, i == 1);
				addView(slots[i], new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}

		void update() {
			long time = mTime.getTimeInMillis();
			for (int i = 0; i < slots.length; i++) {
				TimeObject slot = labeler.getElem(labeler.add(time, i - 1));
				slots[i].setVals(slot);
				slots[i].setOutOfBounds(isOutOfBounds(slot));
			}
		}

		void step(int val) {
			setTime(labeler.add(mTime.getTimeInMillis(), val));
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float slotHeight = Math.max(1, getHeight() / 3f);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				moved = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				float dy = event.getY() - lastY;
				if (Math.abs(dy) > touchSlop) {
					moved = true;
				}
				if (Math.abs(dy) >= slotHeight) {
					// Dragging down brings earlier slots into the middle.
					step(dy > 0 ? -1 : 1);
					lastY = event.getY();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (!moved) {
					if (event.getY() < slotHeight) {
						step(-1);
					} else if (event.getY() > 2 * slotHeight) {
						step(1);
					}
				}
				return true;
			default:
				return true;
			}
		}
	}

}
