/*
 * Reads the application's manifest meta-data and returns the channel value as text.
 */
package com.lantebex.app.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 发布渠道：读取清单中 application 的 meta-data "UMENG_CHANNEL"，没有时返回 ""
 */
public class ChannelHelper {

	public static String getChannelName(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				Object channel = info.metaData.get("UMENG_CHANNEL");
				if (channel != null) {
					// toString also covers non-string values such as numbers. A missing bundle, a
					// missing key or a lookup error falls through to the empty result.
					return channel.toString();
				}
			}
		} catch (Exception e) {
		}
		return "";
	}
}
