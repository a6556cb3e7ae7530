/*
 * Reports the active network. isNetworkEnabled returns the connected network's type or -1, and
 * isConnect and WIFIHelper build on that value.
 */
package com.lantebex.app.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtil {

	/** 当前是否有可用的网络连接 */
	public static boolean isConnect(Context context) {
		return isNetworkEnabled(context) != -1;
	}

	/** 当前网络类型（ConnectivityManager.TYPE_*），没有网络时返回 -1 */
	public static int isNetworkEnabled(Context context) {
		try {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A missing service, no active network, or a network that is not yet connected all
			// give -1, as does any exception.
			NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				return info.getType();
			}
		} catch (Exception e) {
		}
		return -1;
	}
}
