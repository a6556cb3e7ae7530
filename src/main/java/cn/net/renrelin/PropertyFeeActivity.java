/*
 * Shows the fee screen for one room and chains background requests: the saved address list, then
 * an id-card switch, then either the unpaid bills or the prepaid balance, and finally a
 * payment-log check that can reveal the record button. Which of the two middle steps runs depends
 * on the "type" extra, kept in flag. The room fields (unitId, room, build, address_id and the
 * rest) are shared state. GetAddressTask fills them, or onActivityResult does when an address
 * screen returns, and every later request builds its query from them. Unpaid bills are written to
 * the local "propertyfee" table and grouped by yearmonth. The groups go into list, groupMap and
 * billidMap, which the click handler passes to the payment screen.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.renrelin.caldavo.receiver.FinishActivityReceiver;

import com.lantebex.app.db.DBHelper;
import com.lantebex.app.entity.caldavo.OwnerBillEntity;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.WebApi;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业缴费界面
 */
public class PropertyFeeActivity extends BaseActivity {
	private static final String TAG = PropertyFeeActivity.class.getCanonicalName(); 
	String idcardSwith;
	String customerName;
	int listViewHeight;
	/**
	 * One entry per yearmonth holding that month's summed fee, newest first, rebuilt by setData.
	 * The object is also the lock shared by ProFeeTask's background work and the click handler.
	 */
	List<OwnerBillEntity> list;
	List<OwnerBillEntity> selectedList;
	public String region;
	public String city;
	public String province;
	DecimalFormat df;
	String caldavoId, colorcloud_building, community, unitId, build;
	String community_id;
	String room;
	String address_id;
	/**
	 * totalMoney is the sum of every monthly sum in list, accumulated in setData and shown by
	 * showData.
	 */
	double totalMoney, predictTatalMoney;
	int monthCount;
	Button btn_addaddress;
	TextView tv_community, tv_room, tv_address;

	FinishActivityReceiver receiver;
	FinalBitmap finalBitmap;
	/**
	 * Holds one 0 per entry in list, index-aligned with it, and is passed to the payment screen.
	 */
	ArrayList<Integer> selectedArray;

	Button btn_checkorder;
	Button btn_checkrecord;

	LinearLayout ll_property_top;
	LinearLayout ll_goprodict, ll_pro, ll_propredict;
	LinearLayout ll_monthcount, ll_totalmoney;
	LinearLayout ll_gomonth;
	LinearLayout ll_predictcontent;
	TextView tv_monthcontent, tv_monthcount;
	TextView tv_totalmoney, tv_predictflag, tv_predicttotalmoney;

	/**
	 * Maps each yearmonth to its bills in response order; each bill is a map with yearmonth,
	 * actualfee, itemname and billid.
	 */
	HashMap<String, List<HashMap<String, String>>> groupMap;

	/**
	 * Maps each yearmonth to its bill ids joined by commas, e.g. ids 11 then 12 in the same month
	 * give "11,12".
	 */
	HashMap<String, String> billidMap;

	String billIds;

	LayoutInflater inflater;

	int addressCount = 0;

	WebApi webApi;

	public List<HashMap<String, String>> payTypeList;

	double discount;

	/**
	 * True only when type is "prepay". GetIdcardSwith uses it to start ProProdictFeeTask instead
	 * of ProFeeTask; any other type leaves it false, so the arrears path runs.
	 */
	private boolean flag;
	private String type;

