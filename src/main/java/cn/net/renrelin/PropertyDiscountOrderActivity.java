/*
 * Lists discount or fee orders page by page for the kind given in the "model" extra
 * ("PropertyActivity", "PropertyFees" or "ParkingFees"). initView sets the title by model, wires
 * the pull-to-refresh list and starts the first LoadDataTask. Each task calls getData with the
 * current page, appends the parsed records to the shared data list that ProDisOrderAdapter also
 * reads, then advances page. Tapping a row opens the detail screen with that row's fields as
 * extras, and which address and parking fields are sent also depends on model. The empty-state
 * view ll_state_1 replaces the list only when the first page comes back empty.
 */
package cn.net.renrelin;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.WebApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyDiscountOrderActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvPayTime;
	private TextView tvPayAmount;
	private TextView tvValidPeriod_1;
	private TextView tvValidPeriod_2;
	private TextView tvActivityType;
	private ImageView imgStatus;
	private WebApi webApi;
	/**
	 * Single list owned by the activity and handed to the adapter by reference, so appending here
	 * and calling notifyDataSetChanged is enough to show new rows.
	 */
	private List<HashMap<String, String>> data;
	/**
	 * Page size and 1-based page number sent to the server; page only advances after a non-empty
	 * batch is parsed.
	 */
	private int pageSize;
	private int page;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private ProDisOrderAdapter adapter;
	private String model;
	String payAddress, tradingStatus, orderSn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_discount_order);
		initView();
	}

	private void initView() {
		model = this.getIntent().getStringExtra("model");
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		// model must be non-null, because equals is called on it directly here and in the click
		// handler and adapter; an unknown value leaves the layout's default title.
		if(model.equals("PropertyActivity")){
			tvTitle.setText(getString(R.string.prodis_order_title));
		}else if(model.equals("PropertyFees")){
			tvTitle.setText(getString(R.string.prodis_order_title2));
		}else if(model.equals("ParkingFees")){
			tvTitle.setText(getString(R.string.prodis_order_title3));
		}
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		imgStatus = (ImageView) findViewById(R.id.pay_status_img);
		tvPayTime = (TextView) findViewById(R.id.pay_time);
		tvPayAmount = (TextView) findViewById(R.id.pay_amount);
		tvValidPeriod_1 = (TextView) findViewById(R.id.valid_period_1);
		tvValidPeriod_2 = (TextView) findViewById(R.id.valid_period_2);
		tvActivityType = (TextView) findViewById(R.id.activity_type);

		webApi = new WebApi(this);
		pageSize = 6;
		page = 1;
		data = new ArrayList<HashMap<String, String>>();

		// Starts with the list visible and the empty-state view hidden; LoadDataTask swaps them if
		// the first page is empty.
		findViewById(R.id.ll_state_1).setVisibility(View.GONE);
		findViewById(R.id.pro_disc_order_list).setVisibility(View.VISIBLE);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pro_disc_order_list);
		// Only pulling up at the bottom triggers a load, so each pull appends the next page and
		// never reloads from page 1.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new LoadDataTask().execute();
			}
		});
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter position is shifted by one, treating position 0 as a header row
				// rather than a data item, so the first record is at position 1.
				HashMap<String, String> map = data.get(position - 1);
				Intent intent = new Intent();
				intent.setClass(PropertyDiscountOrderActivity.this,PropertyDiscountOrderDetailAvtivity.class);
				intent.putExtra("payTime", map.get("payTime"));
				intent.putExtra("payAmount", map.get("payAmount"));
				intent.putExtra("validPeriod_1", map.get("validPeriod_1"));
				intent.putExtra("validPeriod_2", map.get("validPeriod_2"));
				intent.putExtra("orderSn", map.get("orderSn"));
				intent.putExtra("tradingStatus", map.get("tradingStatus"));
				intent.putExtra("activityType", map.get("activityType"));
				intent.putExtra("model", model);
				
				// Common fields are always sent; the address key forwarded depends on model, and
				// only parking orders also carry car number and parking type.
				if(model.equals("PropertyActivity")){
					intent.putExtra("payAddress", map.get("payAddress"));
				}else if(model.equals("PropertyFees")){
					intent.putExtra("payAddressArrear", map.get("payAddressArrear"));
				}else if(model.equals("ParkingFees")){
					intent.putExtra("ParkingFees", map.get("ParkingFees"));
					intent.putExtra("car_number", map.get("car_number"));
					intent.putExtra("payAddressParking", map.get("payAddressParking"));
					intent.putExtra("parkingType", map.get("parkingType"));
				}
				startActivity(intent);
			}

		});
		mListView.setFooterDividersEnabled(true);
		// First load uses page 1 and creates the adapter when records arrive.
		new LoadDataTask().execute();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	public class LoadDataTask extends AsyncTask<Void, Integer, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));
		}

		@Override
		protected String[] doInBackground(Void... arg0) {
			return getData();
		}

		@Override
		protected void onPostExecute(String[] result) {
			hideLoading();
			// The refresh indicator is reset before the result is checked, so it also stops after
			// a failed request.
			mPullToRefreshListView.onRefreshComplete();
			if (result != null && result.length > 0) {
				// Any non-empty result puts the list back in view, even if a previous empty first
				// page had hidden it.
				findViewById(R.id.ll_state_1).setVisibility(View.GONE);
				findViewById(R.id.pro_disc_order_list).setVisibility(View.VISIBLE);

				if ("200".equals(result[0])) {
					if (result[1] != null) {
						try {

							// Records are read from the body's "activityList" array. Every key in
							// the loop is required, so one missing field throws and skips the
							// remaining records of that batch.
							JSONArray records = new JSONObject(result[1]).getJSONArray("activityList");

							if (records != null && records.length() > 0) {
								for (int i = 0; i < records.length(); i++) {
									JSONObject json = records.getJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("payTime", json.getString("payTime"));
									map.put("payAmount",json.getString("payAmount"));
									map.put("validPeriod_1",json.getString("validPeriod_1"));
									map.put("validPeriod_2",json.getString("validPeriod_2"));
									map.put("tradingStatus",json.getString("tradingStatus"));
									map.put("payAddress",json.getString("payAddress"));
									map.put("payAddressArrear",json.getString("payAddressArrear"));
									map.put("payAddressParking",json.getString("payAddressParking"));
									map.put("orderSn", json.getString("orderSn"));
									// The server key "activity_type" is stored under
									// "activityType", the key the adapter and detail extras use.
									map.put("activityType", json.getString("activity_type"));
									// Parking records carry two extra fields, which are read only
									// for that model.
									if("ParkingFees".equals(model)){
										map.put("car_number", json.getString("car_number"));
										map.put("parkingType", json.getString("parkingType"));
									}

									data.add(map);
								}
								// The adapter is created on the first non-empty batch only; later
								// batches reuse it.
								if (adapter == null) {
									adapter = new ProDisOrderAdapter(PropertyDiscountOrderActivity.this, data);
									mListView.setAdapter(adapter);
								}
								// Advancing here means the next pull asks for the following page;
								// e.g. after pages 1 and 2 have loaded, getData sends page=3.
								page += 1;
								adapter.notifyDataSetChanged();
							} else {
								// An empty first page means there are no orders, so the
								// empty-state view replaces the list.
								if (records.length() == 0 && page == 1) {
									findViewById(R.id.ll_state_1).setVisibility(
											View.VISIBLE);
									findViewById(R.id.pro_disc_order_list)
											.setVisibility(View.GONE);
								} else {
									// An empty later page means the end was reached, so a message
									// is shown and page stays the same.
									ToastHelper
											.showMsg(
													PropertyDiscountOrderActivity.this,
													R.string.payrecorddetailactivity_msg_5,
													false);
								}
							}

						} catch (JSONException e) {
							// After a parse error, records already added stay in data, but the
							// adapter is not notified and page is not advanced, so the next pull
							// requests the same page again.
							e.printStackTrace();
						}
					}
				}
				super.onPostExecute(result);
			} else {
				// A null or empty WebApi result is treated as a network failure, and the list and
				// empty state are left as they were.
				ToastHelper.showMsg(PropertyDiscountOrderActivity.this, 
						R.string.network_anomaly, false);
			}

		}

	}

	public String[] getData() {
		// Builds the query from the current paging state and model; e.g. page 2 of parking orders
		// gives "page=2&pagesize=6&model=ParkingFees".
		String values = "page=" + page + "&pagesize=" + pageSize + "&model=" + model;
		String method = "/1.0/activity/activityOrderList";
		// Runs on LoadDataTask's background thread; the returned array is the same [status, body]
		// pair that onPostExecute parses.
		String[] data = webApi.get(method, values);

		return data;
	}

	private class ProDisOrderAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<HashMap<String, String>> data;

		/**
		 * Keeps the caller's list rather than a copy, so the counts and items it reports follow
		 * the activity's data list.
		 */
		public ProDisOrderAdapter(Context context, List<HashMap<String, String>> data) {
			inflater = LayoutInflater.from(context);
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are inflated once and their child views cached in a ViewHolder tag, so recycled
			// rows skip findViewById for these fields.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_property_discount_order, null);
				holder.tvPayTime = (TextView) convertView.findViewById(R.id.pay_time);
				holder.tvPayAmount = (TextView) convertView.findViewById(R.id.pay_amount);
				holder.tvValidPeriod_1 = (TextView) convertView.findViewById(R.id.valid_period_1);
				holder.tvValidPeriod_2 = (TextView) convertView.findViewById(R.id.valid_period_2);
				holder.tvActivityType = (TextView) convertView.findViewById(R.id.activity_type);
				holder.imgTradingStatus = (ImageView) convertView.findViewById(R.id.pay_status_img);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			HashMap<String, String> map = data.get(position);

			String payTime = map.get("payTime");
			String payAmount = map.get("payAmount");
			String validPeriod_1 = map.get("validPeriod_1");
			String validPeriod_2 = map.get("validPeriod_2");
			String tradingStatus = map.get("tradingStatus");
			String activityType = map.get("activityType");
			

			// Absent map values are shown as blank text so that a recycled row doesn't keep the
			// previous record's text.
			if (payTime != null) {
				holder.tvPayTime.setText(payTime);
			} else {
				holder.tvPayTime.setText("");
			}
			if (payAmount != null) {
				holder.tvPayAmount.setText(payAmount);
			} else {
				holder.tvPayAmount.setText("");
			}
			if (validPeriod_1 != null) {
				holder.tvValidPeriod_1.setText(validPeriod_1);
			} else {
				holder.tvValidPeriod_1.setText("");
			}
			if (validPeriod_2 != null) {
				holder.tvValidPeriod_2.setText(validPeriod_2);
			} else {
				holder.tvValidPeriod_2.setText("");
			}
			if (activityType != null) {
				holder.tvActivityType.setText(activityType);
			} else {
				holder.tvActivityType.setText("");
			}

			// Trading status codes "0" to "4" each pick a status badge drawable.
			if ("0".equals(tradingStatus)) { // 未支付
				holder.imgTradingStatus.setImageDrawable(getResources()
						.getDrawable(R.drawable.maidian_unpayed));
			} else if ("1".equals(tradingStatus)) { // 已取消
				holder.imgTradingStatus.setImageDrawable(getResources()
						.getDrawable(R.drawable.order_canceled));
			} else if ("2".equals(tradingStatus)) { // 完成交易
				holder.imgTradingStatus.setImageDrawable(getResources()
						.getDrawable(R.drawable.maidian_success));
			} else if ("3".equals(tradingStatus)) { // 订单完成 (已支付)
				holder.imgTradingStatus.setImageDrawable(getResources()
						.getDrawable(R.drawable.order_payed));
			} else if ("4".equals(tradingStatus)) { // 已退款
				holder.imgTradingStatus.setImageDrawable(getResources()
						.getDrawable(R.drawable.order_refund));
			}
			
			// Looked up on each bind instead of through the holder; the label text depends on the
			// activity-wide model, not on the row.
			TextView timePeriod = (TextView)convertView.findViewById(R.id.tv_period);
			if(model.equals("PropertyActivity"))
			{
				timePeriod.setText("冲抵周期：");
			}else if(model.equals("PropertyFees") || model.equals("ParkingFees"))
			{
				timePeriod.setText("冲抵时长：");
			}

			return convertView;
		}

	}

	/**
	 * Cache of one row's child views, stored as that row's tag by the adapter.
	 */
	private final class ViewHolder {
		TextView tvPayTime;
		TextView tvPayAmount;
		TextView tvValidPeriod_1;
		TextView tvValidPeriod_2;
		TextView tvActivityType;
		ImageView imgTradingStatus;
	}

	@Override
	void backClicked() {
		this.isBackAllowed=true;
	}

}
