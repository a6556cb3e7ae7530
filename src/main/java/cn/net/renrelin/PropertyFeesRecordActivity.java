/*
 * Shows the arrears detail of a property fee order. initView reads model, order_id and room_id
 * from the intent, binds the views and starts LoadTableTask only when NetworkUtil reports a
 * connection. The task fetches the detail for order_id. Its onPostExecute first hides the info and
 * list areas and shows the empty-state view. When the server marks the order payable, it then
 * reveals the pay amount, the monthly discount and the list of arrear rows. Rows are appended to
 * listMap, which backs the UserUnpayedDetailAdapter.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.adapter.caldavo.UserUnpayedDetailAdapter;
import com.lantebex.app.entity.caldavo.LifeCategroy;
import com.lantebex.app.helper.NetworkUtil;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.WebApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyFeesRecordActivity extends BaseActivity {

	private String model;
	private String order_id;
	private String room_id;

	WebApi webApi;
	ListView lifeCategoryListView;
	PullToRefreshListView mPullToRefreshListView;
	private UserUnpayedDetailAdapter unpayedAdapter;
	List<LifeCategroy> lifeCategroys;
	/**
	 * Rows for the detail list, each a map with keys date, discount, discountState and
	 * tollitemname; nothing in this class clears it, so each load appends to the existing rows.
	 */
	List<HashMap<String, String>> listMap;
	List<HashMap<String, String>> listMap2;
	private ListView mListView2;
	private TextView tvPayAmount;
	private TextView tvDiscountPerMonth;

	private String payAmount;
	private String discountPerMonth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_fees_record);
		initView();
	}

	private void initView() {
		Intent intentGetter = getIntent();
		model = intentGetter.getStringExtra("model");
		order_id = intentGetter.getStringExtra("order_id");
		room_id = intentGetter.getStringExtra("room_id");
		Button back = (Button) findViewById(R.id.btn_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PropertyFeesRecordActivity.this.finish();
			}
		});
		tv_title.setText(this.getString(R.string.profees_record_title));

		webApi = new WebApi(this);

		listMap = new ArrayList<HashMap<String, String>>();
		tvPayAmount = (TextView) findViewById(R.id.pay_amount);
		tvDiscountPerMonth = (TextView) findViewById(R.id.discount_per_month);
		mListView2 = (ListView) findViewById(R.id.lv_detail_list);

		// Without a connection the task never starts, and the screen keeps its layout defaults
		// with no message.
		if (NetworkUtil.isConnect(this)) {
			new LoadTableTask().execute();
		}
	}
	
	@Override
	void backClicked() {
		isBackAllowed = true;
	}
	/**
	 * 获取缴费项明细记录
	 */
	class LoadTableTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// 获取缴费
			String str = "order_id=" + order_id;
			String path = "/1.0/activity/propertyArrearCostDetail";
			// Only order_id is sent as the query string.
			return webApi.get(path, str);
		}

		@Override
		protected void onPostExecute(String[] result) {
			hideLoading();
			if (result != null && result.length > 0) {
				if ("200".equals(result[0])) {
					if (result[1] != null) {
						try {
							// Resets to the empty state before parsing, so if parsing fails or the
							// order is not payable, ll_state_1 is what stays visible.
							findViewById(R.id.ll_info).setVisibility(View.GONE);
							findViewById(R.id.lv_detail_list).setVisibility(
									View.GONE);
							findViewById(R.id.ll_state_1).setVisibility(
									View.VISIBLE);

							JSONObject json = new JSONObject(result[1]);

							// "pay_or_not" equal to "1" marks a payable order; any other value
							// shows a "no records" toast instead.
							if (json.getString("pay_or_not").equals("1")) {// 可缴费的状态
								findViewById(R.id.ll_info).setVisibility(
										View.VISIBLE);

								payAmount = json.getString("payAmount");
								discountPerMonth = json
										.getString("discountPerMonth");
								tvPayAmount.setText(payAmount);
								tvDiscountPerMonth.setText(discountPerMonth);

								// A missing arrearlist or dataList throws JSONException, which is
								// caught below. An empty dataList keeps the empty-state view shown
								// beneath the now visible ll_info.
								JSONArray arrearList = json.getJSONObject(
										"arrearlist").getJSONArray("dataList");

								if (arrearList != null && arrearList.length() > 0) {
									findViewById(R.id.lv_detail_list)
											.setVisibility(View.VISIBLE);
									findViewById(R.id.ll_state_1)
											.setVisibility(View.GONE);

									for (int i = 0; i < arrearList.length(); i++) {

										// json is reused for the current row, and each row's four
										// fields are copied into a new map; e.g. three rows add
										// three maps to listMap.
										json = arrearList.getJSONObject(i);
										HashMap<String, String> mHashMap = new HashMap<String, String>();
										mHashMap.put("date",
												json.getString("date"));
										mHashMap.put("discount",
												json.getString("discount"));
										mHashMap.put(
												"discountState",
												json.getString(
														"discountState"));
										mHashMap.put(
												"tollitemname",
												json.getString(
														"tollitemname"));

										listMap.add(mHashMap);
									}
								}
								// The adapter is built once with listMap, and later loads only
								// call notifyDataSetChanged after appending.
								if (unpayedAdapter == null) {
									// 实例化自定义适配器
									unpayedAdapter = new UserUnpayedDetailAdapter(
											PropertyFeesRecordActivity.this,
											listMap);
									mListView2.setAdapter(unpayedAdapter);
								} else {
									// 刷新列表
									unpayedAdapter.notifyDataSetChanged();
								}
							} else {
								ToastHelper.showMsg(PropertyFeesRecordActivity.this,
										"暂无记录", false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					// A code other than "200" shows the network error toast, while a null or empty
					// result shows nothing.
					ToastHelper.showMsg(PropertyFeesRecordActivity.this, R.string.network_anomaly, false);
				}
			}
			super.onPostExecute(result);
		}
	}
}
