/*
 * Asks the server, off the UI thread, whether an order has been paid, and reports one boolean to
 * the caller's callback. The activity shows a loading indicator before the request and hides it
 * when the response arrives in onPostExecute. The response is a two-element array of status code
 * text and body. Only a 200 body whose verify field equals 1 gives true. Every other outcome gives
 * false, with a toast for a 400 message or unreadable JSON.
 */
package com.lantebex.app.wcf.caldavo;

import android.os.AsyncTask;

import cn.net.renrelin.BaseActivity;
import cn.net.renrelin.R;

import com.lantebex.app.helper.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckRepeatOrderTask extends AsyncTask<String, Void, String[]> {
    private CheckRepeatOrderBackCall backCall;

    public interface CheckRepeatOrderBackCall {
        void backCall(boolean isPaid);
    }

    private BaseActivity activity;
    private WebApi webApi;
    private String defaultError;

    public CheckRepeatOrderTask(BaseActivity activity, WebApi webApi, String defaultError, CheckRepeatOrderBackCall backCall) {
        this.activity = activity;
        this.webApi = webApi;
        this.defaultError = defaultError;
        this.backCall = backCall;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.showLoading(activity.getString(R.string.loading_data));
    }

    @Override
    protected String[] doInBackground(String... params) {
        String[] result;
        // params[0] is the API method path and params[1] its query string. When params is null, a
        // synthetic 500 result carrying defaultError is returned instead.
        if (params != null) {
            String method = params[0];
            String values = params[1];
            result = webApi.get(method, values);
        } else {
            result = new String[]{
                    "500",
                    defaultError};
        }
        return result;
    }

    @Override
    protected void onPostExecute(String[] result) {
        super.onPostExecute(result);
        activity.hideLoading();
        boolean flag = parseIsPaid(result);
        backCall.backCall(flag);
    }

    private boolean parseIsPaid(String[] data) {
        int responseCode = Integer.parseInt(data[0]);
        try {
            if (responseCode == 200) {
                String response = data[1];
                int verify = new JSONObject(response).getInt("verify");
                if (verify == 1) {
                    return true;
                }
                return false;
            } else if (responseCode == 400) {
                String response = data[1];
                JSONObject jsonObject = new JSONObject(response);
                ToastHelper.showMsg(activity, jsonObject.getString("message"), false);
            }
        } catch (JSONException e) {
            ToastHelper.showMsg(activity, defaultError, false);
        }
        return false;
    }
}
