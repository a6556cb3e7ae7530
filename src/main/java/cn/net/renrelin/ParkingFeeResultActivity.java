/*
 * Shows the result of a parking fee payment. The order id, the total and the payment type come
 * from the launching intent and are shown at once. A background task then asks "/1.0/orderStatus"
 * for that order and fills in the amount, the red packet amount and the payment names from the
 * first entry of the reply's "info" array. The back button, the submit button and the hardware
 * back key all close this screen and return to ParkingFeeActivity, while the image opens
 * TrainActivity.
 */
package cn.net.renrelin;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.WebApi;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingFeeResultActivity extends BaseActivity {
	private TextView orderIDTextView;
	private TextView totalTextView;
	private TextView paytype;
	private TextView amountTextView;
	private TextView redpackets;
	private String orderId;
	private WebApi webApi;
	/**
	 * Formats money with two fixed decimals, set up in onCreate before any text that uses it.
	 */
	DecimalFormat df;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parkingfee_result);
		df = new DecimalFormat("#0.00");
		webApi = new WebApi(this);
		Button btnBack = (Button) findViewById(R.id.btn_back);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		Intent cIntent = getIntent();
		orderIDTextView = (TextView) findViewById(R.id.parkingfee_orderid);
		totalTextView = (TextView) findViewById(R.id.parkingfee_total);
		amountTextView = (TextView) findViewById(R.id.parkingfee_amount);
		redpackets = (TextView) findViewById(R.id.redpackets);
		paytype = (TextView) findViewById(R.id.paytype);
		orderId = cIntent.getStringExtra("orderId");
		tvTitle.setText(getString(R.string.parkingfeeresultactivity_text_1));
		orderIDTextView
				.setText(getString(R.string.parkingfeeresultactivity_text_2)
						+ orderId);
		// The "total" extra must be a numeric string, since parseDouble throws on null or
		// non-numeric text; "#0.00" turns "12.5" into "12.50" and "0.456" into "0.46".
		totalTextView.setText(getString(R.string.parkingfeeresultactivity_text_3)
				+ df.format(Double.parseDouble(cIntent.getStringExtra("total")))
				+ getString(R.string.yuan));
		// The task's onPostExecute runs on the main thread only after onCreate returns, so the
		// views bound above and below are ready and its payment names replace the intent value set
		// later here.
		new GetSNInfoTask(this).execute(orderId);
		ImageView iv = (ImageView) findViewById(R.id.trytrain);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ParkingFeeResultActivity.this,
						TrainActivity.class);
				intent.putExtra("title", "百万大奖");
				intent.putExtra("isLuckyCust", "no");
				startActivity(intent);
			}
		});
		paytype.setText(getString(R.string.propertyfeeresultactivity_text_7)
				+ cIntent.getStringExtra("paytype"));
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				Intent intent = new Intent(ParkingFeeResultActivity.this,
						ParkingFeeActivity.class);
				// CLEAR_TOP removes any activities stacked above an existing ParkingFeeActivity
				// instead of piling a new one on top of this screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		Button btnSubmit = (Button) findViewById(R.id.parkingfee_btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				Intent intent = new Intent(ParkingFeeResultActivity.this,
						ParkingFeeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			Intent intent = new Intent(ParkingFeeResultActivity.this,
					ParkingFeeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;
		}
		// After the back key is handled, the event is still passed to the superclass, so
		// BaseActivity sees it as well.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	void backClicked() {
		isBackAllowed = true;
	}

	public String[] getSNInfoJson(String sn) {

		// The reply is a two-slot array whose slot 0 is the status code and slot 1 the JSON body,
		// as onPostExecute reads it.
		return webApi.get("/1.0/orderStatus", "sn=" + sn);

	}

	class GetSNInfoTask extends AsyncTask<String, Integer, String[]> {
		Context context;

		GetSNInfoTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));
		}

		@Override
		protected String[] doInBackground(String... arg0) {

			return getSNInfoJson(arg0[0]);

		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			hideLoading();
			// A null or empty reply shows the no-data toast, while a status other than "200" falls
			// through silently and keeps the intent values on screen.
			if (result == null || result.length <= 0) {
				ToastHelper.showMsg(ParkingFeeResultActivity.this,
						R.string.no_data, false);
				return;
			}
			if (("200").equals(result[0])) {
				if (result[1] != null) {
					try {
						JSONObject infoJson = new JSONObject(result[1]);

						String info = infoJson.getString("info");
						// "info" is read as text and then parsed again, so it works whether the
						// server sends a nested array or a string holding array JSON; an empty
						// array leaves the views as they are, with no toast.
						JSONArray infoArray = new JSONArray(info);
						if (infoArray == null || infoArray.length() <= 0) {
							return;
						}
						// Only the first entry of the array is shown.
						JSONObject item = new JSONObject(infoArray.getString(0));
						
						String redpacket_pay = item.getString("red_packet_pay");
						String amount = item.getString("amount");		
						String paytypeStr = item.getString("paymentNames");
						amountTextView.setText(getString(R.string.propertyfeeresultactivity_text_5)
								+ df.format(Double.parseDouble(amount))
								+ getString(R.string.propertyfeeresultactivity_text_4));
						redpackets.setText(getString(R.string.propertyfeeresultactivity_text_6)
								+  df.format(Double.parseDouble(redpacket_pay))
										+ getString(R.string.propertyfeeresultactivity_text_4));
						paytype.setText(getString(R.string.parkingfeeresultactivity_text_7)
								+ paytypeStr);
						
						

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastHelper.showMsg(ParkingFeeResultActivity.this,
							R.string.no_data, false);
				}
			}
		}
	}
}
