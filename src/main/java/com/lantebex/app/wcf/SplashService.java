/*
 * Asks the getStartImg endpoint, by GET with no parameters, for the splash image URL and hands it
 * to the listener as a string.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import cn.net.renrelin.R;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.lantebex.app.helper.CaldaVoTokenHelper;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import org.apache.http.Header;
import org.json.JSONObject;

public class SplashService extends BaseService {
	public SplashService(Context context) {
		super(context);
	}
	public void getStartImg(final PostRecordResponseListener listener) {
		// the tokenized URL carries credentials, so it is not logged
		String url = "https://api.service.example"+ CaldaVoTokenHelper.FetchToken(context,
						"/1.0/setAble/getStartImg", "");
		AsyncHttpServiceHelper.get(url,
			new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
										JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// This endpoint checks no result field; only the url key decides the outcome.
					try {
						Log.i("SPLASH_STARTING_IMG_URL", response.toString());
						// isNull is true both for a missing url key and for JSON null, so either
						// case yields onFinish with an empty string in place of an address.
						if(!response.isNull("url")){
							String url = response.get("url").toString();
							listener.onFinish(url);
						}else{
							listener.onFinish("");
						}
					} catch (Exception e) {
						if (listener != null) {
							// Unlike the error path below, a parse failure here reports a fixed
							// Chinese string instead of the json_analysis_wrong resource.
							listener.onFailed("JSON 解析错误");
						}
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					try {
						 // a missing "code" key is treated as a malformed response
						 errorResponse.get("code").toString();
						 String message = errorResponse.get("message").toString();
						 if (listener != null) {
							 listener.onFailed(message);
						}
					} catch (Exception e) {
						if (listener != null) {
							listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
						}
					}
				}
			});
	}
}
