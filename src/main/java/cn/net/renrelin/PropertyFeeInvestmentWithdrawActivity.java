/*
 * Shows the amount passed in the "withdrawalAmount" extra, with the withdraw button disabled and
 * grayed and the tip hidden. onCreate sets up the back button and title, then finds the views,
 * then fills the amount; initView must run before initData because initData writes to
 * tvWithdrawMoney.
 */
package cn.net.renrelin;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantebex.app.wcf.caldavo.WebApi;

/**
 * 物业费投资提现
 * 
 */
public class PropertyFeeInvestmentWithdrawActivity extends BaseActivity {

	private TextView tvWithdrawMoney;
	private Button btnWithdraw;
	private TextView tvWithdrawTip;
	private WebApi webApi;
	private String withdrawalAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_fee_investment_withdraw);
		this.initPublic();
		this.initView();
		this.initData();
	}

	private void initData() {
		// getStringExtra returns null if the extra is absent, and the label is then set to null
		// text.
		this.withdrawalAmount = getIntent().getStringExtra("withdrawalAmount");
		tvWithdrawMoney.setText(withdrawalAmount);
	}

	private void initView() {
		tvWithdrawMoney = (TextView) findViewById(R.id.tv_withdraw_money);
		btnWithdraw = (Button) findViewById(R.id.btn_withdraw);
		// Disabled from the start, and nothing shown here enables it again.
		btnWithdraw.setEnabled(false);
		btnWithdraw.setTextColor(getResources().getColor(R.color.gray));
		tvWithdrawTip = (TextView) findViewById(R.id.tv_withdraw_tip);
		tvWithdrawTip.setVisibility(View.GONE);
	}

	private void initPublic() {
		Button backButton = (Button) findViewById(R.id.btn_back);
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PropertyFeeInvestmentWithdrawActivity.this.finish();
			}
		});
		titleTextView.setText(getString(R.string.e_payment_investment_withdraw));
		this.webApi = new WebApi(this);
	}

	@Override
	void backClicked() {
		this.isBackAllowed = true;
	}
}
