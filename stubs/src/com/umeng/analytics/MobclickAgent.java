// Stand-in for Umeng analytics (touches no network): events are kept in memory for tests.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {

	/** Each event as {eventId, label}; label is null when none was given. */
	public static final List<String[]> events = Collections.synchronizedList(new ArrayList<String[]>());

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
		events.add(new String[] { eventId, null });
	}

	public static void onEvent(Context context, String eventId, String label) {
		events.add(new String[] { eventId, label });
	}

	public static void clearEvents() {
		events.clear();
	}
}
