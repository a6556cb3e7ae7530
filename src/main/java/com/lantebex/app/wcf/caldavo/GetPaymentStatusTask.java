/*
 * Checks, off the UI thread, the payment result for an order and routes the user based on the
 * server's answer. doInBackground takes the order number as params[0] and keeps params[1] in the
 * model field for onPostExecute. A 200 body with ok equal to 1 opens
 * PropertyFeeInvestmentMainActivity and finishes the current activity when url is empty. Otherwise
 * it hands msg, url and title to the callback. Other outcomes only show a toast.
 */
package com.lantebex.app.wcf.caldavo;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.net.renrelin.BaseActivity;
import cn.net.renrelin.PropertyFeeInvestmentMainActivity;
import cn.net.renrelin.R;

import com.lantebex.app.helper.ToastHelper;

import org.json.JSONObject;

public class GetPaymentStatusTask extends AsyncTask<String, Void, String[]> {
    private BaseActivity activity;
    private WebApi webApi;
    private CallBack callBack;
    private String model;

    public GetPaymentStatusTask(BaseActivity activity, WebApi webApi, CallBack callBack) {
        this.webApi = webApi;
        this.activity = activity;
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.showLoading(activity.getString(R.string.loading_data));
    }

    @Override
    protected String[] doInBackground(String... params) {
        // model is written on the worker thread and read in onPostExecute. AsyncTask runs
        // doInBackground before onPostExecute, so the value is set by then.
        model = params[1];
        String method = "/1.0/activity/activityPayAnBangSafe";
        String values = "ordersn=" + params[0];
        String[] result = webApi.get(method, values);
        return result;
    }

    @Override
    protected void onPostExecute(String[] result) {
        super.onPostExecute(result);
        activity.hideLoading();
        // A null or empty result shows nothing. Any exception, including a non-numeric status or a
        // missing JSON key, becomes the network toast.
        if (result != null && result.length > 0) {
            try {
                int resp = Integer.parseInt(result[0]);
                if (resp == 500) {
                    ToastHelper.showMsg(activity, activity.getString(R.string.network_anomaly), false);
                } else if (resp == 200) {
                    JSONObject jsonObject = new JSONObject(result[1]);
                    int isOK = jsonObject.getInt("ok");
                    Intent intent = new Intent();
                    if (isOK == 1) {
                        String url = jsonObject.getString("url");
                        String msg = jsonObject.getString("msg");
                        String title = jsonObject.getString("title");
                        if (TextUtils.isEmpty(url)) {
                            intent.setClass(activity, PropertyFeeInvestmentMainActivity.class);
                            intent.putExtra("model", model);
                            activity.startActivity(intent);
                            activity.finish();
                        } else {
                            // When a url is present the task does not navigate itself. With a null
                            // callback, nothing visible happens.
                            if (callBack != null)
                                callBack.callBack(msg, url, title);
                        }
                    } else {
                        ToastHelper.showMsg(activity, activity.getString(R.string.e_payment_investment_fail), false);
                    }
                } else {
                    String message = new JSONObject(result[1]).getString("message");
                    ToastHelper.showMsg(activity, message, false);
                }
            } catch (Exception e) {
                ToastHelper.showMsg(activity, activity.getString(R.string.network_anomaly), false);

            }

        }
    }

    public interface CallBack {
        void callBack(String msg, String url, String title);
    }
}
