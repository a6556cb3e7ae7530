/*
 * Shows the about screen: a fixed title, a version line built from the installed version name, a
 * back button, and a phone row whose container and text both dial the same number. A back press
 * during loading only hides the indicator.
 */
package cn.net.renrelin;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantebex.app.helper.PhoneCallHelper;
import com.lantebex.app.helper.VersionHelper;

public class AboutWeiTownActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView txt_title;
	private Button btnBack;
	private LinearLayout li_tel;
	private TextView txt_tel;
	private TextView txt_versionsnum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_weitown_activity);
		prepareView();
	}

	private void prepareView() {
		btnBack = (Button) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title = (TextView) this.findViewById(R.id.txt_title);
		txt_title.setText("关于彩之云");
		li_tel = (LinearLayout) this.findViewById(R.id.li_tel);
		li_tel.setOnClickListener(this);
		txt_tel = (TextView) this.findViewById(R.id.tv_tel);
		txt_tel.setOnClickListener(this);
		txt_versionsnum = (TextView) this.findViewById(R.id.versions);
		// The version name is read from the application context and passed through
		// VersionHelper.showVersionName before being appended to the fixed prefix.
		txt_versionsnum.setText("彩之云"
				+ VersionHelper.showVersionName(VersionHelper
						.getVersionName(getApplicationContext())));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		// Both the row and its inner text view carry listeners, so a tap on either one dials.
		case R.id.li_tel:
		case R.id.tv_tel:
			PhoneCallHelper.makePhoneCall("4000000000", this);
			break;
		}
	}

	/**
	 * The first back press only hides a showing loading indicator. The inherited isBackAllowed
	 * flag is set only when nothing is loading.
	 */
	@Override
	void backClicked() {
		if (isShowingLoading()) {
			hideLoading();
		} else {
			isBackAllowed = true;
		}
	}
}
