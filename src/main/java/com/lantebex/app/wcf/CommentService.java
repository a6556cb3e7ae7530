/*
 * Submits feedback text as the note field of a POST to the feedback endpoint and reports the
 * outcome to a PostRecordResponseListener, using localized strings for both the success and the
 * parse-error messages.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import cn.net.renrelin.R;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.helper.CaldaVoTokenHelper;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import org.apache.http.Header;
import org.json.JSONObject;

public class CommentService extends BaseService
{
	public CommentService(Context context) {
		super(context);
	}
	
	public void addComment(String note, final PostRecordResponseListener listener) {
		
		RequestParams request = new RequestParams();
		request.put("note", note);
		
		String requestUrl = "http://cmobile.service.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/feedback", "");
		
		Log.i("addComment", requestUrl);
		
		AsyncHttpServiceHelper.post(requestUrl, request, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
				super.onSuccess(statusCode, headers, json);

				try {
					Log.i("ender", json.toString());
					
					// Only the presence of the ok key is checked. Any value, even false, leads to
					// the success message, while a missing key throws and reports the parse-error
					// string instead.
					String strOK = json.get("ok").toString();
									
					if(listener != null)
						listener.onFinish(context.getResources().getString(R.string.setting_feedback_submit_success));					
				}
				catch (Exception e) {
					if(listener != null)
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));					
				}				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
				super.onFailure(statusCode, headers, throwable, json);
				
				// A null json, or one lacking code or message, falls through to the generic
				// parse-error string.
				try {
					String code = json.get("code").toString();
					String message = json.get("message").toString();
					
					if(listener != null)
						listener.onFailed(message);
				} catch (Exception e) {
					if(listener != null)
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));					
				}
			}
		});
	}	
}
