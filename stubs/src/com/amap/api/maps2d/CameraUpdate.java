// Stand-in for the AMap 2D map SDK (touches no network): a camera move (the map doesn't keep it).
package com.amap.api.maps2d;

public final class CameraUpdate {

	CameraUpdate() {
	}
}
