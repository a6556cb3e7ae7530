/*
 * Sends a GET to the lucky-customer endpoint with no parameters and passes the raw String[] to the
 * callback, without any loading indicator. It has two constructors, one for a BaseFragmentActivity
 * and one for a plain Activity. Each constructor fills only its own field and uses it only to
 * build the WebApi.
 */
package com.lantebex.app.wcf.caldavo.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import cn.net.renrelin.BaseFragmentActivity;

import com.lantebex.app.wcf.caldavo.WebApi;

public class LoadLuckyDataTask extends AsyncTask<Void, Void, String[]> {
	BaseFragmentActivity activity;
	Activity genericActivity;
	LoadLuckyDataCallBack callBack;
	WebApi webApi;

	public LoadLuckyDataTask(BaseFragmentActivity activity,
			LoadLuckyDataCallBack callBack) {
		this.activity = activity;
		this.callBack = callBack;
		this.webApi = new WebApi(activity);
	}

	/**
	 * With this constructor the activity field stays null; the task still works, since nothing
	 * else reads either field.
	 */
	public LoadLuckyDataTask(Activity activity,
			LoadLuckyDataCallBack callBack) {
		this.genericActivity = activity;
		this.callBack = callBack;
		this.webApi = new WebApi(genericActivity);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String[] doInBackground(Void... nothing) {
		// The request has no query string.
		return webApi.get("/1.0/luckyCustCan");
	}

	@Override
	protected void onPostExecute(String[] result) {
		super.onPostExecute(result);
		callBack.callBack(result);
	}

	public interface LoadLuckyDataCallBack {
		public void callBack(String[] result);
	}

}
