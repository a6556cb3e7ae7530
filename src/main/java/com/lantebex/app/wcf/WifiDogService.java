/*
 * Runs two shop lookups and reports them through listeners. getWifiDogBid sends a cid in the query
 * string to a fixed host and reports the returned bid. checkIfMember posts a bid to the business
 * agent endpoint with module bizstore and func checkIfMember. It reports both the isMember value
 * and the shop object, mapped onto CardStoreResp. In each handler, result "0" leads to onFinish,
 * and any other result to onFailed with the server's reason. Error replies go to onFailed with the
 * server message or the raw body. Unreadable replies go to onFailed with the json_analysis_wrong
 * string. A null listener makes every outcome silent.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import cn.net.renrelin.R;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.helper.CaldaVoTokenHelper;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class WifiDogService extends BaseService {

	public WifiDogService(Context context) {
		super(context);
	}
	
	public void getWifiDogBid(String cid, final PostRecordResponseListener listener) {
		RequestParams mParams = new RequestParams();
		// cid travels in the query string; mParams stays empty, so the POST body has no form
		// fields.
		String url="http://wifidog.example:2060/wifidog/shop?cid="+cid;
		Log.i("getWifiDogBid",  url);
		AsyncHttpServiceHelper.post(
				url, 
				mParams, 
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.e("getWifiDogBid", response.toString());
						try {
							// reason is read whatever result holds, so a successful reply must
							// carry it too, or the missing key is reported as a parse error.
							String result=response.get("result").toString();
							String reason=response.get("reason").toString();
							if(result.equalsIgnoreCase("0"))
							{
								String bid=response.getString("bid").toString();
								if(listener!=null)
									listener.onFinish(bid);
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
						// If errorResponse is null, this lookup throws and the catch reports the
						// json_analysis_wrong string instead of a server message.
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

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						if (listener != null) {
							listener.onFailed(responseString);
						}
					}
				}
				);
	}
	
	public void checkIfMember(String bid, final GetTwoRecordListener<String,CardStoreResp> listener) {
		// As in WebsiteService.getUid, the map becomes one JSON string in the params field, e.g.
		// {"bid":"b1"}.
		Map<String, String> params=new HashMap<String, String>();
		params.put("bid", bid);
		
		RequestParams mParams = new RequestParams();
		mParams.put("module", "bizstore");
		mParams.put("func","checkIfMember");
		mParams.put("params", gson.toJson(params));
		
		String url="http://mobile-api.example"+CaldaVoTokenHelper.FetchToken(context,"/1.0/wetown/businessagentRequest","");
		
		Log.i("checkIfMember",  url);

		AsyncHttpServiceHelper.post(
				url, 
				mParams, 
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						
						Log.i("checkIfMember", response.toString());
						
						try {
							String result=response.get("result").toString();
							String reason=response.get("reason").toString();
							String isMember=null;
							
							if(result.equalsIgnoreCase("0"))
							{
								// isMember is passed on as text, e.g. a JSON true arrives as
								// "true" and a 1 as "1". A missing isMember key, or a missing or
								// non-object shop, throws into the catch.
								isMember=response.get("isMember").toString();
								JSONObject resultJson=response.getJSONObject("shop");
								// For a non-generic class this TypeToken yields the same Type as
								// CardStoreResp.class. The shop object is turned back into text so
								// gson can map it.
								Type listType = new TypeToken<CardStoreResp>() {}.getType();
								CardStoreResp resultr = gson.fromJson(resultJson.toString(), listType);
								
								if(listener!=null)
									listener.onFinish(isMember,resultr);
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

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						if (listener != null) {
							listener.onFailed(responseString);
						}
					}
				}
				);
	}
}