	@Override
	protected void onResume() {
		/**
		 * 友盟数据统计：onResume方法中调用MobclickAgent.onResume(this)方法
		 */
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_propertyfee);
		type = this.getIntent().getStringExtra("type");
		// Always two decimals, e.g. 1234.5 is shown as "1234.50".
		df = new DecimalFormat("#0.00");
		webApi = new WebApi(this);
		finalBitmap = FinalBitmap.create(this);
		inflater = LayoutInflater.from(this);
		Button back = (Button) findViewById(R.id.btn_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PropertyFeeActivity.this.finish();
			}
		});
		ll_property_top = (LinearLayout) findViewById(R.id.ll_property_top);
		ll_monthcount = (LinearLayout) findViewById(R.id.ll_monthcount);
		ll_totalmoney = (LinearLayout) findViewById(R.id.ll_totalmoney);
		ll_gomonth = (LinearLayout) findViewById(R.id.ll_gomonth);
		ll_predictcontent = (LinearLayout) findViewById(R.id.ll_predictcontent);

		ll_goprodict = (LinearLayout) findViewById(R.id.ll_goprodict);
		ll_propredict = (LinearLayout) findViewById(R.id.ll_propredict);
		ll_pro = (LinearLayout) findViewById(R.id.ll_pro);

		tv_community = (TextView) findViewById(R.id.tv_community);
		tv_room = (TextView) findViewById(R.id.tv_room);
		tv_address = (TextView) findViewById(R.id.tv_address);

		tv_monthcontent = (TextView) findViewById(R.id.tv_monthcontent);
		tv_monthcount = (TextView) findViewById(R.id.tv_monthcount);
		tv_totalmoney = (TextView) findViewById(R.id.tv_totalmoney);
		tv_predictflag = (TextView) findViewById(R.id.tv_predictflag);
		tv_predicttotalmoney = (TextView) findViewById(R.id.tv_predicttotalmoney);

		btn_addaddress = (Button) findViewById(R.id.btn_addaddress);
		btn_checkorder = (Button) findViewById(R.id.btn_checkorder);
		btn_checkrecord = (Button) findViewById(R.id.btn_checkrecord);
		btn_checkrecord.setVisibility(View.GONE);
		ProFeeOnclickListener listener = new ProFeeOnclickListener();
		btn_addaddress.setOnClickListener(listener);
		ll_property_top.setOnClickListener(listener);
		ll_pro.setOnClickListener(listener);
		ll_propredict.setOnClickListener(listener);

		btn_checkorder.setOnClickListener(listener);
		btn_checkrecord.setOnClickListener(listener);
		btn_checkrecord.setVisibility(View.GONE);
		// Messages 1 and 2 both reveal the record button. GetIdcardSwith sends 1 when verify is
		// "on", and LifeCategoryTask sends 2 when pay_or_not is "1". The handler must exist before
		// the task chain starts a few lines below.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1 || msg.what == 2) {
					btn_checkrecord.setVisibility(View.VISIBLE);
				}
			}
		};

		list = new ArrayList<OwnerBillEntity>();
		selectedList = new ArrayList<OwnerBillEntity>();
		selectedArray = new ArrayList<Integer>();
		groupMap = new HashMap<String, List<HashMap<String, String>>>();
		billidMap = new HashMap<String, String>();

		String title = (String) SharePreferenceHelper.getValue(this, "caldavo_epay_title", String.class);
		tv_title.setText(title);
		// When type is neither value, both rows keep their layout visibility and flag stays false.
		if ("property".equals(type)) {
			ll_pro.setVisibility(View.VISIBLE);
			ll_propredict.setVisibility(View.GONE);
			flag = false;
		} else if ("prepay".equals(type)) {
			ll_pro.setVisibility(View.GONE);
			ll_propredict.setVisibility(View.VISIBLE);
			flag = true;
		}

		// Registered here and unregistered in onDestroy, so each receiver is registered once per
		// activity instance.
		receiver = new FinishActivityReceiver(this);
		IntentFilter filter = new IntentFilter("com.caldavo.finishactivity");
		registerReceiver(receiver, filter);
		// Starts the chain: address, then switch, then fee or balance, then the payment-log check.
		GetAddressTask task = new GetAddressTask("/1.0/propertyAddress");
		task.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return hides the record button. After this only a later LifeCategoryTask can show it
		// again, because GetIdcardSwith is not rerun from here.
		btn_checkrecord.setVisibility(View.GONE);
		// Result 1111 from any request sends the user to FirstPayAddressActivity with the same
		// type and closes this screen.
		if (resultCode == 1111) {
			Intent intent = new Intent(PropertyFeeActivity.this, FirstPayAddressActivity.class);
			intent.putExtra("type", type);
			startActivity(intent);
			finish();
		} else {
			// Request 1 comes from the top address row. With result 1001 the summary and balance
			// rows are hidden before the new room's arrears load, so stale totals are not shown
			// meanwhile.
			if (requestCode == 1 || requestCode == 0) {
				switch (resultCode) {
					case 1001: {
						ll_monthcount.setVisibility(View.GONE);
						ll_totalmoney.setVisibility(View.GONE);
						ll_gomonth.setVisibility(View.GONE);
						ll_predictcontent.setVisibility(View.GONE);
						ll_goprodict.setVisibility(View.GONE);
						// The result Intent must carry these extras; a missing one leaves the
						// field null, and that null then goes into the next query string.
						Bundle bundle = data.getExtras();
						unitId = bundle.getString("room_id");
						room = bundle.getString("room");
						community_id = bundle.getString("community_id");
						build = bundle.getString("build");
						colorcloud_building = bundle.getString("build_id");
						caldavoId = bundle.getString("colorcloud_id");
						address_id = bundle.getString("id");

						tv_community.setText(bundle.getString("communityName"));
						tv_room.setText(build + room);
						tv_address.setText(bundle.getString("address_detail"));

						new ProFeeTask().execute();
					}

					default:
						break;
				}
			} else if (requestCode == 1002 && resultCode == 2002) {

				Bundle bundle = data.getExtras();
				unitId = bundle.getString("room_id");
				room = bundle.getString("room");
				community_id = bundle.getString("community_id");
				build = bundle.getString("build");
				colorcloud_building = bundle.getString("build_id");
				caldavoId = bundle.getString("colorcloud_id");
				address_id = bundle.getString("id");

				tv_community.setText(bundle.getString("communityName"));
				tv_room.setText(build + room);

				new ProFeeTask().execute();
			} else if (requestCode == 1003 && resultCode == 3003) {
				Bundle bundle = data.getExtras();
				unitId = bundle.getString("room_id");
				room = bundle.getString("room");
				community_id = bundle.getString("community_id");
				build = bundle.getString("build");
				colorcloud_building = bundle.getString("build_id");
				caldavoId = bundle.getString("colorcloud_id");
				address_id = bundle.getString("id");

				tv_community.setText(bundle.getString("communityName"));
				tv_room.setText(build + room);

				new ProFeeTask().execute();
			}
		}
	}

	/**
	 * Requests the arrears for address_id with unit_id and customerName left empty. Returns the
	 * web API pair: element 0 is a numeric code string, element 1 is the body or a message.
	 */
	private String[] getArrears() {
		String methodName = "/1.0/arrears";
		String value = "v=2&address_id=" + address_id + "&unit_id=&customerName=";
		return webApi.get(methodName, value);
	}

	/**
	 * Runs on the background thread inside ProFeeTask's lock. If total is 0 or less, nothing here
	 * changes and it still returns "200"; because the caller already cleared list, showData then
	 * shows the empty-month text. Example: bills (id 1, month M1, fee 10.5), (id 2, M1, 20) and
	 * (id 3, M2, 5) give billidMap M1 to "1,2" and M2 to "3", and two groupMap lists. The grouped
	 * query then yields two list rows with sums 30.5 and 5, and totalMoney becomes 35.5.
	 */
	private String[] setData(JSONObject jsonObject) throws JSONException {
		int total = jsonObject.getInt("total");
		if (total > 0) {
			JSONArray ja = new JSONArray(jsonObject.getString("data"));
			DBHelper dbHelper = new DBHelper(this);
			try {
			// The table is emptied first so the sums below cover only this response.
			dbHelper.del("propertyfee");
			ContentValues cv;
			String billid, yearmonth, catuafee;
			JSONObject object;
			billIds = "";
			billidMap.clear();
			groupMap.clear();
			HashMap<String, String> map;
			List<HashMap<String, String>> mlist = null;
			for (int i = 0; i < ja.length(); i++) {
				object = ja.optJSONObject(i);
				cv = new ContentValues();
				billid = object.getString("billid");
				yearmonth = object.getString("yearmonth");
				catuafee = object.getString("actualfee");

				map = new HashMap<String, String>();
				map.put("yearmonth", yearmonth);
				map.put("actualfee", catuafee);
				map.put("itemname", object.getString("itemname"));
				map.put("billid", billid);

				// The first bill of a month starts a new group list; later bills of that month
				// append to the stored one.
				if (!billidMap.containsKey(yearmonth)) {
					mlist = new ArrayList<HashMap<String, String>>();
					billidMap.put(yearmonth, billid);
				} else {
					mlist = groupMap.get(yearmonth);
					billidMap.put(yearmonth, billidMap.get(yearmonth) + "," + billid);
				}
				mlist.add(map);
				groupMap.put(yearmonth, mlist);

				cv.put("billid", billid);
				cv.put("yearmonth", yearmonth);
				cv.put("catuafee", catuafee);
				// Category "4" is stored as 4 and every other value as 1.
				if (object.getString("category").equals("4")) {
					cv.put("category", 4);
				} else {
					cv.put("category", 1);
				}
				dbHelper.insert(cv, "propertyfee");
			}

			// Groups rows by yearmonth and sums catuafee, ordered by yearmonth descending as
			// stored.
			String[] columns = { "yearmonth", "sum(catuafee)" };
			Cursor c = dbHelper.query("propertyfee", columns, null, null, "yearmonth", null, "yearmonth desc");
			try {
			totalMoney = 0;
			list.clear();
			selectedArray.clear();
			while (c.moveToNext()) {

				yearmonth = c.getString(0);
				catuafee = c.getString(1);
				OwnerBillEntity ol = new OwnerBillEntity();
				ol.setYearmonth(yearmonth);
				ol.setActualfee(catuafee);
				// Adds one 0 per month so selectedArray stays the same length as list.
				selectedArray.add(0);
				list.add(ol);
				totalMoney += Double.parseDouble(catuafee);
			}
			} finally {
				c.close();
			}
			} finally {
				dbHelper.close();
			}
		}
		return new String[] { "200", "ok" };
	}

	/**
	 * Runs on the UI thread after a 200 result and reads the list and totalMoney that setData
	 * built.
	 */
	private void showData() {

		if (list.size() > 0) {
			ll_monthcount.setVisibility(View.VISIBLE);
			ll_totalmoney.setVisibility(View.VISIBLE);
			ll_gomonth.setVisibility(View.VISIBLE);
			tv_monthcontent.setVisibility(View.GONE);
			tv_totalmoney.setText(df.format(totalMoney) + getString(R.string.yuan));
			// The month count is the number of distinct yearmonth rows, not the number of bills.
			tv_monthcount.setText(list.size() + getString(R.string.unit_month));
		} else {
			ll_monthcount.setVisibility(View.GONE);
			ll_totalmoney.setVisibility(View.GONE);
			ll_gomonth.setVisibility(View.GONE);

			tv_monthcontent.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Asks for the first page of up to 10 payment-log entries for unitId; callers read only
	 * pay_or_not.
	 */
	private String[] getLifeCategory() {
		String methodName = "/1.0/balance/payLog";
		String value = "room_id=" + unitId + "&pagesize=10&pageindex=1";
		String[] result = webApi.get(methodName, value);
		return result;
	}

	@Override
	protected void onDestroy() {
		// The null check and reset mean the receiver is unregistered at most once.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	class ProFeeOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ll_pro:
					// Locks list so the Intent is not built while ProFeeTask is clearing or
					// refilling it. The payment screen opens only when at least one month is owed.
					synchronized (list) {
					if (list.size() > 0) {
						Intent i = new Intent(PropertyFeeActivity.this, PropertyFeePayActivity.class);
						i.putExtra("billidMap", billidMap);
						i.putExtra("selectedArray", selectedArray);
						i.putExtra("list", (Serializable) list);
						i.putExtra("groupMap", groupMap);
						i.putExtra("address", tv_community.getText().toString() + tv_room.getText().toString());
						i.putExtra("unitId", unitId);
						i.putExtra("customerName", customerName);
						i.putExtra("community_id", community_id);
						i.putExtra("build", build);
						i.putExtra("room", room);
						i.putExtra("colorcloud_building", colorcloud_building);
						i.putExtra("caldavoId", caldavoId);
						startActivity(i);
					}
					}
					break;
				case R.id.btn_addaddress:
					Intent intent = new Intent(PropertyFeeActivity.this, UpdateAddressActivity.class);
					intent.putExtra("type", type);
					startActivity(intent);
					break;
				// Uses request code 1, so the chosen address is handled by the 1001 branch of
				// onActivityResult.
				case R.id.ll_property_top:

					Intent intent_top = new Intent(PropertyFeeActivity.this, PayFeeAddressActivity.class);
					intent_top.putExtra("action_type", "1");
					startActivityForResult(intent_top, 1);
					break;
				case R.id.btn_checkorder:

					Intent intent2 = new Intent(PropertyFeeActivity.this, PayRecordActivity.class);
					intent2.putExtra("type", type);
					startActivity(intent2);
					break;
				// This button is reachable only after a handler message has made it visible.
				case R.id.btn_checkrecord:
					Intent intent4 = new Intent(PropertyFeeActivity.this, PropertyPayRecordActivity.class);
					intent4.putExtra("room_id", unitId);
					startActivity(intent4);
					break;
				// Opens the prepay screen with the same room fields as the payment screen, without
				// checking list.
				case R.id.ll_propredict:
					Intent intent5 = new Intent(PropertyFeeActivity.this, PropertyPredictPayActivity.class);
					intent5.putExtra("room_id", unitId);
					intent5.putExtra("address", tv_community.getText().toString() + tv_room.getText().toString());
					intent5.putExtra("unitId", unitId);
					intent5.putExtra("customerName", customerName);
					intent5.putExtra("community_id", community_id);
					intent5.putExtra("build", build);
					intent5.putExtra("room", room);
					intent5.putExtra("colorcloud_building", colorcloud_building);
					intent5.putExtra("caldavoId", caldavoId);
	
					startActivity(intent5);
					break;
				default:
					break;
			}

		}

	}

	/**
	 * Loads the saved payment addresses and uses only the first one. An empty list sends the user
	 * to FirstPayAddressActivity and closes this screen.
	 */
	class GetAddressTask extends AsyncTask<Void, Void, String[]> {
		String methodName;

		public GetAddressTask(String methodName) {
			this.methodName = methodName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));
		}

		@Override
		protected String[] doInBackground(Void... params) {
			return webApi.get(methodName, "v=" + 2 + "&page=&pagesize=");
		}

		@Override
		protected void onPostExecute(String[] result) {
			hideLoading();
			super.onPostExecute(result);
			// A 500 result carries plain message text, which is shown directly. Any other code
			// except 200 carries JSON with a "message" field.
			int code = Integer.parseInt(result[0]);
			String data = result[1];
			if (code == 500)
				ToastHelper.showMsg(PropertyFeeActivity.this, data, false);
			else {
				try {
					if (code == 200) {
						JSONObject jsonObj = new JSONObject(data);
						JSONArray jsonArray = new JSONArray(jsonObj.getString("addressList"));
						if (jsonArray.length() > 0) {
							JSONObject itemJsonObj = jsonArray.optJSONObject(0);
							// regions holds up to three entries, in the order province,
							// city, region.
							JSONArray itemJosnArray = new JSONArray(itemJsonObj.getString("regions"));
							province = itemJosnArray.optJSONObject(0).getString("name");
							city = itemJosnArray.length() > 1 ? itemJosnArray.optJSONObject(1).getString("name") : "";
							region = itemJosnArray.length() > 2 ? itemJosnArray.optJSONObject(2).getString("name") : "";
							String addr = province + city + region;
							community = itemJsonObj.getString("communityName");
							unitId = itemJsonObj.getString("room_id");
							room = itemJsonObj.getString("room");
							community_id = itemJsonObj.getString("community_id");
							build = itemJsonObj.getString("build");
							colorcloud_building = itemJsonObj.getString("build_id");
							caldavoId = itemJsonObj.getString("colorcloud_id");
							address_id = itemJsonObj.getString("id");

							tv_community.setText(community);
							tv_room.setText(build + room);
							tv_address.setText(addr);
							// Continues the chain only after the room fields above are set,
							// because later requests use them.
							new GetIdcardSwith("/1.0/getIdcardSwith").execute();
						} else {
							Intent intent = new Intent();
							intent.setClass(PropertyFeeActivity.this, FirstPayAddressActivity.class);
							intent.putExtra("type", type);
							startActivity(intent);
							finish();
						}
					} else {
						JSONObject jsonObj = new JSONObject(data);
						ToastHelper.showMsg(PropertyFeeActivity.this, jsonObj.getString("message"), false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}

	}

	/**
	 * Fetches one community by id and replaces tv_address with its region names.
	 */
	class GetCommunityDetail extends AsyncTask<Void, Void, String[]> {
		String id;

		public GetCommunityDetail(String id) {
			this.id = id;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			return webApi.get("/1.0/community/" + id);
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			int code = Integer.parseInt(result[0]);
			String data = result[1];
			if (code == 500)
				ToastHelper.showMsg(PropertyFeeActivity.this, data, false);
			else {
				try {
					if (code == 200) {
						JSONObject itemJsonObj = new JSONObject(data);
						if (itemJsonObj.length() > 0) {
							JSONArray itemJosnArray = new JSONArray(itemJsonObj.getString("regions"));
							// Joins up to three region names with no separator, e.g. "A", "B" and
							// "C" give "ABC". Fewer entries simply give a shorter string.
							String addr = itemJosnArray.optJSONObject(0).getString("name") + (itemJosnArray.length() > 1 ? itemJosnArray.optJSONObject(1).getString("name") : "") + (itemJosnArray.length() > 2 ? itemJosnArray.optJSONObject(2).getString("name") : "");
							tv_address.setText(addr);

						}
					} else {
						JSONObject jsonObj = new JSONObject(data);
						ToastHelper.showMsg(PropertyFeeActivity.this, jsonObj.getString("message"), false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}

	}

	@Override
	void backClicked() {
		// Sets the flag inherited from BaseActivity to true.
		isBackAllowed = true;

	}

	private Handler handler;

	/**
	 * Reads the "verify" switch. Only a 200 result continues to the fee or balance request; any
	 * other code ends the chain here with no message shown.
	 */
	class GetIdcardSwith extends AsyncTask<Void, Void, String[]> {
		String methodName;

		public GetIdcardSwith(String methodName) {
			this.methodName = methodName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			return webApi.get(methodName);
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			int code = Integer.parseInt(result[0]);
			String data = result[1];
			if (code == 200) {
				try {
					JSONObject jsonObj = new JSONObject(data);
					idcardSwith = jsonObj.getString("verify");

					// The button is hidden and then message 1 is posted, so it becomes visible
					// once the handler processes the message.
					if (idcardSwith.equals("on")) {
						btn_checkrecord.setVisibility(View.GONE);
						handler.sendEmptyMessage(1);
					}
					if (flag) {
						new ProProdictFeeTask().execute();
					} else
						new ProFeeTask().execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}

	}

	/**
	 * Loads arrears in the background. A response whose type is "1" is stored through setData. Any
	 * other type opens ResetPayAddressActivity with the current room fields under request 1003 and
	 * finishes this activity.
	 */
	class ProFeeTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
 
		@Override
		protected String[] doInBackground(Void... params) {
			String[] result = getArrears();
			int code = Integer.parseInt(result[0]);
			String data = result[1];
			if (code != 500) {
				synchronized (list) {
				try {
					// list is emptied under the lock before parsing, so any non-500 response other
					// than a usable 200 leaves no months.
					list.clear();
					JSONObject jsonObject = new JSONObject(data);
					if (code == 200) {
						if (jsonObject.getString("type").equals("1")) {
							result = setData(jsonObject);
						} else {
							Intent intent = new Intent(PropertyFeeActivity.this, ResetPayAddressActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("unitId", unitId);
							bundle.putString("room", room);
							bundle.putString("community_id", community_id);
							bundle.putString("community", community);
							bundle.putString("build", build);
							bundle.putString("colorcloud_building", colorcloud_building);
							bundle.putString("caldavoId", caldavoId);
							bundle.putString("address_id", address_id);

							// 省市区
							bundle.putString("province", province);
							bundle.putString("city", city);
							bundle.putString("region", region);

							intent.putExtras(bundle);
							startActivityForResult(intent, 1003);
							finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure becomes a 500 result carrying network_anomaly, which
					// onPostExecute shows as a toast.
					result = new String[] { "500", getString(R.string.network_anomaly) };
				}
				}
			}
			// A 500 from getArrears is returned untouched, so its text is toasted.
			return result;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			int code = Integer.parseInt(result[0]);
			String data = result[1];
			if (code == 500)
				ToastHelper.showMsg(PropertyFeeActivity.this, data, false);
			else {

				try {
					if (code == 200) {
						showData();
					} else {
						JSONObject jsonObj = new JSONObject(data);
						ToastHelper.showMsg(PropertyFeeActivity.this, jsonObj.getString("message"), false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// 不论成功但是都有继续查看有没有缴费记录
			new LifeCategoryTask().execute();
		}

	}

	/**
	 * Checks whether the room has a payment log. Unlike the other tasks, it treats a 500 like any
	 * other non-200 code. If that body is not JSON, the JSONException is caught and printed, and
	 * no toast appears.
	 */
	class LifeCategoryTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			String[] result = getLifeCategory();
			return result;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			int code = Integer.parseInt(result[0]);
			String data = result[1];
			try {
				if (code == 200) {
					JSONObject jsonObj = new JSONObject(data);
					// The empty-string append keeps the comparison a plain string check.
					String pay_or_not = jsonObj.getString("pay_or_not") + "";
					if (pay_or_not.equals("1")) {
						handler.sendEmptyMessage(2);
					}
				} else {
					JSONObject jsonObj = new JSONObject(data);
					ToastHelper.showMsg(PropertyFeeActivity.this, jsonObj.getString("message"), false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Fetches the prepaid balance for unitId. The body is a JSON array whose first element holds
	 * "Balance".
	 */
	class ProProdictFeeTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			String methodName = "/1.0/balance/advanceFee";
			String value = "room_id=" + unitId;
			return webApi.get(methodName, value);
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			int code = Integer.parseInt(result[0]);
			String data = result[1];
			if (code == 500)
				ToastHelper.showMsg(PropertyFeeActivity.this, data, false);
			else {
				try {
					if (code == 200) {

						// The balance rows become visible before parsing, so they stay visible
						// even if parsing fails.
						ll_predictcontent.setVisibility(View.VISIBLE);
						ll_goprodict.setVisibility(View.VISIBLE);

						JSONArray ja = new JSONArray(data);
						JSONObject jsonobject = ja.getJSONObject(0);
						String Balance = jsonobject.getString("Balance");
						// A positive balance is shown as sent, e.g. "12.5" stays "12.5", not
						// reformatted. An empty, zero or negative value shows "0.00".
						if (Balance != null && !Balance.trim().equals("") && Double.parseDouble(Balance) > 0) {
							tv_predicttotalmoney.setText(Balance + getString(R.string.yuan));
						} else {
							tv_predicttotalmoney.setText("0.00" + getString(R.string.yuan));
						}
					} else {
						JSONObject jsonObj = new JSONObject(data);
						ToastHelper.showMsg(PropertyFeeActivity.this, jsonObj.getString("message"), false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// 不论成功但是都有继续查看有没有缴费记录
			new LifeCategoryTask().execute();
		}

	}
}
