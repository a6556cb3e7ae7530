/*
 * Sends the user's join choice for an event to the businessagentRequest path as module events,
 * func selected, with id and is_join serialized into params. A result of "0" yields a localized
 * success message. Any other result yields the server's reason. A failure reply passes on its
 * message when it is a JSON object with code and message, and otherwise yields the generic
 * json_analysis_wrong string.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import cn.net.renrelin.R;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.helper.CaldaVoTokenHelper;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 活动的服务
 */
public class EventService extends BaseService {

	public EventService(Context context) {
		super(context);
	}

	/**
	 * 提交活动
	 */
	public void sendEvent(String id, String is_join,
			final PostRecordResponseListener listener) {
		// Both values are sent as strings inside the gson-encoded params object, for example
		// {"id":"7","is_join":"1"}.
		Map<String, String> jmap = new HashMap<String, String>();
		jmap.put("id", id);
		jmap.put("is_join", is_join);
		RequestParams params = new RequestParams();
		params.put("module", "events");
		params.put("func", "selected");
		params.put("params", gson.toJson(jmap));
		String url = "/1.0/wetown/businessagentRequest";
		url = "http://backend.example"
				+ CaldaVoTokenHelper.FetchToken(context, url, "");
		Log.i("ender",url);
		AsyncHttpServiceHelper.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					Log.e("ender", response.toString());
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					// No payload is read on success; the listener only learns that the submission
					// was accepted.
					if (result.equalsIgnoreCase("0")) {
							if (listener != null) {
								listener.onFinish(context.getResources().getString(
										R.string.event_activity_submit_success));
							}
					} else {
						if (listener != null) {
							listener.onFailed(reason);
						}
					}
				} catch (Exception e) {
					if (listener != null) {
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				try {
					// Presence check only: a missing code key or a null errorResponse throws, so
					// the generic string is reported.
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

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if (listener != null) {
					listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
				}
			}
		});
	}

}
