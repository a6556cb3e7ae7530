/*
 * Value object that holds a display label and a start and end time, ready for TimeView.setVals.
 */
package com.lantebex.app.datetimeslider;

public class TimeObject {
    public final CharSequence text;
    public final long startTime;
    public final long endTime;

    public TimeObject(final CharSequence text, final long startTime,
                         final long endTime) {
        this.text = text;
        this.startTime = startTime;
        this.endTime = endTime;
    }

}
