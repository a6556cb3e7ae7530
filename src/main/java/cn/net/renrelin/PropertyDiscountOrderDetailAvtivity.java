/*
 * Shows one discount order whose details arrive as Intent extras, and lets the user pay for orders
 * in status "0" or "3" through a web page. When the screen opens it fills the text views from the
 * extras, picks layout and labels by the "model" extra, and for those two statuses starts
 * LoadUrlTask to fetch the payment page address into load_url. Pressing pay runs a server check
 * whose endpoint depends on model. If the server answers is_can_click "ok", toInvest opens the
 * page in TrainActivity and leaves a dialog whose positive button starts GetPaymentStatusTask, and
 * that task's result goes to paymentCallBack for a final dialog. Pay only opens the page once
 * load_url holds a non-empty address; otherwise a network error toast is shown.
 */
package cn.net.renrelin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.CheckPropertyPaycanTask;
import com.lantebex.app.wcf.caldavo.GetPaymentStatusTask;
import com.lantebex.app.wcf.caldavo.WebApi;
import com.lantebex.weitown.ui.OffetPropertyFeeDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertyDiscountOrderDetailAvtivity extends BaseActivity implements View.OnClickListener {

	private TextView tvTradingStatus; // 交易状态
	private TextView tvPayAmount; // 支付金额
	private TextView tvPayTime; // 支付时间
	private TextView tvValidPeriod_1; // 有效期1
	private TextView tvValidPeriod_2; // 有效期2
	private TextView tvOrderSn; // 订单编号
	private TextView tvActivityType; // 活动类型
	private TextView tvAddressTitle;
	private Button btnPay; // 支付按钮
	/**
	 * Order number from the "orderSn" extra; the server check sends it when pay is pressed, and
	 * GetPaymentStatusTask sends it after the prepay dialog is confirmed.
	 */
	private String orderSn;
	private WebApi webApi;
	/**
	 * Stays null until LoadUrlTask gets code "200" with ok "1"; it becomes "" when ok is anything
	 * else, and toInvest treats both as missing.
	 */
	private String load_url;
	private LinearLayout ll_parking;
	private TextView tvLicense;

	private TextView tvPayAddress; // 冲抵地址

	/**
	 * Must be present as an extra, because initView and onClick call equals on it directly.
	 */
	private String model;
	private TextView tvParkingType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_discount_order_detail);
		initView();
	}

	private void initView() {
		Intent intentGetter = getIntent();
		model = intentGetter.getStringExtra("model");
	    orderSn=intentGetter.getStringExtra("orderSn");
		tvPayAddress = (TextView) findViewById(R.id.pay_address);

		// Built before any task runs, so it already exists when the prepay dialog's positive
		// button passes it to GetPaymentStatusTask.
		paymentCallBack = new GetPaymentStatusTask.CallBack() {

			@Override
			public void callBack(final String msg,
								 final String url, final String title) {
				dialog.dismiss();
				// msgDialog is built only once, so a later call shows the first message and URL
				// again rather than the new ones.
				if (msgDialog == null) {
					OffetPropertyFeeDialog.DiaologOnClickListener msgListener = new OffetPropertyFeeDialog.DiaologOnClickListener() {

						@Override
						public void positive() {
							Intent intent = new Intent(
									PropertyDiscountOrderDetailAvtivity.this,
									TrainActivity.class);
							intent.putExtra("load_url", url);
							intent.putExtra("title", title);
							startActivity(intent);
							finish();
						}

						@Override
						public void negative() {
							Intent intent = new Intent(
									PropertyDiscountOrderDetailAvtivity.this,
									PropertyFeeInvestmentMainActivity.class);
							intent.putExtra("model", model);
							startActivity(intent);
							finish();
						}
					};

					// The server message is read as HTML, so markup in it is rendered as
					// formatting.
					Spanned message = Html.fromHtml(msg);

					msgDialog = new OffetPropertyFeeDialog(
							PropertyDiscountOrderDetailAvtivity.this,
							R.style.qr_dialog, "温馨提示", "放弃", "领取",
							message, msgListener);
				}

				msgDialog.show();
			}
		};

		TextView tvPeriod = (TextView) findViewById(R.id.tv_period);
		// Each model reads a different extra for the address and sets its own period label;
		// ParkingFees also shows the parking row with plate and parking type. Any other model
		// leaves the address view unchanged.
		if (model.equals("PropertyActivity")) {
			tvPayAddress.setText(getIntent().getStringExtra("payAddress"));
			tvPeriod.setText("冲抵周期：");
		} else if (model.equals("PropertyFees")) {
			tvPayAddress.setText(getIntent().getStringExtra("payAddressArrear"));
			tvPeriod.setText("冲抵时长：");
		} else if (model.equals("ParkingFees")) {
			ll_parking = (LinearLayout) findViewById(R.id.ll_parking);
			ll_parking.setVisibility(View.VISIBLE);
			tvLicense = (TextView) findViewById(R.id.tv_license);
			tvParkingType = (TextView)findViewById(R.id.tv_parking_type);
			tvLicense.setText(intentGetter
					.getStringExtra("car_number"));
			tvParkingType.setText(intentGetter.getStringExtra("parkingType"));
			tvPayAddress.setText(getIntent().getStringExtra(
					"payAddressParking"));
			tvPeriod.setText("冲抵时长：");
		}

		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText(getString(R.string.prodis_order_detail_title));

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_pay).setOnClickListener(this);

		tvTradingStatus = (TextView) findViewById(R.id.trading_status);
		tvPayAmount = (TextView) findViewById(R.id.pay_amount);
		tvPayTime = (TextView) findViewById(R.id.pay_time);
		tvOrderSn = (TextView) findViewById(R.id.order_sn);
		tvValidPeriod_1 = (TextView) findViewById(R.id.valid_period_1);
		tvValidPeriod_2 = (TextView) findViewById(R.id.valid_period_2);
		tvActivityType = (TextView) findViewById(R.id.activity_type);
		tvAddressTitle = (TextView) findViewById(R.id.tv_address_title);
		btnPay = (Button) findViewById(R.id.btn_pay);

		tvPayAmount.setText(getIntent().getStringExtra("payAmount"));
		tvPayTime.setText(getIntent().getStringExtra("payTime"));
		tvOrderSn.setText(getIntent().getStringExtra("orderSn"));
		tvValidPeriod_1.setText(getIntent().getStringExtra("validPeriod_1"));
		tvValidPeriod_2.setText(getIntent().getStringExtra("validPeriod_2"));
		tvActivityType.setText(getIntent().getStringExtra("activityType"));

		webApi = new WebApi(this);

		// Status codes: "0" and "3" show the pay button and start loading the payment URL; "1",
		// "2" and "4" hide the button and only set the label, for example "2" gives green "交易成功";
		// any other value hides the button and shows a toast.
		if ("0".equals(getIntent().getStringExtra("tradingStatus"))) { // 待付款
			tvTradingStatus.setText("待付款");
			tvTradingStatus.setTextColor(Color.RED);
			btnPay.setVisibility(View.VISIBLE);
			new LoadUrlTask().execute(getIntent().getStringExtra("orderSn"));
		}else if ("3".equals(getIntent().getStringExtra("tradingStatus"))) { // 已付款
			tvTradingStatus.setText("已付款");
			tvTradingStatus.setTextColor(Color.RED);
			btnPay.setVisibility(View.VISIBLE);
			new LoadUrlTask().execute(getIntent().getStringExtra("orderSn"));
		}else {
			btnPay.setVisibility(View.GONE);
			if ("1".equals(getIntent().getStringExtra("tradingStatus"))) { // 订单已取消
				tvTradingStatus.setText("订单已取消");
				tvTradingStatus.setTextColor(Color.RED);
			} else if ("2".equals(getIntent().getStringExtra("tradingStatus"))) { // 交易完成
				tvTradingStatus.setText("交易成功");
				tvTradingStatus.setTextColor(Color.GREEN);
			} else if ("4".equals(getIntent().getStringExtra("tradingStatus"))) { // 已退款
				tvTradingStatus.setText("已退款");
				tvTradingStatus.setTextColor(Color.RED);
			} else {
				ToastHelper.showMsg(this,
						R.string.prodis_order_detail_msg_2, false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_pay:
				// A model other than these three makes the pay button do nothing, with no check
				// and no loading indicator.
				if (model.equals("PropertyFees")||model.equals("PropertyActivity")){
					checkOrder("/1.0/activity/checkPropertyPaycan");
				}else if (model.equals("ParkingFees")){
					checkOrder("/1.0/activity/checkParkingPropertyPaycan");
				}
				break;
			case R.id.btn_back:
				finish();
				break;
		}
	}

	/**
	 * Runs on LoadUrlTask's background thread; the returned array is read as a status code
	 * followed by a JSON body.
	 */
	public String[] getUrlData(String orderSn) {
		String values = "ordersn=" + orderSn;
		String method = "/1.0/activity/lookUpOrderUrl";

		String[] data = webApi.get(method, values);
		return data;
	}

	private CheckPropertyPaycanTask.TaskCallBack callBack;

	private CheckPropertyPaycanTask task;

	private void checkOrder(String method) {

		// The callback is built once and reused, but a new task is created on every click, since
		// an AsyncTask instance can be executed only once.
		if (callBack == null) {
			callBack = new CheckPropertyPaycanTask.TaskCallBack() {

				@Override
				public void callBack(String[] result) {
					try {
						if (result != null && result.length > 0) {
							// A non-numeric code throws, and the catch below turns it into the
							// network anomaly toast.
							int respCode = Integer.parseInt(result[0]);
							// 500不是200
							if (respCode == 500) {
								ToastHelper.showMsg(
										PropertyDiscountOrderDetailAvtivity.this,
										result[1], false);
								return;
							}
							if (respCode == 200) {
								String ok = new JSONObject(result[1])
										.getString("is_can_click");
								if ("ok".equals(ok)) {
									toInvest();
								} else {
									ToastHelper
											.showMsg(PropertyDiscountOrderDetailAvtivity.this,
													getString(R.string.room_is_paid),
													false);
								}
							} else {
								// Codes other than 200 and 500 are expected to carry a JSON body
								// with a "message" key; an empty message falls back to the generic
								// network text.
								String message = new JSONObject(result[1])
										.getString("message");
								if (TextUtils.isEmpty(message)) {
									message = getString(R.string.network_anomaly);
								}
								ToastHelper.showMsg(
										PropertyDiscountOrderDetailAvtivity.this,
										message, false);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastHelper.showMsg(
								PropertyDiscountOrderDetailAvtivity.this,
								getString(R.string.network_anomaly), false);
					}
				}
			};
		}
		showLoading(getString(R.string.loading_data));
		task = new CheckPropertyPaycanTask(callBack, webApi);
		task.execute(method, orderSn);

	}

	private GetPaymentStatusTask.CallBack paymentCallBack;

	private OffetPropertyFeeDialog dialog;
	private OffetPropertyFeeDialog.DiaologOnClickListener listener;

	private OffetPropertyFeeDialog msgDialog;

	/**
	 * Called only after the server check allows payment.
	 */
	private void toInvest() {
		if (!TextUtils.isEmpty(load_url)) {
			// The prepay dialog and its listener are built once; later calls show the same dialog
			// again.
			if (dialog == null) {
				listener = new OffetPropertyFeeDialog.DiaologOnClickListener() {

					@Override
					public void positive() {
						new GetPaymentStatusTask(
								PropertyDiscountOrderDetailAvtivity.this,
								webApi, paymentCallBack).execute(orderSn, model);
					}

					@Override
					public void negative() {
					}
				};
				Spanned message = Html
						.fromHtml("<p>预存成功，请点击右下角<font color=\"#00b9f6\">“预存成功”</font>的按钮</p><p>预存过程遇到问题或未完成预存；请点击左下角<font color=\"#00b9f6\">“关闭”</font>重新支付</p>");

				dialog = new OffetPropertyFeeDialog(this, R.style.qr_dialog, "预存提示", "关闭", "预存成功", message,
						listener);
				// Blocks both outside touches and the back key, so the dialog can only be left
				// through its two buttons.
				noCancelOutside(dialog);
			}
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			// TrainActivity opens on top of the dialog just shown, so the dialog is already
			// waiting when the user comes back from the payment page.
			Intent intent = new Intent(this, TrainActivity.class);
			intent.putExtra("title", "彩富人生");
			intent.putExtra("load_url", load_url);
			intent.putExtra("from", 1);
			startActivity(intent);
		} else {
			ToastHelper.showMsg(this,
					getString(R.string.network_anomaly), false);
		}
		// The broadcast is sent on both paths, including when load_url is missing.
		Intent finishIntent= new Intent("com.caldavo.finishactivity");
		sendBroadcast(finishIntent);
	}

	public void noCancelOutside(Dialog dialog) {
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				// Returning true consumes only the back key; every other key returns false and is
				// handled normally.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
	}

	@Override
	void backClicked() {

		isBackAllowed = true;
	}

	/**
	 * The loading indicator is shown on the UI thread before the request and hidden in
	 * onPostExecute before the result is read.
	 */
	public class LoadUrlTask extends AsyncTask<String, Integer, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));
		}

		@Override
		protected String[] doInBackground(String... params) {

			return getUrlData(params[0]);
		}

		@Override
		protected void onPostExecute(String[] result) {
			hideLoading();
			if (result != null && result.length > 0) {
				// Only code "200" is parsed; any other code, or a JSONException, leaves load_url
				// as it was, so a first failed load keeps it null.
				if ("200".equals(result[0])) {
					try {
						JSONObject json = new JSONObject(result[1]);
						if ("1".equals(json.getString("ok"))) {
							load_url = json.getString("url");
						} else {
							ToastHelper.showMsg(
									PropertyDiscountOrderDetailAvtivity.this,
									"获取url失败", false);
							load_url = "";
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				super.onPostExecute(result);
			}
		}
	}

}
