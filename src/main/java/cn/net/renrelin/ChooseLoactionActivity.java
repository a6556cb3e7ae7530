/*
 * Shows one destination on a map and hands routing off to an external map app. At creation the map
 * is configured and this activity registers itself for the map's marker, info-window, click and
 * load events and as its location source. It then reads the coordinates, shop and address from the
 * launching intent, converts the coordinates and drops a single marker there. The location layer
 * calls activate, which starts location requests, and the first fix is kept in location and stops
 * further updates. The location button then builds a route intent from that fix to the stored
 * destination.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class ChooseLoactionActivity extends BaseActivity implements View.OnClickListener, LocationSource, AMapLocationListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.OnMarkerDragListener, AMap.OnMapLoadedListener, AMap.InfoWindowAdapter, AMap.OnMapClickListener {
	private final static String TAG = "ChooseLoactionActivity";
	private Button backBtn;
	private Button locationBtn;
	private MapView mMapView = null;
	private TextView popupText = null;// 泡泡view显示的内容
	private View popupBtn = null;// 泡泡view按钮

	private View popupinfo = null; // 泡泡
	/**
	 * Holds the bubble view most recently inflated by getInfoWindow; popupText, popupBtn and
	 * popupinfo point into it.
	 */
	private View viewCache = null;
	private AMap aMap;
	private UiSettings mUiSettings;
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy aMapManager;
	/**
	 * A marker is added each time its bubble is built, so the same marker can appear several
	 * times; onMapClick walks this list to close open bubbles.
	 */
	private List<Marker> markers = new ArrayList<Marker>();
	/**
	 * Positions of markers added from the intent, which onMapLoaded uses to fit the camera; it
	 * stays empty when the intent had no positive coordinates.
	 */
	private List<LatLng> latLngs;
	private double Lat, Lon;
	/**
	 * First fix from the location service; it stays null until that fix arrives, and
	 * jumpNavigation does nothing while it is null.
	 */
	private Location location;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity);
		backBtn = (Button) findViewById(R.id.btnBack);
		backBtn.setOnClickListener(this);
		latLngs = new ArrayList<LatLng>();
		locationBtn = (Button) findViewById(R.id.btnLocation);
		locationBtn.setOnClickListener(this);

		mMapView = (MapView) findViewById(R.id.bmapsView);
		// setUpMap makes this activity the info-window adapter and event listener before any
		// marker is added, so later markers use getInfoWindow.
		if (aMap == null) {
			aMap = mMapView.getMap();
			mUiSettings = aMap.getUiSettings();
			setUpMap();
		}

		mUiSettings.setZoomGesturesEnabled(true);
		mUiSettings.setScrollGesturesEnabled(true);
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setZoomPosition(18);
		mUiSettings.setScaleControlsEnabled(true);

		aMap.setLocationSource(this);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		// Enabling the location layer makes the map call activate with its listener, so
		// setLocationSource has to be called before this.
		aMap.setMyLocationEnabled(true);
		// The built-in locate button, enabled just above, is turned off again here, so it ends up
		// hidden.
		mUiSettings.setMyLocationButtonEnabled(false);

		mMapView.onCreate(savedInstanceState);
		// Runs after aMap is set, because it adds the destination marker to the map.
		getPrevLocation();

	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setOnMarkerDragListener(this);
		aMap.setOnMapLoadedListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMapClickListener(this);

	}

	/**
	 * 获取前一页面传来的地址
	 */
	public void getPrevLocation() {
		Intent address = getIntent();
		// Bundle.getDouble gives 0.0 for a missing key, and a missing shop or address string
		// appears as the text null in the message.
		if (address.getExtras() != null) {
			Lat = address.getExtras().getDouble("Lat");
			Lon = address.getExtras().getDouble("Lon");

			Log.i(TAG, "Lat = " + Lat + " Lon = " + Lon);
			this.address = address.getExtras().getString("address");
			String shop = address.getExtras().getString("shop");
			String message = shop + "\n" + this.address;
			// Only strictly positive coordinates get a marker, so the 0,0 pair from missing extras
			// adds nothing and leaves latLngs empty.
			if (Lat > 0 && Lon > 0) {
				LatLng latLng = setCoordinateGCJWithLonLat(Lat, Lon);
				// render checks for title 1 before it fills the bubble with this snippet.
				aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(latLng).snippet(message)// 设置内容
						.title("1")// 设置内容id
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding))// 设置小图标
						.draggable(true));// 设置可拖拽
				latLngs.add(latLng);
			}
			mMapView.invalidate();
		}

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMapView != null) {
			mMapView.onSaveInstanceState(outState);
		}

	}

	@Override
	public void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			this.setResult(RESULT_CANCELED);
			finish();
			break;

		case R.id.btnLocation:
			jumpNavigation();

			break;
		default:
			break;
		}
	}

	/**
	 * 调用百度地图，失败时改用谷歌地图
	 */
	private void jumpNavigation() {
		if (location == null) {
			return;
		}
		try
		{
			// The URI sets the current fix as origin and the stored Lat/Lon with the encoded
			// address as the driving destination. A parse failure, or no app to handle the intent,
			// throws and drops into the catch.
			Intent i = Intent
					.getIntent("intent://map/direction?" +
							// 路线规划页面
							"origin=latlng:" + location.getLatitude() // 我的位置纬度
								+ "," + location.getLongitude() // 经度
								+ "|name:我的位置&" + // 起点
							"destination=latlng:" + Lat + "," // 终点纬度
								+ Lon + "|name:" // 经度
								+ Uri.encode(address) + "&mode=driving&" + // 导航路线方式
								"src=示例应用|示例应用#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
			startActivity(i);
		}
		catch (Exception e)
		{
			// The fallback opens a web map URL for the same two points, each shifted by the same
			// fixed latitude and longitude offsets; the log line prints the unshifted values.
			Intent intent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://maps.google.com/maps?saddr=" + (location.getLatitude() - 0.00597238835855) + "," + (location.getLongitude() - 0.00638025542828) + "&daddr=" + (Lat - 0.00597238835855) + "," + (Lon - 0.00638025542828)));
			Log.e(TAG, "saddr=" + location.getLatitude() + "," + location.getLongitude() + "&daddr=" + Lat + "," + Lon);
			startActivity(intent);
		}
	}

	@Override
	void backClicked() {
		// While a loading indicator is shown, back only hides it; otherwise it sets the inherited
		// isBackAllowed flag.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
		}
		else {
			isBackAllowed = true;
		}

	}

	/**
	 * 设置坐标矫正
	 *
	 * @param lat
	 * @param lon
	 */
	private LatLng setCoordinateGCJWithLonLat(double lat, double lon) {
		// Shifts the point by fixed offsets and turns it into a radius and an angle. It nudges
		// both by small sine and cosine terms of the coordinates, then converts back.
		double x_pi = 52.35987755982988;
		double x = lon - 0.0065, y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
		double lonf = z * Math.cos(theta);
		double latf = z * Math.sin(theta);
		return new LatLng(latf, lonf);
	}

	/**
	 * Runs the same steps in the opposite order: the small corrections go on the radius and angle
	 * first, and the fixed offsets are added last.
	 */
	private LatLng setCoordinateBDWithLon(double lat, double lon) {
		double x_pi = 52.35987755982988;
		double x = lon, y = lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);

		double lonf = z * Math.cos(theta) + 0.0065;
		double latf = z * Math.sin(theta) + 0.006;
		return new LatLng(latf, lonf);
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// Updates are requested only when no manager exists, on the lbs provider, every 2000 ms or
		// 10 m; deactivate clears the manager, so a later activate starts a new one.
		if (aMapManager == null) {
			aMapManager = LocationManagerProxy.getInstance(this.getApplicationContext());
			aMapManager.requestLocationUpdates("lbs", 2000, 10, this);
		}

	}

	@Override
	public void deactivate() {
		mListener = null;
		if (aMapManager != null) {
			aMapManager.removeUpdates(this);
			aMapManager.destory();
		}
		aMapManager = null;

	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Only the first usable fix is used: updates stop and the manager is destroyed at once,
		// and the fix is kept for jumpNavigation.
		if (mListener != null && aLocation != null) {
			aMapManager.removeUpdates(this);
			aMapManager.destory();
			location = aLocation;
		}

	}

	/**
	 * 填充窗口内容
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A new bubble is inflated on every call and the popup fields are pointed at it. The
		// choose button is hidden, and the marker is recorded so a map tap can close it.
		viewCache = getLayoutInflater().inflate(R.layout.map_paopao, null);
		popupText = (TextView) viewCache.findViewById(R.id.popview_title);
		popupBtn = (View) viewCache.findViewById(R.id.popchoose);
		popupBtn.setVisibility(View.GONE);
		popupinfo = (View) viewCache.findViewById(R.id.popupinfo);
		render(marker);
		markers.add(marker);
		return viewCache;
	}

	private void render(Marker marker) {
		String message = marker.getSnippet();
		String markerID = marker.getTitle();
		SpannableString titleText = new SpannableString(message);
		// Only the intent's marker, titled 1, gets text; any other marker's bubble keeps popupText
		// as inflated.
		if (markerID.equals("1")) {
			popupText.setText(titleText);
		}
	}

	@Override
	public void onMapLoaded() {
		// The camera first centres on the converted destination, even when Lat and Lon are 0. If
		// any marker exists, it is then refit to their bounds with 17 pixels of padding.
		LatLng latLng = setCoordinateGCJWithLonLat(Lat, Lon);
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
		if (latLngs.size() > 0) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (LatLng singleLatLng : latLngs) {
				builder.include(singleLatLng).build();
			}
			LatLngBounds bounds = builder.build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 17));
		}

	}

	@Override
	public void onMarkerDrag(Marker arg0) {

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {

	}

	@Override
	public void onMarkerDragStart(Marker arg0) {

	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		if (aMap != null) {
			marker.hideInfoWindow();
		}

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (aMap != null) {
			// Hiding the bubble first and then returning false leaves the map's default
			// marker-click handling to run.
			marker.hideInfoWindow();
		}
		return false;

	}

	@Override
	public void onMapClick(LatLng arg0) {
		if (markers != null) {
			// Closes every recorded marker's open bubble, so a tap on the map dismisses it.
			for (Marker marker : markers) {
				if (marker.isInfoWindowShown()) {
					marker.hideInfoWindow();
				}
			}
		}

	}

}
