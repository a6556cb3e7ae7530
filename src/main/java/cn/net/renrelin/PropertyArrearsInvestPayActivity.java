/*
 * Shows a resident's property-fee arrears and lets them pick an investment plan that offsets those
 * arrears, then hands the choice to a check screen. On create it fetches the address list, uses
 * the first address, and runs CheckRepeatOrderTask to see whether the room already has an order;
 * the handler then shows either a paid message or the query button. Querying runs ProFeeTask,
 * whose setData groups bills by yearmonth, sums them per month through the propertyfee table and
 * fills list with a month entry followed by a null separator. The arrears list height is set by
 * hand and adjusted as groups open or close, and addresses returned from other screens reset the
 * panels and recheck the room.
 */
package cn.net.renrelin;

import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.renrelin.caldavo.receiver.FinishActivityReceiver;

import com.lantebex.app.adapter.caldavo.ArrearsExpandableListAdapter;
import com.lantebex.app.adapter.caldavo.InvestmentTypeAdapter;
import com.lantebex.app.db.DBHelper;
import com.lantebex.app.entity.caldavo.InvestmentTypeEntity;
import com.lantebex.app.entity.caldavo.OwnerBillEntity;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.CheckRepeatOrderTask;
import com.lantebex.app.wcf.caldavo.WebApi;
import com.lantebex.weitown.ui.MeasureExpandableListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 冲抵往期物业费
 */
public class PropertyArrearsInvestPayActivity extends BaseActivity {

