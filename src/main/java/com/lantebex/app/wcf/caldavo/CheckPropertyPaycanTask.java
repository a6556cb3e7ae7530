/*
 * Runs one GET through WebApi on a background thread, with the order number sent as an ordersn
 * query, and gives the String[] result to a TaskCallBack on the UI thread. Built with an activity,
 * it shows a loading message before the request and hides it afterwards. The two-argument
 * constructor leaves activity null, so no loading UI appears.
 */
package com.lantebex.app.wcf.caldavo;

import android.os.AsyncTask;

import cn.net.renrelin.BaseActivity;
import cn.net.renrelin.R;

public class CheckPropertyPaycanTask extends AsyncTask<String, Void, String[]> {
	private WebApi webApi;
	private TaskCallBack callBack;
	private BaseActivity activity;

	public CheckPropertyPaycanTask(BaseActivity activity, WebApi webApi, TaskCallBack callBack) {
		this.webApi = webApi;
		this.callBack = callBack;
		this.activity = activity;
	}

	public CheckPropertyPaycanTask(TaskCallBack callBack, WebApi webApi) {
		this.webApi = webApi;
		this.callBack = callBack;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (activity != null) {
			activity.showLoading(activity.getString(R.string.loading_data));
		}
	}

	@Override
	protected String[] doInBackground(String... params) {
		// params[0] is the request path, params[1] the order number
		if (params == null || params.length < 2) {
			// With fewer than two arguments, webApi is never called and the callback gets this
			// fixed two-element array.
			return new String[] { "500", "缺少参数！" };
		}
		// e.g. execute("/p", "123") calls webApi.get("/p", "ordersn=123").
		return webApi.get(params[0], "ordersn=" + params[1]);
	}

	@Override
	protected void onPostExecute(String[] result) {
		super.onPostExecute(result);

		// Loading is hidden before the callback runs; both steps happen on the UI thread.
		if (activity != null) {
			activity.hideLoading();
		}

		if (callBack != null) {
			callBack.callBack(result);
		}
	}

	public interface TaskCallBack {
		public void callBack(String[] result);
	}
}
