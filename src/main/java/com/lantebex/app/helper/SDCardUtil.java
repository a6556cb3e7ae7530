/*
 * Checks whether external storage is currently mounted with read and write access.
 */
package com.lantebex.app.helper;

import android.os.Environment;

/**
 * 存储卡状态
 */
public class SDCardUtil {

	public static boolean isSDCardExisted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
