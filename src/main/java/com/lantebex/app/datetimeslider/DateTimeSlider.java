/*
 * Date-and-time variant of the DateSlider dialog. It supplies the datetimeslider layout to the
 * parent and builds a title from the current time, with the minute rounded down to the minute
 * interval.
 */
package com.lantebex.app.datetimeslider;

import android.content.Context;

import cn.net.renrelin.R;

import java.util.Calendar;

public class DateTimeSlider extends DateSlider {

    public DateTimeSlider(Context context, OnDateSetListener callBack,
                          Calendar calendar ) {
        this(context, callBack, calendar, null, null);
    }

    public DateTimeSlider(Context context, OnDateSetListener callBack,
                          Calendar calendar, Calendar minCal, Calendar maxCal) {
        super(context, R.layout.datetimeslider, callBack, calendar, minCal,
                maxCal);
    }

    @Override
    protected void setTitle(){
        if( mTitleText!= null){
            Calendar c = getTime();
            // Integer division and then multiplication rounds the minute down to a multiple of
            // MINUTEINTERVAL; for an interval of 15, minute 37 gives 37/15=2, then 2*15=30.
            int minute= c.get(Calendar.MINUTE) /TimeLabeler.MINUTEINTERVAL *TimeLabeler.MINUTEINTERVAL;
            // Prints day/month/two-digit year and 24-hour hour from the Calendar, then the rounded
            // minute padded to two digits.
            mTitleText.setText(String.format("选择时间: %te/%tm/%ty %tH:%02d",
                    c, c, c, c,minute));
        }
    }

}
