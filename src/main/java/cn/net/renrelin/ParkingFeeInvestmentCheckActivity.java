/*
 * Shows the details of a parking-fee investment chosen on an earlier screen. The user can open the
 * rule page or the withholding agreement, and can submit the investment with an optional referee
 * phone number. InitData reads the plan, car and address from the launching Intent, formats the
 * amounts and fills the views that initView has already found. The invest button checks the
 * referee and the agreement checkbox, then runs CreateActivityOrder, which posts the order. On a
 * reply of ok == 1 it opens PropertyFeeInvestmentOrderActivity with the order SN, payment URL and
 * display values.
 */
package cn.net.renrelin;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.net.renrelin.caldavo.receiver.FinishActivityReceiver;

import com.lantebex.app.entity.caldavo.InvestmentTypeEntity;
import com.lantebex.app.entity.caldavo.ParkingCarAddress;
import com.lantebex.app.entity.caldavo.SingleSelectionEntity;
import com.lantebex.app.helper.SharePreferenceHelper;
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

/**
 * 停车费投资
 */
public class ParkingFeeInvestmentCheckActivity extends BaseActivity {

	/**
	 * Registered in InitData for the "com.caldavo.finishactivity" broadcast and unregistered in
	 * onDestroy.
	 */
	private FinishActivityReceiver receiver;
	private TextView tvDiscountTime, tvInvestmentAmount, tvTotalReturn,
			tvBigMonthDiscount, tv_discount_time_title,tvMonthDiscountTitle;
	private CheckBox cbAgree;
	private EditText refereeEditText;
	private WebApi webApi;
	private AgreementDialog agreementDialog;
	private InvestmentTypeEntity investTypeEntity;// 投资类型
	/**
	 * Display strings built once in InitData; the order task and the next screen reuse them so the
	 * posted and shown values match.
	 */
	private String investmentAmount, totalReturn, bigMonthDiscount,
			discountTime, discountTotal;
	private int communityId, build_id;
	private SingleSelectionEntity currentParkingType;
	private String car_number, model, build, room,completeAddress;
	private String defaultError;
	private String earnings;
	private String communityRate;
	/**
	 * Monthly offset amount from the Intent; stays 0.0 when the extra is absent, which formats as
	 * "0.00".
	 */
	private Double reduction = 0.0;
	/**
	 * Filled from the referee field each time invest is pressed, before the task starts, and
	 * posted as "inviter"; it is "" when the field is empty.
	 */
	private String refereeNumber = null;
	private int month;

