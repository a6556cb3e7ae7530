/*
 * Shows the fixed service hotline and dials it through PhoneCallHelper when the row or the number
 * text is tapped; the back button finishes the screen.
 */
package cn.net.renrelin;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantebex.app.helper.PhoneCallHelper;

/**
 * 客服中心：显示客服热线，点击拨打
 */
public class CustomerServiceActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * 客服热线（与关于页面的电话相同）
	 */
	private static final String SERVICE_TEL = "4000000000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_service);
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("客服中心");
		LinearLayout li_tel = (LinearLayout) findViewById(R.id.li_tel);
		li_tel.setOnClickListener(this);
		TextView txt_tel = (TextView) findViewById(R.id.tv_tel);
		txt_tel.setText(SERVICE_TEL);
		txt_tel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		// The row and the number share one case, so a tap on either dials the same SERVICE_TEL
		// that is shown in tv_tel.
		case R.id.li_tel:
		case R.id.tv_tel:
			PhoneCallHelper.makePhoneCall(SERVICE_TEL, this);
			break;
		}
	}

	@Override
	void backClicked() {
		isBackAllowed = true;
	}
}
