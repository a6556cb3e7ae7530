/*
 * Fetches, with a GET and no parameters, the URL of the user's repair page and hands it to a
 * PostRecordResponseListener. Success passes the url field to onFinish, and an HTTP failure passes
 * the server's message. Any unreadable reply passes the cached parse-error text.
 */
package com.lantebex.app.wcf.caldavo;

import android.content.Context;

import cn.net.renrelin.R;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.lantebex.app.helper.CaldaVoTokenHelper;
import com.lantebex.app.wcf.AsyncHttpServiceHelper;
import com.lantebex.app.wcf.BaseService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 
 * 我的报修接口
 *
 */
public class PersonalRepairsService extends BaseService {

	/**
	 * Filled in the constructor from the json_analysis_wrong resource and reused by both
	 * callbacks.
	 */
	private String jsonAnalysisWrong = "";

	public PersonalRepairsService(Context ctx) {
		super(ctx);
		jsonAnalysisWrong = context.getResources().getString(
				R.string.json_analysis_wrong);
	}
	
	public void getPersonalRepairsUrl(final PostRecordResponseListener postRecordResponseListener){
		
		String url = "https://api.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/eweixiu", null);
				
		AsyncHttpServiceHelper.get(url, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				
				try {					
					// getString throws when url is absent, which routes to the parse-error branch.
					String url = response.getString("url");
					if (postRecordResponseListener != null) {
						postRecordResponseListener.onFinish(url);
					}
				} catch (Exception e) {
					if (postRecordResponseListener != null) {
						postRecordResponseListener.onFailed(jsonAnalysisWrong);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);

				try {
					// errorResponse can be null when the failure body was not JSON; the resulting
					// exception is caught below, just like a missing message.
					String errorMsg = errorResponse.getString("message");
					if (postRecordResponseListener != null) {
						postRecordResponseListener.onFailed(errorMsg);
					}
				} catch (Exception e) {
					if (postRecordResponseListener != null) {
						postRecordResponseListener.onFailed(jsonAnalysisWrong);
					}
				}
			}			
		});
	}
}
