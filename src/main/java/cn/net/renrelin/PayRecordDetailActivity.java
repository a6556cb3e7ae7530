/*
 * Shows one payment record fetched by the "id" extra and lets the user pay it while it is still
 * open. onCreate binds the views and calls loadData. When a network is present, loadData runs
 * LoadDataTask, whose background step calls getData for the record's path and whose onPostExecute
 * parses the JSON and fills the views. onPostExecute also stores money, model and orderId in
 * fields. The pay button hands orderId to CheckoutActivity, and orderId stays null until a load
 * succeeds.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantebex.app.helper.NetworkUtil;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.WebApi;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRecordDetailActivity extends BaseActivity {

	/**
	 * Created in onCreate only after a record id is found; getData uses it from the task's
	 * background thread.
	 */
	private WebApi mWeb;
	private TextView tv_state, tv_money, tv_paytype, tv_date, tv_sn, tv_name,
			tv_address;
	private Button bn_pay;
	/**
	 * Record id from the intent; it becomes the last path segment of the request built in getData.
	 */
	private String recordId;
	String model;
	/**
	 * Set from the response's "sn" field in onPostExecute and passed to CheckoutActivity as its
	 * "sn" extra.
	 */
	public String orderId;
	private LinearLayout ll_car_number;
	private View v_driver;
	String money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_payrecord_detail);

		Button back = (Button) findViewById(R.id.btn_back);
		TextView titleName = (TextView) findViewById(R.id.tv_title);
		titleName.setText(getString(R.string.payrecorddetailactivity_text_1));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		recordId = getIntent().getStringExtra("id");
		// Without an id the method returns after the toast, so no content views are bound, mWeb
		// stays null and nothing is loaded; only the title bar is wired.
		if (recordId == null) {
			ToastHelper.showMsg(PayRecordDetailActivity.this,
					R.string.payrecorddetailactivity_msg_1, false);
			return;
		}

		mWeb = new WebApi(this);
		v_driver = (View) findViewById(R.id.v_driver);
		ll_car_number = (LinearLayout) findViewById(R.id.ll_car_number);
		tv_state = (TextView) findViewById(R.id.payrecord_detail_text_state);

		tv_money = (TextView) findViewById(R.id.payrecord_detail_text_money);
		tv_paytype = (TextView) findViewById(R.id.payrecord_detail_text_paytype);
		tv_date = (TextView) findViewById(R.id.payrecord_detail_text_date);
		tv_sn = (TextView) findViewById(R.id.payrecord_detail_text_sn);
		tv_name = (TextView) findViewById(R.id.payrecord_detail_text_carnumber);
		tv_address = (TextView) findViewById(R.id.payrecord_detail_text_address);

		bn_pay = (Button) findViewById(R.id.payrecord_detail_bn_pay);
		bn_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PayRecordDetailActivity.this,
						CheckoutActivity.class);
				intent.putExtra("sn", orderId);
				startActivity(intent);
				// The record screen is finished, so it does not sit in the back stack behind the
				// checkout screen.
				finish();
			}
		});

		loadData();
	}

	private void loadData() {
		// With no connection it returns without any message, leaving the layout's default texts.
		if (NetworkUtil.isConnect(this) == false) {
			return;
		}
		new LoadDataTask().execute();
	}

	/**
	 * Runs getData off the main thread and applies the result on it, with the loading indicator
	 * shown before and hidden after.
	 */
	public class LoadDataTask extends AsyncTask<Void, Integer, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));
		}

		@Override
		protected String[] doInBackground(Void... params) {

			return getData();
		}

		@Override
		protected void onPostExecute(String[] result) {
			hideLoading();

			// result[0] holds the status code as a string and result[1] the body; a null or empty
			// array, or any code but "200", gets msg_6.
			if (result == null || result.length <= 0
					|| !"200".equals(result[0])) {
				ToastHelper.showMsg(PayRecordDetailActivity.this,
						R.string.payrecorddetailactivity_msg_6, false);

				return;
			}

			String jsonStr = result[1];
			if (jsonStr != null) {

				try {
					// Every key below is read with a getter that throws JSONException when the key
					// is missing, which skips the rest and ends at the msg_5 toast; views already
					// set keep their new text.
					JSONObject jobj = new JSONObject(jsonStr);
					int state = jobj.getInt("status");
					long time = jobj.getLong("create_time");
					money = jobj.getString("amount");
					orderId = jobj.getString("sn");
					model = jobj.getString("model");
					String name = jobj.getString("car_num");
					String address = jobj.getString("customerAdress");
					String statusName = jobj.getString("statusName");
					tv_state.setText(statusName);


					if (money != null) {
						tv_money.setText(money);
					}
					if (orderId != null) {
						tv_sn.setText(orderId);
					}

					if (model != null) {
						// Each of the four known models sets its own type text, and ParkingFees
						// alone shows the car number row; any other model leaves the type text and
						// row visibility as the layout sets them.
						if (model.equals("PropertyFees")) {
							v_driver.setVisibility(View.GONE);
							ll_car_number.setVisibility(View.GONE);
							tv_paytype
									.setText(getString(R.string.payrecorddetailactivity_text_4));
						}
						if (model.equals("ParkingFees")) {
							v_driver.setVisibility(View.VISIBLE);
							ll_car_number.setVisibility(View.VISIBLE);
							tv_name.setText(name);
							tv_paytype
									.setText(getString(R.string.payrecorddetailactivity_text_5));
						}
						if (model.equals("AdvanceFees")) {
							v_driver.setVisibility(View.GONE);
							ll_car_number.setVisibility(View.GONE);
							tv_paytype
									.setText(getString(R.string.payrecordactivity_text_15));
						}
						if (model.equals("PowerFees")) {
							v_driver.setVisibility(View.GONE);
							ll_car_number.setVisibility(View.GONE);
							tv_paytype
									.setText(getString(R.string.payrecordactivity_text_16));
						}
					}
					if (address != null) {
						tv_address.setText(address);
					}

					// Only status 0 shows the pay button; any other value hides it.
					if (state == 0) {
						bn_pay.setVisibility(View.VISIBLE);
					} else {
						bn_pay.setVisibility(View.GONE);
					}

					// create_time is in seconds and Date takes milliseconds, so 86400 becomes
					// 86400000 before formatting; a value of 0 leaves the date field untouched.
					if (time != 0) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						tv_date.setText(sdf.format(new Date(time * 1000)));
					}

					// Success returns here, so the msg_5 toast below runs only for a null body or
					// a JSON error.
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			ToastHelper.showMsg(PayRecordDetailActivity.this,
					R.string.payrecorddetailactivity_msg_5, false);
			return;
		}
	}

	/**
	 * Called from doInBackground; for recordId "42" it requests /1.0/contribution/42 and returns
	 * the array as the task's result.
	 */
	public String[] getData() {
		String method = "/1.0/contribution/" + recordId;
		String[] responseData = mWeb.get(method);
		return responseData;
	}

	@Override
	void backClicked() {
		isBackAllowed = true;
	}
}
