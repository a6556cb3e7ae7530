/*
 * Searches for merchants around an area record passed in the intent and shows the results either
 * in a pull-to-refresh list or as markers on an AMap 2D map, with a keyword history stored per
 * account. A keyword can come from the edit field, the search button or a history row; each goes
 * through searchSurroundingShop to SurroundingService. Its onFinish saves the keyword to history,
 * replaces or appends rows in surroundingDatas, and calls getPrevLocation to redraw the markers
 * for one page. The fields skip and total are shared by both views: skip is the server offset for
 * the next request and, after getPrevLocation runs, the index just past the page shown on the map.
 * Tapping a list row or a marker's detail area opens a card screen, or first fetches offline card
 * data when the merchant has no card.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.lantebex.app.adapter.SearchHistyKeywordAdapter;
import com.lantebex.app.adapter.SurroundingAdapter;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.CommunityBizResp;
import com.lantebex.app.entity.SurroundingCommunityResp;
import com.lantebex.app.entity.SurroundingListResp;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.helper.inputMethodHelper;
import com.lantebex.app.wcf.DiscountCouponService;
import com.lantebex.app.wcf.SurroundingService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.GetThreeRecordListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the map listener interfaces and InfoWindowAdapter itself, so setUpMap can register
 * this one object for every map callback.
 */
