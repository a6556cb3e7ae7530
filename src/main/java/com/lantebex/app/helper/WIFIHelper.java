/*
 * Maps the active network type from NetworkUtil to 0 for Wi-Fi and 1 for anything else, including
 * no network.
 */
package com.lantebex.app.helper;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Wi-Fi 检测
 */
public class WIFIHelper {

	/** 0：当前通过 Wi-Fi 联网；1：没有连接 Wi-Fi */
	public static int checkWIFI(Context context) {
		if (NetworkUtil.isNetworkEnabled(context) == ConnectivityManager.TYPE_WIFI) {
			return 0;
		}
		return 1;
	}
}
