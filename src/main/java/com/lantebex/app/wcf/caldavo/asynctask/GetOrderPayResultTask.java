/*
 * Queries an order's payment status with a GET that carries the serial number, and shows the
 * loading indicator until the raw result reaches the callback.
 */
package com.lantebex.app.wcf.caldavo.asynctask;

import android.os.AsyncTask;

import cn.net.renrelin.BaseActivity;
import cn.net.renrelin.R;

import com.lantebex.app.wcf.caldavo.WebApi;

public class GetOrderPayResultTask extends AsyncTask<String, Void, String[]> {
	BaseActivity activity;
	GetOrderPayResultCallBack callBack;
	WebApi webApi;

	public GetOrderPayResultTask(BaseActivity activity,
			GetOrderPayResultCallBack callBack) {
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
		String sn = args[0];
		// The serial is joined into the query string as given, so "A12" sends sn=A12.
		return webApi.get("/1.0/othersFeesStatus", "sn=" + sn);
	}

	@Override
	protected void onPostExecute(String[] result) {
		super.onPostExecute(result);
		activity.hideLoading();
		callBack.callBack(result);
	}

	public interface GetOrderPayResultCallBack {
		public void callBack(String[] result);
	}
}