public class SurroundingSearchActivity extends BaseActivity implements
		View.OnClickListener, AMap.OnMarkerClickListener,
		AMap.OnInfoWindowClickListener, AMap.OnMarkerDragListener,
		AMap.OnMapLoadedListener, AMap.InfoWindowAdapter,
		AMap.OnMapClickListener {
	private static final String TAG = "SurroundingSearchActivity";

	/**
	 * Request code passed to startActivityForResult when a card detail screen is opened;
	 * onActivityResult checks only resultCode, not this value.
	 */
	private static int INTENT_ACTION_OPEN_CARD_DETAIL = 1;
	private static int INTENT_ACTION_OPEN_NOT_CARD_DETAIL = 1;

	private TextView tv_title;
	private EditText et_content;// 输入框
	private ListView search_keyword_list;// 历史搜索关键字
	private RelativeLayout relativeLayout;

	private Button btn_tag;// 切换
	private Button btn_contact;// 搜索
	private Button btnBack;// 退出Activity
	private Button btn_web_back;
	private Button btn_web_advance;

	private TextView tv_page;
	private TextView popupTextTitle = null;// 商户名称
	private TextView popupTextTel = null;// 商户电话
	private TextView popupTextAddr = null;// 商户地址
	private LinearLayout li_tel;// PopupWindow电话
	private LinearLayout li_addr;// PopupWindow地址(包含图标和地址)
	private LinearLayout li_detail;// PopupWindow详情

	private PullToRefreshListView mPullRefreshListView;
	private RelativeLayout rl_mapview;

	/**
	 * Sent as the distance argument of every search; nothing in this class changes it.
	 */
	private String currentDistance = "10000"; // 粗地址指定的距离
	/**
	 * Turned into the industry id string for each search; nothing in this class changes it.
	 */
	private int currentClassify = 0; // 当前位置分类

	private ListView listView;
	private SurroundingAdapter adapter;
	private List<LatLng> latLngs;

	private Account account;
	private SearchHistyKeywordAdapter keywordadapter;

	/**
	 * Backs both the list adapter and the map pages: it is cleared when a search starts from skip
	 * 0, appended to otherwise, and sliced by the page buttons.
	 */
	private ArrayList<SurroundingListResp> surroundingDatas = new ArrayList<SurroundingListResp>(); // 周边商户列表
	/**
	 * Set from the server count in each successful search; getPrevLocation compares page ends
	 * against it to disable the forward button.
	 */
	private int total = 0;// 商户总数
	/**
	 * Used as the offset for the next server request, and rewritten by getPrevLocation to the end
	 * index of the page now shown on the map.
	 */
	private int skip = 0; // 返回数据下标

	private String keyword;
	/**
	 * Read from the intent extra "currentCommunity"; when it is null, searches and pulls do
	 * nothing and no area marker is drawn.
	 */
	private SurroundingCommunityResp currentCommunity; // 当前选择的粗地址

	/**
	 * 判断当前的地图状态
	 */
	private boolean isShowMapView = false;
	private MapView mMapView = null;
	private AMap aMap;
	private UiSettings mUiSettings;
	private LocationManagerProxy mAMapLocationManager;
	private SurroundingService surroundingService;
	private DiscountCouponService discountCouponService;
	/**
	 * Holds markers whose info window has been built, so onMapClick can close them; getInfoWindow
	 * adds on every build, so one marker can appear more than once until getPrevLocation clears
	 * the list.
	 */
	private List<Marker> markers = new ArrayList<Marker>();

	private DisplayImageOptions options;

	/**
	 * Backs the history list; for display it may end with a "清空搜索历史" row, which the click handler
	 * treats as the clear-history action.
	 */
	private List<String> keyword_list = new ArrayList<String>();

	/**
	 * Set only by list-row taps; onActivityResult marks this merchant as holding a card.
	 */
	SurroundingListResp surroundingListResp;
	/**
	 * view缓存
	 */
	private View viewCache = null;

	/**
	 * prapareView must run first because it looks up mMapView, account, the adapters and the page
	 * views. initData and historyKey then rely on all of these.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.surrounding_search_activity);

		prapareView();
		mMapView.onCreate(savedInstanceState);
		initData();
		historyKey();// 更新搜索历史
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// Registers this activity for every map callback, including the custom info window through
		// getInfoWindow.
		aMap.setOnMarkerDragListener(this);
		aMap.setOnMapLoadedListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
		aMap.setOnMapClickListener(this);
	}

	private void initData() {
		currentCommunity = (SurroundingCommunityResp) getIntent()
				.getSerializableExtra("currentCommunity");
		// Draws only the area marker and sets the page label; with skip 0 and total 0 the page
		// math gives start 1 and end 0, so the label reads "暂时还没有商户" and both page buttons stay
		// disabled.
		getPrevLocation(new ArrayList<SurroundingListResp>(), false);
	}

	// 更新搜索历史
	private void historyKey() {
		// History is loaded per account cid, so account must already be set by prapareView.
		List<String> list = SharePreferenceHelper.getStringHistoryKey(
				getApplicationContext(), account.getCid());
		// A null result leaves the current list untouched rather than emptying it.
		if (list != null) {
			this.keyword_list.clear();
			this.keyword_list.addAll(list);

			if (keyword_list != null && keyword_list.size() > 0) {
				// The clear-history row is appended only when at least one keyword exists, so the
				// last position of a non-empty list is always that action.
				keyword_list.add("清空搜索历史");
				keywordadapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void prapareView() {
		latLngs = new ArrayList<LatLng>();

		account = SharePreferenceHelper
				.GetAccount(getApplicationContext());

		tv_title = (TextView) findViewById(R.id.tv_title);

		btn_tag = (Button) findViewById(R.id.btn_tag);// 地图列表切换
		btn_tag.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.btnBack);// 退出Activity
		btnBack.setOnClickListener(this);
		btn_contact = (Button) findViewById(R.id.btn_contact);// 搜索
		btn_contact.setOnClickListener(this);

		relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);

		// 历史搜索关键字
		keywordadapter = new SearchHistyKeywordAdapter(
				getApplicationContext(), keyword_list);
		search_keyword_list = (ListView) findViewById(R.id.search_keyword_list);
		search_keyword_list.setVisibility(View.GONE);
		search_keyword_list.setAdapter(keywordadapter);

		search_keyword_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				inputMethodHelper imeh = new inputMethodHelper();
				imeh.inputMethod(SurroundingSearchActivity.this);

				// The last row is the clear-history row. Tapping it empties the list, saves the
				// empty list under the account cid, and empties the field, which fires the
				// TextWatcher reset below. Any other row starts a fresh search with skip and total
				// at 0.
				if (keyword_list.size() == position + 1) {
					keyword_list.clear();
					SharePreferenceHelper.saveStringHistoryKey(
							getApplicationContext(), keyword_list,
							account.getCid());
					et_content.setText("");
					keywordadapter.notifyDataSetChanged();
				} else {
					et_content.setText(keyword_list.get(position));
					keyword = et_content.getText().toString();
					getVisibility();
					skip = 0;
					total = 0;
					searchSurroundingShop(true);
				}
			}

		});
		// 滚动关键字列表时隐藏软键盘
		search_keyword_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				inputMethodHelper imeh = new inputMethodHelper();
				imeh.inputMethod(SurroundingSearchActivity.this);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		et_content = (EditText) findViewById(R.id.edit_search);
		et_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action runs a query, but true is returned for every action, so
				// the editor consumes all of them. total is left as it is here; onFinish
				// overwrites it with the server count.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					keyword = et_content.getText().toString();
					// 重置查询下标
					skip = 0;
					getVisibility();
					searchSurroundingShop(true);
				}
				return true;
			}
		});
		et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Emptying the field resets all paging state and the list, hides the keyboard,
				// redraws the map with only the area marker, and switches back to the list or map
				// view.
				if (StringUtils.isEmpty(s.toString())) {
					keyword = "";
					// 重置查询下标
					surroundingDatas.clear();
					skip = 0;
					total = 0;
					adapter.notifyDataSetChanged();
					inputMethodHelper imeh = new inputMethodHelper();
					imeh.inputMethod(SurroundingSearchActivity.this);
					getPrevLocation(surroundingDatas, false);
					getVisibility();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Re-reads the history on each tap; the history list replaces both result views only when
		// there is at least one entry.
		et_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				historyKey();// 更新搜索历史
				if (keyword_list != null && keyword_list.size() > 0) {
					search_keyword_list.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.GONE);
					rl_mapview.setVisibility(View.GONE);
				}
			}
		});

		// 配置图片加载选项
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder2)
				.showImageForEmptyUri(R.drawable.placeholder2)
				.showImageOnFail(R.drawable.placeholder2).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();

		// The adapter is given the same surroundingDatas list object, so mutating that list and
		// calling notifyDataSetChanged is enough to refresh rows.
		adapter = new SurroundingAdapter(getApplicationContext(),
				surroundingDatas, options, imageLoader);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefershListView1);

		listView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down resets skip to 0, so onFinish clears the list and reloads from
						// the first row; no loading dialog is shown because the pull indicator
						// shows progress.
						if (currentCommunity != null) {
							// 重置查询下标
							skip = 0;
							searchSurroundingShop(false);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 更多数据
						if (currentCommunity != null) {
							// Pull-up uses the number of rows already loaded as the offset, so the
							// server's next rows are appended after them.
							skip = surroundingDatas.size();
							searchSurroundingShop(false);
						}
					}

				});
		View nullView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.listview_no_data_view, null);
		((ImageView) nullView.findViewById(R.id.iv_icon))
				.setImageResource(R.drawable.morenxianshi);
		((TextView) nullView.findViewById(R.id.tv_no_data))
				.setText("你可以搜索到周边各色商户");
		mPullRefreshListView.setEmptyView(nullView);
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A numeric cardnum above 0 opens the card detail screen by cardid; 0 or less
				// first fetches offline card data by bid. A non-numeric cardnum makes
				// Integer.valueOf throw NumberFormatException.
				surroundingListResp = (SurroundingListResp) listView
						.getItemAtPosition(position);
				if (surroundingListResp != null) {
					int cardnum = Integer.valueOf(surroundingListResp
							.getCardnum());
					Intent intent = new Intent();
					if (cardnum > 0) {
						intent.setClass(getApplicationContext(),
								CardNewDetailsActivity.class);
						intent.putExtra("hiddencoupon", false);
						intent.putExtra("cardid",
								surroundingListResp.getCardid());
						startActivityForResult(intent,
								INTENT_ACTION_OPEN_CARD_DETAIL);
					} else {
						getOfflineCardInfo(surroundingListResp.getBid());
					}
				}
			}
		});
		prepareMapView();// 加载mapview
	}

	/**
	 * 初始化mapview
	 */
	private void prepareMapView() {
		// Both page buttons start selected and not clickable, which is their disabled look;
		// getPrevLocation enables them once there are rows to page through.
		rl_mapview = (RelativeLayout) findViewById(R.id.rl_mapview);

		tv_page = (TextView) rl_mapview.findViewById(R.id.tv_page);

		btn_web_back = (Button) rl_mapview.findViewById(R.id.btn_web_back);
		btn_web_back.setOnClickListener(this);
		btn_web_back.setSelected(true);
		btn_web_back.setClickable(false);
		btn_web_advance = (Button) rl_mapview
				.findViewById(R.id.btn_web_advance);
		btn_web_advance.setOnClickListener(this);
		btn_web_advance.setSelected(true);
		btn_web_advance.setClickable(false);

		mMapView = (MapView) rl_mapview.findViewById(R.id.bmapsView);

		// 初始化地图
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
		aMap.moveCamera(CameraUpdateFactory.zoomTo(24));
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);
		mUiSettings.setMyLocationButtonEnabled(false);
	}

	/**
	 * Always hides the history list, then shows either the result list or the map panel according
	 * to isShowMapView.
	 */
	private void getVisibility() {
		if (isShowMapView == false) {
			search_keyword_list.setVisibility(View.GONE);
			rl_mapview.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
		} else {
			search_keyword_list.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.GONE);
			rl_mapview.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 搜索周边商户
	 */
	private void searchSurroundingShop(boolean isShowLoading) {
		// 搜索关键字不能为空
		if (StringUtils.isEmpty(keyword)) {
			// An empty keyword stops the request here; onRefreshComplete is still called so that a
			// pull gesture does not stay in its refreshing state.
			ToastHelper.showMsg(getApplicationContext(), "请输入搜索关键字",false);
			mPullRefreshListView.onRefreshComplete();
			return;
		}
		if (currentCommunity != null) {
			if (isShowLoading)
				showLoading(getString(R.string.loading_data));
			if (surroundingService == null)
				surroundingService = new SurroundingService(
						getApplicationContext().getApplicationContext());
			// 粗地址的区域id
			String bid = currentCommunity.getBid();
			// 搜索类型
			String industryid = currentClassify + "";
			// Arguments in order: area bid, keyword, distance, page size "10", skip as offset and
			// industry id, all as strings.
			surroundingService
					.searchSurroundingShop(
							bid,
							keyword,
							currentDistance,
							"10",
							skip + "",
							industryid,
							new GetThreeRecordListener<List<SurroundingListResp>, Integer, CommunityBizResp>() {
								@Override
								public void onFinish(
										List<SurroundingListResp> data,
										Integer count,
										CommunityBizResp communityBizResp) {
									// Both the pull indicator and the loading dialog are ended
									// before any other work, so they close even when no rows come
									// back.
									mPullRefreshListView.onRefreshComplete();
									hideLoading();

									// 关键字
									if (keyword_list != null
											&& keyword_list.size() > 0
											&& "清空搜索历史".equals(keyword_list
													.get(keyword_list.size() - 1))) {
										// The last entry is dropped only when it is the
										// "清空搜索历史" row added by historyKey, which must not be
										// saved.
										keyword_list
												.remove(keyword_list.size() - 1);
									}
									// A new keyword goes to the front; a repeated keyword keeps
									// its old position. The list is then saved without the
									// clear-history row.
									if (!keyword_list.contains(keyword)) {
										keyword_list.add(0, keyword);
									}
									SharePreferenceHelper
											.saveStringHistoryKey(
													getApplicationContext(),
													keyword_list,
													account.getCid());
									// skip is 0 for a new search or a pull-down, so the old rows
									// are replaced; any other offset means the rows are appended.
									if (skip == 0) {
										surroundingDatas.clear();
									}
									total = count;
									if (total > 0) {
										if (data != null && data.size() > 0) {
											surroundingDatas.addAll(data);
											adapter.notifyDataSetChanged();
											// Only the newly returned rows are drawn. Example:
											// with total 25, skip 0 and 10 rows, getPrevLocation
											// sets skip to 10 and the label to "第1—10家商户"; back is
											// disabled because start is 1, and forward is enabled
											// because 10 is less than 25.
											getPrevLocation(data, false);
										}
									} else {
										// 没有查找到相关商户并清空列表
										ToastHelper.showMsg(
												getApplicationContext(),
												"没有找到相关商户",false);
										// With total 0, the list is emptied and the map is reduced
										// to the area marker; if data is null, the previous rows
										// stay.
										if (data != null) {
											surroundingDatas.clear();
											adapter.notifyDataSetChanged();
											getPrevLocation(data, false);
										}
									}

								}

								@Override
								public void onFailed(String Message) {
									// On failure, the progress views are closed and the server
									// message is logged and shown; rows and skip are unchanged.
									mPullRefreshListView.onRefreshComplete();
									hideLoading();
									Log.e(TAG, Message);
									ToastHelper.showMsg(getApplicationContext(), Message,false);
								}
							});
		}
	}

	/**
	 * 添加标注
	 */
	public void getPrevLocation(List<SurroundingListResp> datas, boolean isBack) {
		LatLng latLng = null;
		Gson gson = new Gson();
		// Points and markers from the previous page are dropped first; latLngs feeds onMapLoaded's
		// camera bounds, and markers feeds onMapClick.
		latLngs.clear();
		markers.clear();
		if (aMap != null) {
			aMap.clear();
			aMap.invalidate();
		}
		if (currentCommunity != null) {
			// 粗地址
			latLng = setCoordinateGCJWithLonLat(
					currentCommunity.getLatitude(),
					currentCommunity.getLongitude());
			String string = gson.toJson(currentCommunity);

			// The area marker is titled "1" and carries the area record as JSON in its snippet;
			// render reads the title to choose how to parse that snippet.
			aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.position(latLng).snippet(string).title("1") // 粗地址marker标记为1
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_gcoding2))
					.draggable(true));
			latLngs.add(latLng);
		}
		// 商户详细地址
		for (SurroundingListResp surroundingMapResp : datas) {
			// Each merchant coordinate goes through setCoordinateGCJWithLonLat before plotting;
			// merchant markers are titled "2" with the row as JSON.
			latLng = setCoordinateGCJWithLonLat(
					surroundingMapResp.getLatitude(),
					surroundingMapResp.getLongitude());
			latLngs.add(latLng);
			aMap.addMarker(new MarkerOptions()
					.anchor(0.5f, 0.5f)
					.position(latLng)
					.title("2")
					.snippet(gson.toJson(surroundingMapResp))// 商户marker标记为2
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_gcoding))
					.draggable(true));
		}
		// 当前页：第几页到第几页

		int start = 0, end = 0;
		// Backward example, total 25: from skip 25 (the last page), end is ((24)/10)*10 = 20 and
		// start is 11; from skip 20, end is 10 and start is 1.
		if (isBack) {
			// 向前翻一页
			if (skip == total) {
				end = ((skip - 1) / 10) * 10;
				start = end - 9;
			} else {
				end = skip - 10;
				start = end - 9;
			}
		} else {
			// 向后翻一页
			start = skip + 1;
			if (skip + 10 > total) {
				skip = total;
			} else {
				skip += 10;
			}
			end = skip;
		}
		// After this line skip always equals the last row number shown on the map, which both page
		// buttons and the next forward search depend on.
		skip = end;
		// A page of one row, for example total 1, gives start 1 and end 1, and is labelled as a
		// single merchant; end 0 means nothing was found.
		if (start == end)
			tv_page.setText("第" + start + "家商户");
		else {
			if (end == 0) {
				tv_page.setText("暂时还没有商户");
			} else
				tv_page.setText("第" + start + "—" + end + "家商户");
		}
		// The back button is disabled exactly when the page starts at row 1.
		if (start == 1) {
			// 向前翻页按钮，第一页置灰
			btn_web_back.setSelected(true);
			btn_web_back.setClickable(false);
		} else {
			btn_web_back.setSelected(false);
			btn_web_back.setClickable(true);
		}
		// The forward button is disabled once the page end reaches the server total.
		if (end >= total) {
			// 向后翻页按钮，最后一页置灰
			btn_web_advance.setSelected(true);
			btn_web_advance.setClickable(false);
		} else {
			btn_web_advance.setSelected(false);
			btn_web_advance.setClickable(true);
		}

		mMapView.invalidate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_contact:
			// A button search resets both skip and total so the result set starts from the first
			// row.
			keyword = et_content.getText().toString();
			// 重置查询下标
			skip = 0;
			total = 0;
			getVisibility();
			searchSurroundingShop(true);
			break;
		case R.id.btn_web_back:// 向前翻页
			int temp1 = 0;
			List<SurroundingListResp> data_back = null;
			// Finds the start index of the previous page in surroundingDatas. Example, total 25:
			// from skip 25, temp1 is ((24/10)-1)*10 = 10, giving rows 11 to 20; from skip 20,
			// temp1 is 0. This matches the start and end that getPrevLocation then computes with
			// isBack true.
			if (skip == total) {
				temp1 = (((total - 1) / 10) - 1) * 10;
				data_back = surroundingDatas.subList(temp1, temp1 + 10);
			} else {
				temp1 = skip - 20;
				data_back = surroundingDatas.subList(temp1, temp1 + 10);
			}
			// Also scrolls the list to the start of the same page, so both views stay aligned.
			listView.setSelection(temp1 + 1);
			getPrevLocation(data_back, true);
			break;
		case R.id.btn_web_advance:// 向后翻页
			// When every loaded row has been shown, the next page is requested from the server at
			// offset skip; onFinish appends it and draws it.
			if (skip == surroundingDatas.size()) {
				// 现有集合的取完时，继续调用后台刷新集合，并添加
				searchSurroundingShop(true);
			} else {
				List<SurroundingListResp> data_adv = null;
				int temp2 = skip;
				// The next 10 loaded rows after skip are passed, or fewer at the end of the
				// loaded rows.
				data_adv = surroundingDatas.subList(temp2,
						Math.min(temp2 + 10, surroundingDatas.size()));
				listView.setSelection(temp2 + 1);
				getPrevLocation(data_adv, false);
			}
			break;
		// Flips between the list view and the map view, and swaps the toggle icon to show the view
		// the next tap will open; relativeLayout is hidden in map mode.
		case R.id.btn_tag:// 切换地图和列表
			if (isShowMapView) {
				isShowMapView = false;
				search_keyword_list.setVisibility(View.GONE);
				rl_mapview.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
				relativeLayout.setVisibility(View.VISIBLE);
				btn_tag.setBackgroundResource(R.drawable.surrounding_tag_map);
			} else {
				isShowMapView = true;
				search_keyword_list.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.GONE);
				rl_mapview.setVisibility(View.VISIBLE);
				relativeLayout.setVisibility(View.GONE);
				btn_tag.setBackgroundResource(R.drawable.surrounding_tag_list);
			}
			inputMethodHelper imeh = new inputMethodHelper();
			imeh.inputMethod(SurroundingSearchActivity.this);
			break;
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 根据bid 取离线卡
	 * 
	 * @param bid
	 */
	private void getOfflineCardInfo(String bid) {
		// The service is created on first use and reused for later lookups.
		if (discountCouponService == null) {
			discountCouponService = new DiscountCouponService(
					getApplicationContext().getApplicationContext());
		}
		showLoading(getResources().getString(R.string.loading_data));
		discountCouponService
				.getOfflineCardInfo(
						bid,
						new GetOneRecordListener<CardStoreResp>() {
							@Override
							public void onFinish(CardStoreResp data) {
								hideLoading();
								// Opens the no-card detail screen with the store data under
								// "CardStoreResp" and the type "CardStore"; a null result only
								// closes the loading dialog.
								if (data != null) {
									Intent intent = new Intent(
											getApplicationContext(),
											NotCardDetailsActivity.class);
									intent.putExtra("CardStoreResp", data);
									intent.putExtra("CardType", "CardStore");
									startActivityForResult(
											intent,
											INTENT_ACTION_OPEN_NOT_CARD_DETAIL);
								}
							}

							@Override
							public void onFailed(String Message) {
								hideLoading();
								ToastHelper.showMsg(getApplicationContext(),
										Message,false);
							}
						});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		if (mMapView != null) {
			mMapView.onDestroy();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mMapView. onPause()，实现地图生命周期管理
		if (mMapView != null) {
			mMapView.onPause();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 在activity执行onSaveInstanceState时执行mMapView.
		// onSaveInstanceState (outState)，实现地图生命周期管理
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK marks the merchant last tapped in the list as holding a card, so a later tap
		// on it opens the card detail screen; it also resets skip to 0.
		if (resultCode == RESULT_OK) {
			skip = 0;
			surroundingListResp.setCardnum("1");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	void backClicked() {
		// Sets the inherited isBackAllowed flag to true.
		isBackAllowed = true;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returns null; the whole window view is supplied by getInfoWindow.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// 加载自定义View样式 map_paopao_surrounding
		viewCache = getLayoutInflater().inflate(
				R.layout.map_paopao_surrounding, null);
		li_detail = (LinearLayout) viewCache.findViewById(R.id.li_detail);// 优惠详情
		popupTextTitle = (TextView) viewCache.findViewById(R.id.popview_title);// 商户名称

		li_addr = (LinearLayout) viewCache.findViewById(R.id.li_addr);// 地址
		popupTextAddr = (TextView) viewCache.findViewById(R.id.tv_addr);
		li_tel = (LinearLayout) viewCache.findViewById(R.id.li_tel);
		popupTextTel = (TextView) viewCache.findViewById(R.id.tv_tel);
		render(marker);
		// Recorded so that onMapClick can later close this window.
		markers.add(marker);
		return viewCache;
	}

	/**
	 * 处理AMap根据箭头点击事件获取Marker,加载各级元素值到PopuView
	 */
	private void render(Marker marker) {
		Gson gson = new Gson();
		String snippet = marker.getSnippet();// 商户信息
		String title = marker.getTitle();// 等级"1":粗地址 ；"2":详细地址
		SpannableString location = new SpannableString(snippet);// 地址
		// Title "1" is the area marker: its JSON is parsed as an area record, and the detail and
		// phone rows are hidden. Title "2" is a merchant marker: both rows are shown and the
		// detail row opens the card flow. Any other title leaves the layout defaults.
		if (title.equals("1")) {
			// 粗地址信息
			Type entityType = new TypeToken<SurroundingCommunityResp>() {
			}.getType();
			SurroundingCommunityResp surroundingCommunityResp = gson.fromJson(
					location.toString(), entityType);

			li_detail.setVisibility(View.GONE);// 隐藏优惠详情
			li_tel.setVisibility(View.GONE);// 隐藏电话信息
			popupTextTitle.setText(surroundingCommunityResp.getName());// 粗地址名称
			popupTextAddr.setText(surroundingCommunityResp.getAddress());// 粗地址地址
			popupTextTel.setText(surroundingCommunityResp.getTel());
		} else if (title.equals("2")) {
			// 商户详细地址
			li_detail.setVisibility(View.VISIBLE);
			li_tel.setVisibility(View.VISIBLE);

			Type entityType = new TypeToken<SurroundingListResp>() {
			}.getType();
			// This local shadows the field, so a detail tap from the map does not update the
			// merchant that onActivityResult marks.
			final SurroundingListResp surroundingListResp = gson.fromJson(
					location.toString(), entityType);

			popupTextTitle.setText(surroundingListResp.getName());
			popupTextAddr.setText(surroundingListResp.getAddress());
			popupTextTel.setText(surroundingListResp.getTel());
			li_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same card-or-offline choice as the list row click: cardnum above 0 opens
					// card details, and anything else fetches offline card data by bid.
					int cardnum = Integer.valueOf(surroundingListResp
							.getCardnum());// 是否持有券，0没有，1-n有
					Intent intent = new Intent();
					if (cardnum > 0) {
						intent.setClass(SurroundingSearchActivity.this,
								CardNewDetailsActivity.class);
						intent.putExtra("hiddencoupon", false);
						intent.putExtra("cardid", surroundingListResp
								.getCardid());
						startActivityForResult(intent,
								INTENT_ACTION_OPEN_CARD_DETAIL);
					} else {
						getOfflineCardInfo(surroundingListResp.getBid());
					}
				}
			});
		}
	}

	/**
	 * 在地图加载完成后,修改地图的中心点与放大倍数.
	 */
	@Override
	public void onMapLoaded() {
		// Fits the camera to every current point with 10 pixels of padding; getPrevLocation never
		// moves the camera, so markers drawn later are not refit.
		if (latLngs.size() > 0) {
			LatLngBounds.Builder b = new LatLngBounds.Builder();
			for (LatLng point : latLngs) {
				b.include(point).build();
			}
			LatLngBounds bounds = b.build();
			aMap.moveCamera(CameraUpdateFactory
					.newLatLngBounds(bounds, 10));// 第二个参数为四周留空宽度
		}
	}

	@Override
	public void onMarkerDrag(Marker arg0) {

	}

	@Override
	public void onMarkerDragEnd(Marker arg0) {

	}

	@Override
	public void onMarkerDragStart(Marker arg0) {

	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		if (aMap != null)
			marker.hideInfoWindow();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (aMap != null)
			marker.hideInfoWindow();
		// Returning false lets AMap still run its default marker click handling after the hide
		// call.
		return false;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		if (markers != null) {
			// A tap on empty map closes every recorded window that is open.
			for (Marker marker : markers) {
				if (marker.isInfoWindowShown())
					marker.hideInfoWindow();
			}
		}
	}

	/**
	 * 百度坐标系转换为火星坐标系
	 * 
	 * @param lat
	 *            纬度
	 * @param lng
	 *            经度
	 * @return LatLng位置
	 */

	private LatLng setCoordinateGCJWithLonLat(double lat, double lng) {
		// Subtracts fixed offsets from the input, converts the point to polar radius z and angle
		// theta, applies small sine and cosine corrections scaled by x_pi, and converts back. The
		// result is built as latitude first, then longitude.
		double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
		double x = lng - 0.0065;
		double y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
		double lon = z * Math.cos(theta);
		double lats = z * Math.sin(theta);
		return new LatLng(lats, lon);
	}

	/**
	 * 火星坐标系转百度地图坐标
	 * 
	 * @param gcj_lat
	 *            纬度
	 * @param gcj_lon
	 *            经度
	 * @return LatLng位置
	 */
	private LatLng setCoordinateBDWithLon(double gcj_lat, double gcj_lon) {
		// Applies the same polar corrections with opposite signs and then adds the fixed offsets
		// back, reversing the steps of setCoordinateGCJWithLonLat.
		double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
		double x = gcj_lon;
		double y = gcj_lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
		double lon = z * Math.cos(theta) + 0.0065;
		double lats = z * Math.sin(theta) + 0.006;
		return new LatLng(lats, lon);
	}

}
