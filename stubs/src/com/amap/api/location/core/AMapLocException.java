// Stand-in for the AMap location SDK 1.x (touches no network or device): the error of a fix.
package com.amap.api.location.core;

public class AMapLocException extends Exception {

	private final int errorCode;

	public AMapLocException(int errorCode) {
		super("AMap location error " + errorCode);
		this.errorCode = errorCode;
	}

	/** 0 means the fix is good. */
	public int getErrorCode() {
		return errorCode;
	}
}
