/*
 * Registers, unregisters and checks this device against the logged-in account through the
 * pushtoken module of the business-agent endpoint. Each method first reads login state, the stored
 * token and the device ID kept under mDeviceID from SharePreferenceHelper. If the user is logged
 * out or the data is missing, the method returns silently without calling the listener. The
 * account id sent as objid is the part of the token before the first '#'. The payload map is
 * serialised by gson into the params field, and replies follow the result and reason convention,
 * with fixed messages on success.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import cn.net.renrelin.R;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.helper.CaldaVoTokenHelper;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class DeviceService extends BaseService{

	public DeviceService(Context context) {
		super(context);
	}
	
	/**
	 * Sends the account id, the device ID as pushtoken, and a fixed type so the server can link
	 * them; the listener hears nothing if any early check fails.
	 */
	public void registerDeviceToken(final PostRecordResponseListener listener)
	{
		if(SharePreferenceHelper.IsLogin(context) == false)
			return;

		String token = SharePreferenceHelper.getToken(context);
		if(StringUtils.isNotEmpty(token) == false)
			return;
		
		// split returns the whole token when it has no '#'. So token "123#abc" gives cid "123",
		// token "123" also gives "123", and a token starting with '#' gives an empty cid.
		String cid = token.split("#")[0];
		String IMEI = SharePreferenceHelper.getStringValue(context, "mDeviceID");
		
		Log.i("registerDeviceToken", "cid:" + cid + ",IMEI:" + IMEI);
		
		// This check is stricter than in the other two methods: a null or empty cid or device ID
		// ends the call without a request.
		if (!((cid != null) && (IMEI != null) && !StringUtils.isEmpty(cid) && !StringUtils.isEmpty(IMEI))) {
			return;
		}
		
		Map<String, String> map =  new HashMap<String, String>();
		map.put("platform", "newcolourandroid");
		map.put("MemberIDType", "cid");
		map.put("objid", cid);
		map.put("pushtoken", IMEI);
		map.put("type", "5");
				
		RequestParams request = new RequestParams();
		request.put("module", "pushtoken");
		request.put("func", "regtoken");
		request.put("params", gson.toJson(map));
				
		String requestUrl = "http://cmobile.service.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/businessagentRequest", "");
		
		Log.i("registerDeviceToken", gson.toJson(map));
		Log.i("registerDeviceToken", requestUrl);

		AsyncHttpServiceHelper.post(requestUrl, request, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
				super.onSuccess(statusCode, headers, json);

				try {
					Log.i("registerDeviceToken", json.toString());					
					
					String result = json.get("result").toString();
					String reason = json.get("reason").toString();
					
					if (result.equalsIgnoreCase("0")) {
						// On success the listener receives a fixed message rather than the server
						// reason.
						if(listener != null)
							listener.onFinish("注册设备成功");						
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
	
	/**
	 * Asks the server to drop the push registration for this account; only the platform, id type
	 * and account id are sent, without the device ID or type.
	 */
	public void unregisterDeviceToken(final PostRecordResponseListener listener)
	{
		if(SharePreferenceHelper.IsLogin(context) == false)
			return;

		String token = SharePreferenceHelper.getToken(context);
		if(StringUtils.isNotEmpty(token) == false)
			return;
		
		String cid = token.split("#")[0];
		String IMEI = SharePreferenceHelper.getStringValue(context, "mDeviceID");
		
		Log.i("unregisterDeviceToken", cid + "IMEI:" + IMEI);
		
		// Only null values stop the call here, so an empty cid or device ID is still sent.
		if ((cid == null) || (IMEI == null)) {
			return;
		}
		
		Map<String, String> map =  new HashMap<String, String>();
		map.put("platform", "newcolourandroid");
		map.put("MemberIDType", "cid");
		map.put("objid", cid);
				
		RequestParams request = new RequestParams();
		request.put("module", "pushtoken");
		request.put("func", "unregtoken");
		request.put("params", gson.toJson(map));
				
		String requestUrl = "http://cmobile.service.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/businessagentRequest", "");
	
		Log.i("unregisterDeviceToken", requestUrl);
		
		AsyncHttpServiceHelper.post(requestUrl, request, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
				super.onSuccess(statusCode, headers, json);

				try {
					Log.i("unregisterDeviceToken", json.toString());					
					
					String result = json.get("result").toString();
					String reason = json.get("reason").toString();
					
					if (result.equalsIgnoreCase("0")) {
						if(listener != null)
							listener.onFinish("撤销设备成功");						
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
	
	// 设备重复登陆
	public void checkDevice(final PostRecordResponseListener listener)
	{
		// Sends the same payload as registration under func checktoken; the early checks match
		// unregisterDeviceToken rather than the stricter registration check.
		if(SharePreferenceHelper.IsLogin(context) == false)
			return;

		String token = SharePreferenceHelper.getToken(context);
		if(StringUtils.isNotEmpty(token) == false)
			return;
		
		String cid = token.split("#")[0];
		String IMEI = SharePreferenceHelper.getStringValue(context, "mDeviceID");
		
		Log.i("checkDevice", cid + " IMEI:" + IMEI);
		
		if ((cid == null) || (IMEI == null)) {
			return;
		}
		
		Map<String, String> map =  new HashMap<String, String>();
		map.put("platform", "newcolourandroid");
		map.put("MemberIDType", "cid");
		map.put("objid", cid);
		map.put("pushtoken", IMEI);
		map.put("type", "5");
				
		RequestParams request = new RequestParams();
		request.put("module", "pushtoken");
		request.put("func", "checktoken");
		request.put("params", gson.toJson(map));
				
		String requestUrl = "http://cmobile.service.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/businessagentRequest", "");

		Log.i("checkDevice", requestUrl);
		
		AsyncHttpServiceHelper.post(requestUrl, request, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
				super.onSuccess(statusCode, headers, json);

				try {
					Log.i("checkDevice", json.toString());					

					String result = json.get("result").toString();
					String reason = json.get("reason").toString();
					
					// Here onFinish means a repeated login was found. An r of "1" gives the fixed
					// message, any other r goes to onFailed with the server reason, and a missing
					// r throws from getString and yields the parse-error string.
					if (result.equalsIgnoreCase("0")) {
						//"r": 1 设备重复登录
						String res = json.getString("r");
						if(res != null)
						{
							if(res.equalsIgnoreCase("1"))
							{
								if(listener != null)
									listener.onFinish("设备重复登陆");						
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
					else
					{
						if(listener != null)
							listener.onFailed(reason);
					}
				}
				catch (Exception e) {
					// Besides malformed JSON, a missing result, reason or r key also ends here.
					if(listener != null)
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));					
				}				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
				super.onFailure(statusCode, headers, throwable, json);
				
				try {
					// As in the other calls, a null json or a missing code or message key is
					// reported with the parse-error string.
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
