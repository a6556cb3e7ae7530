/*
 * Shows whether payment of one order succeeded and offers a retry when it failed. onCreate runs
 * initPublic, initView and initData in that order. initView binds every view and sets the success
 * layout as the default. initData then starts GetOrderPayResultTask for the "sn" extra with a
 * callback that rewrites those views, so the views must be bound before the task starts. The
 * failed layout is marked by btnCancel being visible, and the main button reads that on click to
 * choose between retrying and finishing.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.helper.caldavo.DensityUtil;
import com.lantebex.app.wcf.caldavo.asynctask.GetOrderPayResultTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayResultActivity extends BaseActivity {

	Button btnFinishOrAgain, btnCancel;
	TextView tvStatus, tvType, tvSn, tvRedpacketsPay, tvTotalPay, tvTotal;
	ImageView imgStatus;
	View divider;
	LinearLayout llRedpacketsPay, llTotalPay, llTotal;

	GetOrderPayResultTask.GetOrderPayResultCallBack getOrderPayResultCallBack;
	String sn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		initPublic();
		initView();
		initData();
	}

	private void initPublic() {
		Button btnBack = (Button) findViewById(R.id.btn_back);
		// The title-bar back button is hidden, so the user leaves through the bottom buttons or
		// the system back key.
		btnBack.setVisibility(View.GONE);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.payresult_activity_title);
	}

	public void initView() {
		imgStatus = (ImageView) findViewById(R.id.img_status);
		imgStatus.setImageDrawable(getResources().getDrawable(
				R.drawable.icon_submit_success));

		tvStatus = (TextView) findViewById(R.id.tv_status_title);
		tvType = (TextView) findViewById(R.id.tv_type);
		tvSn = (TextView) findViewById(R.id.tv_sn);
		tvRedpacketsPay = (TextView) findViewById(R.id.tv_redpackets_pay);
		tvTotalPay = (TextView) findViewById(R.id.tv_total_pay);
		tvTotal = (TextView) findViewById(R.id.tv_total);

		btnFinishOrAgain = (Button) findViewById(R.id.btn_finish_or_again);
		btnFinishOrAgain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// btnCancel is visible only in the failed-status layout, so its visibility doubles
				// as the retry flag; retrying opens CheckoutActivity with the same sn and closes
				// this screen.
				if (btnCancel.getVisibility() == View.VISIBLE) {
					Intent intent = new Intent();
					intent.setClass(PayResultActivity.this,
							CheckoutActivity.class);
					intent.putExtra("sn", sn);
					startActivity(intent);
					finish();
				} else {
					finish();
				}
			}
		});
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		divider = (View) findViewById(R.id.v_divider);
		llRedpacketsPay = (LinearLayout) findViewById(R.id.ll_redpackets_pay);
		llTotalPay = (LinearLayout) findViewById(R.id.ll_total_pay);
		llTotal = (LinearLayout) findViewById(R.id.ll_total);

		/* 默认支付成功状态 */
		btnFinishOrAgain.setText("完成");
		divider.setVisibility(View.VISIBLE);
		llRedpacketsPay.setVisibility(View.VISIBLE);
		llTotalPay.setVisibility(View.VISIBLE);
		llTotal.setVisibility(View.GONE);
		btnCancel.setVisibility(View.GONE);

		// Sent each time initView runs, that is, once per onCreate, after the views are bound.
		Intent intent = new Intent("com.caldavo.finishactivity");
		sendBroadcast(intent);
	}

	private void initData() {
		sn = getIntent().getStringExtra("sn");

		getOrderPayResultCallBack = new GetOrderPayResultTask.GetOrderPayResultCallBack() {

			@Override
			public void callBack(String[] resultString) {
				// resultString needs at least two entries with a numeric code first; this parse
				// and the array reads run before the try below.
				int code = Integer.parseInt(resultString[0]);
				String response = resultString[1];
				try {
					JSONObject resultObject = new JSONObject(response);
					if (code == 200) {
						// "info" is a JSON array carried as a string, and only its first element
						// is read. An empty array throws into the catch below, which shows the
						// parse error in place of the default success icon from initView.
						JSONArray infoObject = new JSONArray(
								resultObject.getString("info"));
						JSONObject order = new JSONObject(infoObject
								.getString(0));

						String status = order.getString("status");
						// Status "96" selects the failed layout with the retry button; every other
						// status, including unknown ones, gets the success layout.
						if (status.equals("96")) {// 支付失败
							imgStatus
									.setImageDrawable(getResources().getDrawable(
											R.drawable.icon_pay_failed));

							btnFinishOrAgain.setText("再次支付");
							btnCancel.setVisibility(View.VISIBLE);
							divider.setVisibility(View.GONE);
							llRedpacketsPay.setVisibility(View.GONE);
							llTotalPay.setVisibility(View.GONE);
							llTotal.setVisibility(View.VISIBLE);

							tvStatus.setText(getString(R.string.pay_fail_tips));
							// The size from DensityUtil.dp2px is applied as raw pixels; the
							// failure tip gets 10 here, against 18 for the success title.
							tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(
									PayResultActivity.this, 10));
							tvType.setText(order.getString("modelNames"));
							tvSn.setText(order.getString("sn"));
							// Only the failed layout shows the single amount line; the success
							// branch shows the red packet and bank amounts instead.
							tvTotal.setText(order.getString("amount"));
						} else {// 其它状态如已支付

							imgStatus
									.setImageDrawable(getResources().getDrawable(
											R.drawable.icon_submit_success));

							btnFinishOrAgain.setText("完成");
							btnCancel.setVisibility(View.GONE);
							divider.setVisibility(View.VISIBLE);
							llRedpacketsPay.setVisibility(View.VISIBLE);
							llTotalPay.setVisibility(View.VISIBLE);
							llTotal.setVisibility(View.GONE);

							tvStatus.setText("支付成功");
							tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(
									PayResultActivity.this, 18));
							tvType.setText(order.getString("modelNames"));
							tvSn.setText(order.getString("sn"));
							tvRedpacketsPay.setText(order
									.getString("red_packet_pay"));
							tvTotalPay.setText(order
									.getString("bank_pay"));
						}
					} else {
						// Even for codes other than 200, the body must be JSON with a "message"
						// key; otherwise the catch below shows the parse error instead.
						ToastHelper.showMsg(PayResultActivity.this,
								resultObject.getString("message"), false);
						imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_pay_failed));
						tvStatus.setText(resultObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// 结果读不出时不留默认的成功样子
					imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_pay_failed));
					tvStatus.setText(R.string.json_analysis_wrong);
				}
			}
		};

		GetOrderPayResultTask getOrderPayResultTask = new GetOrderPayResultTask(
				this, getOrderPayResultCallBack);
		// sn, which is null when the extra is absent, is the task's only parameter.
		getOrderPayResultTask.execute(sn);
	}

	@Override
	void backClicked() {
		isBackAllowed = true;
	}

}
