/*
 * Shows a paged list of activity orders from the web API, filtered by the "model" intent extra,
 * and opens a matching screen when a row is tapped. initView wires the views, shows a progress
 * dialog and starts the first LoadDataTask; each pull at the list end starts another. Each task
 * runs getData in the background with the current page, then onPostExecute parses the rows,
 * appends them to the shared data list and advances page only after a non-empty page. The adapter
 * holds the same list object as the activity, so appended rows appear after notifyDataSetChanged.
 */
package cn.net.renrelin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

public class PropertyDiscountRecordActivity extends Activity implements View.OnClickListener {

	private ProgressDialog mDialog;
	private TextView tvPayTime,tvPayAmount,tvValidPeriod_1,tvValidPeriod_2,tvActivityType;
	private WebApi webApi;
	private ListView mListView;
	/**
	 * page is 1-based and goes into the query; it moves forward only after a page with rows, so a
	 * failed or empty load asks for the same page again on the next pull.
	 */
	private int page,pageSize;
	/**
	 * Rows shared by the adapter and the item click handler; rows are only appended, never
	 * cleared.
	 */
	private List<HashMap<String, String>> data;
	private ProDisRecordAdapter adapter;
	private PullToRefreshListView mPullToRefreshListView;
	private String model; //PropertyFees  ParkingFees

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_discount_record);
		initView();
	}

	private void initView() {
		// model decides the target screen on tap, the row title text in the adapter, and is sent
		// as a query parameter.
		model = getIntent().getStringExtra("model");
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.prodis_record_title));

		tvPayTime       = (TextView) findViewById(R.id.pay_time);
		tvPayAmount     = (TextView) findViewById(R.id.pay_amount);
		tvValidPeriod_1 = (TextView) findViewById(R.id.valid_period_1);
		tvValidPeriod_2 = (TextView) findViewById(R.id.valid_period_2);
		tvActivityType  = (TextView) findViewById(R.id.activity_type);
		webApi = new WebApi(this);
		// The first task's onPostExecute dismisses this dialog; later pulls show only the
		// pull-to-refresh indicator.
		mDialog = ProgressDialog.show(this, null, getString(R.string.prodis_record_msg_1));
		pageSize=6;
		page=1;
		data = new ArrayList<HashMap<String, String>>();
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pro_disc_record_list);
		// PULL_FROM_END makes a pull at the bottom fetch the next page instead of reloading from
		// the top.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new LoadDataTask().execute();
			}
		});
		mListView=mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// One is subtracted from position, treating index 0 as a header row; e.g. position
				// 1 reads data index 0.
				HashMap<String, String> map = (HashMap<String,String> )data.get(position-1);
				Intent intent = new Intent();
				// Only "PropertyActivity" and "PropertyFees" set a target class; for any other
				// model, such as "ParkingFees" or a null extra, no component is set and the check
				// below skips startActivity.
				if("PropertyActivity".equals(model)){
					intent.setClass(PropertyDiscountRecordActivity.this, PropertyDiscountRecordDetailActivity.class);
					intent.putExtra("order_id", map.get("id"));
					intent.putExtra("activityType", map.get("activityType"));
					intent.putExtra("model", "PropertyActivity");
				}else if("PropertyFees".equals(model)){
					intent.setClass(PropertyDiscountRecordActivity.this, PropertyFeesRecordActivity.class);
					intent.putExtra("order_id", map.get("id"));
					intent.putExtra("model", "PropertyFees");
					intent.putExtra("room_id", map.get("room_id"));
				}
				if (intent.getComponent() != null) {
					startActivity(intent);
				}
			}
			
		});
		mListView.setFooterDividersEnabled(true);
		new LoadDataTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	/**
	 * The result array carries a status code in [0] and the response body in [1], as onPostExecute
	 * reads them.
	 */
	public class LoadDataTask extends AsyncTask<Void, Integer, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			return getData();
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		protected void onPostExecute(String[] result) {
			if (mDialog != null) {
				mDialog.dismiss();
			}
			mPullToRefreshListView.onRefreshComplete();
			// A null or empty result ends with no message; only the dialog and the refresh
			// indicator are cleared.
			if (result == null || result.length <= 0) {
			} else {
				// Any status other than "200" shows the network message and leaves page unchanged.
				if (!"200".equals(result[0])) {
					ToastHelper.showMsg(PropertyDiscountRecordActivity.this,R.string.network_anomaly,false);
				} else {
					if (result[1] != null) {
						try {
							
							JSONObject jsonObject = new JSONObject(result[1]);
							// A missing array or item key throws JSONException. The catch below
							// logs it and shows a toast; the page is not advanced.
							JSONArray activityList = jsonObject.getJSONArray("activityList");
							// An empty activityList means no more records, which falls through to
							// the no-data message below.
							if(activityList != null && activityList.length() > 0){
								JSONObject json;
								HashMap<String, String> e;
								// Rows go into a local list first, so a JSONException on a later
								// item leaves data unchanged for this page.
								List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
								for(int i=0; i < activityList.length(); i++){
									json = activityList.getJSONObject(i);
									e = new HashMap<String, String>();
									e.put("payTime", json.getString("payTime"));
									e.put("payAmount", json.getString("payAmount"));
									e.put("validPeriod_1", json.getString("validPeriod_1"));
									e.put("validPeriod_2", json.getString("validPeriod_2"));
									e.put("activityType", json.getString("activity_type"));
									e.put("activity_typeNum", json.getString("activity_typeNum"));
									e.put("id", json.getString("id"));
									e.put("room_id", json.getString("room_id"));
									rows.add(e);
								}
								data.addAll(rows);
								// The adapter is built once around the same data list, so later
								// pages only need notifyDataSetChanged.
								if (adapter == null) {
									adapter = new ProDisRecordAdapter(PropertyDiscountRecordActivity.this, data);
									mListView.setAdapter(adapter);
								}
								// E.g. the first load requests page=1; after it returns rows page
								// becomes 2 for the next pull.
								page = page+1;
								adapter.notifyDataSetChanged();
								return;
							}
							
							//没有了
							ToastHelper.showMsg(PropertyDiscountRecordActivity.this,R.string.no_data,false);
							return;
						} catch (JSONException e1) {
							e1.printStackTrace();
							ToastHelper.showMsg(PropertyDiscountRecordActivity.this,R.string.network_anomaly,false);
						}
					}
				}
			}
			// Reached only for a null or empty result, a non-200 status, a null body or a
			// JSONException; the row and no-data paths return before this.
			super.onPostExecute(result);
		}

	}
	/**
	 * Runs on the background thread and reads page as it is at that moment; e.g. page 2 with model
	 * "PropertyFees" gives "page=2&pagesize=6&flag=1&model=PropertyFees", and a null model is
	 * concatenated as "null".
	 */
	public String[] getData() {
		String p_params="page="+page+"&pagesize="+pageSize+"&flag=1&model="+model;
		String p_method="/1.0/activity/activityOrderList";
		String[] p_requestForm= webApi.get(p_method, p_params);
		return p_requestForm;
	}

	/**
	 * Reads the list passed in, which is the activity's data list, so it reflects every append
	 * without being rebuilt.
	 */
	private class ProDisRecordAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<HashMap<String, String>> data;

		public ProDisRecordAdapter(Context context, List<HashMap<String, String>> data) {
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
			// A new row inflates the layout once and caches its views in a ViewHolder tag; a
			// recycled row reuses that holder.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_property_discount_record, null);
				holder.tvPayTime       = (TextView) convertView.findViewById(R.id.pay_time);
				holder.tvPayAmount     = (TextView) convertView.findViewById(R.id.pay_amount);
				holder.tvValidPeriod_1 = (TextView) convertView.findViewById(R.id.valid_period_1);
				holder.tvValidPeriod_2 = (TextView) convertView.findViewById(R.id.valid_period_2);
				holder.tvActivityType  = (TextView) convertView.findViewById(R.id.activity_type);
				holder.tvOffsetTimeTitle = (TextView)convertView.findViewById(R.id.tv_offset_time_title);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			HashMap<String, String> map = data.get(position);
			String payTime        = map.get("payTime");
			String payAmount      = map.get("payAmount");
			String validPeriod_1  = map.get("validPeriod_1");
			String validPeriod_2  = map.get("validPeriod_2");
			String activityType   = map.get("activityType");
			
			// Each missing value sets empty text so a recycled row never keeps the previous row's
			// text.
			if(payTime != null){
				holder.tvPayTime.setText(payTime);
			}else{
				holder.tvPayTime .setText("");
			}
			if(payAmount != null){
				holder.tvPayAmount.setText(payAmount);
			}else{
				holder.tvPayAmount.setText("");
			}
			if(validPeriod_1 != null){
				holder.tvValidPeriod_1.setText(validPeriod_1);
			}else{
				holder.tvValidPeriod_1.setText("");
			}
			if(validPeriod_2 != null){
				holder.tvValidPeriod_2.setText(validPeriod_2);
			}else{
				holder.tvValidPeriod_2.setText("");
			}
			if(activityType != null){
				holder.tvActivityType.setText(activityType);
			}else{
				holder.tvActivityType.setText("");
			}
			
			// Only fee models replace the title text; other models keep the title set in the
			// layout.
			if("PropertyFees".equals(model)||"ParkingFees".equals(model)){
				holder.tvOffsetTimeTitle.setText("冲抵时长：");
			}
			return convertView;
		}

	}

	/**
	 * Caches one row's views, stored as the row's tag, so getView skips findViewById on reuse.
	 */
	private final class ViewHolder {
		TextView tvPayTime;
		TextView tvPayAmount;
		TextView tvValidPeriod_1;
		TextView tvValidPeriod_2;
		TextView tvActivityType;
		TextView tvOffsetTimeTitle;
	}

}
