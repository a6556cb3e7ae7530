// Stand-in for the AMap 2D map SDK (touches no network): a camera move; null parts stay as they are.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

public final class CameraUpdate {
	final Float zoom;
	final LatLng target;
	final LatLngBounds bounds;

	CameraUpdate(Float zoom, LatLng target, LatLngBounds bounds) {
		this.zoom = zoom;
		this.target = target;
		this.bounds = bounds;
	}
}
