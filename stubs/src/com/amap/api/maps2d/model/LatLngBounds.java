// Stand-in for the AMap 2D map SDK (touches no network): the box around some points (not kept).
package com.amap.api.maps2d.model;

public final class LatLngBounds {

	LatLngBounds() {
	}

	public static final class Builder {

		public Builder include(LatLng point) {
			return this;
		}

		public LatLngBounds build() {
			return new LatLngBounds();
		}
	}
}
