/*
 * Shows an order-confirmation screen for a fee prepayment, filled from intent extras, where the
 * "model" extra picks the labels and which check endpoint is called. Tapping the invest button
 * runs CheckPropertyPaycanTask with that endpoint and sn. On a 200 reply whose is_can_click is
 * "ok", toInvest shows a prompt the back key cannot close and opens TrainActivity at url.
 * Confirming the prompt runs GetPaymentStatusTask with sn and model. Its callback closes the
 * prompt and shows a second dialog that leads either to TrainActivity or back to
 * PropertyFeeInvestmentMainActivity.
 */
package cn.net.renrelin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import org.json.JSONObject;

public class PropertyFeeInvestmentOrderActivity extends BaseActivity {
	private TextView tvAddress, tvDiscountTime, tvInvestmentMoney, tvMonthDiscount,
			tvTotalYield,tvPaymentAmount,tvMonthDiscountTitle,tv_car_number,tv_dicount_time_title;

	/**
	 * Both come from the launching intent; sn goes to both tasks, and model selects labels,
	 * endpoints and the extra passed on when returning to the main screen.
	 */
	private String sn,model;

	private String url;

	/**
	 * Built lazily on the first successful check and reused afterwards; paymentCallBack dismisses
	 * it before showing msgDialog.
	 */
	private OffetPropertyFeeDialog dialog;
	private OffetPropertyFeeDialog.DiaologOnClickListener listener;
	private LinearLayout ll_car_number;
	private static final String TAG = PropertyFeeActivity.class.getCanonicalName();
	private CheckPropertyPaycanTask task;
	/**
	 * Created once on the first click and shared by every CheckPropertyPaycanTask, while a new
	 * task object is made for each click.
	 */
	private CheckPropertyPaycanTask.TaskCallBack callBack;
	private GetPaymentStatusTask.CallBack paymentCallBack;
	/**
	 * Built from the first payment-status reply only; later replies reshow the same dialog with
	 * its first message, url and title.
	 */
	private Dialog msgDialog;
	private WebApi webApi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_fee_investment_order);
		// Read before initView and initData, because both branch on model.
		model = getIntent().getStringExtra("model");
		initPublic();
		initView();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			tvAddress.setText(intent.getStringExtra("address"));
			tvDiscountTime.setText(intent.getStringExtra("discountTime"));
			tvInvestmentMoney.setText(intent.getStringExtra("investMoney"));
			tvPaymentAmount.setText(intent.getStringExtra("investMoney"));
			tvMonthDiscount.setText(intent.getStringExtra("monthDiscount"));
			tvTotalYield.setText(intent.getStringExtra("earnings"));
			// In parking mode the discount-time label is replaced as well as the monthly label set
			// in initView.
			if (model.equals("ParkingFees")){
				 tv_dicount_time_title.setText("冲抵时长:");
			}
			url = intent.getStringExtra("url");
			sn = intent.getStringExtra("sn");
		}
	}

	private void initView() {
		tvAddress = (TextView) findViewById(R.id.tv_payment_address);
		tvDiscountTime = (TextView) findViewById(R.id.tv_dicount_time);
		tvInvestmentMoney = (TextView) findViewById(R.id.tv_investment_money);
		tvMonthDiscount = (TextView) findViewById(R.id.tv_month_discount);
		tvTotalYield = (TextView) findViewById(R.id.tv_total_yield);
		tvPaymentAmount = (TextView) findViewById(R.id.tv_payment_amount);
		tvMonthDiscountTitle = (TextView) findViewById(R.id.tv_month_discount_title);
		tv_car_number = (TextView) findViewById(R.id.tv_car_number);
		tv_dicount_time_title = (TextView) findViewById(R.id.tv_dicount_time_title);
		ll_car_number = (LinearLayout) findViewById(R.id.ll_car_number);
		// Must exist before toInvest runs, since the prompt's positive button hands this callback
		// to GetPaymentStatusTask.
		paymentCallBack = new GetPaymentStatusTask.CallBack() {

			@Override
			public void callBack(final String msg,final String url,final String title) {
				 dialog.dismiss();
				if (msgDialog==null) {
					OffetPropertyFeeDialog.DiaologOnClickListener listener = new OffetPropertyFeeDialog.DiaologOnClickListener() {
						
						@Override
						public void positive() {
							Intent intent = new Intent(PropertyFeeInvestmentOrderActivity.this, TrainActivity.class);
							intent.putExtra("load_url", url);
							intent.putExtra("title", title);
							startActivity(intent);
							finish();
						}
						
						@Override
						public void negative() {
							Intent intent = new Intent(PropertyFeeInvestmentOrderActivity.this, PropertyFeeInvestmentMainActivity.class);
							intent.putExtra("model", model);
							startActivity(intent);
							finish();
						}
					};
					// The reply text is rendered as HTML, so tags in msg become formatting in the
					// dialog body.
					Spanned spanned = Html.fromHtml(msg);
					msgDialog = new OffetPropertyFeeDialog(
							PropertyFeeInvestmentOrderActivity.this,
							R.style.qr_dialog, "温馨提示", "放弃", "领取", spanned,
							listener);
				}
				msgDialog.show();
			}
		};
		// Each of the three known models gets its own monthly-discount label; only ParkingFees
		// also reveals the car-number row filled from the "car_number" extra.
		if (model.equals("PropertyFees")){
			tvMonthDiscountTitle.setText("冲抵往期费用：");
		}else if (model.equals("PropertyActivity")){
			tvMonthDiscountTitle.setText("每月冲抵物业费：");
		}else if (model.equals("ParkingFees")){
			tvMonthDiscountTitle.setText("每月冲抵停车费：");
			ll_car_number.setVisibility(View.VISIBLE);
			tv_car_number.setText(getIntent().getStringExtra("car_number"));
		}
	}

	private void initPublic() {
		Button backButton = (Button) findViewById(R.id.btn_back);
		TextView tvTitle = (TextView) this.findViewById(R.id.tv_title);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PropertyFeeInvestmentOrderActivity.this.finish();
			}
		});
		tvTitle.setText(getString(R.string.e_payment_order_confirm));
		webApi = new WebApi(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_invset:
			// Only the invest button is handled, and a model other than the three known values
			// sends no request.
			if (model.equals("PropertyFees")||model.equals("PropertyActivity"))
				checkOrder("/1.0/activity/checkPropertyPaycan");
			else if (model.equals("ParkingFees"))
				checkOrder("/1.0/activity/checkParkingPropertyPaycan");
			break;
		}
	}

	private void checkOrder(String method){
		if (callBack==null) {
			callBack = new CheckPropertyPaycanTask.TaskCallBack() {
				@Override
				public void callBack(String[] msg) {
					try {
						// msg[0] holds a status code and msg[1] a body; for example ["200",
						// "{\"is_can_click\":\"ok\"}"] reaches toInvest, while on 500 the raw
						// msg[1] is toasted. A null or empty array does nothing.
						if (msg != null && msg.length > 0) {
							int code = Integer.parseInt(msg[0]);
							if (code == 500) {
								ToastHelper.showMsg(PropertyFeeInvestmentOrderActivity.this, msg[1], false);
							} else if (code == 200) {
								JSONObject object = new JSONObject(msg[1]);
								String is_can_click = object.getString("is_can_click");
								if ("ok".equals(is_can_click)) {
									toInvest();
								} else {
									ToastHelper.showMsg(PropertyFeeInvestmentOrderActivity.this, R.string.room_is_paid, false);
								}
							}else {
								// For any other code the body's "message" field is shown, falling
								// back to the network-anomaly string when it is empty; a
								// non-numeric code, bad JSON or a missing key lands in the catch
								// below.
								JSONObject object = new JSONObject(msg[1]);
								String message = object.getString("message");
								if (TextUtils.isEmpty(message)) {
									message = getString(R.string.network_anomaly);
								}
								ToastHelper.showMsg(PropertyFeeInvestmentOrderActivity.this, message, false);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastHelper.showMsg(PropertyFeeInvestmentOrderActivity.this, R.string.network_anomaly, false);
					}
				}
			};
		}
		task = new CheckPropertyPaycanTask(callBack,webApi);
		task.execute(method, sn);
	}

	private void toInvest() {
		// With no url the user only sees a network-anomaly toast, yet the broadcast at the end is
		// still sent.
		if (!TextUtils.isEmpty(url)) {
			if (dialog == null) {
				listener = new OffetPropertyFeeDialog.DiaologOnClickListener() {

					@Override
					public void positive() {
						 new GetPaymentStatusTask(PropertyFeeInvestmentOrderActivity.this, webApi, paymentCallBack).execute(sn,model);
					}

					@Override
					public void negative() {
						
					}
				};
				Spanned message = Html.fromHtml("<p>预存成功，请点击右下角<font color=\"#00b9f6\">“预存成功”</font>的按钮</p>" +
						"<p>预存过程遇到问题或未完成预存；请点击左下角<font color=\"#00b9f6\">“关闭”</font>重新支付</p>");
				dialog = new OffetPropertyFeeDialog(this,
						R.style.qr_dialog,
						"预存提示", "关闭", "预存完成",
						message, listener);
				// Outside touches and the back key are both blocked, so the prompt closes only
				// through its buttons.
				noCancelOutside(dialog);
			}
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			// The dialog is shown before TrainActivity opens, so it is waiting on this screen when
			// the user returns.
			Intent intent = new Intent(this, TrainActivity.class);
			intent.putExtra("title", "彩富人生");
			intent.putExtra("load_url", url);
			intent.putExtra("from", 1);
			startActivity(intent);
		} else {
			ToastHelper.showMsg(this, R.string.network_anomaly, false);
		}
		// Sent in both branches after the url check, so receivers of this action are notified even
		// when no page was opened.
		Intent intent = new Intent("com.caldavo.finishactivity");
		sendBroadcast(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	public void noCancelOutside(final Dialog dialog){
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				// Returning true consumes the back key so the dialog stays open; every other key
				// returns false and is handled as usual.
				if( keyCode == KeyEvent.KEYCODE_BACK ){

					return true;
				}
				return false;
			}
		});
	}

	@Override
	void backClicked() {
		// Sets the inherited flag rather than finishing here.
		isBackAllowed = true;
	}

}
