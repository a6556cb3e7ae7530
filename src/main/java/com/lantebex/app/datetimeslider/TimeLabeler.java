package com.lantebex.app.datetimeslider;

import java.util.Calendar;

/**
 * Labels the minute wheel of the slider: one slot per MINUTEINTERVAL minutes, shown as the slot's
 * first minute ("00", "15", "30", "45" for 15). A step moves the time by one slot, into the next
 * hour past the last one.
 */
public class TimeLabeler extends DateSlider.Labeler {
	/** Minutes per slot of the minute wheel. */
	public static int MINUTEINTERVAL = 15;

	@Override
	public long add(long time, int val) {
		return add(time, Calendar.MINUTE, val * MINUTEINTERVAL);
	}

	@Override
	public TimeObject getElem(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		int minute = c.get(Calendar.MINUTE) / MINUTEINTERVAL * MINUTEINTERVAL;
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long startTime = c.getTimeInMillis();
		long endTime = startTime + MINUTEINTERVAL * 60000L - 1;
		return new TimeObject(String.format("%02d", minute), startTime, endTime);
	}

}
