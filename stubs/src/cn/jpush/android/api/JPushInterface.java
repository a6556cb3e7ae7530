// Stand-in for the JPush push SDK (touches no network or device). init/onResume/onPause do
// nothing; the registration ID and the code answered to setAliasAndTags are settable, and the
// last alias and tags set are kept for tests.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

	/** What getRegistrationID returns; "" means not registered yet. */
	public static volatile String registrationID = "";
	/** The code setAliasAndTags answers with (0 = success). */
	public static volatile int nextResultCode = 0;
	public static volatile String lastAlias;
	public static volatile Set<String> lastTags;

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static String getRegistrationID(Context context) {
		return registrationID;
	}

	/** Records alias and tags and answers the callback on the main thread. */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		lastAlias = alias;
		lastTags = tags;
		if (callback != null) {
			final int code = nextResultCode;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(code, alias, tags);
				}
			});
		}
	}
}