	private TextView tvRoom, tvCommunity, tvAddress;
	private Button btnCalculate, btnQueryArrears;
	private ExpandableListView profeeListView;
	private TextView tvMessage;
	private WebApi webApi;
	private FinishActivityReceiver receiver;
	private String unitId, room, communityId, build, addressId, colorcloudId,
			colorcloud_building, defaultError;
	private double reduction;
	private CheckRepeatOrderTask.CheckRepeatOrderBackCall backCall;
	/**
	 * Month rows for the arrears adapter, two entries per month: an OwnerBillEntity at each even
	 * index and a null separator at the next odd index. The click and height code below rely on
	 * this pairing.
	 */
	List<OwnerBillEntity> list;
	/**
	 * Bill item maps (yearmonth, actualfee, itemname, billid) keyed by yearmonth, rebuilt by
	 * setData on each query.
	 */
	HashMap<String, List<HashMap<String, String>>> groupMap;
	ArrearsExpandableListAdapter arrearsAdapter;
	private DecimalFormat df = new DecimalFormat("#0.00");
	/**
	 * Comma-separated billid values of the last query, e.g. "a,b", passed to the check screen.
	 */
	StringBuffer billIds = new StringBuffer();
	private TextView tvTotalArrears;
	private double monthDiscount;
	private String community;
	private String province;
	private String city;
	private String region;
	private RelativeLayout rlSelectInvestmentType;
	private MeasureExpandableListView lvInvestmentType;
	private InvestmentTypeAdapter adapter;
	private ArrayList<InvestmentTypeEntity> investmentTypeEntities;
	private int selectedType = 1;
	/**
	 * Plan sent to the check screen; set to the first parsed plan and replaced when the user taps
	 * another plan.
	 */
	InvestmentTypeEntity lastSelected;
	private static final int CHANGE_ADDRESS_CODE = 0;
	private static final int UPDATE_ADDRESS_CODE = 1;
	private static final String IS_ACTIVITY = "is_activity";
	private static final String MODEL_KEY = "model";
	private static final String MODEL = "PropertyFees";
	private static final int NO_ARREARS = 10086;
	private static final int IS_PAID = 10010;
	/**
	 * Running pixel height of the arrears list: set in full by setListViewHeightBasedOnChildren,
	 * then raised or lowered as groups expand or collapse.
	 */
	int listViewHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_arrears_invest_pay);
		// initPublic must run before initData, because GetAddressTask calls webApi and the handler
		// passes backCall, both created there; initView must also come first, since the task
		// writes to the address views.
		initPublic();
		initView();
		initData();
	}

	private void initData() {
		// Fresh containers on each call, so a reload after UPDATE_ADDRESS_CODE starts from empty
		// data.
		list = new ArrayList<OwnerBillEntity>();
		groupMap = new HashMap<String, List<HashMap<String, String>>>();

		GetAddressTask task = new GetAddressTask("/1.0/propertyAddress");
		task.execute();
	}

	private void initView() {
		tvRoom = (TextView) findViewById(R.id.tv_room);
		tvCommunity = (TextView) findViewById(R.id.tv_community);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		btnCalculate = (Button) findViewById(R.id.btn_calculate);
		tvMessage = (TextView) findViewById(R.id.tv_message);
		rlSelectInvestmentType = (RelativeLayout) findViewById(R.id.rl_select_investment_type);
		lvInvestmentType = (MeasureExpandableListView) findViewById(R.id.lv_investment_type);
		btnQueryArrears = (Button) findViewById(R.id.btn_query_arrears);
		tvTotalArrears = (TextView) findViewById(R.id.tv_total_arrears);

		lvInvestmentType.setGroupIndicator(null);
		lvInvestmentType
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						for (int i = 0; i < adapter.getGroupCount(); i++) {
							if (groupPosition != i) {
								investmentTypeEntities.get(i).setSelected(
										false);
								lvInvestmentType.collapseGroup(i);
							} else {
								selectedType = investmentTypeEntities.get(i)
										.getId();
								investmentTypeEntities.get(i).setSelected(true);
								lvInvestmentType.expandGroup(i);
								lastSelected = investmentTypeEntities.get(i);
							}
						}
						adapter.notifyDataSetChanged();
						return true;
					}
				});
		setProfeeListView();
		Button btn_function = (Button) findViewById(R.id.btn_function);
		btn_function.setText(getString(R.string.offset_property_fee_title_right_text));
		btn_function.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PropertyArrearsInvestPayActivity.this,
						PropertyDiscountOrderActivity.class);
				intent.putExtra("model", MODEL);
				startActivity(intent);
			}
		});
	}

	private void initPublic() {
		Button backButton = (Button) findViewById(R.id.btn_back);
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTextView
				.setText(getString(R.string.offset_arrears_activity_title));
		webApi = new WebApi(this);
		// 注册退出广播
		receiver = new FinishActivityReceiver(this);
		IntentFilter filter = new IntentFilter("com.caldavo.finishactivity");
		registerReceiver(receiver, filter);

		defaultError = getString(R.string.network_anomaly);
		backCall = new CheckRepeatOrderTask.CheckRepeatOrderBackCall() {

			@Override
			public void backCall(boolean flag) {
				if (flag) {
					handler.sendEmptyMessage(IS_PAID);
				} else {
					btnQueryArrears.setVisibility(View.VISIBLE);
				}

			}
		};
	}

	/**
	 * Dispatches clicks by view id; the model extra is read from the launching intent and
	 * forwarded to the address screens.
	 */
	public void onClick(View v) {
		int id = v.getId();
		Bundle bundle;
		int model = getIntent().getIntExtra(MODEL_KEY, 0);
		switch (id) {
		case R.id.ll_Address:
			// 地址
			Intent changeIntent = new Intent();
			changeIntent.setClass(this, PayFeeAddressActivity.class);
			changeIntent.putExtra("action_type", "1");
			changeIntent.putExtra(IS_ACTIVITY, 1);
			changeIntent.putExtra(MODEL_KEY, model);
			startActivityForResult(changeIntent, CHANGE_ADDRESS_CODE);
			break;
		case R.id.btn_add_address:
			Intent addIntent = new Intent();
			addIntent.setClass(this, UpdateAddressActivity.class);
			addIntent.putExtra(IS_ACTIVITY, 1);
			addIntent.putExtra(MODEL_KEY, model);
			startActivityForResult(addIntent, UPDATE_ADDRESS_CODE);
			break;
		case R.id.btn_query_arrears:
			ProFeeTask task = new ProFeeTask();
			task.execute();
			break;
		case R.id.btn_calculate:
			// Passes the current address fields, the arrears total as reduction, billIds and the
			// selected plan; unitId is sent under both unitId and colorcloud_unit.
			Intent check = new Intent(this,
					PropertyFeeInvestmentCheckActivity.class);
			check.putExtra("unitId", unitId);
			check.putExtra("reduction", reduction);
			check.putExtra("room", room);
			check.putExtra("build", build);
			check.putExtra("address", tvCommunity.getText().toString()
					+ tvRoom.getText().toString());
			check.putExtra("communityId", communityId);
			check.putExtra("colorcloud_unit", unitId);
			check.putExtra("colorcloud_building", colorcloud_building);
			check.putExtra(MODEL_KEY, MODEL);
			check.putExtra("billIds", billIds.toString());
			check.putExtra("colorcloud_id", colorcloudId);
			bundle = new Bundle();
			bundle.putParcelable("investmentType", lastSelected);
			check.putExtras(bundle);
			startActivity(check);
			break;
		default:
			break;
		}
	}

	class ProFeeTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));
		}

		@Override
		protected String[] doInBackground(Void... arg0) {
			String[] response = getArrears();
			return response;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// result[0] holds the HTTP status and result[1] the body; a 500 body is shown as is,
			// while a 400 body is JSON with a message field.
			int statusCode = Integer.parseInt(result[0]);
			String response_str = result[1];
			try {
				if (statusCode == 500) {
					String message = result[1];
					ToastHelper.showMsg(PropertyArrearsInvestPayActivity.this,
							message, false);
				} else if (statusCode == 200) {
					btnQueryArrears.setVisibility(View.GONE);
					JSONObject jsonObject = new JSONObject(response_str);
					// setData fills list, groupMap and the plan list; false means the total is
					// zero or less, which shows the no-arrears message instead.
					boolean flag = setData(jsonObject);
					if (flag) {
						// A new adapter is built on every successful query so it picks up the
						// refilled list and groupMap.
						arrearsAdapter = null;
						arrearsAdapter = new ArrearsExpandableListAdapter(
								PropertyArrearsInvestPayActivity.this, list,
								groupMap, profeeListView);
						profeeListView.setAdapter(arrearsAdapter);
						profeeListView.setVisibility(View.VISIBLE);
						tvTotalArrears.setVisibility(View.VISIBLE);
						// Height must be set after the adapter is attached, as it measures rows
						// from arrearsAdapter; expanding the groups afterwards adds each group's
						// child height through the expand listener.
						setListViewHeightBasedOnChildren(profeeListView);
						for (int i = 0; i < arrearsAdapter.getGroupCount(); i++) {
							profeeListView.expandGroup(i);
						}
						// The plan adapter is created once; later queries refresh it and collapse
						// every group but the first, because parseInvestmentType marks index 0 as
						// selected again.
						if (adapter == null) {
							adapter = new InvestmentTypeAdapter(
									PropertyArrearsInvestPayActivity.this,
									investmentTypeEntities);
							lvInvestmentType.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
							for (int i = 1; i < adapter.getGroupCount(); i++) {
								lvInvestmentType.collapseGroup(i);
							}
						}
						rlSelectInvestmentType.setVisibility(View.VISIBLE);
						lvInvestmentType.expandGroup(0);
					} else {
						handler.sendEmptyMessage(NO_ARREARS);
					}
				} else if (statusCode == 400) {
					JSONObject error = new JSONObject(response_str);
					String message = error.getString("message");
					ToastHelper.showMsg(PropertyArrearsInvestPayActivity.this,
							message, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastHelper.showMsg(PropertyArrearsInvestPayActivity.this,
						defaultError, false);
			}
			hideLoading();
		}

	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Runs after the first address is loaded, checking whether this room and MODEL already
			// have an order before arrears can be queried.
			case GET_ADDRESS_SUCCESS:
				// 检查该房屋是否已存在重复订单
				CheckRepeatOrderTask task = new CheckRepeatOrderTask(
						PropertyArrearsInvestPayActivity.this, webApi,
						defaultError, backCall);
				task.execute(new String[] {
						"/1.0/activity/checkRepeatOrder",
						"colorcloud_unit=" + unitId + "&model=" + MODEL });
				break;
			case IS_PAID:
				switchPannel(tvMessage.getId());
				tvMessage.setText(R.string.room_is_paid);
				break;
			case NO_ARREARS:
				switchPannel(tvMessage.getId());
				tvMessage.setText(R.string.no_arrears);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();

	}

	public static final int GET_ADDRESS_SUCCESS = 0;

	class GetAddressTask extends AsyncTask<Void, Void, String[]> {
		String methodName;

		public GetAddressTask(String methodName) {
			this.methodName = methodName;
		}

		@Override
		protected void onPreExecute() {
			showLoading(getString(R.string.loading_data));
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// Blocking call on the background thread; the body is parsed in onPostExecute on the
			// main thread.
			String[] response = webApi.get(methodName,
					"v=2&is_activity=1&page=&pagesize=");
			return response;
		}

		@Override
		protected void onPostExecute(String[] result) {
			hideLoading();
			super.onPostExecute(result);
			int statusCode = Integer.parseInt(result[0]);
			String response_str = result[1];
			// A 500 body is shown as plain text; any other non-200 status is parsed as JSON with a
			// message field.
			if (statusCode == 500) {
				ToastHelper.showMsg(PropertyArrearsInvestPayActivity.this,
						response_str, false);
			} else {
				try {
					if (statusCode == 200) {
						JSONObject jsonObject = new JSONObject(response_str);
						JSONArray jsonArray = new JSONArray(
								jsonObject.getString("addressList"));
						// Only the first address is used. Its regions array is read as province,
						// city and region; a missing city or region is read as "".
						if (jsonArray.length() > 0) {
							JSONObject itemJsonObj = jsonArray.optJSONObject(0);
							JSONArray itemJosnArray = new JSONArray(
									itemJsonObj.getString("regions"));
							province = itemJosnArray.optJSONObject(0).getString(
									"name");
							city = itemJosnArray.length() > 1 ? itemJosnArray.optJSONObject(1).getString(
									"name") : "";
							region = itemJosnArray.length() > 2 ? itemJosnArray.optJSONObject(2).getString(
									"name") : "";
							String address = province + city + region;

							community = itemJsonObj.getString("communityName");
							unitId = itemJsonObj.getString("room_id");
							room = itemJsonObj.getString("room");
							communityId = itemJsonObj.getString("community_id");
							build = itemJsonObj.getString("build");
							colorcloud_building = itemJsonObj
									.getString("build_id");
							colorcloudId = itemJsonObj
									.getString("colorcloud_id");
							addressId = itemJsonObj.getString("id");
							tvCommunity.setText(community);
							tvRoom.setText(build + room);
							tvAddress.setText(address);
							handler.sendEmptyMessage(GET_ADDRESS_SUCCESS);
						} else {
							// No saved address, so the user is sent to enter one first; its result
							// arrives under UPDATE_ADDRESS_CODE.
							toFirstPayAddress();
						}

					} else {
						JSONObject jsonObject = new JSONObject(response_str);
						ToastHelper.showMsg(
								PropertyArrearsInvestPayActivity.this,
								jsonObject.getString("message"), false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastHelper.showMsg(PropertyArrearsInvestPayActivity.this,
							defaultError, false);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CHANGE_ADDRESS_CODE:
			// Only a different room_id resets the screen; choosing the current room again leaves
			// the shown arrears in place.
			if (resultCode == 1001 && data != null) {
				Bundle bundle = data.getExtras();
				String resultUnitId = bundle.getString("room_id");
				if (resultUnitId != null) {
					if (!resultUnitId.equals(unitId)) {
						resetAddress(bundle);
						// Hides the old arrears and plans and shows the query button, then
						// rechecks the new room for an existing order.
						switchPannel(R.id.btn_query_arrears);
						list.clear();
						CheckRepeatOrderTask task = new CheckRepeatOrderTask(
								this, webApi, defaultError, backCall);
						task.execute(new String[] {
								"/1.0/activity/checkRepeatOrder",
								"colorcloud_unit=" + unitId + "&model="
										+ MODEL });
					}
				}
			} else if (resultCode == 1111) {
				// On this result code the user must enter a first address again, and the arrears
				// panel is cleared.
				toFirstPayAddress();
				switchPannel(R.id.btn_query_arrears);
				list.clear();
			}
			break;
		case UPDATE_ADDRESS_CODE:
			if (resultCode == RESULT_OK) {
				// Reloads the address list from the server, which repeats the order check through
				// GET_ADDRESS_SUCCESS.
				initData();
				switchPannel(R.id.btn_query_arrears);
			}
			break;
		default:
			break;
		}
	}

	private void toFirstPayAddress() {// 跳转至第一次编辑地址
		Intent intent = new Intent();
		intent.setClass(this, FirstPayAddressActivity.class);
		intent.putExtra(IS_ACTIVITY, 1);
		// Sends the number 2 as model, unlike onClick, which forwards the incoming extra.
		intent.putExtra(MODEL_KEY, 2);
		startActivityForResult(intent, UPDATE_ADDRESS_CODE);
	}

	/**
	 * Same fields as GetAddressTask sets, read from the picker's bundle; tvAddress takes
	 * address_detail instead of building the text from regions.
	 */
	private void resetAddress(Bundle bundle) {
		unitId = bundle.getString("room_id");
		room = bundle.getString("room");
		communityId = bundle.getString("community_id");
		build = bundle.getString("build");
		colorcloud_building = bundle.getString("build_id");
		colorcloudId = bundle.getString("colorcloud_id");
		addressId = bundle.getString("id");
		tvCommunity.setText(bundle.getString("communityName"));
		tvRoom.setText(build + room);
		tvAddress.setText(bundle.getString("address_detail"));
	}

	/**
	 * Sets the panels for one screen state keyed by view id: only the message, the list with total
	 * and plans, or only the query button. An unknown id leaves visibility unchanged.
	 */
	private void switchPannel(int id) {
		switch (id) {
		case R.id.tv_message:
			profeeListView.setVisibility(View.GONE);
			tvTotalArrears.setVisibility(View.GONE);
			rlSelectInvestmentType.setVisibility(View.GONE);
			tvMessage.setVisibility(View.VISIBLE);
			btnQueryArrears.setVisibility(View.GONE);
			break;

		case R.id.profee_list:
			profeeListView.setVisibility(View.VISIBLE);
			tvTotalArrears.setVisibility(View.VISIBLE);
			rlSelectInvestmentType.setVisibility(View.VISIBLE);
			tvMessage.setVisibility(View.GONE);
			btnQueryArrears.setVisibility(View.GONE);
			break;
		case R.id.rl_select_investment_type:
			profeeListView.setVisibility(View.VISIBLE);
			tvTotalArrears.setVisibility(View.VISIBLE);
			rlSelectInvestmentType.setVisibility(View.VISIBLE);
			tvMessage.setVisibility(View.GONE);
			btnQueryArrears.setVisibility(View.GONE);
			break;
		case R.id.btn_query_arrears:
			profeeListView.setVisibility(View.GONE);
			tvTotalArrears.setVisibility(View.GONE);
			rlSelectInvestmentType.setVisibility(View.GONE);
			tvMessage.setVisibility(View.GONE);
			btnQueryArrears.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void closePanel() {
		rlSelectInvestmentType.setVisibility(View.GONE);
		tvMessage.setVisibility(View.GONE);
	}

	@Override
	void backClicked() {
		isBackAllowed = true;
	}

	// 取消注册退出广播
	@Override
	protected void onDestroy() {
		// Nulling the receiver after unregistering keeps it from being unregistered twice.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	private void setProfeeListView() {
		profeeListView = (ExpandableListView) findViewById(R.id.profee_list);
		profeeListView.setGroupIndicator(null);
		profeeListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				// 关闭
				reSetListViewHeightBasedOnChildren(profeeListView,
						groupPosition, false);
			}

		});
		profeeListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Odd groups are the null separator rows; tapping one toggles the month group just
				// above it, e.g. tapping group 3 toggles group 2. Returning true means tapping a
				// month row itself does nothing.
				if (groupPosition % 2 != 0) {
					if (profeeListView.isGroupExpanded(groupPosition - 1)) {
						profeeListView.collapseGroup(groupPosition - 1);
					} else {
						profeeListView.expandGroup(groupPosition - 1);
					}
				}
				return true;
			}
		});
		profeeListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// 打开
				reSetListViewHeightBasedOnChildren(profeeListView,
						groupPosition, true);
			}
		});
	}

	/**
	 * Estimates the full height of the collapsed list as half the groups measured as separators
	 * (group 1) and half as month rows (group 0), minus a fifth of one separator height, plus
	 * dividers and 2px. E.g. 3 months give 6 groups; with a 20px separator, 60px month row and 1px
	 * divider: 60 - 4 + 180 + 5 + 2 = 243px.
	 */
	public void setListViewHeightBasedOnChildren(
			ExpandableListView listView) {
		if (arrearsAdapter == null || arrearsAdapter.getGroupCount() == 0) {
			return;
		}
		int totalHeight = 0;

		View listItem = arrearsAdapter.getGroupView(1, false, null, null);
		listItem.measure(0, 0);
		totalHeight = listItem.getMeasuredHeight() * arrearsAdapter.getGroupCount() / 2-listItem.getMeasuredHeight()/5;
		listItem = arrearsAdapter.getGroupView(0, false, null, null);
		listItem.measure(0, 0);
		totalHeight = totalHeight+listItem.getMeasuredHeight() * arrearsAdapter.getGroupCount() / 2;
		totalHeight += listView.getDividerHeight()
				* (arrearsAdapter.getGroupCount() - 1) + 2;// listView.getDividerHeight()获取子项间分隔符的高度
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		listViewHeight = totalHeight;
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

	/**
	 * Adds or removes one group's child block from listViewHeight: first child height times child
	 * count, plus dividers and 2px. E.g. 3 children of 40px with 1px dividers change the height by
	 * 120 + 2 + 2 = 124px. Separator groups have no children and leave it unchanged.
	 */
	public void reSetListViewHeightBasedOnChildren(
			ExpandableListView listView, int groupPostion, boolean isExpand) {
		if (arrearsAdapter == null || arrearsAdapter.getGroupCount() == 0
				|| arrearsAdapter.getChildrenCount(groupPostion) == 0) {
			return;
		}
		int totalHeight = 0;
		View listItem = arrearsAdapter.getChildView(groupPostion, 0, true,
				null, null);
		listItem.measure(0, 0);
		// 统计所有子项的总高度
		totalHeight = listItem.getMeasuredHeight()
				* arrearsAdapter.getChildrenCount(groupPostion);
		totalHeight += listView.getDividerHeight()
				* (arrearsAdapter.getChildrenCount(groupPostion) - 1) + 2;// listView.getDividerHeight()获取子项间分隔符的高度
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (isExpand) {
			listViewHeight = listViewHeight + totalHeight;
		} else {
			listViewHeight = listViewHeight - totalHeight;
		}
		params.height = listViewHeight;
		listView.setLayoutParams(params);
	}

	private String[] getArrears() {
		String methodName = "/1.0/arrears";
		// Only address_id carries a value; unit_id and customerName are sent empty.
		String values = "v=3&" + "address_id=" + addressId + "&unit_id="
				+ "&customerName=";
		return webApi.get(methodName, values);
	}

	private boolean setData(JSONObject jsonObject) throws Exception {
		// All three outputs are cleared first so a repeat query never appends to the previous
		// result.
		billIds.setLength(0);
		groupMap.clear();
		list.clear();
		int total = jsonObject.getInt("total");
		if (total > 0) {
			String totalMoney = jsonObject.getString("totalMoney");
			tvTotalArrears.setText(Html
					.fromHtml("冲抵往期费用合计<font color=\"#ff7e00\" size=\"20\">"
							+ totalMoney + "</font>元"));
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			DBHelper helper = new DBHelper(this);
			try {
			// The propertyfee table is emptied and refilled from this response, then used only to
			// sum fees per month.
			helper.del("propertyfee");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.optJSONObject(i);
				ContentValues values = new ContentValues();
				String billid = item.getString("billid");
				String yearmonth = item.getString("yearmonth");
				String sDouble = item.getString("actualfee");
				HashMap<String, String> itemMap = new HashMap<String, String>();
				itemMap.put("yearmonth", yearmonth);
				itemMap.put("actualfee", sDouble);
				itemMap.put("itemname", item.getString("itemname"));
				itemMap.put("billid", billid);
				List<HashMap<String, String>> itemList = groupMap
						.get(yearmonth);
				if (itemList == null) {
					itemList = new ArrayList<HashMap<String, String>>();
				}
				billIds.append(billid).append(",");
				itemList.add(itemMap);
				groupMap.put(yearmonth, itemList);
				values.put("billid", billid);
				values.put("yearmonth", yearmonth);
				values.put("catuafee", sDouble);
				// A category of "4" is stored as 4; any other value is stored as 1.
				if (item.getString("category").equals("4")) {
					values.put("category", 4);
				} else {
					values.put("category", 1);
				}
				helper.insert(values, "propertyfee");
			}
			// Drops the comma after the last billid, e.g. "a,b," becomes "a,b".
			billIds.deleteCharAt(billIds.length() - 1);
			// Groups by yearmonth and sums fees, newest month first; each month becomes one list
			// entry followed by a null separator row.
			Cursor cursor = helper.query("propertyfee", new String[] {
					"yearmonth", "sum(catuafee)" }, null, null, "yearmonth",
					null, "yearmonth desc");
			try {
				while (cursor.moveToNext()) {
					String yearmonth = cursor.getString(0);
					String actualfee = cursor.getString(1);
					OwnerBillEntity ownerBillEntity = new OwnerBillEntity();
					ownerBillEntity.setYearmonth(yearmonth);
					ownerBillEntity.setActualfee(actualfee);
					list.add(ownerBillEntity);
					list.add(null);// 占位为分隔条
				}
			} finally {
				cursor.close();
			}
			} finally {
				helper.close();
			}
			// reduction holds the same total as the label above, parsed as a double for the check
			// screen.
			reduction = jsonObject.getDouble("totalMoney");
			parseInvestmentType(jsonObject);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 解析可用的理财方案
	 * 
	 * @param jObj
	 * @throws Exception
	 */
	public void parseInvestmentType(JSONObject jObj) throws Exception {
		// Clears the existing list instead of replacing it, so the instance handed to
		// InvestmentTypeAdapter is the one refilled. The first plan starts selected and becomes
		// lastSelected; with an empty activityList none is selected and lastSelected keeps its
		// previous value.
		JSONArray jArray = new JSONArray(jObj.getString("activityList"));
		if (investmentTypeEntities == null) {
			investmentTypeEntities = new ArrayList<InvestmentTypeEntity>();
		} else {
			investmentTypeEntities.clear();
		}
		for (int i = 0; i < jArray.length(); i++) {
			InvestmentTypeEntity entity = new InvestmentTypeEntity();
			JSONObject item = jArray.getJSONObject(i);
			String name = item.getString("name");
			String instruction = item.getString("text");
			String communityRate = item.getString("community_rate");
			String investMoney = item.getString("invest_money");
			String earnings = item.getString("earnings");
			String mitigateStartTime = item.getString("mitigate_starttime");
			String mitigateEndTime = item.getString("mitigate_endtime");
			double earningsTotal = item.getDouble("earningsTotal");
			int id = item.getInt("id");
			entity.setTitle(name);
			entity.setInstruction(instruction);
			entity.setId(id);
			entity.setCommunityRate(communityRate);
			entity.setEarnings(earnings);
			entity.setEarningsTotal(earningsTotal);
			entity.setInvestMoney(investMoney);
			entity.setMitigateEndTime(mitigateEndTime);
			entity.setMitigateStartTime(mitigateStartTime);
			if (i == 0) {
				entity.setSelected(true);
				lastSelected = entity;
			} else {
				entity.setSelected(false);
			}
			investmentTypeEntities.add(entity);
		}
	}
}
