/*
 * Loads the descriptive menu entries shown for the investment feature and hands them to a
 * callback, falling back to a built-in list when the server gives nothing usable. The request runs
 * off the UI thread while the activity shows a loading indicator. Parsing happens in onPostExecute
 * on the UI thread. A 200 body's activityInfo field is deserialized with Gson into
 * ListViewMenuEntity objects.
 */
package com.lantebex.app.wcf.caldavo;

import android.os.AsyncTask;

import cn.net.renrelin.BaseActivity;
import cn.net.renrelin.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantebex.app.entity.caldavo.ListViewMenuEntity;
import com.lantebex.app.helper.ToastHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetInvestDescriptionTask extends AsyncTask<Boolean, Void, String[]> {
    public interface GetInvestDescriptionCallBack {
        void callBack(List<ListViewMenuEntity> list);
    }

    private BaseActivity activity;
    private WebApi webApi;
    private GetInvestDescriptionCallBack callBack;

    public GetInvestDescriptionTask(BaseActivity activity, WebApi webApi, GetInvestDescriptionCallBack callBack) {
        this.activity = activity;
        this.webApi = webApi;
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.showLoading(activity.getString(R.string.loading_data));
    }

    @Override
    protected String[] doInBackground(Boolean... params) {
        String[] result = new WebApi(activity).get("/1.0/activity/newActivityDetail");
        return result;
    }

    /**
     * Filled in onPostExecute and passed to the callback. It stays null until a server response or
     * the fallback is parsed.
     */
    List<ListViewMenuEntity> propertyEntityList;

    @Override
    protected void onPostExecute(String[] result) {
        super.onPostExecute(result);
        activity.hideLoading();
        // A non-200 status skips parsing entirely, and a parse error only shows a network toast.
        // Both leave the list null and lead to the defaults below.
        int respStutas = Integer.parseInt(result[0]);
        if (respStutas == 200) {
            try {
                if (result[1] != null) {
                    JSONObject jsonobject = new JSONObject(result[1]);
                    String str = jsonobject.getString("activityInfo");
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<ListViewMenuEntity>>() {
                    }.getType();
                    propertyEntityList = gson.fromJson(str, type);
                }
            } catch (Exception e) {
                ToastHelper.showMsg(activity, activity.getString(R.string.network_anomaly), false);
            }
        }
        // 未取得数据时使用默认说明
        if (propertyEntityList == null || propertyEntityList.size() == 0) {
            // The fallback holds four top-level entries, the last with three children, so whenever
            // this point is reached the callback receives a non-empty list.
            String str = "[{\"children\":[],\"title\":\"缴物业费\",\"describe\":\"手机物业，随时随地掌控一切\"},{\"children\":[],\"title\":\"预缴管理费\",\"describe\":\"预缴管理费，方便快捷\"},{\"children\":[],\"title\":\"预缴停车费\",\"describe\":\"缴纳停车费，飞秒解决\"},{\"children\":[{\"title\":\"冲抵往期费用\",\"describe\":\"彩富人生增值计划，保本保收益\"},{\"title\":\"冲抵物业费\",\"describe\":\"彩富人生增值计划，保本保收益\"},{\"title\":\"冲抵停车费\",\"describe\":\"彩富人生增值计划，保本保收益\"}],\"title\":\"彩富人生增值计划\",\"describe\":\"彩富人生增值计划，保本保收益\"}]";
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<ListViewMenuEntity>>() {
            }.getType();
            propertyEntityList = gson.fromJson(str, type);
        }
        callBack.callBack(propertyEntityList);
    }
}
