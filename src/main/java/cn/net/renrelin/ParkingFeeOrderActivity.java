/*
 * Shows a parking-fee order summary and submits it for payment. onCreate reads the order data from
 * the "parkingfeeOrderInfo" Bundle, rounds the total to two decimals, fills the views and wires
 * the pay button. The button runs PayParkingFeeTask, which calls createOrder to post the order.
 * The task reduces the reply to a {code, payload} pair: on 200 it opens CheckoutActivity with the
 * returned order "sn", and otherwise it toasts the payload. The activity also registers a WeChat
 * API handle and a finish-broadcast receiver, which onDestroy unregisters.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.net.renrelin.caldavo.receiver.FinishActivityReceiver;

import com.lantebex.app.helper.Contexts;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.helper.caldavo.TenpayResultHandler;
import com.lantebex.app.wcf.caldavo.WebApi;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单页面
 */
public class ParkingFeeOrderActivity extends BaseActivity {

	public TenpayResultHandler tenapyHandler;
	FinishActivityReceiver receiver;
	DecimalFormat df;

	TextView parkingAddress;
	TextView carNumberText;
	TextView parkingTypeText;
	TextView parkingfeeTotal;
	Button parkingfeePay;

	WebApi webApi;

	Bundle bundle;
	int communityId;
	int typeId;
	/**
	 * Holds the total already rounded to two decimals, so the amount posted matches the amount
	 * shown.
	 */
	Double totalPay;
	String carNumber;
	int period;
	String room;
	String build_id;
	public String orderId;
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); // 将要执行的操作写在super的后面
		setContentView(R.layout.activity_parkingfee_order); // 加载我们自己定义的布局文件到程序界面便

		Button backButton = (Button) findViewById(R.id.btn_back);
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);

		// Creates the WeChat SDK handle and registers the app id with it.
		api = WXAPIFactory
				.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		titleTextView.setText(getString(R.string.confirm_order_info));

		// The launching Intent must carry this Bundle; every following read dereferences it.
		bundle = getIntent().getBundleExtra("parkingfeeOrderInfo");
		df = new DecimalFormat("#0.00");
		communityId = bundle.getInt("communityId");
		typeId = bundle.getInt("typeId");
		carNumber = bundle.getString("card");
		period = bundle.getInt("period");
		room = bundle.getString("room");
		build_id = bundle.getString("build_id");
		// The total arrives as a string and is parsed, so a missing or non-numeric value throws
		// here.
		totalPay = Double.parseDouble(bundle.getString("total"));

		parkingAddress = (TextView) findViewById(R.id.parkingfee_address);
		carNumberText = (TextView) findViewById(R.id.car_number);
		parkingTypeText = (TextView) findViewById(R.id.parking_type);
		parkingfeeTotal = (TextView) findViewById(R.id.parkingfee_order_total);
		parkingfeePay = (Button) findViewById(R.id.parkingfee_order_pay);

		parkingAddress.setText(bundle.getString("address"));
		parkingTypeText.setText(bundle.getString("parkingType"));
		carNumberText.setText(carNumber);
		// Formats and then parses the total again to round it, for example 123.456 becomes
		// "123.46" and then 123.46.
		String total = df.format(totalPay);
		totalPay = Double.parseDouble(total);
		parkingfeeTotal.setText(getString(R.string.rmb_token)
				+ df.format(totalPay));

		webApi = new WebApi(this);
		parkingfeePay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 支付请求
				new PayParkingFeeTask().execute();

			}
		});
		// Listens for the app's finish broadcast while the activity is alive.
		receiver = new FinishActivityReceiver(this);
		IntentFilter filter = new IntentFilter("com.caldavo.finishactivity");
		this.registerReceiver(receiver, filter);

	}

	/**
	 * Shows a loading indicator, posts the order in the background and hides the indicator before
	 * acting on the result.
	 */
	class PayParkingFeeTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			ParkingFeeOrderActivity.this.showLoading(// 显示加载动画
					ParkingFeeOrderActivity.this
							.getString(R.string.loading_data));
		}

		@Override
		protected String[] doInBackground(Void... params) {

			String[] data = createOrder();
			int responseCode = Integer.parseInt(data[0]);
			String json = data[1];
			JSONObject jsonObject;
			try {
				// Rewrites the reply into {code, payload}: 200 becomes {"200", sn}, and any other
				// code except 500 becomes {"400", message}. A 500 reply passes the raw pair from
				// createOrder through unchanged.
				switch (responseCode) {
				case 200:

					jsonObject = new JSONObject(json);
					orderId = jsonObject.getString("sn");
					data = new String[] { "200", orderId };
					break;

				case 500:

					break;

				default:
					jsonObject = new JSONObject(json);
					data = new String[] { "400",
							jsonObject.getString("message") };
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);

			ParkingFeeOrderActivity.this.hideLoading();
			// Only the exact string "200" opens checkout; every other code shows result[1] as a
			// toast.
			if ("200".equals(result[0])) {
				Intent intent = new Intent();
				intent.setClass(ParkingFeeOrderActivity.this,
						CheckoutActivity.class);
				intent.putExtra("sn", result[1]);
				// Resets a shared static flag in Contexts before checkout starts.
				Contexts.isFromHtml = false;
				startActivity(intent);
			} else {
				ToastHelper.showMsg(ParkingFeeOrderActivity.this, result[1],
						false);
			}
		}
	}

	// 生成订单
	private String[] createOrder() {
		// Sends the order form with a fixed snType and leaves the note, effective times and
		// exclusive discount empty.
		String method = "/1.0/orderFrees";
		List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		parameters.add(new BasicNameValuePair("snType", "102"));
		parameters.add(new BasicNameValuePair("community_id", communityId + ""));
		// String concatenation uses Double.toString, so 100.0 is sent as "100.0" rather than
		// "100.00".
		parameters.add(new BasicNameValuePair("amount", totalPay + ""));
		parameters.add(new BasicNameValuePair("build", room));
		parameters.add(new BasicNameValuePair("room", room));
		parameters.add(new BasicNameValuePair("type_id", typeId + ""));
		parameters.add(new BasicNameValuePair("car_number", carNumber));
		parameters.add(new BasicNameValuePair("build_id", build_id));
		parameters.add(new BasicNameValuePair("period", period + ""));
		parameters.add(new BasicNameValuePair("note", ""));
		parameters.add(new BasicNameValuePair("effective_start_time", ""));
		parameters.add(new BasicNameValuePair("effective_end_time", ""));
		parameters.add(new BasicNameValuePair("exclusive_discount", ""));
		String[] data = webApi.post(method, parameters);
		return data;

	}

	@Override
	protected void onDestroy() {
		// Unregisters only once; nulling the field stops a second attempt.
		if (receiver != null) {
			this.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	@Override
	void backClicked() {

		isBackAllowed = true;
	}

}
