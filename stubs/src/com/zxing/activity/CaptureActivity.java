// Stand-in for the camera scanner screen (touches no camera). In place of a scan it takes the text
// a test supplies in the static nextScan (used once, then cleared). As the real scanner, it opens
// the screen that the text's kind implies, with the extras that screen reads, and finishes with
// RESULT_OK; with no text it finishes with RESULT_CANCELED. The kinds:
//   a URL with bid and tcid (a transferred card)     -> ScanResultTempActivity (bid, tcid)
//   a card or shop QR, http://www.cardpay.example/?B=<bid>&C=<cid> or http://www.shopcode.example/?B=<bid>
//                                                     -> ScanResultMemberActivity (bid, cid)
//   a door QR, DOOR-...                               -> ScanResultDoorOpenActivity (qrcode)
//   a transaction's QR code, QR-...                   -> ScanResultTransactionActivity (Code)
//   a transaction number, T<digits>                   -> ScanResultTransactionActivity (tnum)
// Any other text opens nothing.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.net.renrelin.ScanResultDoorOpenActivity;
import cn.net.renrelin.ScanResultMemberActivity;
import cn.net.renrelin.ScanResultTempActivity;
import cn.net.renrelin.ScanResultTransactionActivity;

public class CaptureActivity extends Activity {

	/** The text the next scan "reads"; null means the user backs out without a scan. */
	public static volatile String nextScan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = nextScan;
		nextScan = null;
		if (text != null) {
			Intent next = resultScreen(text.trim());
			if (next != null) {
				startActivity(next);
			}
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private Intent resultScreen(String text) {
		Uri uri = Uri.parse(text);
		String bid = uri.isHierarchical() ? uri.getQueryParameter("bid") : null;
		String tcid = uri.isHierarchical() ? uri.getQueryParameter("tcid") : null;
		String b = uri.isHierarchical() ? uri.getQueryParameter("B") : null;
		if (bid != null && tcid != null) {
			return new Intent(this, ScanResultTempActivity.class).putExtra("bid", bid).putExtra("tcid", tcid);
		} else if (b != null) {
			return new Intent(this, ScanResultMemberActivity.class).putExtra("bid", b)
					.putExtra("cid", uri.getQueryParameter("C"));
		} else if (text.startsWith("DOOR-")) {
			return new Intent(this, ScanResultDoorOpenActivity.class).putExtra("qrcode", text);
		} else if (text.startsWith("QR-")) {
			return new Intent(this, ScanResultTransactionActivity.class).putExtra("Code", text);
		} else if (text.matches("T\\d+")) {
			return new Intent(this, ScanResultTransactionActivity.class).putExtra("tnum", text);
		}
		return null;
	}
}
