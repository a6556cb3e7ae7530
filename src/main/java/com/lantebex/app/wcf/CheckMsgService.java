/*
 * Polls the business-agent endpoint for per-card message counts and sends an acknowledgement back.
 * checkMsg posts a bizmessage/checkmsg request. When the result is "0" and the msgs object is
 * non-trivial, it hands that object to afterCheckMsg, which resets BadgeHelper's shared badge
 * state, refills it card by card, and only then reports success to the listener. checkMsgUpdate
 * posts a caller-supplied msgs string back under func checkmsgupdate and reports only the server's
 * result. Both methods follow the same outcome rules: result "0" means finish, while any other
 * result or an unreadable body means failure with the server reason or a localized parse-error
 * string.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import cn.net.renrelin.R;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.CheckMsgResp;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.CaldaVoTokenHelper;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckMsgService extends BaseService{
	public static boolean isNotMainActivityDownload = false;

	public CheckMsgService(Context context) {
		super(context);
	}

	public void checkMsg(final PostRecordResponseListener listener) {
		RequestParams request = new RequestParams();
		
		request.put("module", "bizmessage");
		request.put("func", "checkmsg");
		request.put("params", "");
		
		// The full URL is the fixed host followed by whatever CaldaVoTokenHelper.FetchToken builds
		// from the endpoint path and the empty third argument.
		String requestUrl = "http://cmobile.service.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/businessagentRequest", "");

		Log.i("checkMsg", "/1.0/wetown/businessagentRequest");
		
		AsyncHttpServiceHelper.post(requestUrl, request, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
				super.onSuccess(statusCode, headers, json);

				try {
					Log.i("checkMsg", json.toString());
					String result = json.get("result").toString();
					String reason = json.get("reason").toString();
					
					// The comparison works on the string form of result, so both a JSON string "0"
					// and a JSON number 0 count as success.
					if (result.equalsIgnoreCase("0")) {
						// A msgs value whose text is five characters or shorter, such as an empty
						// object "{}" (2 characters), counts as nothing to show and goes to
						// onFailed with the server reason, leaving existing badges untouched. If
						// msgs is present but is not a JSON object, getJSONObject throws and the
						// catch below reports the parse-error string.
						if(!json.isNull("msgs") && json.get("msgs").toString().length() > 5)
						{
							JSONObject jsonmsgs = json.getJSONObject("msgs");
							// Badges are rebuilt before the listener is called, so code in
							// onFinish sees the new counts already in BadgeHelper.
							afterCheckMsg(jsonmsgs);
							
							if(listener != null)
								listener.onFinish(reason);
						}
						else
						{
							if(listener != null)
								listener.onFailed(reason);
						}
					}
					else
					{
						if(listener != null)
							listener.onFailed(reason);
					}
				}
				catch (Exception e) {
					// Any failure while reading the body ends here with the localized parse-error
					// text. That includes a missing result or reason key, and any exception from
					// afterCheckMsg other than the JSONExceptions it catches itself.
					if(listener != null)
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));					
				}				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
				super.onFailure(statusCode, headers, throwable, json);
				
				try {
					// A null json, or one without both code and message, throws here and falls
					// through to the generic parse-error string.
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
		
	/**
	 * Replaces all badge data with the contents of msgs, whose keys are card ids and whose values
	 * are objects carrying the integer counters c1 through c16.
	 */
	private void afterCheckMsg(JSONObject jsonmsgs)
	{
		Iterator<String> it = jsonmsgs.keys();
		
		BadgeHelper helper = BadgeHelper.getBadgeHelper();
		
		// Clearing first means a card absent from this response loses its badge instead of keeping
		// an old count.
		helper.clearBadge();
		
		while(it.hasNext())
		{
			String cardid = it.next();			
			CheckMsgResp r = new CheckMsgResp();	
			r.setCardid(cardid);
			
			try
			{			
				// getString returns the value's text, which is parsed again here; a value that is
				// not an object throws and skips straight to the catch.
				JSONObject json = new JSONObject(jsonmsgs.getString(cardid));
				
				r.setC1(json.getInt("c1"));
				r.setC2(json.getInt("c2"));
				r.setC3(json.getInt("c3"));
				r.setC4(json.getInt("c4"));
				r.setC5(json.getInt("c5"));
				
				r.setC6(json.getInt("c6"));
				r.setC7(json.getInt("c7"));
				r.setC8(json.getInt("c8"));
				r.setC9(json.getInt("c9"));
				r.setC10(json.getInt("c10"));
				
				r.setC11(json.getInt("c11"));
				r.setC12(json.getInt("c12"));
				r.setC13(json.getInt("c13"));
				r.setC14(json.getInt("c14"));
				r.setC15(json.getInt("c15"));
				
				r.setC16(json.getInt("c16"));
			}
			catch (JSONException e) {
				// A missing or non-integer counter stops filling at that key. Counters set before
				// it keep their values, the rest stay as the constructor left them, and the partly
				// filled record is still stored below.
				Log.e("CheckMsgService", "JSONException:" + e.toString());
			}
			
			helper.updateBadge(cardid, r);	
		}		
	}
	
	/**
	 * msgs is sent as the only entry of a map that gson serialises into the params field; for
	 * example, msgs "abc" becomes params {"msgs":"abc"}. Success depends only on result being "0".
	 */
	public void checkMsgUpdate(String msgs, final PostRecordResponseListener listener) {
		Map<String, String> map =  new HashMap<String, String>();
		String temp = msgs;
		map.put("msgs", temp);
		RequestParams request = new RequestParams();
		
		request.put("module", "bizmessage");
		request.put("func", "checkmsgupdate");
		request.put("params", gson.toJson(map));
		
		String requestUrl = "http://cmobile.service.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/businessagentRequest", "");
		
		Log.i("checkMsgUpdate", requestUrl);
		
		AsyncHttpServiceHelper.post(requestUrl, request, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
				super.onSuccess(statusCode, headers, json);

				try {
					Log.i("checkMsgUpdate", json.toString());
					String result = json.get("result").toString();
					String reason = json.get("reason").toString();
					
					if (result.equalsIgnoreCase("0")) {	
						if(listener != null)
							listener.onFinish(reason);						
					}
					else
					{				
						if(listener != null)
							listener.onFailed(reason);
					}
				}
				catch (Exception e) {
					if(listener != null)
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));					
				}				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
				super.onFailure(statusCode, headers, throwable, json);
				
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
