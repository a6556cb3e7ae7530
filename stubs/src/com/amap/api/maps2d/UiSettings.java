// Stand-in for the AMap 2D map SDK (touches no network): the map's controls, kept as set.
package com.amap.api.maps2d;

public final class UiSettings {
	public boolean zoomGesturesEnabled = true;
	public boolean scrollGesturesEnabled = true;
	public boolean zoomControlsEnabled = true;
	public boolean scaleControlsEnabled;
	public boolean myLocationButtonEnabled;
	public int zoomPosition;

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGesturesEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControlsEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomPosition(int position) {
		zoomPosition = position;
	}
}
