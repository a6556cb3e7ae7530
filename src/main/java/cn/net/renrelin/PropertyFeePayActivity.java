/*
 * Lets the owner choose unpaid months, keeps a running total, and turns the choice into an order
 * at /1.0/orderFrees before opening CheckoutActivity. The selection state sits in static fields so
 * that MyExpandableListAdapter can flip flags in selectedArray, change money and update
 * profeeTotalTextView. selectedArray and list share indexes, and each month's bill ids are looked
 * up in billidMap by its yearmonth. A receiver for "com.caldavo.finishactivity" is registered in
 * onCreate and removed in onDestroy.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.net.renrelin.caldavo.receiver.FinishActivityReceiver;

import com.lantebex.app.adapter.caldavo.MyExpandableListAdapter;
import com.lantebex.app.entity.caldavo.OwnerBillEntity;
import com.lantebex.app.helper.Contexts;
import com.lantebex.app.helper.NetworkUtil;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.WebApi;
import com.lantebex.constant.CaldaVoConstant;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缴纳物业欠费：勾选要缴的月份，生成缴费订单后进入收银台
 */
public class PropertyFeePayActivity extends BaseActivity {

	/**
	 * 每个月份一项，1为选中，0为未选中（MyExpandableListAdapter读写）
	 */
	public static List<Integer> selectedArray;
	/**
	 * 已选月份的合计金额（MyExpandableListAdapter读写）
	 */
	public static double money;
	/**
	 * Static so that the adapter can refresh the total text; in onDestroy it is cleared only by
	 * the instance that set it.
	 */
	public static TextView profeeTotalTextView;
	public static ExpandableListView profeeListView;

