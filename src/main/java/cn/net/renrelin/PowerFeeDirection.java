/*
 * Shows the static activity_powerfee_direction screen titled 电表卡号查看 (view meter card number); the
 * back button finishes it and backClicked sets isBackAllowed.
 */
package cn.net.renrelin;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class PowerFeeDirection extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_powerfee_direction);
		TextView TittleName=(TextView) findViewById(R.id.tv_title);
		TittleName.setText("电表卡号查看");
		Button back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	void backClicked() {
		isBackAllowed = true;
	}

}
