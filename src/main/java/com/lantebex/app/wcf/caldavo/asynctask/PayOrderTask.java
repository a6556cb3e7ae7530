/*
 * Submits an order payment by posting its serial, regPacket value and payment code, and shows the
 * loading indicator until the raw result reaches the callback. The three args are used in that
 * order.
 */
package com.lantebex.app.wcf.caldavo.asynctask;

import android.os.AsyncTask;

import cn.net.renrelin.BaseActivity;
import cn.net.renrelin.R;

import com.lantebex.app.wcf.caldavo.WebApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PayOrderTask extends AsyncTask<String, Void, String[]> {
	BaseActivity activity;
	PayOrderCallBack callBack;
	WebApi webApi;

	public PayOrderTask(BaseActivity activity, PayOrderCallBack callBack) {
		this.activity = activity;
		this.callBack = callBack;
		this.webApi = new WebApi(activity);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.showLoading(activity.getString(R.string.loading_data));
	}

	@Override
	protected String[] doInBackground(String... args) {
		String url = "/1.0/orderFrees/pay";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("sn", args[0]));
		// An empty regPacket is replaced with "0"; for example, ("SN1", "", "X") sends regPacket=0
		// and paymentCode=X.
		if (args[1].length() == 0) {
			args[1] = "0";
		}
		params.add(new BasicNameValuePair("regPacket", args[1]));
		// args[2] is sent as given, with no check.
		params.add(new BasicNameValuePair("paymentCode", args[2]));

		return webApi.post(url, params);
	}

	@Override
	protected void onPostExecute(String[] result) {
		super.onPostExecute(result);
		activity.hideLoading();
		callBack.callBack(result);
	}

	public interface PayOrderCallBack {
		public void callBack(String[] result);
	}

}
