/*
 * Shows the shops around a chosen residential community in two ways: as a paged pull-to-refresh
 * list and as markers on an AMap 2D map. Drop-down filters set the distance, the community and the
 * shop category. initData takes the community from saved preferences or, when there is none, from
 * a one-shot network location fix. searchSurroundingShop then fetches pages of up to ten shops
 * into surroundingDatas, and getPrevLocation draws each page as markers. The list refresh, the map
 * page buttons and getPrevLocation all share skip and total, and getPrevLocation rewrites skip to
 * the number of the last shop shown. Tapping a shop opens its card detail screen when it has
 * cards; otherwise the shop's offline card info is fetched first.
 */
package com.lantebex.weitown.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.renrelin.CardNewDetailsActivity;
import cn.net.renrelin.MainActivity;
import cn.net.renrelin.NotCardDetailsActivity;
import cn.net.renrelin.R;
import cn.net.renrelin.SurroundingSearchActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.adapter.SurroundingAdapter;
import com.lantebex.app.adapter.SurroundingLeftAdapter;
import com.lantebex.app.adapter.SurroundingRightAdapter;
import com.lantebex.app.db.AreaCityDBHelper;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.CommunityBizResp;
import com.lantebex.app.entity.CommunityResp;
import com.lantebex.app.entity.DistrictEntity;
import com.lantebex.app.entity.SurroundingCommunityResp;
import com.lantebex.app.entity.SurroundingListResp;
import com.lantebex.app.entity.caldavo.ColourAccount;
import com.lantebex.app.helper.NetworkUtil;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.DiscountCouponService;
import com.lantebex.app.wcf.SurroundingService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.GetThreeRecordListener;
import com.lantebex.weitown.ui.CustomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as its own click, location, marker, info-window, map-load and map-click listener, so
 * every callback below reads and writes the same fragment fields.
 */
