/*
 * Finishes the Activity passed to the constructor whenever a broadcast reaches this receiver.
 */
package cn.net.renrelin.caldavo.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到"com.caldavo.finishactivity"广播时关闭注册它的界面（支付完成后关闭支付流程中的界面）
 */
public class FinishActivityReceiver extends BroadcastReceiver {
	private Activity activity;

	public FinishActivityReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null activity, or one that is already finishing, is left alone.
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}
}
