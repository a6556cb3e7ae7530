/*
 * Shows the outcome of a fee payment order passed in by intent. onCreate reads the order number
 * and charge type, binds the views and starts GetSNInfoTask. That task shows a loading dialog,
 * queries the order status on a background thread through getSNInfoJson, and fills the views from
 * the first element of the returned "info" array. The charge type picks both the status endpoint
 * and, in back, which screen to reopen. The back button, the finish button and the hardware back
 * key all finish this activity and then call back.
 */
package cn.net.renrelin;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.WebApi;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业缴费结果界面
 */
public class PropertyFeeResultActivity extends BaseActivity {

	/**
	 * Order number from the "orderId" extra; doInBackground reads it off the UI thread to build
	 * the status query.
	 */
	public String sn;
	private TextView totalTextView;
	private TextView amountTextView;
	private TextView orderIDTextView;
	private TextView prefee_result_text;
	private TextView redpackets;
	private TextView paytype;
	DecimalFormat df;
	WebApi webApi;
	private LinearLayout ll_fail_not_exist;
	private LinearLayout ll_fail_reminder;
	private TextView modelName;
	/**
	 * Starts empty but onCreate overwrites it with the "chargeType" extra; getSNInfoJson and back
	 * compare it by exact string value.
	 */
	private String chargeType="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_propertyfee_result);
		// "#0.00" gives at least one integer digit and exactly two decimals, e.g. 5.5 becomes
		// "5.50" and 0.125 becomes "0.12" under DecimalFormat's default half-even rounding.
		df = new DecimalFormat("#0.00");
		webApi=new WebApi(this);
		Button back = (Button) findViewById(R.id.btn_back);
		TextView tv_title=(TextView) findViewById(R.id.tv_title);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				back();
			}
		});
		tv_title.setText(getString(R.string.propertyfeeresultactivity_text_1));
		sn = this.getIntent().getStringExtra("orderId");
		chargeType= this.getIntent().getStringExtra("chargeType");
		ll_fail_not_exist=(LinearLayout) findViewById(R.id.ll_fail_not_exist);
		ll_fail_reminder=(LinearLayout) findViewById(R.id.ll_fail_reminder);
		prefee_result_text = (TextView) findViewById(R.id.prefee_result_text);
		orderIDTextView = (TextView) findViewById(R.id.profee_order_id);
		totalTextView = (TextView) findViewById(R.id.prpfee_total);
		amountTextView = (TextView) findViewById(R.id.prpfee_amount);
		redpackets = (TextView) findViewById(R.id.redpackets);
		paytype = (TextView) findViewById(R.id.paytype);
		modelName= (TextView) findViewById(R.id.modelName);
		// The task is started only after every view it writes to in onPostExecute has been bound.
		GetSNInfoTask task = new GetSNInfoTask(this);
		task.execute();

		Button btn = (Button) findViewById(R.id.propertyfee_btn_finish);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				back();
			}
		});

	}

	// 按键按下事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true after finishing and routing through back; any
		// other key is passed to the base class.
		boolean isreturn = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			back();
			isreturn = true;
			break;

		default:
			isreturn = super.onKeyDown(keyCode, event);
			break;
		}
		return isreturn;
	}
	
	
	class GetSNInfoTask extends AsyncTask<Void, Integer, String[]> {
		Context context;

		GetSNInfoTask(Context context) {
			this.context = context;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));// 显示一个进度对话框
		}

		/**
		 * Runs off the UI thread; the returned array is read as a status code at index 0 and a
		 * response body at index 1.
		 */
		public String[] doInBackground(Void[] params) {
			return getSNInfoJson(sn);
		}

		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// 关闭进度对话框
			hideLoading();
			// A null or empty result shows the no-data toast, while a code other than "200" leaves
			// the views unchanged and shows nothing.
			if (result != null && result.length > 0 ) {
				 if ("200".equals(result[0])) {
					if (result[1] != null) {
						try {
							JSONObject resultJson = new JSONObject(result[1]);
							// "info" holds a JSON array as a string and only its first element is
							// used; an empty array makes getString(0) throw JSONException, which
							// the catch below turns into the no-data toast.
							JSONArray infoArray = new JSONArray(resultJson.getString("info"));
							JSONObject info = new JSONObject(infoArray.getString(0));

							String status = info.getString("status");
							System.out.printf("status: %s%n", status);
							Log.i("result[1]:", result[1]);
							// Status "96" shows the reminder layout with only the order number and
							// model names; any other status shows the full layout with amounts and
							// payment type.
							if (status.equals("96")) {
								ll_fail_not_exist.setVisibility(View.GONE);
								ll_fail_reminder.setVisibility(View.VISIBLE);
								prefee_result_text.setText(getString(R.string.propertyfeeresultactivity_text_9));
								orderIDTextView
									.setText(getString(R.string.propertyfeeresultactivity_text_2)+ info.getString("sn"));
								modelName.setText(getString(R.string.propertyfeeresultactivity_text_8)+info.getString("modelNames"));
							} else {
								ll_fail_not_exist.setVisibility(View.VISIBLE);
								ll_fail_reminder.setVisibility(View.GONE);
								prefee_result_text.setText(getString(R.string.propertyfeeresultactivity_text_10));
								orderIDTextView
										.setText(getString(R.string.propertyfeeresultactivity_text_2)
												+ info.getString("sn"));
								modelName.setText(getString(R.string.propertyfeeresultactivity_text_8)+info.getString("modelNames"));
								// Amounts arrive as strings and are parsed to double before
								// formatting, e.g. "12.5" is shown as "12.50" between the label
								// and unit strings.
								totalTextView.setText(getString(R.string.propertyfeeresultactivity_text_3)
										+ df.format(Double.parseDouble(info.getString("amount")))
										+ getString(R.string.propertyfeeresultactivity_text_4));
								amountTextView.setText(getString(R.string.propertyfeeresultactivity_text_5)
										+ df.format(Double.parseDouble(info.getString("bank_pay")))
										+ getString(R.string.propertyfeeresultactivity_text_4));
								redpackets.setText(getString(R.string.propertyfeeresultactivity_text_6)
										+ df.format(Double.parseDouble(info
												.getString("red_packet_pay")))
										+ getString(R.string.propertyfeeresultactivity_text_4));
								paytype.setText(getString(R.string.propertyfeeresultactivity_text_7)+ info.getString("paymentNames"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastHelper.showMsg(PropertyFeeResultActivity.this, R.string.no_data, false);
						}

					} else {
						ToastHelper.showMsg(PropertyFeeResultActivity.this, R.string.no_data, false);
					}
				}
			} else {
				ToastHelper.showMsg(PropertyFeeResultActivity.this, R.string.no_data, false);
			}
		}
	}
	
	public String[] getSNInfoJson(String sn) {
		String[] result = null;
		// Charge type "3" queries /1.0/orderStatus and every other value queries
		// /1.0/othersFeesStatus, both with the order number as the sn parameter.
		if(chargeType.equals("3")){
			String str = "sn=" + sn;
			result = webApi.get("/1.0/orderStatus", str);
		}else{
			String str = "sn=" + sn;
			result = webApi.get("/1.0/othersFeesStatus", str);
		}
		return result;
	}
	

	/**
	 * Maps the charge type to the screen to return to: "10" and "11" reopen EPaymentActivity, "1"
	 * RechargeActivity, "2" PayChargeRecordActivity and "4" PurchaseRecordActivity, while other
	 * values start nothing. FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task and
	 * removes the activities above it.
	 */
	public void back() {
		if (chargeType.equals("10")) {
			Intent intent = new Intent(PropertyFeeResultActivity.this,EPaymentActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			
		} else if (chargeType.equals("11")) {
			Intent intent = new Intent(PropertyFeeResultActivity.this,EPaymentActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else if (chargeType.equals("1")) {//充值
			Intent intent = new Intent(PropertyFeeResultActivity.this,RechargeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else if(chargeType.equals("2")){
			Intent intent = new Intent(PropertyFeeResultActivity.this,PayChargeRecordActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else if(chargeType.equals("4")){
			Intent intent = new Intent(PropertyFeeResultActivity.this,PurchaseRecordActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} 
}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking; each onResume call is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
    void backClicked() {
        // Overrides the base-class hook by setting the inherited isBackAllowed flag to true.
        isBackAllowed = true;
    }
}
