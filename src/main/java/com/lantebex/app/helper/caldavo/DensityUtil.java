/*
 * Converts dp to pixels by the screen density of the context, rounding to the nearest pixel.
 */
package com.lantebex.app.helper.caldavo;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtil {

	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
