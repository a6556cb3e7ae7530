// Stand-in for the AMap 2D map SDK (touches no network): a marker on an AMap. Its info window is
// the view the map's InfoWindowAdapter makes, shown inside the MapView.
package com.amap.api.maps2d.model;

import com.amap.api.maps2d.AMap;

public final class Marker {

	private final AMap map;
	private final MarkerOptions options;

	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public void hideInfoWindow() {
		map.hideInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return map.isInfoWindowShown(this);
	}
}
