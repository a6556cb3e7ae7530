// Stand-in for the AMap location SDK 1.x (touches no network or device): a location fix with
// the error code of the lookup (0 = good; set another with setErrorCode for tests).
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {

	private int errorCode;

	public AMapLocation(String provider) {
		super(provider);
	}

	/** A good fix at latitude/longitude from the "lbs" provider. */
	public AMapLocation(double latitude, double longitude) {
		super(LocationManagerProxy.LBS_PROVIDER);
		setLatitude(latitude);
		setLongitude(longitude);
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public AMapLocException getAMapException() {
		return new AMapLocException(errorCode);
	}
}
