/*
 * Reads this app's package info for the version name and code, returning empty text and 0 when the
 * lookup fails.
 */
package com.lantebex.app.helper;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 应用版本
 */
public class VersionHelper {

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/** 显示用的版本号，如 "1.0" -> "V1.0" */
	public static String showVersionName(String versionName) {
		if (StringUtils.isEmpty(versionName)) {
			return "";
		}
		return "V" + versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flag 0 asks for no extra data. Any failure becomes null, which both getters turn
			// into their defaults.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}
}
