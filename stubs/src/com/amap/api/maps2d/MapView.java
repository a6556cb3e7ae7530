// Stand-in for the AMap 2D map SDK (touches no network): the map's view, a FrameLayout holding
// the AMap kept in memory (and its info window view when one is shown).
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final AMap map = new AMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
		map.onResume();
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.onDestroy();
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