	/**
	 * Unpaid months in the order received, at the same indexes as selectedArray.
	 */
	private List<OwnerBillEntity> list;
	/**
	 * 月份在偶数位置，奇数位置为null（展开/收起的分隔条）
	 */
	private List<OwnerBillEntity> showList;
	private HashMap<String, List<HashMap<String, String>>> groupMap;
	/**
	 * Maps a month's yearmonth to the bill id string sent for that month.
	 */
	private HashMap<String, String> billidMap;
	private String address, unitId, customerName, community_id, build, room,
			colorcloud_building, caldavoId;
	private DecimalFormat df = new DecimalFormat("#0.00");
	private WebApi webApi;
	private FinishActivityReceiver receiver;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_fee_pay);
		Button backButton = (Button) findViewById(R.id.btn_back);
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTextView.setText("缴纳物业费");
		webApi = new WebApi(this);

		Intent intent = getIntent();
		billidMap = (HashMap<String, String>) intent.getSerializableExtra("billidMap");
		list = (List<OwnerBillEntity>) intent.getSerializableExtra("list");
		groupMap = (HashMap<String, List<HashMap<String, String>>>) intent.getSerializableExtra("groupMap");
		ArrayList<Integer> selected = (ArrayList<Integer>) intent.getSerializableExtra("selectedArray");
		address = intent.getStringExtra("address");
		unitId = intent.getStringExtra("unitId");
		customerName = intent.getStringExtra("customerName");
		community_id = intent.getStringExtra("community_id");
		build = intent.getStringExtra("build");
		room = intent.getStringExtra("room");
		colorcloud_building = intent.getStringExtra("colorcloud_building");
		caldavoId = intent.getStringExtra("caldavoId");
		// Missing extras become empty collections, so the loops below and the adapter do not
		// receive null for them.
		if (list == null) {
			list = new ArrayList<OwnerBillEntity>();
		}
		if (billidMap == null) {
			billidMap = new HashMap<String, String>();
		}
		if (groupMap == null) {
			groupMap = new HashMap<String, List<HashMap<String, String>>>();
		}

		// 每个月份一个选中标记，取自调用者（PropertyFeeActivity传来的都是0，即开始时都不选）
		selectedArray = new ArrayList<Integer>();
		money = 0;
		for (int i = 0; i < list.size(); i++) {
			// Missing flags, or a missing selection list, count as 0; for example 3 months with
			// selected [1] give flags [1,0,0] and money equal to the first month's actualfee.
			int flag = selected != null && i < selected.size() ? selected.get(i) : 0;
			selectedArray.add(flag);
			if (flag == 1) {
				money += Double.parseDouble(list.get(i).getActualfee());
			}
		}

		// 月份之间插入null作为展开/收起的分隔条
		showList = new ArrayList<OwnerBillEntity>();
		for (OwnerBillEntity entity : list) {
			showList.add(entity);
			// With 3 months, showList becomes [m0, null, m1, null, m2, null], so month i is group
			// 2i and its divider is group 2i+1.
			showList.add(null);
		}

		TextView addressTextView = (TextView) findViewById(R.id.tv_address);
		addressTextView.setText(address);
		profeeTotalTextView = (TextView) findViewById(R.id.tv_total);
		profeeTotalTextView.setText(df.format(money)
				+ getString(R.string.propertyfeeactivity_text_4));

		profeeListView = (ExpandableListView) findViewById(R.id.profee_list);
		profeeListView.setGroupIndicator(null);
		profeeListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// 点击分隔条展开或收起上面月份的明细
				if (groupPosition % 2 != 0) {
					// The month a divider belongs to is the group just before it; for example,
					// divider 3 toggles month 2.
					if (profeeListView.isGroupExpanded(groupPosition - 1)) {
						profeeListView.collapseGroup(groupPosition - 1);
					} else {
						profeeListView.expandGroup(groupPosition - 1);
					}
				}
				// Returning true consumes every group click, so a month row never expands by
				// itself; only its divider toggles it.
				return true;
			}
		});
		profeeListView.setAdapter(new MyExpandableListAdapter(this, showList, groupMap));

		Button payButton = (Button) findViewById(R.id.btn_pay);
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both checks are needed: a selected month with no bill ids adds nothing to the
				// string, and money can be 0 even when months are chosen.
				String billIds = getSelectedBillIds();
				if (billIds.length() == 0 || money <= 0) {
					ToastHelper.showMsg(PropertyFeePayActivity.this, "请选择要缴费的月份", false);
					return;
				}
				// -1表示没有网络
				if (NetworkUtil.isNetworkEnabled(PropertyFeePayActivity.this) != -1) {
					// money is formatted to two decimals when the button is tapped; for example,
					// 120.5 becomes "120.50".
					new ProFeeOrderTask(billIds, df.format(money)).execute();
				} else {
					ToastHelper.showMsg(PropertyFeePayActivity.this, R.string.network_anomaly, false);
				}
			}
		});

		// 支付完成后关闭
		receiver = new FinishActivityReceiver(this);
		IntentFilter filter = new IntentFilter("com.caldavo.finishactivity");
		registerReceiver(receiver, filter);
	}

	/**
	 * 已选月份的账单号，用逗号连接，例如"11,12,13"
	 */
	private String getSelectedBillIds() {
		// Example: months 1 and 3 selected with ids "11" and "13" give "11,13"; selected months
		// without ids are skipped and add no comma.
		StringBuilder billIds = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (selectedArray.get(i) == 1) {
				String ids = billidMap.get(list.get(i).getYearmonth());
				if (ids != null && ids.length() > 0) {
					if (billIds.length() > 0) {
						billIds.append(",");
					}
					billIds.append(ids);
				}
			}
		}
		return billIds.toString();
	}

	/**
	 * 生成物业欠费订单，返回{code, sn或message}
	 */
	private String[] createOrder(String billIds, String amount) {
		String url = "/1.0/orderFrees";
		List<BasicNameValuePair> nameValuePair = new ArrayList<BasicNameValuePair>();
		// Fields go through valueOf so that every key is sent, with an empty value in place of
		// null.
		nameValuePair.add(new BasicNameValuePair("community_id", valueOf(community_id)));
		nameValuePair.add(new BasicNameValuePair("build", valueOf(build)));
		nameValuePair.add(new BasicNameValuePair("room", valueOf(room)));
		nameValuePair.add(new BasicNameValuePair("customer_name", valueOf(customerName)));
		nameValuePair.add(new BasicNameValuePair("amount", amount));
		// snType and note are the same constants for every order created here.
		nameValuePair.add(new BasicNameValuePair("snType", "301"));
		nameValuePair.add(new BasicNameValuePair("note", ""));
		nameValuePair.add(new BasicNameValuePair("colorcloud_building", valueOf(colorcloud_building)));
		nameValuePair.add(new BasicNameValuePair("colorcloud_unit", valueOf(unitId)));
		nameValuePair.add(new BasicNameValuePair("colorcloud_bills", billIds));
		nameValuePair.add(new BasicNameValuePair("colorcloud_id", valueOf(caldavoId)));
		return webApi.post(url, nameValuePair);
	}

	private static String valueOf(String value) {
		return value == null ? "" : value;
	}

	class ProFeeOrderTask extends AsyncTask<Void, Void, String[]> {
		private String billIds;
		private String amount;

		ProFeeOrderTask(String billIds, String amount) {
			this.billIds = billIds;
			this.amount = amount;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// The raw post result is reduced to {code, text} in the background: 200 with the sn,
			// 400 with the server message, or 500 with an error text, so onPostExecute only has to
			// test for 200.
			String[] data = createOrder(billIds, amount);
			int code = Integer.parseInt(data[0]);
			if (code != 500) {
				try {
					JSONObject jData = new JSONObject(data[1]);
					if (code == 200) {
						String sn = jData.getString("sn");
						CaldaVoConstant.sn = sn;
						data = new String[] { "200", sn };
					} else {
						data = new String[] { "400", jData.getString("message") };
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that cannot be parsed becomes a 500 with the network-anomaly text.
					data = new String[] { "500", getString(R.string.network_anomaly) };
				}
			}
			return data;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			hideLoading();
			if ("200".equals(result[0])) {
				Intent intent = new Intent(PropertyFeePayActivity.this, CheckoutActivity.class);
				Contexts.isFromHtml = false;
				intent.putExtra("sn", result[1]);
				// Checkout starts without a request code; this screen stays open until back closes
				// it or the receiver does.
				startActivity(intent);
			} else {
				ToastHelper.showMsg(PropertyFeePayActivity.this, result[1], false);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering pairs with the registration in onCreate, and nulling the field makes sure
		// it happens only once.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		// 只清除本界面设置的静态控件
		if (profeeListView != null && profeeListView.getContext() == this) {
			// The context check keeps a newer instance's views when an older instance is destroyed
			// after it.
			profeeListView = null;
			profeeTotalTextView = null;
		}
		super.onDestroy();
	}

	@Override
	void backClicked() {
		isBackAllowed = true;
	}
}
