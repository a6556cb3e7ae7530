/*
 * Shows a paged list of power fee charge records for the meter named by the "meter" intent extra.
 * The first load and each pull-up at the list's end run LoadDataTask. Its background step calls
 * getData, which asks /1.0/powerFees for the current page. Its result step parses the "powerFees"
 * array, appends the rows to the shared `data` list and creates the adapter over that same list
 * the first time rows arrive. Tapping a row copies its fields into extras for
 * PowerFeeRecordDetailActivity, and a FinishActivityReceiver is registered in onCreate and removed
 * in onDestroy.
 */
package cn.net.renrelin;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.renrelin.caldavo.receiver.FinishActivityReceiver;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.wcf.caldavo.WebApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PowerFeeChargeRecordActivity extends BaseActivity {
	/**
	 * Rows from every loaded page pile up here and are never cleared. The adapter holds this same
	 * list, so notifyDataSetChanged is enough to show newly appended rows.
	 */
	private List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	private WebApi mWeb;
	private BaseAdapter mAdapter;
	private ListView mLv;
	private PullToRefreshListView mPullToRefreshListView;
	private String meter;
	/**
	 * Six records per request; `page` is 1-based and is sent as is in the query.
	 */
	private int pagesize = 6;
	private int page = 1;
	FinishActivityReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_powerfee_record);

		Button back = (Button) findViewById(R.id.btn_back);
		TextView titleName=(TextView) findViewById(R.id.tv_title);
		titleName.setText(getString(R.string.powerfee_record));

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mWeb = new WebApi(this);
		// Reset so the first request in onCreate asks for page 1.
		page = 1;

		meter = getIntent().getStringExtra("meter");

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.powerfee_record_list);
		// PULL_FROM_END means only a pull at the bottom triggers onRefresh, which this screen uses
		// to load the next page.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		mLv = mPullToRefreshListView.getRefreshableView();

		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page is bumped before the task starts because `getData` reads `page`
						// when it runs. A failed or empty page steps it back in `onPostExecute`.
						page += 1;
						refreshView.getLoadingLayoutProxy().setPullLabel(
								getString(R.string.payrecordactivity_text_5));
						new LoadDataTask().execute();
					}

				});

		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItem returns the row map from `data`, so each extra below is that row's
				// parsed JSON value, or null if the key was never put.
				HashMap<String, String> data = (HashMap<String, String>) parent
						.getAdapter().getItem(position);
				Intent intent = new Intent(PowerFeeChargeRecordActivity.this,
						PowerFeeRecordDetailActivity.class);
				intent.putExtra("id", data.get("id"));
				intent.putExtra("status", data.get("status"));
				intent.putExtra("customer_id", data.get("customer_id"));
				intent.putExtra("meter", data.get("meter"));
				intent.putExtra("sn", data.get("sn"));
				intent.putExtra("customer_name", data.get("customer_name"));
				intent.putExtra("bank_pay", data.get("bank_pay"));
				intent.putExtra("create_time", data.get("create_time"));
				intent.putExtra("amount", data.get("amount"));
				intent.putExtra("recharge_code", data.get("recharge_code"));
				intent.putExtra("meter_address", data.get("meter_address"));
				startActivity(intent);
			}
		});
		
		// Initial load of page 1; later pages come only from pull-up.
		getDataList();
		
		// Listens for "com.caldavo.finishactivity" broadcasts while the activity lives; onDestroy
		// unregisters it.
		receiver=new FinishActivityReceiver(this);
		IntentFilter filter = new IntentFilter(
				"com.caldavo.finishactivity");
		registerReceiver(receiver, filter);
	}

	public void getDataList() {
		new LoadDataTask().execute();
	}

	public class LoadDataTask extends AsyncTask<Void, Integer, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));
		}

		@Override
		protected String[] doInBackground(Void... params) {
			String[] res = getData();
			return res;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Both indicators are stopped before any branch, so the spinner and pull state end on
			// success and on every failure path.
			hideLoading();
			mPullToRefreshListView.onRefreshComplete();
			// result[0] holds the status code as text and result[1] the body; anything but "200"
			// goes to the msg_4 toast.
			if (result != null && result.length > 0
					&& "200".equals(result[0])) {
				if (result[1] != null) {
					try {
						JSONObject json = new JSONObject(result[1]);
						// getJSONArray throws when "powerFees" is absent, which lands in the catch
						// and then the msg_3 toast.
						JSONArray payRecords = json.getJSONArray("powerFees");
						if (payRecords != null && payRecords.length() > 0) {
							for (int i = 0; i < payRecords.length(); i++) {
								JSONObject rjson = payRecords.getJSONObject(i);
								HashMap<String, String> record = new HashMap<String, String>();
								// getString throws on a missing key and ends the loop at that
								// record; only recharge_code uses optString, which returns a
								// default instead of throwing.
								record.put("id", rjson.getString("id"));
								record.put("status", rjson.getString("status"));
								record.put("customer_id", rjson.getString("customer_id"));
								record.put("meter", rjson.getString("meter"));
								record.put("sn", rjson.getString("sn"));
								record.put("customer_name", rjson.getString("customer_name"));
								record.put("meter_address", rjson.getString("meter_address"));
								record.put("bank_pay", rjson.getString("bank_pay"));
								record.put("create_time", rjson.getString("create_time"));
								record.put("amount", rjson.getString("amount"));
								record.put("recharge_code", rjson.optString("recharge_code"));
								data.add(record);
							}
							// Created once, on the first page that has rows; later pages only
							// notify.
							if (mAdapter == null) {
								mAdapter = new PayRecordAdapter(
										PowerFeeChargeRecordActivity.this, data);
								mLv.setAdapter(mAdapter);
							}
							mAdapter.notifyDataSetChanged();
							// Returning here skips the page step-back below, so a good page keeps
							// `page` advanced.
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Reached for a 200 response with a null body, an empty array or a parse error.
				Toast.makeText(getApplicationContext(), getString(R.string.payrecordactivity_msg_3),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.payrecordactivity_msg_4),
						Toast.LENGTH_SHORT).show();
			}
			// Undoes the increment from onRefresh. Example: a pull moves page 1 to 2; if page 2 is
			// empty, page goes back to 1 and the next pull asks for page 2 again. The guard keeps
			// page at least 1.
			if (page > 1) page -= 1;
		};
	}

	public String[] getData() {
		// Example: page 2 with meter "M1" gives "page=2&pagesize=6&meter=M1".
		String params = "page=" + page + "&pagesize=" + pagesize + "&meter="
				+ meter;
		String method = "/1.0/powerFees";
		// Runs on the background thread and reads `page` at that moment, which is why onRefresh
		// bumps it before execute.
		String[] data = mWeb.get(method, params);
		return data;
	}

	@Override
	void backClicked() {
		// Sets the inherited isBackAllowed flag each time this BaseActivity hook runs.
		isBackAllowed = true;
	}

	/**
	 * Reads the list it was given, which is the activity's `data`, so appended rows show after
	 * notify.
	 */
	private final class PayRecordAdapter extends BaseAdapter {

		LayoutInflater inflater;
		List<HashMap<String, String>> data;

		public PayRecordAdapter(Context context,
				List<HashMap<String, String>> data) {
			this.inflater = LayoutInflater.from(context);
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
			ViewHolder holder = null;
			// A new row inflates the layout and caches its four views in a ViewHolder tag; a
			// recycled row reuses them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.powerfee_record_item, null);
				holder.tv_charge_amount = (TextView) convertView
						.findViewById(R.id.powerfee_record_amount);
				holder.tv_charge_date = (TextView) convertView
						.findViewById(R.id.powerfee_record_date);
				holder.stateView = (TextView) convertView
						.findViewById(R.id.powerfee_record_status);
				holder.stateViewLeft = (TextView) convertView
						.findViewById(R.id.powerfee_record_status_left);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, String> map = data.get(position);
			String charge_amount = map.get("amount");
			// 0待付款 1已付款 99交易成功 98退款成功
			String charge_status = map.get("status");
			String charge_date = map.get("create_time");
			if (charge_amount != null) {
				// The amount text is shown with 元 appended, as received.
				holder.tv_charge_amount.setText(charge_amount+"元");
			}
			if (charge_date != null) {
				// create_time is in seconds and is multiplied to milliseconds, e.g. 1000 becomes
				// 1000000. Long.parseLong throws NumberFormatException on non-numeric text.
				long chargeDate=Long.parseLong(charge_date)*1000l;
				// A zero time skips formatting and leaves the date view untouched.
				if (chargeDate != 0) {
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					holder.tv_charge_date.setText(df.format(new Date(chargeDate)));
				}
			}
			// Both status views get the same label; an unknown or null status blanks both so a
			// recycled row shows no old label.
			if ("0".equals(charge_status)) {
				holder.stateView.setText("待付款");
				holder.stateViewLeft.setText("待付款");
			} else if ("1".equals(charge_status)) {
				holder.stateView.setText("已付款");
				holder.stateViewLeft.setText("已付款");
			} else if ("98".equals(charge_status)) {
				holder.stateView.setText("退款成功");
				holder.stateViewLeft.setText("退款成功");
			} else if ("99".equals(charge_status)) {
				holder.stateView.setText("交易成功");
				holder.stateViewLeft.setText("交易成功");
			}else {
				holder.stateView.setText("");
				holder.stateViewLeft.setText("");
			}
			return convertView;
		}
	}

	private final class ViewHolder {
		TextView tv_charge_amount;
		TextView tv_charge_date;
		TextView stateView;
		TextView stateViewLeft;
	}
	
	@Override
	protected void onDestroy() {
		// Nulling after unregister keeps a second onDestroy from unregistering again.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

}
