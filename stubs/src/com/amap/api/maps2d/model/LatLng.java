// Stand-in for the AMap 2D map SDK (touches no network): a point (the map doesn't place anything).
package com.amap.api.maps2d.model;

public final class LatLng {

	public LatLng(double latitude, double longitude) {
	}
}