public class HomeSurroundingFragment extends BaseFragment implements View.OnClickListener, AMapLocationListener, AMap.OnMarkerClickListener,
		AMap.OnInfoWindowClickListener, AMap.OnMapLoadedListener, AMap.InfoWindowAdapter, AMap.OnMapClickListener {
	private final static String TAG = "HomeSurroundingFragment";
	private LinearLayout li_community, li_classify, li_distance, li_popupview;
	private ListView listview_left, listview_right, listView;
	private PullToRefreshListView mPullRefreshListView;
	private TextView tv_title, tv_distance, tv_community, tv_classify, tv_page;
	private ImageView iv_distance, iv_community, iv_classify, iv_masking;
	/**
	 * Labels for the distance and category drop-downs, loaded from resources in onCreate; the
	 * chosen row's position is what setCurrentDistance and currentClassify keep.
	 */
	private List<String> distanceDatas, classifyDatas;
	private RelativeLayout rl_title, rl_mapview;
	private LinearLayout li_tab;
	private SurroundingLeftAdapter leftAdapter;
	private SurroundingRightAdapter rightAdapter;
	private SurroundingAdapter adapter;
	private SurroundingCommunityResp currentCommunity;
	private DisplayImageOptions options;
	private Button btnSearch, btn_tag, btn_web_back, btn_web_advance;

	/**
	 * Position 2 matches the default radius "1000" in setCurrentDistance, so the two defaults must
	 * change together.
	 */
	private int currentDistancePosition = 2;
	private String currentDistance = "1000";
	/**
	 * Category filter kept as a row position; searchSurroundingShop sends it as the industry id
	 * string, so row 0 is sent as "0".
	 */
	private int currentClassify = 0;

	private static int INTENT_ACTION_OPEN_CARD_DETAIL = 1;
	private static int INTENT_ACTION_OPEN_NOT_CARD_DETAIL = 1;

	/**
	 * Which drop-down is open: 0 none, 1 distance, 2 community, 3 category. It decides what the
	 * right list holds and how a click on it is read.
	 */
	private int popupViewType = 0;
	/**
	 * currentDistrict is the district of the selected community; currentDistrictTemp follows
	 * clicks in the left list until a community is actually picked.
	 */
	private DistrictEntity currentDistrict, currentDistrictTemp;
	private List<DistrictEntity> leftDatas = new ArrayList<DistrictEntity>();
	/**
	 * Holds Strings for the distance and category drop-downs and SurroundingCommunityResp items
	 * for the community drop-down, so readers cast according to popupViewType.
	 */
	private ArrayList<Object> rightDatas = new ArrayList<Object>();

	/**
	 * Every shop loaded so far, in server order; skip and total index into it when the map pages
	 * back and forth.
	 */
	private ArrayList<SurroundingListResp> surroundingDatas = new ArrayList<SurroundingListResp>();
	private int total = 0;
	/**
	 * Offset sent with the next request before a fetch; after getPrevLocation it is the number of
	 * the last shop on the current map page.
	 */
	private int skip = 0;

	private LocationManagerProxy mAMapLocationManager;
	private SurroundingService surroundingService;
	private AreaCityDBHelper areaCityDBHelper;
	// 地图
	private boolean isShowMapView = false;// 是否显示地图
	// 地图相关
	private MapView mMapView = null;
	private AMap aMap;
	private UiSettings mUiSettings;
	private View viewCache = null;
	private LinearLayout li_detail, li_tel, li_addr;
	private TextView popupTextTitle = null;
	private TextView popupTextAddr = null;
	private TextView popupTextTel = null;
	/**
	 * Points placed by the last getPrevLocation; onMapLoaded fits the camera around them.
	 */
	private List<LatLng> latLngs;
	/**
	 * Markers whose info window has been built, so onMapClick can close any that is open; cleared
	 * whenever the map is redrawn.
	 */
	private List<Marker> markers = new ArrayList<Marker>();

	private LocalBroadcastManager mLocalBroadcastManager;

	/**
	 * Shop last opened from the list or from a map info window; onActivityResult updates its card
	 * count.
	 */
	private SurroundingListResp surroundingListResp;
	private DiscountCouponService discountCouponService;

	private BroadcastReceiver mReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		distanceDatas = Arrays.asList(getResources().getStringArray(R.array.distance_list));
		classifyDatas = Arrays.asList(getResources().getStringArray(R.array.classify_list));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_surrounding_fragment, null);
		prapareView(view);
		registerNotice();

		// MapView must get onCreate with the saved state, and prapareView has to run first because
		// it is what finds mMapView.
		mMapView.onCreate(savedInstanceState);
		return view;
	}

	/**
	 * Routes map load, marker click, info window and map click events to this fragment;
	 * prepareMapView calls it only while aMap is still unset.
	 */
	private void setUpMap() {
		aMap.setOnMapLoadedListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMapClickListener(this);
	}

	/**
	 * Binds the title, the three filter tabs, the drop-down with its left and right lists, the
	 * pull-to-refresh shop list with its empty view, and then the map panel.
	 */
	private void prapareView(View view) {
		latLngs = new ArrayList<LatLng>();
		rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);
		tv_title = (TextView) view.findViewById(R.id.tv_title);

		btn_tag = (Button) view.findViewById(R.id.btn_tag);
		btn_tag.setOnClickListener(this);

		li_tab = (LinearLayout) view.findViewById(R.id.li_tab);
		// 距离
		li_distance = (LinearLayout) view.findViewById(R.id.li_distance);
		li_distance.setOnClickListener(this);
		tv_distance = (TextView) view.findViewById(R.id.tv_distance);
		iv_distance = (ImageView) view.findViewById(R.id.iv_distance);
		// 小区
		li_community = (LinearLayout) view.findViewById(R.id.li_community);
		li_community.setOnClickListener(this);
		tv_community = (TextView) view.findViewById(R.id.tv_community);
		iv_community = (ImageView) view.findViewById(R.id.iv_community);
		// 分类
		li_classify = (LinearLayout) view.findViewById(R.id.li_classify);
		li_classify.setOnClickListener(this);
		tv_classify = (TextView) view.findViewById(R.id.tv_classify);
		iv_classify = (ImageView) view.findViewById(R.id.iv_classify);

		// PopupView
		li_popupview = (LinearLayout) view.findViewById(R.id.li_popupview);
		// 蒙板
		iv_masking = (ImageView) view.findViewById(R.id.iv_masking);
		iv_masking.setOnClickListener(this);
		btnSearch = (Button) view.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		// left
		listview_left = (ListView) view.findViewById(R.id.listview_left);
		leftAdapter = new SurroundingLeftAdapter(getActivity(), leftDatas);
		listview_left.setAdapter(leftAdapter);
		listview_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a district reloads its communities into the right list; the choice stays
				// provisional in currentDistrictTemp until a community is tapped.
				currentDistrictTemp = (DistrictEntity) listview_left.getItemAtPosition(position);
				if (currentDistrictTemp != null) {
					getDistrictCommunityList(currentDistrictTemp.getCityid(), currentDistrictTemp.getDistrictid());
					// Row 0 is the "全部" entry added by getAllDistrict; only under that row is the
					// current community highlighted, and other rows clear the highlight.
					if (position == 0) {
						rightAdapter.setCurrentCommunity(currentCommunity);
					} else {
						rightAdapter.setCurrentCommunity(null);
					}

					leftAdapter.setCurrentDistrict(currentDistrictTemp);
					leftAdapter.notifyDataSetChanged();

				}

			}
		});
		// right
		listview_right = (ListView) view.findViewById(R.id.listview_right);
		rightAdapter = new SurroundingRightAdapter(getActivity(), rightDatas);
		listview_right.setAdapter(rightAdapter);
		listview_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object object = listview_right.getItemAtPosition(position);
				// One right list serves all three drop-downs, so the click is interpreted by
				// popupViewType.
				if (popupViewType == 1) {
					// 距离
					setCurrentDistance(position);
					tv_distance.setText(object.toString());
				} else if (popupViewType == 2) {
					// 小区
					currentCommunity = (SurroundingCommunityResp) object;
					tv_community.setText(currentCommunity.getName());
					// Under the "全部" row the district is found by matching the community's
					// district id in leftDatas; if no row matches, currentDistrict keeps its old
					// value.
					if (currentDistrictTemp.getDistrictid() == 0) {
						for (DistrictEntity entity : leftDatas) {
							if (entity.getDistrictid() == currentCommunity.getDistrictid()) {
								currentDistrict = entity;
								break;
							}
						}
					} else {
						currentDistrict = currentDistrictTemp;
					}
				} else if (popupViewType == 3) {
					// 分类
					currentClassify = position;
					tv_classify.setText(object.toString());
				}
				hidePopupView();

				// Any selection restarts from the first page with a loading dialog, but only once
				// a community is known.
				if (currentCommunity != null) {
					skip = 0;
					searchSurroundingShop(true);
				}
			}

		});
		// pulltolistview
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.placeholder2).showImageForEmptyUri(R.drawable.placeholder2)
				.showImageOnFail(R.drawable.placeholder2).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();

		// The adapter shares surroundingDatas, so every change to that list must be followed by
		// notifyDataSetChanged.
		adapter = new SurroundingAdapter(getActivity(), surroundingDatas, options, imageLoader);
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefershListView1);
		listView = mPullRefreshListView.getRefreshableView();

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads from offset 0 without the loading dialog.
				if (currentCommunity != null) {
					skip = 0;
					searchSurroundingShop(false);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (currentCommunity != null) {
					// Pull-up asks for the page after every shop already loaded; for example, the
					// offset is 20 once 20 shops are in the list.
					skip = surroundingDatas.size();
					searchSurroundingShop(false);
				}
			}
		});

		View nullView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_no_data_view, null);
		ImageView iv_icon = (ImageView) nullView.findViewById(R.id.iv_icon);
		TextView tv = (TextView) nullView.findViewById(R.id.tv_no_data);
		iv_icon.setImageResource(R.drawable.image_no_msg_tag);
		tv.setText("当前小区周边没有我们的商户哦！");
		mPullRefreshListView.setEmptyView(nullView);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// A card count above zero goes straight to the card detail screen with the card
				// id; otherwise the offline card info is fetched first. The item is kept so
				// onActivityResult can mark it.
				surroundingListResp = (SurroundingListResp) listView.getItemAtPosition(arg2);
				if (surroundingListResp != null) {
					// cardnum arrives as a numeric string; the broadcast receiver below sets it to
					// "0" and onActivityResult sets it to "1".
					int cardnum = Integer.valueOf(surroundingListResp.getCardnum());

					Intent intent = new Intent();
					if (cardnum > 0) {
						intent.setClass(getActivity(), CardNewDetailsActivity.class);
						intent.putExtra("hiddencoupon", false);
						intent.putExtra("cardid", surroundingListResp.getCardid());
						startActivityForResult(intent, INTENT_ACTION_OPEN_CARD_DETAIL);
					} else {
						getOfflineCardInfo(surroundingListResp.getBid());
					}
				}

			}
		});

		prepareMapView(view);

	}

	/**
	 * Listens locally for DEL_CARDSTORERESP, which carries a CardStoreResp extra, and sets the
	 * card count of the loaded shop with the same card id to "0", so a later tap on it takes the
	 * offline path. onDestroyView unregisters it.
	 */
	private void registerNotice() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter filter = new IntentFilter();
		filter.addAction("DEL_CARDSTORERESP");

		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// 收到消息检查是哪种消息类型，并做相应的处理
				if (intent.getAction().equals("DEL_CARDSTORERESP")) {
					CardStoreResp cardStoreResp = (CardStoreResp) intent.getSerializableExtra("cardStoreResp");
					if (cardStoreResp != null) {

						if (surroundingDatas != null) {
							for (SurroundingListResp surroundingListResp : surroundingDatas) {
								if (surroundingListResp.getCardid().equals(cardStoreResp.getBizcard().getCardid())) {
									surroundingListResp.setCardnum("0");
									// Stops at the first shop whose card id matches; the adapter
									// is not notified here.
									return;
								}
							}
						}

					}
				}
			}

		};
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}

	/**
	 * Centres the map on the current community at zoom 17; with no community the camera is left as
	 * it is.
	 */
	private void setMapCenter() {
		if (currentCommunity != null) {
			LatLng marker1 = setCoordinateGCJWithLonLat(currentCommunity.getLatitude(), currentCommunity.getLongitude());
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(marker1));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
		}

	}

	/**
	 * Maps a distance row position to the radius string sent to the server; for example, row 3
	 * gives "3000". A position outside 0–5 is still stored, but the previous radius stays.
	 */
	private void setCurrentDistance(int position) {
		currentDistancePosition = position;

		switch (position) {
		case 0:
			currentDistance = "200";
			break;
		case 1:
			currentDistance = "500";
			break;
		case 2:
			currentDistance = "1000";
			break;
		case 3:
			currentDistance = "3000";
			break;
		case 4:
			currentDistance = "5000";
			break;
		case 5:
			currentDistance = "10000";
			break;

		}
	}

	/**
	 * Both page buttons start selected and unclickable, which is the disabled look getPrevLocation
	 * also uses, until a page of shops has been drawn.
	 */
	private void prepareMapView(View view) {
		rl_mapview = (RelativeLayout) view.findViewById(R.id.rl_mapview);
		tv_page = (TextView) rl_mapview.findViewById(R.id.tv_page);
		btn_web_back = (Button) rl_mapview.findViewById(R.id.btn_web_back);
		btn_web_back.setOnClickListener(this);
		btn_web_back.setSelected(true);
		btn_web_back.setClickable(false);

		btn_web_advance = (Button) rl_mapview.findViewById(R.id.btn_web_advance);
		btn_web_advance.setOnClickListener(this);
		btn_web_advance.setSelected(true);
		btn_web_advance.setClickable(false);

		mMapView = (MapView) rl_mapview.findViewById(R.id.bmapsView);
		// The map and its listeners are set up only while aMap is still null; the UI settings
		// below are applied on every call.
		if (aMap == null) {
			aMap = mMapView.getMap();
			mUiSettings = aMap.getUiSettings();
			setUpMap();
		}
		mUiSettings.setZoomGesturesEnabled(true);
		mUiSettings.setScrollGesturesEnabled(true);
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setScaleControlsEnabled(true);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(17));

		aMap.getUiSettings().setMyLocationButtonEnabled(true); // 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为ture表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		mUiSettings.setMyLocationButtonEnabled(false); // 隐藏默认的定位按钮

	}

	/**
	 * 数据准备
	 */
	public void prepareData() {
		// Loads when a network is available or the fragment is detached. With no network, the
		// dialog's cancel and close buttons call initData instead, and the settings button does
		// not.
		if (getActivity() == null || showNoNetWorkDialog(getActivity())) {
			initData();
		}
	}

	private void initData() {

		// 如果用户刚刚在登录时选择了所在小区，
		// 那么就该将此小区作为当前小区
		boolean loadFlag = false;
		// While MainActivity's flag is set, the community saved for the logged-in account becomes
		// current if there was none, or replaces the current one if its bid differs; if nothing is
		// saved, the current community is dropped.
		if (MainActivity.isHomeCurrentCommunityChange) {

			ColourAccount colourAccount = SharePreferenceHelper.getColourAccount(getActivity());
			CommunityResp communityResp = null;
			if (colourAccount != null) {
				communityResp = SharePreferenceHelper.getCommunityResp(getActivity(), colourAccount.getId());
			}

			if (communityResp != null) {
				Log.e(TAG, "communityResp = " + communityResp.toString());
				if (currentCommunity == null) {
					currentCommunity = new SurroundingCommunityResp();
					loadFlag = true;
				} else {
					if (!currentCommunity.getBid().equals(communityResp.getBid())) {
						loadFlag = true;
					}
				}
				Log.e(TAG, "loadFlag = " + loadFlag);
				if (loadFlag) {
					currentCommunity.setBid(communityResp.getBid());
					currentCommunity.setName(communityResp.getName());
					currentCommunity.setAddress(communityResp.getAddress());
					currentCommunity.setCityid(communityResp.getCityid());
					currentCommunity.setDistrictid(communityResp.getDistrictid());
					// No coordinates are copied here; searchSurroundingShop fills them from its
					// first response while the flag is still set.
					currentCommunity.setIndustryid(0);
				}
			} else {
				if (currentCommunity != null) {
					currentCommunity = null;
				}
			}
		}
		// On a new community, or when there is none, paging resets and the map is redrawn before
		// any fetch, with only the community marker or with nothing.
		if (loadFlag || currentCommunity == null) {
			total = 0;
			skip = 0;
			surroundingDatas.clear();
			adapter.notifyDataSetChanged();
			getPrevLocation(new ArrayList<SurroundingListResp>(), false);
			tv_title.setText("周边商圈(" + total + ")");
		}

		if (currentCommunity != null) {
			tv_community.setText(currentCommunity.getName());
		} else {
			tv_community.setText("小区");
		}

		// With a community, a search runs only if it changed. Without one, a location fix is
		// requested, and onLocationChanged hands that fix to getLocalCommunity.
		if (currentCommunity != null) {
			if (loadFlag) {
				searchSurroundingShop(true);
			}
		} else {
			mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
			mAMapLocationManager.setGpsEnable(false);
			// 只定位一次 根据定位回调 onLocationChanged 来释放定位资源
			mAMapLocationManager.requestLocationData("lbs", -1, 10,
					HomeSurroundingFragment.this);
			Log.i(TAG, "initDats requestLocationData()");
		}
	}

	/**
	 * Returns true when NetworkUtil reports a network. When it reports -1, this shows a dialog and
	 * returns false, leaving the retry to the dialog's buttons.
	 */
	private boolean showNoNetWorkDialog(Context context) {
		boolean isNetWorkAccessAble = true;
		if (NetworkUtil.isNetworkEnabled(context) == -1) {
			isNetWorkAccessAble = false;

			final CustomDialog dialog = new CustomDialog(context, R.style.qr_dialog);
			dialog.show();
			TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
			dialog_title.setText("没有可用的网络");

			TextView tv_content = (TextView) dialog.findViewById(R.id.dialog_content);
			tv_content.setVisibility(View.INVISIBLE);
			tv_content.setText("是否对网络进行设置?");

			ImageView imag_cancel = (ImageView) dialog.findViewById(R.id.dialog_img_cancel);
			imag_cancel.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					initData();
				}
			});

			Button btn_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
			btn_ok.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
					try {
						String sdkVersion = Build.VERSION.SDK;
						Intent intent;
						// Build.VERSION.SDK is the API level as a string. Above 10 the wireless
						// settings action is used; otherwise the settings component is named
						// directly.
						if (Integer.valueOf(sdkVersion) > 10) {
							intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
						} else {
							intent = new Intent();
							ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
							intent.setComponent(comp);
							intent.setAction("android.intent.action.VIEW");
						}
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			Button btn_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
			btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
					initData();
				}
			});

		}
		return isNetWorkAccessAble;
	}

	/**
	 * Asks the server, at offset 0, for the community nearest the fix, its first ten shops and the
	 * shop total. The reply makes that community current, clears the change flag, loads its
	 * districts and draws the first map page.
	 */
	private void getLocalCommunity(Location location) {
		skip = 0;
		if (surroundingService == null) {
			surroundingService = new SurroundingService(getActivity().getApplicationContext());
		}
		if (currentCommunity == null) {
			// The loading dialog appears only when no community is current yet.
			showLoading(getString(R.string.loading_data));
		}
		surroundingService.getLocalCommunity(location.getLongitude() + "", location.getLatitude() + "", "10", skip + "",
				new GetThreeRecordListener<SurroundingCommunityResp, List<SurroundingListResp>, Integer>() {

					@Override
					public void onFinish(SurroundingCommunityResp t, List<SurroundingListResp> results, Integer total) {
						hideLoading();
						MainActivity.isHomeCurrentCommunityChange = false;
						currentCommunity = t;

						if (currentCommunity != null) {
							tv_community.setText(currentCommunity.getName());

							getAllDistrict(currentCommunity.getProvinceid(), currentCommunity.getCityid(), currentCommunity.getDistrictid());
						}
						// The qualified name is needed because the callback's total parameter
						// shadows the field.
						HomeSurroundingFragment.this.total = total;
						tv_title.setText("周边商圈(" + HomeSurroundingFragment.this.total + ")");

						surroundingDatas.clear();
						if (results != null && results.size() > 0) {
							surroundingDatas.addAll(results);
							getPrevLocation(results, false);
						} else {
							getPrevLocation(new ArrayList<SurroundingListResp>(), false);
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						Log.e(TAG, Message);
					}
				});
	}

	/**
	 * Rebuilds the left list for a city: first a synthetic "全部" row with district id 0, then the
	 * districts stored locally for that city. The row whose id equals districtid becomes
	 * currentDistrict and currentDistrictTemp, so an id of 0 selects "全部"; if no row matches, both
	 * keep their old values.
	 */
	private void getAllDistrict(int provinceid, int cityid, int districtid) {
		if (areaCityDBHelper == null) {
			areaCityDBHelper = new AreaCityDBHelper();
		}
		DistrictEntity districtEntity = new DistrictEntity();
		districtEntity.setCityid(cityid);
		districtEntity.setDistrictid(0);
		districtEntity.setDistrictname("全部");
		districtEntity.setProvinceid(provinceid);
		districtEntity.setIndex_keys("");
		leftDatas.clear();
		leftDatas.add(districtEntity);
		List<DistrictEntity> datas = areaCityDBHelper.getAllDistrictList(cityid);
		if (datas != null) {
			leftDatas.addAll(datas);
		}
		for (DistrictEntity entity : leftDatas) {
			if (districtid == entity.getDistrictid()) {
				currentDistrict = entity;
				currentDistrictTemp = currentDistrict;
				leftAdapter.setCurrentDistrict(currentDistrict);
				break;
			}
		}
	}

	/**
	 * Fetches one page of up to ten shops for the current community, starting at offset skip,
	 * within the currentDistance radius and in category currentClassify. Without a community it
	 * only shows a toast.
	 */
	private void searchSurroundingShop(boolean isShowLoading) {
		if (surroundingService == null) {
			surroundingService = new SurroundingService(getActivity().getApplicationContext());
		}
		if (currentCommunity != null) {
			String bid = currentCommunity.getBid();
			if (isShowLoading) {
				showLoading(getString(R.string.loading_data));
			}
			String radius = currentDistance;
			String industryid = currentClassify + "";
			surroundingService.searchSurroundingShop(bid, "", radius, "10", skip + "", industryid,
					new GetThreeRecordListener<List<SurroundingListResp>, Integer, CommunityBizResp>() {

						@Override
						public void onFinish(List<SurroundingListResp> results, Integer total, CommunityBizResp communityBizResp) {
							mPullRefreshListView.onRefreshComplete();
							hideLoading();
							// While the change flag is set, the community built in initData has no
							// coordinates, so they and the name come from this response;
							// replaceChar strips stray characters before parsing.
							if (MainActivity.isHomeCurrentCommunityChange) {
								MainActivity.isHomeCurrentCommunityChange = false;
								currentCommunity.setLatitude(Double.parseDouble(replaceChar(communityBizResp.getLatitude())));
								currentCommunity.setLongitude(Double.parseDouble(replaceChar(communityBizResp.getLongitude())));
								currentCommunity.setName(communityBizResp.getName());
							}
							if (currentCommunity != null) {
								tv_community.setText(currentCommunity.getName());
								getAllDistrict(currentCommunity.getProvinceid(), currentCommunity.getCityid(), currentCommunity.getDistrictid());
							}

							// An offset of 0 means a fresh search, so the old rows go; any other
							// offset appends the page.
							if (skip == 0) {
								surroundingDatas.clear();
							}

							HomeSurroundingFragment.this.total = total;
							tv_title.setText("周边商圈(" + HomeSurroundingFragment.this.total + ")");
							// With shops, the new page is appended and drawn. With a total of 0
							// the list empties and the map shows only the community, which
							// getPrevLocation labels as having no shops.
							if (HomeSurroundingFragment.this.total > 0) {
								if (results != null && results.size() > 0) {
									surroundingDatas.addAll(results);
									adapter.notifyDataSetChanged();
									getPrevLocation(results, false);
								}
							} else {
								if (results != null) {
									surroundingDatas.clear();
									adapter.notifyDataSetChanged();
									getPrevLocation(results, false);
								}
							}

						}

						@Override
						public void onFailed(String Message) {
							mPullRefreshListView.onRefreshComplete();
							hideLoading();
							Log.e(TAG, Message);
							ToastHelper.showMsg(getActivity(), Message, false);
						}
					});

		} else {
			ToastHelper.showMsg(getActivity(), "请选择当前小区", false);
			if (isShowLoading) {
				hideLoading();
			}
		}
	}

	/**
	 * Keeps every digit and only the first '.', dropping everything else; for example, "31.23°N."
	 * becomes "31.23".
	 */
	private String replaceChar(String string) {
		StringBuffer newString = new StringBuffer();
		char[] c = string.toCharArray();
		int index = 0;
		for (int i = 0; i < c.length; i++) {
			try {
				Integer.parseInt(c[i] + "");
				newString.append(c[i]);

			} catch (Exception e) {
				if (c[i] == '.' && index == 0) {
					newString.append(c[i]);
					index = 1;
				}
			}
		}
		return newString.toString();

	}

	/**
	 * Empties the right list at once, then fills it asynchronously with the district's communities
	 * and scrolls to the current community. On failure the list stays empty.
	 */
	private void getDistrictCommunityList(int cityid, int districtid) {
		rightDatas.clear();
		rightAdapter.notifyDataSetChanged();
		if (surroundingService == null) {
			surroundingService = new SurroundingService(getActivity().getApplicationContext());
		}
		surroundingService.getDistrictCommunityList(cityid + "", districtid + "", new GetOneRecordListener<List<SurroundingCommunityResp>>() {

			@Override
			public void onFinish(List<SurroundingCommunityResp> t) {
				if (t != null) {
					rightDatas.addAll(t);
					rightAdapter.notifyDataSetChanged();
					Log.e(TAG, "listview_left.setSelection = " + rightDatas.indexOf(currentCommunity));
					listview_right.setSelection(rightDatas.indexOf(currentCommunity));
				}
			}

			@Override
			public void onFailed(String Message) {
				Log.e(TAG, Message);
			}
		});
	}

	/**
	 * 在地图上标出当前小区和商户，并更新翻页信息
	 */
	public void getPrevLocation(List<SurroundingListResp> datas, boolean isBack) {
		Gson gson = new Gson();
		latLngs.clear();
		markers.clear();
		if (aMap != null) {
			aMap.clear();
			aMap.invalidate();
		}
		if (currentCommunity != null) {
			LatLng marker1 = setCoordinateGCJWithLonLat(currentCommunity.getLatitude(), currentCommunity.getLongitude());

			String string = gson.toJson(currentCommunity);
			aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(marker1).snippet(string).title("" + 1)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding2)).draggable(true));

			latLngs.add(marker1);
		}

		for (SurroundingListResp surroundingListResp : datas) {
			LatLng marker2 = setCoordinateGCJWithLonLat(surroundingListResp.getLatitude(), surroundingListResp.getLongitude());

			latLngs.add(marker2);
			aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(marker2).title("" + 2)
					.snippet(gson.toJson(surroundingListResp)).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)).draggable(true));
		}

		int start, end;
		// Going back with total 23: from skip 23, a partial last page, end = 20 and start = 11.
		// From skip 20, end = 10 and start = 1.
		if (isBack) {
			if (skip == total && total % 10 != 0) {
				end = skip / 10 * 10;
				start = end - 9;
			} else {
				end = skip - 10;
				start = end - 9;
			}

		} else {
			// Going forward with total 23: from skip 10 the page shows shops 11–20 and skip
			// becomes 20. From skip 20 it shows 21–23 and skip stops at 23.
			start = skip + 1;
			if (skip + 10 > total) {
				skip = total;
			} else {
				skip += 10;
			}
			end = skip;
		}
		skip = end;

		// start equals end on a one-shop page, for example total 21 from skip 20; with total 0,
		// end is 0 and the no-shops text is shown.
		if (start == end) {
			tv_page.setText("第" + start + "家商户");
		} else if (end == 0) {
			tv_page.setText("暂时还没有商户");
		} else {
			tv_page.setText("第" + start + "—" + end + "家商户");
		}
		// Back is enabled unless the page starts at shop 1; forward is disabled once end reaches
		// total.
		if (start == 1) {
			btn_web_back.setSelected(true);
			btn_web_back.setClickable(false);
		} else {
			btn_web_back.setSelected(false);
			btn_web_back.setClickable(true);
		}

		if (end >= total) {
			btn_web_advance.setSelected(true);
			btn_web_advance.setClickable(false);
		} else {
			btn_web_advance.setSelected(false);
			btn_web_advance.setClickable(true);
		}

		setMapCenter();
		mMapView.invalidate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_masking:
			// 蒙板
			hidePopupView();
			break;
		case R.id.li_distance:
			// 距离
			if (popupViewType == 0) {
				popupViewType = 1;
				showPopupView();
			} else {
				if (popupViewType == 1) {
					hidePopupView();
				} else {
					hidePopupView();
					popupViewType = 1;
					showPopupView();
				}
			}
			break;
		case R.id.li_community:
			// 社区
			if (popupViewType == 0) {
				popupViewType = 2;
				showPopupView();
			} else {
				if (popupViewType == 2) {
					hidePopupView();
				} else {
					hidePopupView();
					popupViewType = 2;
					showPopupView();
				}
			}
			break;
		case R.id.li_classify:
			// 类型
			if (popupViewType == 0) {
				popupViewType = 3;
				showPopupView();
			} else {
				if (popupViewType == 3) {
					hidePopupView();
				} else {
					hidePopupView();
					popupViewType = 3;
					showPopupView();
				}
			}
			break;

		case R.id.btnSearch:
			// 搜索
			Intent intent = new Intent(getActivity(), SurroundingSearchActivity.class);
			intent.putExtra("currentCommunity", currentCommunity);
			startActivity(intent);

			break;
		case R.id.btn_tag:
			// 地图

			if (popupViewType != 0) {
				hidePopupView();
				return;
			}

			if (isShowMapView) {
				isShowMapView = false;
				rl_mapview.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
				btn_tag.setBackgroundResource(R.drawable.surrounding_tag_map);
			} else {
				isShowMapView = true;
				mPullRefreshListView.setVisibility(View.GONE);
				rl_mapview.setVisibility(View.VISIBLE);
				btn_tag.setBackgroundResource(R.drawable.surrounding_tag_list);
			}
			break;
		case R.id.btn_web_back:
			int start;
			List<SurroundingListResp> list;
			// Picks the ten loaded shops before the current page. From a partial last page, such
			// as skip 23 with total 23, start is 10 (shops 11–20); otherwise start is skip - 20,
			// which is 0 from skip 20.
			if (skip == total && total % 10 != 0) {
				start = ((total / 10) - 1) * 10;
				list = surroundingDatas.subList(start, start + 10);
			} else {
				start = skip - 20;
				list = surroundingDatas.subList(start, start + 10);
			}
			listView.setSelection(start + 1);
			getPrevLocation(list, true);
			break;
		case R.id.btn_web_advance:

			// When every loaded shop has been shown, the next page comes from the server at offset
			// skip, and its reply appends and draws it. Otherwise the next ten or fewer loaded
			// shops are shown, never past total.
			if (skip == surroundingDatas.size()) {
				searchSurroundingShop(true);
				return;
			}
			start = skip;
			if (start + 10 > total) {
				list = surroundingDatas.subList(start, total);
			} else {
				list = surroundingDatas.subList(start, start + 10);
			}
			listView.setSelection(start + 1);
			getPrevLocation(list, false);
			break;
		}
	}

	/**
	 * Resets the open tab's arrow and clears popupViewType. It then places the drop-down with its
	 * bottom edge at the bottom of the title and tab bar before hiding it, which is the position
	 * showPopupView slides from.
	 */
	public void hidePopupView() {
		if (popupViewType == 1) {
			iv_distance.setImageResource(R.drawable.arrow_down_gray);
		} else {
			if (popupViewType == 2) {
				iv_community.setImageResource(R.drawable.arrow_down_gray);
			} else {
				if (popupViewType == 3) {
					iv_classify.setImageResource(R.drawable.arrow_down_gray);
				}
			}
		}
		popupViewType = 0;
		iv_masking.setVisibility(View.GONE);
		int titleHeight = rl_title.getHeight() + li_tab.getHeight();
		int viewHeight = li_popupview.getHeight();

		RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		ll.setMargins(0, titleHeight - viewHeight, 0, 0);
		li_popupview.clearAnimation();
		li_popupview.setLayoutParams(ll);
		li_popupview.setVisibility(View.GONE);

	}

	/**
	 * Fills the right list for popupViewType, then slides the drop-down down by its own height
	 * over 500 ms.
	 */
	private void showPopupView() {
		li_popupview.setVisibility(View.VISIBLE);
		rightDatas.clear();
		rightAdapter.setPopupViewType(popupViewType);
		if (popupViewType == 1) {
			listview_left.setVisibility(View.GONE);
			rightDatas.addAll(distanceDatas);
			rightAdapter.setCurrentSelect(currentDistancePosition);
			rightAdapter.notifyDataSetChanged();
			listview_right.setSelection(currentDistancePosition);
			iv_distance.setImageResource(R.drawable.arrow_up_gray);
		} else if (popupViewType == 2) {
			listview_left.setVisibility(View.VISIBLE);
			// The community drop-down needs the current district set by getAllDistrict; without
			// one the right list stays empty.
			if (currentDistrict != null) {
				if (currentCommunity != null) {
					rightAdapter.setCurrentCommunity(currentCommunity);
				}
				getDistrictCommunityList(currentDistrict.getCityid(), currentDistrict.getDistrictid());
				leftAdapter.setCurrentDistrict(currentDistrict);
				leftAdapter.notifyDataSetChanged();
				listview_left.setSelection(leftDatas.indexOf(currentDistrict));
			}
			iv_community.setImageResource(R.drawable.arrow_up_gray);
		} else if (popupViewType == 3) {
			listview_left.setVisibility(View.GONE);
			rightDatas.addAll(classifyDatas);
			rightAdapter.setCurrentSelect(currentClassify);
			rightAdapter.notifyDataSetChanged();
			listview_right.setSelection(currentClassify);
			iv_classify.setImageResource(R.drawable.arrow_up_gray);
		}
		iv_masking.setVisibility(View.VISIBLE);
		int titleHeight = rl_title.getHeight() + li_tab.getHeight();
		int viewHeight = li_popupview.getHeight();
		int endY = viewHeight;
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, endY);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// The top margin becomes the title plus tab height and the animation is cleared, so
			// the laid-out view sits where the slide ended and receives touches there.
			@Override
			public void onAnimationEnd(Animation animation) {
				RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);

				ll.setMargins(0, titleHeight, 0, 0);
				li_popupview.clearAnimation();
				li_popupview.setLayoutParams(ll);
				Log.i(TAG, "onAnimationEnd");
			}
		});
		anim.setDuration(500);
		li_popupview.startAnimation(anim);

	}

	/**
	 * Fetches the shop's offline card record by bid and opens the non-card detail screen with it;
	 * a null result opens nothing.
	 */
	private void getOfflineCardInfo(String bid) {
		if (discountCouponService == null) {
			discountCouponService = new DiscountCouponService(getActivity().getApplicationContext());
		}
		showLoading(getResources().getString(R.string.loading_data));
		discountCouponService.getOfflineCardInfo(bid, new GetOneRecordListener<CardStoreResp>() {
			@Override
			public void onFinish(CardStoreResp results) {
				hideLoading();
				if (results != null) {
					Intent intent = new Intent(getActivity(), NotCardDetailsActivity.class);
					intent.putExtra("CardStoreResp", results);
					intent.putExtra("CardType", "CardStore");
					startActivityForResult(intent, INTENT_ACTION_OPEN_NOT_CARD_DETAIL);
				}
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(getActivity(), Message, false);
			}
		});

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with registerNotice, which runs in onCreateView.
		mLocalBroadcastManager.unregisterReceiver(mReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		// A location fix still pending at pause is cancelled here, and onResume does not request
		// another.
		stopLocation();
		if (mMapView != null) {
			mMapView.onDestroy();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
		stopLocation();
		if (mMapView != null) {
			mMapView.onPause();
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	/**
	 * Exposes which drop-down is open, 0 when none.
	 */
	public int getPopupViewType() {
		return popupViewType;
	}

	public void setPopupViewType(int popupViewType) {
		this.popupViewType = popupViewType;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the result code is checked, so both detail screens get the same handling.
		switch (resultCode) {
		case Activity.RESULT_OK:
			// After a detail screen reports success, skip returns to 0. The last shop opened from
			// the list or a map info window is marked as having a card, so a later tap opens the
			// card detail.
			skip = 0;
			// 从地图弹窗打开详情时也会设置对应的列表项
			if (surroundingListResp != null) {
				surroundingListResp.setCardnum("1");
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Subtracts fixed offsets from the longitude and latitude, takes the polar form, shrinks the
	 * radius and angle by small sine and cosine terms, and converts back. The parameters are (lat,
	 * lng), and the LatLng is built as (latitude, longitude).
	 */
	private LatLng setCoordinateGCJWithLonLat(double lat, double lng) {

		double lon_pi = 3.14159265358979324 * 3000.0 / 180.0;// 52.35987755982988;
		double lon_x, lon_y, lon, lats;
		double lon_z, lon_theta, lon_gg_lng, lon_gg_lat;
		lon_x = lng - 0.0065;
		lon_y = lat - 0.006;
		lon_z = Math.sqrt(lon_x * lon_x + lon_y * lon_y) - 0.00002 * Math.sin(lon_y * lon_pi);
		lon_theta = Math.atan2(lon_y, lon_x) - 0.000003 * Math.cos(lon_x * lon_pi);
		lon_gg_lng = lon_z * Math.cos(lon_theta);
		lon_gg_lat = lon_z * Math.sin(lon_theta);

		lon = lon_gg_lng;
		lats = lon_gg_lat;
		return new LatLng(lats, lon);
	}

	/**
	 * Runs the same steps in the other direction: the sine and cosine terms are added, and the
	 * offsets are added back after the polar step.
	 */
	private LatLng setCoordinateBDWithLon(double lat, double lng) {
		double lon_pi = 3.14159265358979324 * 3000.0 / 180.0;// 52.35987755982988;
		double lon_x, lon_y, lon, lats;
		double lon_z, lon_theta, lon_bd_lng, lon_bd_lat;
		lon_x = lng;
		lon_y = lat;
		lon_z = Math.sqrt(lon_x * lon_x + lon_y * lon_y) + 0.00002 * Math.sin(lon_y * lon_pi);
		lon_theta = Math.atan2(lon_y, lon_x) + 0.000003 * Math.cos(lon_x * lon_pi);
		lon_bd_lng = lon_z * Math.cos(lon_theta) + 0.0065;
		lon_bd_lat = lon_z * Math.sin(lon_theta) + 0.006;

		lon = lon_bd_lng;
		lats = lon_bd_lat;
		return new LatLng(lats, lon);
	}

	/**
	 * Required by the listener interface; fixes arrive through the AMapLocation overload below.
	 */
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

	/**
	 * 定位回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// An error code of 0 marks a usable fix; updates are stopped first so the fix is used
		// once.
		if (aLocation != null && aLocation.getAMapException().getErrorCode() == 0) {
			stopLocation();
			getLocalCommunity(aLocation);
		}
	}

	/**
	 * Can be called more than once, since it checks for null and then clears the field.
	 */
	private void stopLocation() {
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	@Override
	public View getInfoContents(Marker arg0) {
		// getInfoWindow always returns a view, so this content hook returns nothing.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A new view is inflated on each call and the popup fields point at it; the marker is
		// recorded for onMapClick, possibly more than once.
		viewCache = getActivity().getLayoutInflater().inflate(R.layout.map_paopao_surrounding, null);
		li_detail = (LinearLayout) viewCache.findViewById(R.id.li_detail);
		popupTextTitle = (TextView) viewCache.findViewById(R.id.popview_title);
		li_addr = (LinearLayout) viewCache.findViewById(R.id.li_addr);
		popupTextAddr = (TextView) viewCache.findViewById(R.id.tv_addr);
		li_tel = (LinearLayout) viewCache.findViewById(R.id.li_tel);
		popupTextTel = (TextView) viewCache.findViewById(R.id.tv_tel);
		render(marker);
		markers.add(marker);
		return viewCache;
	}

	/**
	 * Rebuilds the object from the marker's JSON snippet, choosing the type by the title set in
	 * getPrevLocation. Title "1" shows the community's name, address and tel with the detail and
	 * tel rows hidden; title "2" shows a shop with both rows.
	 */
	private void render(Marker marker) {
		Gson gson = new Gson();
		String snippet = marker.getSnippet();
		String title = marker.getTitle();

		SpannableString snippetText = new SpannableString(snippet);
		if (title.equals(1 + "")) {
			Type entityType = new TypeToken<SurroundingCommunityResp>() {
			}.getType();
			SurroundingCommunityResp communityResp = gson.fromJson(snippetText.toString(), entityType);
			li_detail.setVisibility(View.GONE);
			li_tel.setVisibility(View.GONE);
			popupTextTitle.setText(communityResp.getName());
			popupTextAddr.setText(communityResp.getAddress());
			popupTextTel.setText(communityResp.getTel());
		} else if (title.equals(2 + "")) {
			li_detail.setVisibility(View.VISIBLE);
			li_tel.setVisibility(View.VISIBLE);
			Type entityType = new TypeToken<SurroundingListResp>() {
			}.getType();
			final SurroundingListResp surroundingListResp = gson.fromJson(snippetText.toString(), entityType);
			popupTextTitle.setText(surroundingListResp.getName());
			popupTextAddr.setText(surroundingListResp.getAddress());
			popupTextTel.setText(surroundingListResp.getTel());

			li_detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The card count comes from the JSON copy made when the marker was drawn. The
					// live list item is found by bid so that onActivityResult updates the list's
					// copy.
					int cardnum = Integer.valueOf(surroundingListResp.getCardnum());
					HomeSurroundingFragment.this.surroundingListResp = null;
					for (SurroundingListResp item : surroundingDatas) {
						if (TextUtils.equals(item.getBid(), surroundingListResp.getBid())) {
							HomeSurroundingFragment.this.surroundingListResp = item;
							break;
						}
					}

					Intent intent = new Intent();
					if (cardnum > 0) {
						intent.setClass(getActivity(), CardNewDetailsActivity.class);
						intent.putExtra("hiddencoupon", false);
						intent.putExtra("cardid", surroundingListResp.getCardid());
						startActivityForResult(intent, INTENT_ACTION_OPEN_CARD_DETAIL);
					} else {
						getOfflineCardInfo(surroundingListResp.getBid());
					}

				}
			});
		}
	}

	@Override
	public void onMapLoaded() {
		if (latLngs.size() > 0) {
			LatLngBounds bounds;
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (LatLng latLng : latLngs) {
				bounds = builder.include(latLng).build();
			}
			bounds = builder.build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 17));
		}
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
			marker.hideInfoWindow();
		}
		return false;
	}

	@Override
	public void onMapClick(LatLng arg0) {
		if (markers != null) {
			for (Marker marker : markers) {
				if (marker.isInfoWindowShown()) {
					marker.hideInfoWindow();
				}
			}
		}
	}

}
