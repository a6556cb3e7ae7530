/*
 * Fetches an order's details by serial number, showing the activity's loading indicator while the
 * POST runs. The indicator is hidden before the raw result goes to the callback.
 */
package com.lantebex.app.wcf.caldavo.asynctask;

import android.os.AsyncTask;

import cn.net.renrelin.BaseActivity;
import cn.net.renrelin.R;

import com.lantebex.app.wcf.caldavo.WebApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class GetOrderInfoTask extends AsyncTask<String, Void, String[]> {
	BaseActivity activity;
	GetOrderInfoCallBack callBack;
	WebApi webApi;

	public GetOrderInfoTask(BaseActivity activity,
			GetOrderInfoCallBack callBack) {
		this.activity = activity;
		this.callBack = callBack;
		// The WebApi is created from the same activity that shows the loading indicator.
		this.webApi = new WebApi(activity);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.showLoading(activity.getString(R.string.loading_data));
	}

	@Override
	protected String[] doInBackground(String... args) {
		String url = "/1.0/orderFrees/detail";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("sn", args[0]));
		// The type is fixed to "3" for every request this task makes.
		params.add(new BasicNameValuePair("type", "3"));
		return webApi.post(url, params);
	}

	@Override
	protected void onPostExecute(String[] result) {
		super.onPostExecute(result);
		// Hiding the indicator first means the callback's UI is not covered by the loading view.
		activity.hideLoading();
		callBack.callBack(result);
	}

	public interface GetOrderInfoCallBack {
		public void callBack(String[] result);
	}
}
