// Stand-in for the AMap location SDK 1.x (touches no network or device): a good location fix
// (its error code is always 0).
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {

	/** A good fix at latitude/longitude from the "lbs" provider. */
	public AMapLocation(double latitude, double longitude) {
		super("lbs");
		setLatitude(latitude);
		setLongitude(longitude);
	}

	public AMapLocException getAMapException() {
		return new AMapLocException(0);
	}
}
