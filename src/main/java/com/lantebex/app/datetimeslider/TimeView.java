/*
 * Contract for a slider cell that shows a time span, copies values from a cell or TimeObject, and
 * flags out-of-bounds.
 */
package com.lantebex.app.datetimeslider;

public interface TimeView {
    public void setVals(final TimeView time);

    public void setVals(final TimeObject time);

    public void setOutOfBounds(final boolean outOfBounds);

    public boolean isOutOfBounds();

    public long getStartTime();

    public long getEndTime();

    public String getTimeText();
}
