/*
 * Shows the confirmation screen for a fee-offset investment picked on an earlier screen, then
 * submits it as an order. onCreate reads the mode and binds the views. It sets the title and
 * labels for the mode and registers a finish-broadcast receiver, then copies intent extras and an
 * InvestmentTypeEntity into fields and views. Tapping invest checks the referee number and the
 * agreement checkbox. CreateActivityOrder then posts the stored fields to an endpoint chosen by
 * mode, and on success opens PropertyFeeInvestmentOrderActivity with the returned url and SN. The
 * receiver registered at startup is unregistered in onDestroy.
 */
package cn.net.renrelin;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.renrelin.caldavo.receiver.FinishActivityReceiver;

import com.lantebex.app.entity.caldavo.InvestmentTypeEntity;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.helper.caldavo.NumericCheckHelper;
import com.lantebex.app.wcf.caldavo.WebApi;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyFeeInvestmentCheckActivity extends BaseActivity {
	/**
	 * Registered in initPublic and unregistered in onDestroy, which then nulls it so the
	 * unregister runs only once; unregistering a receiver twice throws IllegalArgumentException.
	 */
	private FinishActivityReceiver receiver;
	/**
	 * Created on the first tap of the agreement link and reused for later taps.
	 */
	private AgreementDialog agreementDialog;
	private RelativeLayout rlInvestmentMessage;
	// 投资代码
	private int rateId = 0;
	private TextView tvDiscountTime;
	private TextView tvInvestmentAmount;
	private TextView tvTotalReturn;
	private CheckBox cbAgree;
	private TextView tvBigMonthDiscount;
	/**
	 * "PropertyFees" and "PropertyActivity" each set their own title and labels; any other value
	 * keeps the layout's defaults. Only "PropertyFees" switches the order endpoint and adds the
	 * bill parameters.
	 */
	private String model;
	private String address;
	private String build;
	private String room;
	private String community_id;
	// 每月减免费用
	private double reduction;
	// 投资总额
	private double investMoney;
	// 收益率
	private String earnings;
	private String communityRate;
	/**
	 * Kept only for the order screen, where it is formatted with df.
	 */
	private double earningTotal;
	/**
	 * startTime and endTime are shown cut to seven characters but sent whole as mitigate_starttime
	 * and mitigate_endtime.
	 */
	private String endTime;
	private String startTime;
	private String defaultError;
	private WebApi webApi;
	private String colorcloud_building;
	private String colorcloud_unit;
	/**
	 * Always two decimals with at least one integer digit, e.g. 1500 gives "1500.00" and 0.5 gives
	 * "0.50".
	 */
	private DecimalFormat df = new DecimalFormat("#0.00");

	/**
	 * Sent as colorcloud_bills only when model is "PropertyFees".
	 */
	private String billIds;
	// 彩云city id
	private String colorcloudId;
	private TextView tvMonthDiscountTitle;
	private TextView tvDiscountTimeTitle;

	// 推荐人手机号输入框
	private String refereeNumber = null;
	/**
	 * Its text is copied into refereeNumber on each invest tap, before the order task starts, and
	 * the task sends that value as inviter.
	 */
	private EditText refereeEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_fee_investment_check);
		Intent intent = getIntent();
		model = intent.getStringExtra("model");
		// initView must run first, because initPublic and initData write to the views it looks up.
		initView();
		initPublic();
		initData();

	}

	private void initData() {
		Intent intent = getIntent();
		colorcloud_unit = intent.getStringExtra("colorcloud_unit");
		community_id = intent.getStringExtra("communityId");
		reduction = intent.getDoubleExtra("reduction", 0);
		colorcloud_building = intent.getStringExtra("colorcloud_building");
		room = intent.getStringExtra("room");
		build = intent.getStringExtra("build");
		address = intent.getStringExtra("address");
		InvestmentTypeEntity entity = intent
				.getParcelableExtra("investmentType");
		entity.getInvestMoney();
		// parseDouble throws NumberFormatException if the entity's amount string is not numeric.
		investMoney = Double.parseDouble(entity.getInvestMoney());
		tvInvestmentAmount.setText(df.format(investMoney));
		tvBigMonthDiscount.setText(df.format(reduction));
		startTime = entity.getMitigateStartTime();
		endTime = entity.getMitigateEndTime();

		// substring(0, 7) keeps the first seven characters, e.g. "YYYY-MM-DD" becomes "YYYY-MM".
		// Both strings must have at least seven characters. This label text is later forwarded
		// unchanged as discountTime.
		tvDiscountTime
				.setText(startTime.substring(0, 7) + "月至"
						+ endTime.substring(0, 7) + "月");
		earningTotal = entity.getEarningsTotal();
		// Shown unformatted while the order screen gets the df-formatted earningTotal, so 12.5
		// shows here as "12.5" but is forwarded as "12.50".
		tvTotalReturn.setText(String.valueOf(entity.getEarningsTotal()));
		earnings = entity.getEarnings();
		communityRate = entity.getCommunityRate();
		// rateId feeds both the rate_id order parameter and the agreement page URL. The dialog is
		// only built on a tap, after initData has set it.
		rateId = entity.getId();

		// 自动补缴费用的单元
		billIds = intent.getStringExtra("billIds");
		// 自动补缴费的彩云city id
		colorcloudId = intent.getStringExtra("colorcloud_id");

	}

	private void initView() {
		rlInvestmentMessage = (RelativeLayout) findViewById(R.id.rl_investment_message);
		tvDiscountTime = (TextView) findViewById(R.id.tv_discount_time);
		tvInvestmentAmount = (TextView) findViewById(R.id.tv_investment_amount);
		tvTotalReturn = (TextView) findViewById(R.id.tv_total_return);
		cbAgree = (CheckBox) findViewById(R.id.cb_agree);
		tvBigMonthDiscount = (TextView) findViewById(R.id.tv_month_discount);
		tvMonthDiscountTitle = (TextView) findViewById(R.id.tv_month_discount_title);
		tvDiscountTimeTitle = (TextView) findViewById(R.id.tv_discount_time_title);
		refereeEditText = (EditText) findViewById(R.id.et_referee);
	}

	private void initPublic() {
		Button btnReturn = (Button) findViewById(R.id.btn_back);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		btnReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The second branch leaves the discount-time title at its layout default.
		if ("PropertyFees".equals(model)) {
			tvMonthDiscountTitle.setText("冲抵往期费用");
			tvDiscountTimeTitle.setText("冲抵时长");
			tvTitle.setText(getString(R.string.offset_arrears_activity_title));
		} else if ("PropertyActivity".equals(model)) {
			tvMonthDiscountTitle.setText("每月冲抵物业费");
			tvTitle.setText(getString(R.string.offset_property_fee_activity_title));
		}

		webApi = new WebApi(this);
		defaultError = getString(R.string.network_anomaly);

		// 接收finish广播，关闭页面
		receiver = new FinishActivityReceiver(this);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.caldavo.finishactivity");
		// 注册广播
		registerReceiver(receiver, myIntentFilter);
	}

	/**
	 * Dispatches by view id to the rule page, the agreement dialog or order creation; other ids do
	 * nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_rule:
			Intent intent = new Intent(PropertyFeeInvestmentCheckActivity.this,
					TrainActivity.class);
			intent.putExtra("title", "规则说明");
			intent.putExtra("from", 2);
			Date date = new Date();
			long time = date.getTime();
			// The current millisecond timestamp makes each request URL distinct.
			intent.putExtra("load_url",
					"http://cpa.example/rulephone.html?time=" + time);
			startActivity(intent);
			break;
		case R.id.tv_agreement:
			if (null == agreementDialog) {
				agreementDialog = new AgreementDialog(this,
						R.style.qr_dialog);
			}
			agreementDialog.show();
			break;
		case R.id.btn_invest:
			refereeNumber = refereeEditText.getText().toString();

			// Three cases. An empty referee needs only the checkbox. An all-numeric referee must
			// also pass isCellphone, or a toast is shown and no order is made. A referee with any
			// non-digit, e.g. "12ab", goes straight to the checkbox check.
			if (refereeNumber.equals("")) {
				if (!cbAgree.isChecked()) {
					ToastHelper.showMsg(this, R.string.e_payment_unagree_tips,
							false);
				} else {
					// 创建订单的网络请求
					new CreateActivityOrder().execute();
				}
			} else if (NumericCheckHelper.isNumeric(refereeNumber)) {
				if (NumericCheckHelper.isCellphone(refereeNumber)) {
					if (!cbAgree.isChecked()) {
						ToastHelper.showMsg(this, R.string.e_payment_unagree_tips,
								false);
					} else {
						// 创建订单的网络请求
						new CreateActivityOrder().execute();
					}
				} else {
					ToastHelper.showMsg(this, "手机号不正确",
							false);
				}
				
			} else {
				if (!cbAgree.isChecked()) {
					ToastHelper.showMsg(this, R.string.e_payment_unagree_tips,
							false);
				} else {
					// 创建订单的网络请求
					new CreateActivityOrder().execute();
				}
			}
			break;
		}
	}

	public class AgreementDialog extends Dialog {

		private Button btnConfirm;
		private WebView wbContent;

		public AgreementDialog(Context context, int theme) {
			super(context, theme);
		}

		public AgreementDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_investment_agreement);

			btnConfirm = (Button) findViewById(R.id.confirm);
			wbContent = (WebView) findViewById(R.id.wb_agreement_content);
			// No-cache mode plus the timestamp query makes every dialog creation fetch the
			// agreement page afresh.
			wbContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			Date date = new Date();
			long time = date.getTime();
			// The page name includes rateId, so each investment type loads its own agreement.
			wbContent.loadUrl("http://cpa.example/xieyiphone" + rateId
					+ ".html?time=" + time);
		}
	}

	/**
	 * Reads the activity's fields on the background thread, so they must all be set before
	 * execute; refereeNumber is assigned right before each start.
	 */
	class CreateActivityOrder extends AsyncTask<String, Void, String[]> {

		@Override
		protected void onPreExecute() {
			showLoading(getString(R.string.loading_data));
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(String... params) {
			List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
			parameters.add(new BasicNameValuePair("community_id", community_id));
			parameters.add(new BasicNameValuePair("build", build));
			parameters.add(new BasicNameValuePair("room", room));

			parameters.add(new BasicNameValuePair("amount", String
					.valueOf(investMoney)));
			parameters.add(new BasicNameValuePair("reduction", String
					.valueOf(reduction)));
			parameters.add(new BasicNameValuePair("earnings", earnings));
			parameters.add(new BasicNameValuePair("community_rate",
					communityRate));
			parameters.add(new BasicNameValuePair("colorcloud_building",
					colorcloud_building));
			parameters.add(new BasicNameValuePair("colorcloud_unit",
					colorcloud_unit));
			parameters
					.add(new BasicNameValuePair("mitigate_starttime", startTime));
			parameters.add(new BasicNameValuePair("mitigate_endtime", endTime));
			parameters.add(new BasicNameValuePair("model", model));
			parameters.add(new BasicNameValuePair("rate_id", String
					.valueOf(rateId)));

			// 推荐人
			parameters.add(new BasicNameValuePair("inviter", refereeNumber));

			String url = null;
			// Only "PropertyFees" posts to orderPayCreate with colorcloud_bills and colorcloud_id;
			// every other model posts to orderCreate without them.
			if ("PropertyFees".equals(model)) {
				// 自动补缴费用 - 缴费网络请求
				url = "/1.0/activity/orderPayCreate";
				parameters.add(new BasicNameValuePair("colorcloud_bills",
						billIds));

				// 添加自动补缴费的 彩云city
				parameters.add(new BasicNameValuePair("colorcloud_id",
						colorcloudId));

			} else {
				url = "/1.0/activity/orderCreate";
			}

			// onPostExecute reads result[0] as the HTTP status text and result[1] as the response
			// body.
			return webApi.post(url, parameters);
		}

		@Override
		protected void onPostExecute(String[] result) {
			hideLoading();

			// parseInt throws NumberFormatException if the status text is not an integer.
			int respCode = Integer.parseInt(result[0]);
			switch (respCode) {
			case 200:
				try {
					// A 200 with a null body only hides the loading view; no screen or toast
					// follows.
					if (result[1] != null) {
						JSONObject jsonObject = new JSONObject(result[1]);
						int isOk = jsonObject.getInt("ok");
						// url and SN are read only when ok is 1.
						if (isOk == 1) {
							String url = jsonObject.getString("url");
							String sn = jsonObject.getString("SN");
							Intent intent = new Intent(
									PropertyFeeInvestmentCheckActivity.this,
									PropertyFeeInvestmentOrderActivity.class);
							// Money values are passed as df-formatted strings, and discountTime
							// reuses the label built in initData.
							intent.putExtra("address", address);
							intent.putExtra("monthDiscount",
									df.format(reduction));
							intent.putExtra("earnings",
									df.format(earningTotal));
							intent.putExtra("discountTime",
									tvDiscountTime.getText().toString());
							intent.putExtra("investMoney",
									df.format(investMoney));
							intent.putExtra("url", url);
							intent.putExtra("sn", sn);
							intent.putExtra("model", model);
							startActivity(intent);

						} else {
							ToastHelper.showMsg(
									PropertyFeeInvestmentCheckActivity.this,
									"创建订单失败", false);
						}

					}
				} catch (JSONException e) {
					// A malformed body or a missing ok, url or SN key is only logged; the user
					// sees nothing.
					e.printStackTrace();
				}
				break;

			default:
				// Every status other than 200 goes here.
				parseToastMessage(result);
				break;
			}
		}

	}

	/**
	 * Shows the server's "message" field for non-200 responses. A body that is not JSON is logged
	 * and the default network error is shown.
	 */
	private void parseToastMessage(String[] result) {
		String strRetObject = result[1];
		try {
			JSONObject jsonObject = new JSONObject(strRetObject);
			String message = jsonObject.getString("message");
			ToastHelper.showMsg(this, message, false);
		} catch (JSONException e1) {
			e1.printStackTrace();
			ToastHelper.showMsg(this, defaultError, false);
		}
	}

	@Override
	void backClicked() {
		// Sets the inherited isBackAllowed flag on each back click.
		isBackAllowed = true;
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}
}
