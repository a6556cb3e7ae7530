/*
 * Takes a purchase amount for one meter, posts an order to /1.0/powerFees in PowerFeeOrderTask,
 * and opens CheckoutActivity for the returned order number sn. The sn is kept in a field and in
 * CaldaVoConstant.sn. When checkout returns, onActivityResult queries the order with
 * GetOrderPayResultTask and, if it is paid, opens PowerFeeResultActivity and closes. Meter details
 * come from intent extras and are sent unchanged, with null sent as an empty string.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lantebex.app.helper.Contexts;
import com.lantebex.app.helper.NetworkUtil;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.WebApi;
import com.lantebex.app.wcf.caldavo.asynctask.GetOrderPayResultTask;
import com.lantebex.constant.CaldaVoConstant;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购电：为一块电表输入购电金额，生成订单后到收银台支付；支付成功回来后打开充值结果页（获取充值码）
 */
public class PowerFeePayActivity extends BaseActivity {

	/**
	 * Request code that links the checkout launch to the payment check in onActivityResult.
	 */
	private static final int INTENT_ACTION_CHECKOUT = 1;
	private String meterAddress, customerName, meter, communityId;
	private EditText amountEditText;
	private WebApi webApi;
	/**
	 * Two-decimal format for the amount sent to the server, so an input of 50 is sent as "50.00".
	 */
	private DecimalFormat df = new DecimalFormat("#0.00");
	/**
	 * 已生成的订单号
	 */
	private String sn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_fee_pay);
		Button backButton = (Button) findViewById(R.id.btn_back);
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTextView.setText("购电");
		webApi = new WebApi(this);

		Intent intent = getIntent();
		meterAddress = intent.getStringExtra("meter_address");
		customerName = intent.getStringExtra("customer_name");
		meter = intent.getStringExtra("meter");
		communityId = intent.getStringExtra("community_id");

		((TextView) findViewById(R.id.powerfee_meter)).setText(meter);
		((TextView) findViewById(R.id.powerfee_customer_name)).setText(customerName);
		((TextView) findViewById(R.id.powerfee_meter_address)).setText(meterAddress);
		amountEditText = (EditText) findViewById(R.id.powerfee_amount);

		Button payButton = (Button) findViewById(R.id.powerfee_pay);
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank or non-numeric input becomes 0, so it gets the same prompt as a zero or
				// negative amount.
				double amount = 0;
				try {
					amount = Double.parseDouble(amountEditText.getText().toString().trim());
				} catch (NumberFormatException e) {
					amount = 0;
				}
				if (amount <= 0) {
					ToastHelper.showMsg(PowerFeePayActivity.this, "请输入购电金额", false);
					return;
				}
				// -1表示没有网络
				if (NetworkUtil.isNetworkEnabled(PowerFeePayActivity.this) != -1) {
					// The amount is fixed as its formatted string before the task starts, so later
					// edits do not change this order.
					new PowerFeeOrderTask(df.format(amount)).execute();
				} else {
					ToastHelper.showMsg(PowerFeePayActivity.this, R.string.network_anomaly, false);
				}
			}
		});
	}

	/**
	 * 生成购电订单
	 */
	class PowerFeeOrderTask extends AsyncTask<Void, Void, String[]> {
		private String amount;

		PowerFeeOrderTask(String amount) {
			this.amount = amount;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));
		}

		@Override
		protected String[] doInBackground(Void... params) {
			List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
			// Missing extras are sent as empty strings rather than left out.
			list.add(new BasicNameValuePair("community_id", communityId == null ? "" : communityId));
			list.add(new BasicNameValuePair("meter", meter == null ? "" : meter));
			list.add(new BasicNameValuePair("customer_name", customerName == null ? "" : customerName));
			list.add(new BasicNameValuePair("meter_address", meterAddress == null ? "" : meterAddress));
			list.add(new BasicNameValuePair("amount", amount));
			// The result is read as {status code, body}: index 0 holds the code string and index 1
			// holds the body or an error message.
			return webApi.post("/1.0/powerFees", list);
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			hideLoading();
			// A 500 result carries a displayable message in result[1], which is shown directly
			// without JSON parsing.
			if ("500".equals(result[0])) {
				ToastHelper.showMsg(PowerFeePayActivity.this, result[1], false);
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result[1]);
				if ("200".equals(result[0])) {
					// On 200 the order number is stored here and in CaldaVoConstant.sn before
					// checkout starts, so onActivityResult has it for the payment check.
					sn = jsonObject.getString("sn");
					CaldaVoConstant.sn = sn;
					Intent intent = new Intent(PowerFeePayActivity.this, CheckoutActivity.class);
					Contexts.isFromHtml = false;
					intent.putExtra("sn", sn);
					startActivityForResult(intent, INTENT_ACTION_CHECKOUT);
				} else {
					// Any code other than 200 or 500 is treated as a business error and shows the
					// body's message field.
					ToastHelper.showMsg(PowerFeePayActivity.this, jsonObject.getString("message"), false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastHelper.showMsg(PowerFeePayActivity.this, R.string.network_anomaly, false);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从收银台（或支付结果页）回来后查询订单，已支付就打开充值结果页
		if (requestCode == INTENT_ACTION_CHECKOUT && sn != null) {
			new GetOrderPayResultTask(this, new GetOrderPayResultTask.GetOrderPayResultCallBack() {
				@Override
				public void callBack(String[] result) {
					// A failed query does nothing and leaves this screen open.
					if (!"200".equals(result[0])) {
						return;
					}
					try {
						JSONObject resultObject = new JSONObject(result[1]);
						// The order is the first element of a JSON array stored as a string in the
						// info field; any parse failure is logged and the screen stays open.
						JSONArray info = new JSONArray(resultObject.getString("info"));
						JSONObject order = new JSONObject(info.getString(0));
						String status = order.getString("status");
						// 1已付款 99交易成功
						if ("1".equals(status) || "99".equals(status)) {
							Intent intent = new Intent(PowerFeePayActivity.this, PowerFeeResultActivity.class);
							intent.putExtra("orderId", sn);
							startActivity(intent);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).execute(sn);
		}
	}

	@Override
	void backClicked() {
		isBackAllowed = true;
	}
}
