/*
 * Sends two asynchronous GET requests through AsyncHttpServiceHelper, each URL being HOST plus the
 * output of CaldaVoTokenHelper.FetchToken. Each request uses an anonymous BaseHandler whose
 * JSON-object onSuccess reports to the caller's PostRecordResponseListener. BaseHandler turns the
 * plain-text success and the three failure callbacks into onFailed with a message. getServiceDiff
 * also stores the server clock offset in shared preferences under
 * CaldaVoTokenHelper.SERVICE_TIME_DIFF.
 */
package com.lantebex.app.wcf.caldavo;

import android.content.Context;

import cn.net.renrelin.R;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.lantebex.app.helper.CaldaVoTokenHelper;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.wcf.AsyncHttpServiceHelper;
import com.lantebex.app.wcf.BaseService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 彩之云基础接口：应用鉴权和服务器时间差
 */
public class CaldaVoBaseService extends BaseService {
	private static final String HOST = "http://mobile-api.example";

	public CaldaVoBaseService(Context context) {
		super(context);
	}

	/**
	 * 应用鉴权 GET /1.0/auth，返回 {"ok":1} 时 onFinish("1")
	 */
	public void getAuth(final PostRecordResponseListener listener) {
		// Passes the path with an empty query; the token helper decides what is added to it.
		String url = HOST + CaldaVoTokenHelper.FetchToken(context, "/1.0/auth", "");
		AsyncHttpServiceHelper.get(url, new BaseHandler(listener) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Success means only ok == 1. Any other value reports the server's message, or
					// the JSON error text when no message is present, and a missing or non-integer
					// ok lands in the catch.
					if (response.getInt("ok") == 1) {
						if (listener != null) {
							listener.onFinish("1");
						}
					} else {
						failed(response.optString("message", context.getResources()
								.getString(R.string.json_analysis_wrong)));
					}
				} catch (Exception e) {
					failed(context.getResources().getString(R.string.json_analysis_wrong));
				}
			}
		});
	}

	/**
	 * 服务器时间 GET /1.0/time，保存 (服务器时间 - 本地时间) 秒数，onFinish(时间差)
	 */
	public void getServiceDiff(final PostRecordResponseListener listener) {
		String url = HOST + CaldaVoTokenHelper.FetchToken(context, "/1.0/time", "");
		AsyncHttpServiceHelper.get(url, new BaseHandler(listener) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Offset in whole seconds, server minus local. For example, a server time of
					// 1005 against a local clock of 1,000,000 ms gives 1005 - 1000 = 5, so a
					// positive value means the server is ahead.
					long diff = response.getLong("time") - System.currentTimeMillis() / 1000;
					// Stored before the listener is notified, so code that reads SERVICE_TIME_DIFF
					// inside onFinish sees the new value.
					SharePreferenceHelper.setStringValue(context,
							CaldaVoTokenHelper.SERVICE_TIME_DIFF, diff + "");
					if (listener != null) {
						listener.onFinish(diff + "");
					}
				} catch (Exception e) {
					failed(context.getResources().getString(R.string.json_analysis_wrong));
				}
			}
		});
	}

	/** 失败回调：错误内容为 {"code":..,"message":..} 时取 message */
	private class BaseHandler extends JsonHttpResponseHandler {
		/**
		 * May be null, since failed() checks it before calling.
		 */
		private PostRecordResponseListener listener;

		BaseHandler(PostRecordResponseListener listener) {
			this.listener = listener;
		}

		/**
		 * Single path for reporting errors, used by this class and by the anonymous subclasses in
		 * both requests.
		 */
		void failed(String message) {
			if (listener != null) {
				listener.onFailed(message);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			super.onSuccess(statusCode, headers, responseString);
			// A 2xx body that is not JSON cannot be parsed by either endpoint, so it is reported
			// as a parse error.
			failed(context.getResources().getString(R.string.json_analysis_wrong));
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString,
				Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			// Uses the raw error body as the message when there is one, and the network error text
			// otherwise.
			failed(responseString != null ? responseString : context.getResources()
					.getString(R.string.network_anomaly));
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable,
				JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// Three cases: a JSON body with message shows that message, no body counts as a
			// network problem, and a JSON body without message is a parse error.
			if (errorResponse != null && errorResponse.has("message")) {
				failed(errorResponse.optString("message"));
			} else if (errorResponse == null) {
				failed(context.getResources().getString(R.string.network_anomaly));
			} else {
				failed(context.getResources().getString(R.string.json_analysis_wrong));
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable,
				org.json.JSONArray errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// An array body has no message field to read, so the parse error text is used.
			failed(context.getResources().getString(R.string.json_analysis_wrong));
		}
	}
}
