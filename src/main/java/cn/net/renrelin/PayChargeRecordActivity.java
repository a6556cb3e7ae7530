/*
 * Lists the user's recharge records, loading them page by page from "/1.0/rechargeRecord". Each
 * load runs on a background task, turns every record into a string map and appends it to the
 * shared data list. The adapter is built once over that same list, so later pages appear through
 * notifyDataSetChanged alone. Pulling up at the end of the list advances the page and loads more,
 * a failed load steps the page back, and tapping a row opens PayChargeRecordDetailActivity with
 * that record's id.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.WebApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayChargeRecordActivity extends BaseActivity {

	private WebApi mWeb;
	private PullToRefreshListView mPull;
	private ListView mLv;
	private BaseAdapter mAdapter;

	/**
	 * Grows across pages and is never cleared, and the adapter reads it directly.
	 */
	private List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	/**
	 * With page 3 the query sent is "type=&page=3&pagesize=6".
	 */
	private int pagesize = 6;
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paycharegerecord);

		Button back = (Button) findViewById(R.id.btn_back);
		TextView titleName = (TextView) findViewById(R.id.tv_title);
		titleName.setText(getString(R.string.payrecordactivity_text_11));

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mWeb = new WebApi(this);

		// This starts before mPull and mLv are bound, but onPostExecute only runs after onCreate
		// returns, so both fields are set by then.
		new LoadDataTask().execute();

		mPull = (PullToRefreshListView) findViewById(R.id.payrecord_list);
		// Only pulling up from the bottom triggers a refresh, which makes the gesture a "load
		// more" rather than a reload of page 1.
		mPull.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mLv = mPull.getRefreshableView();

		mPull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page advances before the request; a failed request steps it back.
				page++;
				refreshView.getLoadingLayoutProxy().setPullLabel(
						getString(R.string.payrecordactivity_text_5));
				new LoadDataTask().execute();
			}
		});

		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's map carries the record id stored under "id" when the page was parsed.
				String ids = (String) ((HashMap) parent.getAdapter().getItem(
						position)).get("id");
				Intent intent = new Intent(PayChargeRecordActivity.this,
						PayChargeRecordDetailActivity.class);
				intent.putExtra("id", ids);
				startActivity(intent);
			}
		});
	}

	public String[] getData() {
		String value = "type=&page=" + page + "&pagesize=" + pagesize;
		String method = "/1.0/rechargeRecord";
		String[] data = mWeb.get(method, value);
		return data;
	}

	public class LoadDataTask extends AsyncTask<Void, Integer, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			String[] result = getData();
			return result;
		}

		@Override
		protected void onPostExecute(String[] result) {

			// This is called first so that the pull indicator stops on every outcome, including
			// the early returns below.
			mPull.onRefreshComplete();

			if (result == null || result.length <= 0) {
				// Stepping back keeps the page in line with what is actually shown, and the guard
				// keeps it at 1 or above: if page 2 fails, it returns to 1 and the next pull asks
				// for 2 again.
				if (page > 1) page--;
				ToastHelper.showMsg(PayChargeRecordActivity.this,
						R.string.payrecordactivity_msg_4, false);
				return;
			}

			if (("200").equals(result[0])) {
				if (result[1] != null) {
					try {
						JSONObject json_info = new JSONObject(result[1]);
						JSONArray json_records = json_info
								.getJSONArray("records");
						// An empty page shows msg_3 but keeps the page already advanced, so the
						// next pull requests the page after it.
						if (json_records == null || json_records.length() <= 0) {
							ToastHelper.showMsg(PayChargeRecordActivity.this,
									R.string.payrecordactivity_msg_3, false);
							return;
						}
						for (int i = 0; i < json_records.length(); i++) {
							JSONObject json_obj = json_records.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("id", json_obj.getString("id"));
							map.put("status", json_obj.getString("statusName"));
							map.put("virtualType",
									json_obj.getString("virtualType"));
							map.put("create_time",
									json_obj.getString("create_time"));
							map.put("gameUserId",
									json_obj.getString("gameUserId"));
							// Records are appended in server order, with no check for duplicates.
							data.add(map);
						}

						// The adapter is created only on the first successful load and is bound to
						// the same list, so later loads just signal a change.
						if (mAdapter == null) {
							mAdapter = new PayRecordAdapter(
									PayChargeRecordActivity.this, data);
							mLv.setAdapter(mAdapter);
						}
						mAdapter.notifyDataSetChanged();

					} catch (JSONException e) {
						e.printStackTrace();
						// Records of this page parsed before the failure stay in the list even
						// though the page steps back.
						if (page > 1) page--;
						ToastHelper.showMsg(PayChargeRecordActivity.this,
								R.string.payrecordactivity_msg_3, false);
					}
				} else {
					if (page > 1) page--;
					ToastHelper.showMsg(PayChargeRecordActivity.this,
							R.string.payrecordactivity_msg_3, false);
				}
			} else {
				if (page > 1) page--;
				ToastHelper.showMsg(PayChargeRecordActivity.this,
						R.string.payrecordactivity_msg_4, false);
			}
		}
	}

	private final class PayRecordAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<HashMap<String, String>> data;

		public PayRecordAdapter(Context context,
				List<HashMap<String, String>> data) {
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
			// The row position doubles as the id; the record id is read from the map instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the child views cached in its tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.layout_pay_charge_record_list_item, null);
				holder.tv_charge_title = (TextView) convertView
						.findViewById(R.id.tv_charge_title);
				holder.tv_charge_number = (TextView) convertView
						.findViewById(R.id.tv_charge_number);
				holder.tv_charge_date = (TextView) convertView
						.findViewById(R.id.tv_charge_date);
				holder.stateView = (TextView) convertView
						.findViewById(R.id.pay_status_text);
				holder.stateImg = (ImageView) convertView
						.findViewById(R.id.pay_status_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, String> map = data.get(position);
			String virtualType = map.get("virtualType");
			String gameUserId = map.get("gameUserId");
			String status = map.get("status");
			String date = map.get("create_time");
			if (virtualType != null) {
				holder.tv_charge_title.setText(virtualType + getString(R.string.payrecordactivity_text_14));
			}
			if (gameUserId != null) {
				holder.tv_charge_number.setText(getString(R.string.payrecordactivity_text_12)
						+ gameUserId);
			} else {
				holder.tv_charge_number.setText(getString(R.string.payrecordactivity_text_12));
			}
			if (status != null) {
				// Any row with a status gets the unpaid icon, while its text shows the server's
				// status name.
				holder.stateImg.setImageResource(R.drawable.ico_pay_unpaid);
				holder.stateView.setText(status);
			}
			if (date != null) {
				// create_time is in seconds and is turned into milliseconds, for example
				// "1500000000" becomes 1500000000000. A value of "0" shows only the label, and
				// non-numeric text makes parseLong throw.
				long time = Long.parseLong(date) * 1000;
				if (time != 0) {
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					holder.tv_charge_date.setText(getString(R.string.payrecordactivity_text_13)
							+ df.format(new Date(time)));
				} else {
					holder.tv_charge_date.setText(getString(R.string.payrecordactivity_text_13));
				}
			} else {
				holder.tv_charge_date.setText(getString(R.string.payrecordactivity_text_13));
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's child views, stored as the row's tag by getView.
	 */
	private final class ViewHolder {
		TextView tv_charge_title;
		TextView tv_charge_number;
		TextView tv_charge_date;
		TextView stateView; // 显示状态
		ImageView stateImg; // 显示状态图片
	}

	@Override
	void backClicked() {
		isBackAllowed = true;
	}
}
