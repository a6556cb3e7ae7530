// Stand-in for the AMap 2D map SDK (touches no network): the map's controls; nothing is kept.
package com.amap.api.maps2d;

public final class UiSettings {

	public void setZoomGesturesEnabled(boolean enabled) {
	}

	public void setScrollGesturesEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setScaleControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomPosition(int position) {
	}
}