	/**
	 * Two fixed decimals with at least one integer digit: 1234.5 gives "1234.50" and 0.456 gives
	 * "0.46".
	 */
	DecimalFormat df = new DecimalFormat("#0.00");
	private ParkingCarAddress carAddress;
	/**
	 * Copied from the investment type in InitData and used to choose which agreement page the
	 * dialog loads.
	 */
	private int rate_id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); // 将要执行的操作写在super的后面

		setContentView(R.layout.activity_property_fee_investment_check); // 加载我们自己定义的布局文件到程序界面便

		// Must run before InitData, which writes into the TextViews this call looks up.
		initView();

		InitData();
	}

	/**
	 * 初始化数据
	 */
	private void InitData() {

		Intent intent=getIntent();
		// Required extra: InitData dereferences it directly, so launching without it fails.
		investTypeEntity = intent.getParcelableExtra("investmentType");
		currentParkingType = intent.getParcelableExtra("currentParkingType");
		carAddress = intent.getParcelableExtra("ParkingCarAddress");
		discountTotal = intent.getStringExtra("discountTotal");
		car_number = intent.getStringExtra("car_number");
		communityId = intent.getIntExtra("community_id",0);
		reduction = intent.getDoubleExtra("reduction", 0.0);
		room = intent.getStringExtra("room");
		build = intent.getStringExtra("build");
		completeAddress=intent.getStringExtra("address");
		build_id = intent.getIntExtra("build_id", 0);
		model=intent.getStringExtra("model");
		rate_id=investTypeEntity.getId();
		
		// The invest money arrives as a string and is parsed before formatting, so non-numeric
		// text throws NumberFormatException.
		investmentAmount = df.format(Double.parseDouble(investTypeEntity
				.getInvestMoney()));
		totalReturn = df.format(investTypeEntity.getEarningsTotal());
		bigMonthDiscount = df.format(reduction);
		// Keeps only the first seven characters of each mitigation time and wraps them as a "from
		// month to month" range; a time string shorter than seven characters makes substring
		// throw.
		discountTime = investTypeEntity.getMitigateStartTime().substring(0, 7)
				+ "月至" + investTypeEntity.getMitigateEndTime().substring(0, 7)
				+ "月";
		earnings = investTypeEntity.getEarnings();
		month = investTypeEntity.getMonth();

		tvInvestmentAmount.setText(investmentAmount);
		tvTotalReturn.setText(totalReturn);
		tvBigMonthDiscount.setText(bigMonthDiscount);
		tvDiscountTime.setText(discountTime);
		tvMonthDiscountTitle.setText("每月冲抵停车费");
		tv_discount_time_title.setText("冲抵时长");
		// The receiver is created with this activity as its argument and listens for the app's
		// finish action.
		receiver = new FinishActivityReceiver(this);
		IntentFilter filter = new IntentFilter("com.caldavo.finishactivity");
		this.registerReceiver(receiver, filter);
	}

	/**
	 * 初始化view
	 */
	private void initView() {

		Button backButton = (Button) findViewById(R.id.btn_back);
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText(getString(R.string.offset_parking_fee_activity_title));
		titleTextView.setText(getString(R.string.offset_parking_fee_title));
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		webApi = new WebApi(this);
		tvDiscountTime = (TextView) findViewById(R.id.tv_discount_time);
		tvInvestmentAmount = (TextView) findViewById(R.id.tv_investment_amount);
		tvTotalReturn = (TextView) findViewById(R.id.tv_total_return);
		cbAgree = (CheckBox) findViewById(R.id.cb_agree);
		tvBigMonthDiscount = (TextView) findViewById(R.id.tv_month_discount);
		tvMonthDiscountTitle=(TextView) findViewById(R.id.tv_month_discount_title);
		tv_discount_time_title=(TextView) findViewById(R.id.tv_discount_time_title);
		refereeEditText = (EditText) findViewById(R.id.et_referee);
		defaultError = getString(R.string.network_anomaly);
	}

	/**
	 * Dispatches clicks by view id: rule page, agreement dialog, or invest; other ids do nothing.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_rule:// 规则说明

			Intent ruleIntent = new Intent(this, TrainActivity.class);
			ruleIntent.putExtra("title", "规则说明");
			ruleIntent.putExtra("from", 2);
			Date date = new Date();
			// The current millisecond time is appended as a query value so each load uses a
			// distinct URL.
			long time = date.getTime();
			ruleIntent.putExtra("load_url",
					"http://cpa.app-host.example/rulephone.html?time="+time);
			startActivity(ruleIntent);

			break;

		case R.id.tv_agreement:// 代扣协议

			// The dialog is built on first use and reused, so its page loads only when its
			// onCreate runs on the first show.
			if (agreementDialog == null) {
				agreementDialog = new AgreementDialog(this,
						R.style.qr_dialog);
			}

			agreementDialog.show();
			break;

		case R.id.btn_invest:// 立即投资

			// 推荐人的判断
			refereeNumber = refereeEditText.getText().toString();
			// A non-empty referee that is all digits must also pass the cellphone check;
			// non-numeric text skips that check. Every branch that reaches the task also requires
			// the agreement box to be ticked.
			if (!refereeNumber.equals("")) {// 不为空

				if (NumericCheckHelper.isNumeric(refereeNumber)) {

					if (NumericCheckHelper.isCellphone(refereeNumber)) {

						if (!cbAgree.isChecked()) {

							ToastHelper.showMsg(this,
									getString(R.string.e_payment_unagree_tips),
									false);

						} else {
							
							new CreateActivityOrder().execute();

						}

					} else {

						ToastHelper.showMsg(this, "手机号不正确",
								false);

					}

				} else {

					if (!cbAgree.isChecked()) {

						ToastHelper.showMsg(this,
								getString(R.string.e_payment_unagree_tips),
								false);

					} else {
						new CreateActivityOrder().execute();
					}
				}
			} else {// 推荐人为空

				if (!cbAgree.isChecked()) {

					ToastHelper.showMsg(this,
							getString(R.string.e_payment_unagree_tips), false);

				} else {
					
					new CreateActivityOrder().execute();

				}
			}
			
			break;

		default:
			break;
		}

	}
	
	/**
	 * 显示“提示消息”
	 * 
	 * @param result
	 */
	private void parseToastMessage(String[] result) {

		JSONObject jsonObject;
		// Expects the reply body in result[1] as JSON with a "message" key; a malformed body is
		// only printed and no toast appears.
		String json = result[1];
		try {
			jsonObject = new JSONObject(json);
			ToastHelper.showMsg(this, jsonObject.getString("message"), false);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	@Override
	protected void onDestroy() {

		// Nulling the field after unregistering keeps a repeated onDestroy from unregistering
		// twice.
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

	/**
	 * Posts the investment order off the main thread and acts on the {status code, body} pair that
	 * WebApi.post returns.
	 */
	class CreateActivityOrder extends AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... params) {

			List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
			parameters.add(new BasicNameValuePair("community_id", String
					.valueOf(communityId)));
			parameters.add(new BasicNameValuePair("rate_id", String
					.valueOf(investTypeEntity.getId())));
			parameters.add(new BasicNameValuePair("model", "ParkingFees"));
			parameters.add(new BasicNameValuePair("type_id", currentParkingType
					.getId()));
			parameters.add(new BasicNameValuePair("amount", investmentAmount));
			parameters.add(new BasicNameValuePair("reduction", df.format(reduction)));
			parameters.add(new BasicNameValuePair("earnings", earnings));
			parameters.add(new BasicNameValuePair("mitigate_starttime",
					investTypeEntity.getMitigateStartTime()));
			parameters.add(new BasicNameValuePair("mitigate_endtime",
					investTypeEntity.getMitigateEndTime()));
			parameters.add(new BasicNameValuePair("car_number", car_number));
			parameters.add(new BasicNameValuePair("room", room));
			parameters.add(new BasicNameValuePair("build_id", String
					.valueOf(build_id)));
			parameters.add(new BasicNameValuePair("period", String
					.valueOf(month)));
			parameters.add(new BasicNameValuePair("inviter", refereeNumber));
			// The car address is saved to preferences before the request, whatever the request's
			// outcome.
			SharePreferenceHelper.saveParkingAddress(
					ParkingFeeInvestmentCheckActivity.this, carAddress);

			String method = "/1.0/activity/parkingFeesOrderCreate";
			// Index 0 holds the HTTP status as a string and index 1 the body; onPostExecute relies
			// on that layout.
			String[] data = webApi.post(method, parameters);
			return data;
		}

		@Override
		protected void onPostExecute(String[] result) {

			// The status string is parsed as an int, so a non-numeric code throws here on the main
			// thread.
			int respCode = Integer.parseInt(result[0]);
			switch (respCode) {
			case 200:

				try {

					if (result[1] != null) {
						JSONObject jsonObject = new JSONObject(result[1]);
						// url and SN are read only when ok is 1.
						int isOk = jsonObject.getInt("ok");
						if (isOk == 1) {
							String url = jsonObject.getString("url");
							String sn = jsonObject.getString("SN");
							// Passes the formatted summary with the server's url and SN, so the
							// next screen shows the same numbers as this one.
							Intent investIntent = new Intent(
									ParkingFeeInvestmentCheckActivity.this,
									PropertyFeeInvestmentOrderActivity.class);
							investIntent.putExtra("address", completeAddress);
							investIntent.putExtra("monthDiscount", df.format(reduction));
							investIntent.putExtra("discountTime", discountTime);
							investIntent.putExtra("earnings", totalReturn);
							investIntent.putExtra("investMoney",
									investmentAmount);
							investIntent.putExtra("model", model);
							investIntent.putExtra("car_number", car_number);
							investIntent.putExtra("sn", sn);
							investIntent.putExtra("url", url);
							startActivity(investIntent);
						} else {
							ToastHelper.showMsg(
									ParkingFeeInvestmentCheckActivity.this,
									"创建订单失败", false);
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			default:

				// Any non-200 status goes to parseToastMessage, which shows the server's "message"
				// text.
				parseToastMessage(result);
				break;
			}
		}
	}

	/**
	 * 代扣协议
	 */
	public class AgreementDialog extends Dialog {

		private Button btnConfirm;
		private WebView wbContent;

		/**
		 * The theme constructor is the one used by onClick; the plain one takes the default dialog
		 * theme.
		 */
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
			this.btnConfirm = (Button) this.findViewById(R.id.confirm);
			this.wbContent = (WebView) this
					.findViewById(R.id.wb_agreement_content);

			this.wbContent.getSettings().setCacheMode(2);

			this.btnConfirm.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					AgreementDialog.this.dismiss();
				}
			});
			Date date = new Date();
			long time = date.getTime();
			// The page name embeds rate_id, so each rate shows its own agreement, and the time
			// query keeps repeated loads distinct.
			this.wbContent.loadUrl("http://cpa.app-host.example/xieyiphone"
					+ rate_id + ".html?time="+time);
		}
	}


}
