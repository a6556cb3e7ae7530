/*
 * Builds a QR code for the signed-in user's share card and shows it. prepareView finds the views
 * first. prepareData then reads the stored token, takes the part before the first "#", appends it
 * to a share URL and encodes that URL at size 250 with a white colour argument. With no stored
 * token, no code is drawn.
 */
package cn.net.renrelin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.zxing.encoding.EncodingHandler;

public class QrBusinessCardActivity extends BaseActivity implements View.OnClickListener {

	private TextView txt_title;
	private ImageView iv_mycard_qrcode;
	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_businesscard_activity);

		prepareView();
		// Must run after prepareView because generateCode writes into iv_mycard_qrcode.
		prepareData();
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("二维码名片");

		iv_mycard_qrcode = (ImageView) findViewById(R.id.iv_mycard_qrcode);

	}

	private void prepareData() {
		String kakaToken = SharePreferenceHelper.getToken(getApplicationContext());
		// If the token has no "#", split returns the whole token, and that whole token is used as
		// the id.
		if (StringUtils.isNotEmpty(kakaToken)) {
			// token 的第一段为用户 id
			String cid = kakaToken.split("#")[0];
			generateCode("http://card.example/share/" + cid);
		}
	}

	private void generateCode(String qrCodeStr) {
		Bitmap qrCode_bitmap = null;
		try {
			qrCode_bitmap = EncodingHandler.createQRCode(qrCodeStr, 250, Color.WHITE);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		// If encoding throws, the bitmap stays null and the image view keeps its layout content.
		if (qrCode_bitmap != null) {
			iv_mycard_qrcode.setImageBitmap(qrCode_bitmap);
		}
	}

	@Override
	void backClicked() {
		isBackAllowed = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}
	}
}
