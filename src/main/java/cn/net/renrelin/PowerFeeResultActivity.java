/*
 * Shows the result of a power-fee order identified by the "orderId" extra, and lets the user fetch
 * a recharge code for it. On creation, GetSNTask calls getSNInfoJson on a background thread and
 * fills the amount, bank-pay, red-packet and order-number views from the first entry of the
 * response's "info" array. Tapping the check-number button first starts a 30-second countdown that
 * blocks further taps, then runs RechargeRecordTask, which writes the returned recharge code onto
 * the button itself. Both tasks read the shared sn field, and the timer field is cancelled in
 * onDestroy.
 */
package cn.net.renrelin;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lantebex.app.wcf.caldavo.WebApi;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PowerFeeResultActivity extends BaseActivity {

	private TextView countTextView;
	private String sn;
	private WebApi webApi;

	private TextView amountTextView, orderIDTextView, totalTextView, redpackets;
	/**
	 * Two-decimal money formatter set up in onCreate; the response amounts are parsed to double
	 * and formatted with it before the currency suffix is added.
	 */
	DecimalFormat df;
	private CountDownTimer timer;
	private int remainingTime = 0;
	private Button checkNumButton;
	private String rechargeCode;
	/**
	 * Starts empty, so getSNInfoJson queries the other-fees status endpoint unless this is set to
	 * "3" before the task runs.
	 */
	private String chargeType ="";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_powerfee_result);
		// "#0.00" keeps at least one integer digit and exactly two decimals, so 5 becomes "5.00",
		// 0.5 becomes "0.50" and 12.345 rounds to two places.
		df = new DecimalFormat("#0.00");

		Button backButton = (Button) findViewById(R.id.btn_back);
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		countTextView = (TextView) findViewById(R.id.powerfee_countdown);
		Intent intent = getIntent();
		orderIDTextView = (TextView) findViewById(R.id.powerfee_order_id);
		totalTextView = (TextView) findViewById(R.id.powerfee_buy_final);
		amountTextView = (TextView) findViewById(R.id.powerfee_buy_amount);
		redpackets = (TextView) findViewById(R.id.powerfee_pay_redpackets);
		checkNumButton = (Button) findViewById(R.id.powerfee_checknumber);
		
		titleTextView.setText(getString(R.string.powerfeeresultactivity_text_1));

		// Order serial number; both background tasks send it as the "sn" query value, so a missing
		// extra is sent as "sn=null".
		sn = intent.getStringExtra("orderId");
		webApi = new WebApi(this);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes this screen and brings back the power-fee info screen, with CLEAR_TOP so
				// an existing instance is reused instead of stacking a new one; the hardware back
				// key does the same in onKeyDown.
				finish();
				Intent intent = new Intent(
						PowerFeeResultActivity.this,PowerFeeInfoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		checkNumButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The countdown starts before the request, so the button is blocked for the full
				// 30 seconds whether or not the code fetch succeeds.
				runCountDownSeconds(30);
				new RechargeRecordTask().execute();
			}
		});
		// Loads the order details once per creation; the loading dialog shown in onPreExecute is
		// hidden in onPostExecute.
		new GetSNTask(this).execute();
	}

	/**
	 * 倒计时
	 * 
	 * @param seconds
	 *            ：间隔时间 单位：秒
	 */

	private void runCountDownSeconds(int seconds) {
		// 开始倒计时。
		checkNumButton.setClickable(false);
		// Total length is seconds*1000 ms with a tick each second, so 30 gives about 30 ticks.
		// Each call replaces the timer field, and onDestroy cancels only the instance stored
		// there.
		timer = new CountDownTimer(seconds * 1000, 1000) {
			// 计算倒计时
			public void onTick(long millisUntilFinished) {
				// Whole seconds left are rounded up, so a tick at 29500 ms shows 30.
				remainingTime = (int) ((millisUntilFinished + 999) / 1000);
				countTextView.setText("倒计时" + remainingTime + "秒");
			}

			// 倒计时结束
			public void onFinish() {
				// Re-enables the button once time runs out; any recharge code already written onto
				// the button stays as its text.
				checkNumButton.setVisibility(View.VISIBLE);
				checkNumButton.setClickable(true);
				remainingTime = 0;
				countTextView.setText("倒计时" + remainingTime + "秒");
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// Stops pending ticks so they don't update views of a destroyed activity.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		// The back key also goes to the info screen, and the event is still passed to the
		// superclass afterwards.
		if (KeyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			Intent intent = new Intent(
					PowerFeeResultActivity.this, PowerFeeInfoActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		return super.onKeyDown(KeyCode, event);
	}

	@Override
	void backClicked() {
	}

	// =================================充值订单详情===========================================
	class GetSNTask extends AsyncTask<Void, Integer, String[]> {
		private Context context;

		GetSNTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));

		}

		@Override
		protected String[] doInBackground(Void... params) {
			return getSNInfoJson(sn);
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			hideLoading();
			// The WebApi result is read as [0] = HTTP-style status string, [1] = response body.
			// Null or empty results show the load-failed toast, and a non-"200" status shows
			// nothing.
			if (result != null && result.length > 0) {

				// =================请求成功===========================
				if ("200".equals(result[0])) {
					// ================查询成功==========================
					if (result[1] != null) {
						try {
							JSONObject o = new JSONObject(result[1]);

							// "info" is read as a string and re-parsed as an array; only its first
							// element is used as the order record.
							JSONArray oo = new JSONArray(o.getString("info"));

							JSONObject ooo = new JSONObject(oo.getString(0));

							String status = ooo.getString("status");
							System.out.printf("status: %s%n", status);
							Log.i("result[1]:", result[1]);
							// When status is "96", every field keeps its layout default; for any
							// other status all four views are filled.
							if (!status.equals("96")) {
								// ------下单时的银联支付金额------
								totalTextView
										.setText(df
												.format(Double
														.parseDouble(ooo
																.getString("bank_pay")))
												+ getString(R.string.yuan));
								amountTextView
										.setText(df
												.format(Double
														.parseDouble(ooo
																.getString("amount")))
												+ getString(R.string.yuan));
								// ------下单时的优惠券支付金额------
								redpackets
										.setText(df
												.format(Double
														.parseDouble(ooo
																.getString("red_packet_pay")))
												+ getString(R.string.yuan));
								orderIDTextView
										.setText(context.getString(R.string.propertyfeeresultactivity_text_2)
												+ ooo.getString("sn"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// A missing key or malformed body ends the update at that point and
							// shows the no-data toast; views already set keep their new text.
							Toast.makeText(getBaseContext(), R.string.no_data, Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(
								getBaseContext(),
								getBaseContext().getString(R.string.no_more_data),
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(
						getBaseContext(),
						getBaseContext().getString(R.string.load_failed),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public String[] getSNInfoJson(String sn) {
		String[] sss=null;
		// Picks the endpoint by chargeType: "3" uses the order status endpoint, and anything else
		// uses the other-fees status endpoint, both with the same "sn=" query.
		if(chargeType.equals("3")){
			String values = "sn=" + sn;
			
			 sss = webApi.get("/1.0/orderStatus", values);

		}else {
			String values = "sn=" + sn;
			
			 sss = webApi.get("/1.0/othersFeesStatus", values);

		}
		return sss;
	}

	// 获取充值码
	class RechargeRecordTask extends AsyncTask<String, String, String[]> {

		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));
		}

		@Override
		protected String[] doInBackground(String... arg0) {
			// Reads sn from the outer activity, so it uses the same order serial as the detail
			// request.
			String values = "sn=" + PowerFeeResultActivity.this.sn;
			String method = "/1.0/powerRechargeCode";
			return webApi.get(method, values);
		}

		@Override
		protected void onPostExecute(String[] result) {
			hideLoading();
			if (result != null && result.length > 0) {
				// The code is shown only for status "200" with "ok" equal to "1"; a "400" status,
				// any other status, or a parse error leaves the button text unchanged.
				if ("200".equals(result[0])) {
					if (result[1] != null) {
						JSONObject o = null;
						try {
							o = new JSONObject(result[1]);
							String ok = o.getString("ok");
							if ("1".equals(ok)) {
								rechargeCode = o.getString("recharge_code");
								checkNumButton.setText(rechargeCode);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				} else if ("400".equals(result[0])) {
				}
			}
		}
	}
}
