// Stand-in for the AMap location SDK 1.x (touches no network or device). The fix is set by a
// test or a run with setNextLocation; each request then gets it, posted to the main looper
// (requestLocationData once, requestLocationUpdates until removeUpdates/destroy),
// and a fix set later goes to every listener still registered. With no fix set nothing arrives.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {

	private static volatile AMapLocation nextLocation;
	/** Listeners of all proxies, with whether they want a single fix. */
	private static final List<Request> requests = new ArrayList<Request>();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private static class Request {
		final LocationManagerProxy owner;
		final AMapLocationListener listener;
		final boolean once;

		Request(LocationManagerProxy owner, AMapLocationListener listener, boolean once) {
			this.owner = owner;
			this.listener = listener;
			this.once = once;
		}
	}

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	/** The fix the device "has" (null: none); it is delivered to the registered listeners. */
	public static void setNextLocation(AMapLocation location) {
		nextLocation = location;
		if (location != null) {
			synchronized (requests) {
				for (Request r : requests) {
					deliver(r);
				}
			}
		}
	}

	/** Forgets the fix and every request (for tests). */
	public static void reset() {
		nextLocation = null;
		synchronized (requests) {
			requests.clear();
		}
	}

	public void setGpsEnable(boolean enable) {
	}

	/** One fix: the app always asks with minTime -1. */
	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		request(listener, true);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		request(listener, false);
	}

	public void removeUpdates(AMapLocationListener listener) {
		synchronized (requests) {
			for (int i = requests.size() - 1; i >= 0; i--) {
				if (requests.get(i).owner == this && requests.get(i).listener == listener) {
					requests.remove(i);
				}
			}
		}
	}

	public void destroy() {
		synchronized (requests) {
			for (int i = requests.size() - 1; i >= 0; i--) {
				if (requests.get(i).owner == this) {
					requests.remove(i);
				}
			}
		}
	}

	/** The SDK's misspelt name of destroy(). */
	public void destory() {
		destroy();
	}

	private void request(AMapLocationListener listener, boolean once) {
		Request r = new Request(this, listener, once);
		synchronized (requests) {
			requests.add(r);
		}
		if (nextLocation != null) {
			deliver(r);
		}
	}

	private static void deliver(final Request r) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				AMapLocation fix = nextLocation;
				synchronized (requests) {
					if (fix == null || !requests.contains(r)) {
						return;
					}
					if (r.once) {
						requests.remove(r);
					}
				}
				r.listener.onLocationChanged(fix);
			}
		});
	}
}
