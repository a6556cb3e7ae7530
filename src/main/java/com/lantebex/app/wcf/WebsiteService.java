/*
 * Asks the business agent endpoint for a uid matching a bid and sid pair, and hands it to a
 * PostRecordResponseListener. getUid packs bid and sid into one JSON string under params and tags
 * the request with module coupon and func qrcode. The response handler turns a result of "0" into
 * onFinish(uid) and every other outcome into onFailed.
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

public class WebsiteService extends BaseService {

	public WebsiteService(Context context) {
		super(context);
	}

	public void getUid(String bid, String sid, final PostRecordResponseListener listener) {
		// The inherited gson turns this map into one JSON string, so the server gets a single
		// params field such as {"bid":"b1","sid":"s1"} rather than separate form fields.
		Map<String, String> params=new HashMap<String, String>();
		params.put("bid", bid);
		params.put("sid", sid);
		
		RequestParams mParams = new RequestParams();
		mParams.put("params", gson.toJson(params));
		mParams.put("module", "coupon");
		mParams.put("func","qrcode");
		
		// WifiDogService.checkIfMember posts to the same path and differs only in module and func.
		String url = "http://mobile-api.example" + CaldaVoTokenHelper.FetchToken(context,"/1.0/wetown/businessagentRequest","");
		
		Log.i("ender",  url);
		AsyncHttpServiceHelper.post(url, mParams,new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					Log.e("ender", response.toString());
					// Both keys are read before result is checked, so a reply with no reason key
					// throws into the catch even when result is "0". toString makes a numeric 0
					// and a string "0" compare alike.
					String result=response.get("result").toString();
					String reason=response.get("reason").toString();
					
					if(result.equalsIgnoreCase("0"))
					{
						String uid=response.getString("uid").toString();
						if(listener!=null)
							listener.onFinish(uid);
					}
					else {
						if(listener!=null)
							listener.onFailed(reason);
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
				// A null errorResponse throws at this line and is reported through the catch as a
				// parse error.
				try {
					String code = errorResponse.get("code").toString();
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
