/*
 * Shows the cost detail of one order named by the "order_id" intent extra. initView binds the
 * views, shows a progress dialog and starts one LoadDataTask, which requests the detail in the
 * background. onPostExecute picks a layout by the response status: "1" shows ll_state_0 with the
 * pay amount, monthly discount and dataList rows given to the adapter, "0" shows ll_state_2, and
 * any other value shows a no-data message. No refresh listener is set, so the load runs once per
 * onCreate.
 */
package cn.net.renrelin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.adapter.caldavo.ProDiscRecordDetailAdapter;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.WebApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyDiscountRecordDetailActivity extends BaseActivity implements View.OnClickListener {

	/*
	 * payAmount	购买金额
	 * discountPerMonth	每月优惠金额
	 * dataList
	 * date	日期
	 * discount	优惠金额
	 * discountState	优惠状态
	 */
	private ProgressDialog mDialog;
	private TextView tvPayAmount,tvDiscountPerMonth,tvDate,tvDiscount,tvDiscountStatus;
	private String order_id;
	private WebApi webApi;
	private ListView mListView;
	private List<HashMap<String, String>> data;
	private ProDiscRecordDetailAdapter adapter;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Holds the status from the last response; it starts as "0" before any load finishes.
	 */
	private String status;
	private String payAmount;
	private String discountPerMonth;
	private String model;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_discount_record_detail);
		initView();
	}

	private void initView() {
		Intent intentGetter=getIntent();
		this.model=intentGetter.getStringExtra("model");
		
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.prodis_record_detail_title));
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		tvPayAmount        = (TextView) findViewById(R.id.pay_amount);
		tvDiscountPerMonth = (TextView) findViewById(R.id.discount_per_month);
		tvDate             = (TextView) findViewById(R.id.date);
		tvDiscount         = (TextView) findViewById(R.id.discount);
		tvDiscountStatus   = (TextView) findViewById(R.id.discount_status);
		status = "0";
		mDialog = ProgressDialog.show(this, null, getString(R.string.prodis_record_msg_1));
		data=new ArrayList<HashMap<String, String>>();
		webApi = new WebApi(this);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pro_disc_record_detail);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView=mPullToRefreshListView.getRefreshableView();
		mListView.setFooterDividersEnabled(true);
		// order_id is read before the task starts because doInBackground builds its query from it.
		order_id=intentGetter.getStringExtra("order_id");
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
	 * Overrides the BaseActivity hook by only setting the inherited isBackAllowed flag to true.
	 */
	@Override
	void backClicked() {
		isBackAllowed = true;
	}
	
	public class LoadDataTask extends AsyncTask<String, String, String[]> {
		@Override
		protected String[] doInBackground(String... params) {
			// E.g. order_id "42" gives "order_id=42"; a missing extra is concatenated as
			// "order_id=null".
			String p_params="order_id="+order_id;
			
			String p_method="/1.0/activity/propertyFeeCostDetail";
			return webApi.get(p_method, p_params);
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		protected void onPostExecute(String[] result) {
			if (mDialog != null) {
				mDialog.dismiss();
			}
			mPullToRefreshListView.onRefreshComplete();
			// A null or empty result only clears the dialog and the refresh indicator, with no
			// message.
			if (result == null || result.length <= 0) {
			} else {
				if (!"200".equals(result[0])) {
					ToastHelper.showMsg(PropertyDiscountRecordDetailActivity.this,R.string.network_anomaly,false);
				} else {
					if (result[1] != null) {
						try {
							
							JSONObject jsonObject = new JSONObject(result[1]);
							// getString throws when status is absent, which goes to the catch
							// below; when present it is non-null, so the equals calls are safe.
							status=jsonObject.getString("status");
							if(status.equals("1")){
								findViewById(R.id.ll_state_0).setVisibility(View.VISIBLE);
								findViewById(R.id.ll_state_1).setVisibility(View.GONE);
								findViewById(R.id.ll_state_2).setVisibility(View.GONE);
								payAmount=jsonObject.getString("payAmount");
								discountPerMonth=jsonObject.getString("discountPerMonth");
								JSONArray dataList = jsonObject.getJSONArray("dataList");
								// Items go straight into data, so a JSONException on a later item
								// keeps the earlier ones in the list, though the adapter and
								// header texts are not updated then.
								if(dataList != null && dataList.length() > 0){
									JSONObject json;
									HashMap<String, String> e;
									for(int i=0; i < dataList.length(); i++){
										json = dataList.getJSONObject(i);
										e = new HashMap<String, String>();
										e.put("date", json.getString("date"));
										e.put("discount", json.getString("discount"));
										e.put("discountState", json.getString("discountState"));
										e.put("tollitemname", json.getString("tollitemname"));
										data.add(e);
									}
								}
								// The adapter is created once around the data list; here it also
								// receives the first and only load.
								if (adapter == null) {
									adapter = new ProDiscRecordDetailAdapter(PropertyDiscountRecordDetailActivity.this,data);
									mListView.setAdapter(adapter);
								}
								
								tvPayAmount.setText(payAmount);
								tvDiscountPerMonth.setText(discountPerMonth);
								adapter.notifyDataSetChanged();
								
							}else if(status.equals("0")){
								findViewById(R.id.ll_state_0).setVisibility(View.GONE);
								findViewById(R.id.ll_state_1).setVisibility(View.GONE);
								findViewById(R.id.ll_state_2).setVisibility(View.VISIBLE);
							}else{
								ToastHelper.showMsg(PropertyDiscountRecordDetailActivity.this,R.string.no_data,false);
							}
							// Every parsed status returns here, so super.onPostExecute runs only
							// on the error paths.
							return;
						} catch (JSONException e1) {
							// A missing key in the body or any dataList item stops parsing,
							// leaving the layouts as they were and showing a message.
							e1.printStackTrace();
							ToastHelper.showMsg(PropertyDiscountRecordDetailActivity.this,R.string.network_anomaly,false);
						}
					}
				}
			}
			super.onPostExecute(result);
		}

	}

}
