/*
 * Shows one power purchase record built entirely from intent extras, with no network call. Amounts
 * get a yuan suffix, statusName maps the status code to text, and the creation time, given in
 * seconds, is formatted with DateUtils.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantebex.app.helper.DateUtils;

/**
 * 购电记录详情，只显示购电记录列表传来的数据
 */
public class PowerFeeRecordDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_fee_record_detail);
		Button back = (Button) findViewById(R.id.btn_back);
		TextView titleName = (TextView) findViewById(R.id.tv_title);
		titleName.setText("购电详情");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// An absent text extra gives setText(null), which TextView shows as empty text.
		Intent intent = getIntent();
		((TextView) findViewById(R.id.tv_sn)).setText(intent.getStringExtra("sn"));
		((TextView) findViewById(R.id.tv_meter)).setText(intent.getStringExtra("meter"));
		((TextView) findViewById(R.id.tv_customer_name)).setText(intent.getStringExtra("customer_name"));
		((TextView) findViewById(R.id.tv_meter_address)).setText(intent.getStringExtra("meter_address"));
		String amount = intent.getStringExtra("amount");
		// A null amount leaves the field blank instead of showing "null元".
		if (amount != null) {
			((TextView) findViewById(R.id.tv_amount)).setText(amount + "元");
		}
		String bankPay = intent.getStringExtra("bank_pay");
		if (bankPay != null) {
			((TextView) findViewById(R.id.tv_bank_pay)).setText(bankPay + "元");
		}
		((TextView) findViewById(R.id.tv_status)).setText(statusName(intent.getStringExtra("status")));
		String createTime = intent.getStringExtra("create_time");
		// 时间为秒，为0时不显示
		if (!"0".equals(createTime)) {
			((TextView) findViewById(R.id.tv_create_time)).setText(DateUtils.phpToString(createTime, DateUtils.DATE_FORMAT_TIME));
		}
		((TextView) findViewById(R.id.tv_recharge_code)).setText(intent.getStringExtra("recharge_code"));
	}

	/**
	 * 0待付款 1已付款 99交易成功 98退款成功
	 */
	private String statusName(String status) {
		// Example: "98" gives 退款成功; an unknown code or null returns an empty string, so the status
		// shows blank.
		if ("0".equals(status)) {
			return "待付款";
		} else if ("1".equals(status)) {
			return "已付款";
		} else if ("98".equals(status)) {
			return "退款成功";
		} else if ("99".equals(status)) {
			return "交易成功";
		}
		return "";
	}

	@Override
	void backClicked() {
		isBackAllowed = true;
	}
}
