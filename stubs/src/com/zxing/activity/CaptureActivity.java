// Stand-in for the camera scanner screen (touches no camera). In place of a scan it takes the text
// a test or a run supplies, from the intent extra "scan_text" or else from the static nextScan
// (used once, then cleared), and finishes with RESULT_OK and the text in the result extra
// "result"; with no text it finishes with RESULT_CANCELED.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	public static final String EXTRA_SCAN_TEXT = "scan_text";
	public static final String EXTRA_RESULT = "result";

	/** The text the next scan "reads"; null means the user backs out without a scan. */
	public static volatile String nextScan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = getIntent() != null ? getIntent().getStringExtra(EXTRA_SCAN_TEXT) : null;
		if (text == null) {
			text = nextScan;
		}
		nextScan = null;
		if (text != null) {
			Intent data = new Intent();
			data.putExtra(EXTRA_RESULT, text);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
