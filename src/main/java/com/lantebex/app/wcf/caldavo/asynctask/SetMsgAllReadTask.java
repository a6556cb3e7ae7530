/*
 * Sends a GET to the push-message endpoint with flag=all, showing the loading indicator until the
 * raw result is passed to the callback.
 */
package com.lantebex.app.wcf.caldavo.asynctask;

import android.os.AsyncTask;

import cn.net.renrelin.BaseActivity;
import cn.net.renrelin.R;

import com.lantebex.app.wcf.caldavo.WebApi;

public class SetMsgAllReadTask extends AsyncTask<Void, Void, String[]> {
	BaseActivity activity;
	SetMsgAllReadCallBack callBack;
	WebApi webApi;

	public SetMsgAllReadTask(BaseActivity activity, SetMsgAllReadCallBack callBack) {
		this.activity = activity;
		this.callBack = callBack;
		this.webApi = new WebApi(activity);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.showLoading(activity.getResources().getString(R.string.loading_data));

	}

	@Override
	protected String[] doInBackground(Void... nothing) {
		// The only parameter is flag=all; the task takes no arguments.
		return webApi.get("/1.0/pushMessage", "flag=all");
	}

	@Override
	protected void onPostExecute(String[] result) {
		super.onPostExecute(result);
		activity.hideLoading();
		callBack.callBack(result);
	}

	public interface SetMsgAllReadCallBack {
		public void callBack(String[] result);
	}

}
