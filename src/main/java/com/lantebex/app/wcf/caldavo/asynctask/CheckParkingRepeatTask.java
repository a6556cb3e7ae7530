/*
 * Checks off the main thread whether a car already has a parking order in a community. It posts
 * the car number and community id to the check endpoint through the WebApi the caller supplies,
 * then passes the raw String[] to the callback on the main thread. No loading indicator is shown.
 */
package com.lantebex.app.wcf.caldavo.asynctask;

import android.os.AsyncTask;

import com.lantebex.app.wcf.caldavo.WebApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CheckParkingRepeatTask extends AsyncTask<String, Void, String[]> {
    private CheckParkingRepeatCallBack callBack;
    private WebApi webApi;

    public CheckParkingRepeatTask(WebApi webApi, CheckParkingRepeatCallBack callBack) {
        this.callBack = callBack;
        this.webApi = webApi;
    }

    @Override
    protected String[] doInBackground(String... args) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // Expects args[0] to be the car number and args[1] the community id.
        params.add(new BasicNameValuePair("car_number", args[0]));
        params.add(new BasicNameValuePair("community_id", args[1]));
        return webApi.post("/1.0/activity/checkParkingRepeatOrder" ,params);
    }


    @Override
    protected void onPostExecute(String[] result) {
        super.onPostExecute(result);
        // The callback receives whatever WebApi.post returned.
        callBack.callBack(result);
    }

    public interface CheckParkingRepeatCallBack {
        public void callBack(String[] result);
    }
}
