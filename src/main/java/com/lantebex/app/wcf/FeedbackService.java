/*
 * Loads and submits feedback through the backend, mapping each JSON reply onto listener callbacks.
 * getFeedbackList and addFeedback post module, func and a gson-encoded params object to the shared
 * businessagentRequest path. DetailinfoMsgCenter posts a flat aid field to its own endpoint. Each
 * URL comes from CaldaVoTokenHelper.FetchToken plus the host. Success needs a result of "0";
 * lookup, parse and null-body errors become the json_analysis_wrong string.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import cn.net.renrelin.R;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.FeedbackResp;
import com.lantebex.app.helper.CaldaVoTokenHelper;
import com.lantebex.app.wcf.listener.GetListListener;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 问题反馈的服务
 */
public class FeedbackService extends BaseService {
	
	public FeedbackService(Context context) {
		super(context);
	}
	
	/**
	 * 问题反馈列表的数据
	 */
	public void getFeedbackList(String last_id, String pagesize,String bid,
			final GetListListener<FeedbackResp> listener) {
		// The paging cursor, page size and bid are serialized together into params, for example
		// {"last_id":"0","pagesize":"20","bid":"5"}.
		Map<String, String> jmap = new HashMap<String, String>();
		jmap.put("last_id", last_id);
		jmap.put("pagesize", pagesize);
		jmap.put("bid", bid);
		RequestParams params = new RequestParams();
		params.put("module", "feedback");
		params.put("func", "getlistbybid");
		params.put("params", gson.toJson(jmap));
		String url = "/1.0/wetown/businessagentRequest";
		url = "http://backend.example"
				+ CaldaVoTokenHelper.FetchToken(context, url, "");
		Log.i("ender",url);
		AsyncHttpServiceHelper.post(url, params, new JsonHttpResponseHandler() {
			// A failure body that cannot be parsed as a JSON object lands here and is reported
			// with the generic string.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if (listener != null) {
					listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					Log.i("ender.....", response.toString());
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						// The array key is lowercase list here; if it is missing or not an array,
						// getJSONArray throws into the catch.
						JSONArray feedJson = response.getJSONArray("list");
						// The server's last_id is read even before the list is parsed, and is
						// handed to onFinish as the third argument for requesting the next page;
						// if it is missing, the whole call fails with the generic string.
						String lastid = response.get("last_id").toString();
						Type feedtype = new TypeToken<List<FeedbackResp>>(){}.getType();
						List<FeedbackResp> books = gson.fromJson(feedJson.toString(),feedtype);
						if (books != null) {
							if (listener != null) {
								listener.onFinish(books,"",lastid);
							}
						} else {
							if (listener != null) {
								listener.onFailed(reason);
							}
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
			public void onFailure(int statusCode, Header[] headers,	Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				try {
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
	
	/**
	 * 提交问题反馈
	 */
	public void addFeedback(String bid,String content, String contact,
			final PostRecordResponseListener listener) {
		// Submissions post to module membercard with func feedback, not to the feedback module
		// used for listing; bid, content and contact go inside params.
		Map<String, String> jmap = new HashMap<String, String>();
		jmap.put("content", content);
		jmap.put("contact", contact);
		jmap.put("bid", bid);
		RequestParams params = new RequestParams();
		params.put("module", "membercard");
		params.put("func", "feedback");
		params.put("params", gson.toJson(jmap));
		String url = "/1.0/wetown/businessagentRequest";
		url = "http://backend.example"
				+ CaldaVoTokenHelper.FetchToken(context, url, "");
		Log.i("ender",url);
		AsyncHttpServiceHelper.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,	JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					Log.i("ender", response.toString());
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
							if (listener != null) {
								listener.onFinish(context.getResources().getString(
										R.string.setting_feedback_success));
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
			public void onFailure(int statusCode, Header[] headers,	Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				try {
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
	
	/**
	 * 网点反馈详情
	 * @param id
	 * @param listener
	 */
	public void DetailinfoMsgCenter(String id,
			final GetTwoRecordListener<FeedbackResp, String> listener) {
		RequestParams params = new RequestParams();
		// The record id is sent under the form key aid.
		params.put("aid", id);
		String url = "/1.0/wetown/messagecenterGetfeedbackinfo";
		url = "http://backend.example"
				+ CaldaVoTokenHelper.FetchToken(context, url, "");
		Log.i("ender", url);
		AsyncHttpServiceHelper.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,	JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					Log.i("ender", response.toString());
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						// tel stays null when the key is absent or holds JSON null, and is passed
						// to onFinish either way.
						String tel = null;
						if (!response.isNull("tel")) {
							tel = response.get("tel").toString();
						}
						// Info of five characters or fewer, such as {}, counts as no record:
						// onFinish then receives null with the tel, so callers must accept a null
						// FeedbackResp. Longer info that is not an object throws into the catch.
						if (!response.isNull("info") && response.getString("info").length() > 5) {
							JSONObject bookJson = response.getJSONObject("info");
							Type bookType = new TypeToken<FeedbackResp>(){}.getType();
							FeedbackResp feedbackResp = gson.fromJson(
									bookJson.toString(),bookType);
							if(listener != null){
								listener.onFinish(feedbackResp, tel);
							}
						}else{
							if(listener != null){
								listener.onFinish(null, tel);
							}
						}
					} else {
						if(listener != null){
							listener.onFailed(reason);
						}
					}
				} catch (Exception e) {
					if(listener != null){
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				try {
					// Presence check: a missing code key or a null errorResponse throws, so only a
					// well-formed error body passes its message to the listener.
					errorResponse.get("code").toString();
					String message = errorResponse.get("message").toString();
					if(listener!= null){
						listener.onFailed(message);
					}
				} catch (Exception e) {
					if(listener!= null){
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}
				}
			}
		});
	}
	
}
