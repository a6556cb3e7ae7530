/*
 * Shows the outcome of a payment from intent extras: the order id, the total formatted to two
 * decimals, and one of two layouts chosen by the model extra. The title-bar back button, the
 * submit button and the hardware back key each finish this screen and start PayRecordActivity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;

public class PayRecordResultActivity extends BaseActivity {
	Button btn_normalresult;
	Button prefee_result_text;
	TextView tv_orderproperty, tv_orderparking;
	/**
	 * Pattern "#0.00" keeps at least one integer digit and exactly two decimals, so 0.5 prints as
	 * "0.50" and 12 as "12.00".
	 */
	DecimalFormat df;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payrecord_result);
		df = new DecimalFormat("#0.00");
		Button btnBack = (Button) findViewById(R.id.btn_back);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

				Intent accountintent = new Intent(PayRecordResultActivity.this,
						PayRecordActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
				// PayRecordActivity in the task rather than stacking another copy on top of them.
				accountintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(accountintent);
			}
		});
		tvTitle.setText(getString(R.string.parkingfeeresultactivity_text_1));

		tv_orderproperty = (TextView) findViewById(R.id.tv_orderproperty);
		tv_orderparking = (TextView) findViewById(R.id.tv_orderparking);
		prefee_result_text = (Button) findViewById(R.id.prefee_result_text);
		btn_normalresult = (Button) findViewById(R.id.btn_normalresult);

		Intent intent = getIntent();

		TextView tv_id = (TextView) findViewById(R.id.parkingfee_orderid);
		TextView tv_total = (TextView) findViewById(R.id.parkingfee_total);

		// A missing orderId extra is concatenated as the text "null".
		tv_id.setText(getString(R.string.parkingfeeresultactivity_text_2)
				+ intent.getStringExtra("orderId"));

		String model =intent.getStringExtra("model");
		// A null model falls to the else branch and shows the PropertyFees layout; any other
		// non-null value shows the parking text and the other button.
		if (model != null && !model.equals("PropertyFees")) {
			tv_orderproperty.setVisibility(View.GONE);
			tv_orderparking.setVisibility(View.VISIBLE);
			btn_normalresult.setVisibility(View.GONE);
			prefee_result_text.setVisibility(View.VISIBLE);
		} else {
			tv_orderproperty.setVisibility(View.VISIBLE);
			tv_orderparking.setVisibility(View.GONE);
			btn_normalresult.setVisibility(View.VISIBLE);
			prefee_result_text.setVisibility(View.GONE);
		}


		// The total extra must be a numeric string, because Double.parseDouble throws on null or
		// non-numeric text and that would stop onCreate; "30" is shown as "30.00" between the two
		// resource strings.
		tv_total.setText(getString(R.string.parkingfeeresultactivity_text_3)
				+ df.format(Double.parseDouble((intent
						.getStringExtra("total"))))
				+ getString(R.string.propertyfeeresultactivity_text_4));

		Button btnSubmit = (Button) findViewById(R.id.parkingfee_btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				Intent intent = new Intent(PayRecordResultActivity.this,
						PayRecordActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag;
		// Returning true consumes the back key, so the default back handling does not run and the
		// navigation above takes its place.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			Intent intent = new Intent(PayRecordResultActivity.this,
					PayRecordActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);

		}

		return flag;

	}

	@Override
	void backClicked() {
		isBackAllowed = true;
	}
}
