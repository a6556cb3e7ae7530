/*
 * Sends a GET to the lucky registered-customer endpoint with no parameters. The loading indicator
 * is shown in onPreExecute and hidden in onPostExecute before the raw result is passed to the
 * callback, so callers get both the UI handling and the response in one call.
 */
package com.lantebex.app.wcf.caldavo.asynctask;

import android.os.AsyncTask;

import cn.net.renrelin.BaseFragmentActivity;
import cn.net.renrelin.R;

import com.lantebex.app.wcf.caldavo.WebApi;

public class LoadLuckyRegistCustTask extends AsyncTask<Void, Void, String[]> {
    BaseFragmentActivity baseFragmentActivity;
    LoadLuckyRegistCustCallBack callBack;
    WebApi webApi;

    public LoadLuckyRegistCustTask(BaseFragmentActivity baseFragmentActivity, LoadLuckyRegistCustCallBack callBack) {
        this.baseFragmentActivity = baseFragmentActivity;
        this.callBack = callBack;
        this.webApi = new WebApi(baseFragmentActivity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground starts, so the indicator appears before
        // the request goes out.
        baseFragmentActivity.showLoading(baseFragmentActivity.getResources().getString(R.string.loading_data));
    }

    @Override
    protected String[] doInBackground(Void... nothing) {
        return webApi.get("/1.0/luckyRegCustCan");
    }

    @Override
    protected void onPostExecute(String[] result) {
        super.onPostExecute(result);
        // Runs on the main thread after the request finishes, so the UI change is allowed here.
        baseFragmentActivity.hideLoading();
        callBack.callBack(result);
    }

    public interface LoadLuckyRegistCustCallBack {
        public void callBack(String[] result);
    }
}
