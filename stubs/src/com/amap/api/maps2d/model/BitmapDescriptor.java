// Stand-in for the AMap 2D map SDK (touches no network): a marker icon (not drawn).
package com.amap.api.maps2d.model;

public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
