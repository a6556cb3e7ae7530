/*
 * Submits a vote selection to the vote module's checked function and reads back the vote's item
 * list and its info. It follows the request pattern of the other services: a params JSON map, a
 * URL from CaldaVoTokenHelper on a fixed host, a post through AsyncHttpServiceHelper, and result
 * "0" as the success test. Results go through a GetTwoRecordListener that receives the list first
 * and the info second.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import cn.net.renrelin.R;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.VoteInfo;
import com.lantebex.app.entity.VoteItem;
import com.lantebex.app.helper.CaldaVoTokenHelper;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class VoteService extends BaseService {

	public VoteService(Context context) {
		super(context);
	}
	
	
	/**
	 * 提交所选投票项并获取投票项列表和投票信息
	 * @param bid
	 * @param vote_id
	 * @param item_id
	 * @param listener
	 */
	public void getVoteList(
			String bid,
			String vote_id, 
			List<String> item_id, 
			final GetTwoRecordListener<List<VoteItem>, VoteInfo> listener) {
		Map<String, String> map = new HashMap<String, String>();
        map.put("bid", bid);
        map.put("vote_id", vote_id);
        // The item list is JSON-encoded first and then stored as a string, so it is nested as
        // escaped text. For ["3","7"] the params value holds the string "[\"3\",\"7\"]" rather
        // than an array.
        map.put("item_id", gson.toJson(item_id));
        
		RequestParams params = new RequestParams();
		params.put("module", "vote");
		params.put("func", "checked");
		params.put("params", gson.toJson(map));

		String url = CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/businessagentRequest", "");
		final String requestUrl = "https://api.example" + url;
		Log.i("ender", requestUrl);
		AsyncHttpServiceHelper.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				super.onSuccess(statusCode, headers, response);

				try {
					Log.i("ender", response.toString());

					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						
						// vote_item must be a JSON array and info a JSON object. Both are
						// required, and a missing or mistyped one throws into the generic parse
						// error.
						JSONArray vote_item=response.getJSONArray("vote_item");
						Type listType = new TypeToken<List<VoteItem>>() {
						}.getType();
						List<VoteItem> lists = gson.fromJson(vote_item.toString(), listType);
						
						
						Type infoType = new TypeToken<VoteInfo>() {
						}.getType();
						JSONObject info=response.getJSONObject("info");
						VoteInfo entity = gson.fromJson(info.toString(), infoType);
						Log.e("info", info.toString());

						// Both the list and the info must be non-null for onFinish. Otherwise the
						// server's reason goes to onFailed.
						if (lists != null&&entity!=null) {
							if (listener != null) {
								listener.onFinish(lists,entity);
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
				} catch (Exception ex) {
					if (listener != null) {
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

				super.onFailure(statusCode, headers, throwable, errorResponse);

				try {
					// A failure body lacking code or message, or a null one, falls to the catch
					// and the generic parse-error text.
					errorResponse.get("code").toString();

					String remark = errorResponse.get("message").toString();

					if (listener != null) {
						listener.onFailed(remark);
					}
				} catch (Exception ex) {
					if (listener != null) {
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}
				}
			}

			// This overload handles failures whose body is a plain string rather than JSON. It
			// ignores the body and always reports the generic parse-error text.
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
