/*
 * Shows the outcome of a payment: the order id and the amount, formatted to two decimals, both
 * read from the launching intent's extras. The close button, the submit button and the hardware
 * back key share one exit path. Each finishes this screen and, depending on the "charge_type"
 * extra, reopens either RechargeActivity (passing "intent_type" as its integer category) or
 * PayChargeRecordActivity. Analytics sessions are started and stopped in onResume and onPause.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

public class PayChargeResultActivity extends BaseActivity {
	DecimalFormat df;
	String chargeType;//重缴费还是缴费记录通过此参数来判断，为1时从重缴费来，为2时从缴费记录来
	String intentType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paycharge_result);
		// "#0.00" keeps at least one integer digit and exactly two decimals: 12.5 becomes "12.50"
		// and 0.5 becomes "0.50".
		df = new DecimalFormat("#0.00");
		Button btn_back = (Button) findViewById(R.id.btn_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				// chargeType is assigned further down in onCreate; this runs only on a click, by
				// which time it is set. A value other than "1" or "2" just closes the screen
				// without navigating.
				if (chargeType.equals("1")) {
					Intent intent=new Intent(PayChargeResultActivity.this,RechargeActivity.class);
					// intent_type must hold an integer string, since Integer.valueOf parses it
					// here.
					intent.putExtra("category", Integer.valueOf(intentType));
					// With CLEAR_TOP, an existing RechargeActivity instance in the task has the
					// activities above it closed instead of a second copy being stacked.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   
					startActivity(intent);
				} else if (chargeType.equals("2")) {
					Intent intent=new Intent(PayChargeResultActivity.this,PayChargeRecordActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   
					startActivity(intent);
				}
			}
		});
		tv_title.setText(getString(R.string.parkingfeeresultactivity_text_1));
		Intent intent=getIntent();
		chargeType = intent.getStringExtra("charge_type");
		intentType = intent.getStringExtra("intent_type");
		TextView orderId=(TextView)findViewById(R.id.parkingfee_orderid);
		TextView total=(TextView)findViewById(R.id.parkingfee_total);
		orderId.setText(getString(R.string.parkingfeeresultactivity_text_2)+intent.getStringExtra("orderId"));
		// The "total" extra must be parseable by Double.parseDouble; it is only re-formatted, not
		// recalculated.
		total.setText(getString(R.string.parkingfeeresultactivity_text_3)+df.format(Double.parseDouble(intent.getStringExtra("total")))+getString(R.string.propertyfeeresultactivity_text_4));
		Button submit=(Button)findViewById(R.id.parkingfee_btn_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				if (chargeType.equals("1")) {
					Intent intent=new Intent(PayChargeResultActivity.this,RechargeActivity.class);
					intent.putExtra("category", Integer.valueOf(intentType));
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   
					startActivity(intent);
				} else if (chargeType.equals("2")) {
					Intent intent=new Intent(PayChargeResultActivity.this,PayChargeRecordActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   
					startActivity(intent);
				}
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (chargeType.equals("1")) {
				Intent intent=new Intent(PayChargeResultActivity.this,RechargeActivity.class);
				intent.putExtra("category", Integer.valueOf(intentType));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   
				startActivity(intent);
			} else if (chargeType.equals("2")) {
				Intent intent=new Intent(PayChargeResultActivity.this,PayChargeRecordActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   
				startActivity(intent);
			}
			// Returning true consumes the back key, so the default back handling does not run on
			// top of the navigation already started.
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);	
	}
	@Override
	void backClicked() {
		isBackAllowed=true;
	}
}
