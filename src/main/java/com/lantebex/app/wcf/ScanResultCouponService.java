/*
 * Sends two coupon operations after a scan, getinfo4scan and push4scan, as asynchronous POSTs to
 * the tokenized endpoint, each with the coupon id inside a JSON params field. Detail lookups parse
 * two nested objects and merge them into one ScanCouponResp, while the push reports only a
 * localized confirmation string. Both follow the same convention: result "0" means success, other
 * values pass reason to onFailed, and unparsable bodies fall back to the json_analysis_wrong
 * string.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import cn.net.renrelin.R;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.CouponInfoResp;
import com.lantebex.app.entity.ScanCouponResp;
import com.lantebex.app.entity.TransactionBizInfoResp;
import com.lantebex.app.helper.CaldaVoTokenHelper;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class ScanResultCouponService extends BaseService {

	public ScanResultCouponService(Context context) {
		super(context);
	}

	/**
	 * Needs both the CouponInfo and BizInfo objects, with keys matched case-sensitively; if either
	 * is absent, getJSONObject throws and the listener gets the parse message, never a half-filled
	 * ScanCouponResp.
	 */
	public void getCouponDetails(String couponid,final GetOneRecordListener<ScanCouponResp> listener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("couponid", couponid);

		RequestParams params = new RequestParams();
		params.put("func", "getinfo4scan");
		params.put("module", "coupon");
		params.put("params", gson.toJson(map));

		// the tokenized URL carries credentials, so it is not logged
		String url = "https://api.service.example"
				+ CaldaVoTokenHelper.FetchToken(context,
						"/1.0/wetown/businessagentRequest", "");
		AsyncHttpServiceHelper.post(url, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.i("devlog", response.toString());
							// Since get().toString() is used, a numeric 0 and the string "0" both
							// count as success, and equalsIgnoreCase makes no difference for
							// digits; a missing reason sends even a successful reply to the catch.
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();
							if (result
									.equalsIgnoreCase("0")) {
								JSONObject couponJson = response
										.getJSONObject("CouponInfo");
								Type type1 = new TypeToken<CouponInfoResp>() {
								}.getType();
								CouponInfoResp couponInfoResp = gson.fromJson(
										couponJson.toString(), type1);

								JSONObject bizJson = response
										.getJSONObject("BizInfo");
								Type type2 = new TypeToken<TransactionBizInfoResp>() {
								}.getType();
								TransactionBizInfoResp bizInfoResp = gson
										.fromJson(bizJson.toString(),
												type2);
								// The two parsed parts are wrapped here so that the single-record
								// listener can carry both.
								ScanCouponResp   scanCouponResp = new ScanCouponResp();
								scanCouponResp.setBizInfoResp(bizInfoResp);
								scanCouponResp.setCouponInfoResp(couponInfoResp);
								if (listener != null) {
									listener.onFinish(scanCouponResp);
								}
							} else {
								if (listener != null) {
									listener.onFailed(reason);
								}
							}
						} catch (Exception e) {
							// Reached for missing keys, wrong JSON types, or gson mapping errors
							// in either parsed object.
							if (listener != null) {
								listener.onFailed(context.getResources()
										.getString(R.string.json_analysis_wrong));
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// A null errorResponse throws inside the try and so reports the parse
						// message rather than a server one.
						try {
							// a missing "code" key is treated as a malformed response
							errorResponse.get("code").toString();
							String reason = errorResponse.get("message")
									.toString();
							if (listener != null) {
								listener.onFailed(reason);
							}
						} catch (Exception e) {
							if (listener != null) {
								listener.onFailed(context.getResources()
										.getString(
												R.string.json_analysis_wrong));
							}
						}
					}
				});
	}
	
	/**
	 * On success the listener gets the localized qr_receive_succ text; the server's reason reaches
	 * the listener only on failure.
	 */
	public void pushCoupon(String couponid,final PostRecordResponseListener listener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("couponid", couponid);

		RequestParams params = new RequestParams();
		params.put("module", "coupon");
		params.put("func", "push4scan");
		params.put("params", gson.toJson(map));
		String url = "https://api.service.example"
				+ CaldaVoTokenHelper.FetchToken(context,
						"/1.0/wetown/businessagentRequest", "");
		AsyncHttpServiceHelper.post(url, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.i("devlog", response.toString());
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();
							if (result
									.equalsIgnoreCase("0")) {
								if(listener!=null){
									listener.onFinish(context.getResources().getString(R.string.qr_receive_succ));
								}
							} else {
								if (listener != null) {
									listener.onFailed(reason);
								}
							}
						} catch (Exception e) {
							if (listener != null) {
								listener.onFailed(context.getResources()
										.getString(R.string.json_analysis_wrong));
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						try {
							// code is read only to check that it exists; only message reaches the
							// listener.
							errorResponse.get("code").toString();
							String reason = errorResponse.get("message")
									.toString();
							if (listener != null) {
								listener.onFailed(reason);
							}
						} catch (Exception e) {
							if (listener != null) {
								listener.onFailed(context.getResources()
										.getString(
												R.string.json_analysis_wrong));
							}
						}
					}
				});
	}
}
