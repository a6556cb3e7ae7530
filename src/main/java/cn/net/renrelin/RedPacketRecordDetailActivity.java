/*
 * Shows one red packet record passed in by the caller. The views are looked up first; then the
 * Parcelable under the "redPacket" extra is read, and its type name, amount and serial number are
 * written into those views. The amount is shown as a spent sum, prefixed with "- " and followed by
 * 元.
 */
package cn.net.renrelin;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lantebex.app.entity.caldavo.RedPacket;

public class RedPacketRecordDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView typename, sum, sn;
	private RedPacket redPacket;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_packet_recored_detail);
		prepareView();
		initData();

	}

	private void initData() {
		// Requires the starting intent to carry extras with a "redPacket" entry, because getExtras
		// returns null when the intent has no extras.
		redPacket = getIntent().getExtras().getParcelable("redPacket");
		setData(redPacket);

	}

	private void prepareView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.red_packet_record_detail_activity_title));
		findViewById(R.id.btn_back).setOnClickListener(this);
		typename = (TextView) findViewById(R.id.typename);
		sn = (TextView) findViewById(R.id.sn);
		sum = (TextView) findViewById(R.id.sum);
	}

	@Override
	void backClicked() {
		isBackAllowed = true;

	}

	private void setData(RedPacket redPacket) {
		typename.setText(redPacket.getTypeName());
		sum.setText("- " + redPacket.getSum() + "元");
		sn.setText(redPacket.getSn());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}

	}

}
