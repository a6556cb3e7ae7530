// Stand-in for ShareSDK (touches no network): initSDK only records that it ran.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static volatile boolean inited;

	public static void initSDK(Context context) {
		inited = true;
	}
}
