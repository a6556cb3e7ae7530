/*
 * Sends an invitation for a mobile number off the UI thread and reports the outcome with a toast,
 * showing a loading indicator meanwhile. params[0] is the mobile number and becomes the mobile
 * query value of the invite request.
 */
package com.lantebex.app.wcf.caldavo;

import android.os.AsyncTask;
import android.widget.Toast;

import cn.net.renrelin.BaseActivity;
import cn.net.renrelin.R;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteTask extends AsyncTask<String, Void, String[]> {
    private BaseActivity activity;
    private WebApi webApi;

    public InviteTask(BaseActivity activity, WebApi api) {
        this.activity = activity;
        webApi = api;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.showLoading(activity.getString(R.string.loading_data));
    }


    @Override
    protected String[] doInBackground(String... params) {
        String method = "/1.0/invite";
        String values = "mobile=" + params[0];
        return webApi.get(method, values);
    }

    @Override
    protected void onPostExecute(String[] result) {
        super.onPostExecute(result);
        activity.hideLoading();
        int responseCode = Integer.parseInt(result[0]);
        String json = result[1];
        // For 500 the body text itself is shown. For 200 only ok equal to 1 gives the success
        // toast, so ok of 0 shows nothing. Other codes show the body's message field. Unparsable
        // JSON falls back to the raw text.
        if (responseCode == 500) {
            Toast.makeText(activity, json, Toast.LENGTH_SHORT).show();
        } else if (responseCode == 200) {
            try {
                int ok = new JSONObject(json).getInt("ok");
                if (ok == 1) {
                    Toast.makeText(activity, activity.getString(R.string.invite_success_tips), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(activity, json, Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject(json);
                Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                Toast.makeText(activity, json, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
