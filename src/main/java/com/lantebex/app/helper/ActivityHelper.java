/*
 * Measures the default display of an activity's window and returns its width and height in pixels.
 */
package com.lantebex.app.helper;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 界面工具
 */
public class ActivityHelper {

	/** 屏幕大小（像素）：[0] 宽，[1] 高 */
	public static int[] getScreenSize(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		// getMetrics fills the passed object in place, and the size is read from it afterwards.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}
}
