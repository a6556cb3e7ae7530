/*
 * Sends coupon and membership-card requests to the backend and turns each JSON reply into calls on
 * the caller's listener. Every method follows the same path: it builds RequestParams, passes a
 * relative path through CaldaVoTokenHelper.FetchToken, prefixes the host and posts through
 * AsyncHttpServiceHelper, so results arrive later, only through the callbacks. Two request shapes
 * appear. One posts flat form fields to a dedicated endpoint; the other posts module and func
 * fields plus a gson-encoded params object to the shared businessagentRequest path. A reply
 * succeeds only when its result field is "0"; otherwise the server's reason, a failure message or
 * the generic json_analysis_wrong string reaches onFailed.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import cn.net.renrelin.R;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.DiscountCouponNewListResp;
import com.lantebex.app.helper.CaldaVoTokenHelper;
import com.lantebex.app.wcf.listener.GetListListener;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠券的服务
 */
public class DiscountCouponService extends BaseService {
	public DiscountCouponService(Context context) {
		super(context);
	}

	/**
	 * 获得优惠券接口
	 */
	public void getDiscountCouponNewList(String bid,String last_id,String PageSize,
			final GetListListener<DiscountCouponNewListResp> listener) {
		// Flat form fields go straight to the endpoint: last_id travels under the key count and
		// PageSize under limit.
		RequestParams params = new RequestParams();
		params.put("bid",bid);
		params.put("count",last_id);
		params.put("limit",PageSize);
		String url = "/1.0/wetown/couponGetmylist";
		// Whatever FetchToken returns for the relative path is appended to the host, so the helper
		// decides the final path and query; every method in these services builds its URL in these
		// two steps.
		url = "http://backend.example"
				+ CaldaVoTokenHelper.FetchToken(context, url, "");
		Log.i("ender", url);
		AsyncHttpServiceHelper.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,	JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					Log.i("ender", response.toString());
					// JSONObject.get throws when a key is absent, so a reply missing result or
					// reason ends in the catch below and the listener gets the generic parse-error
					// string, not a reason.
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					// Only a result whose text is 0 counts as success; any other value, for
					// example 1, forwards the server's reason to onFailed.
					if (result.equalsIgnoreCase("0")) {
						// The array key here is List with a capital L, unlike the lowercase list
						// read by getFeedbackList; if the key is missing or not an array,
						// getJSONArray throws into the catch.
						JSONArray bookJson = response.getJSONArray("List");
						// The anonymous TypeToken subclass keeps the generic type
						// List<DiscountCouponNewListResp>, so Gson builds typed elements instead
						// of generic maps.
						Type bookType = new TypeToken<List<DiscountCouponNewListResp>>(){}.getType();
						List<DiscountCouponNewListResp> books = gson.fromJson(
								bookJson.toString(),bookType);
						// An empty array still reaches onFinish as an empty list; only a null
						// result from Gson is reported as a failure with the reason.
						if (books != null) {
							if (listener != null) {
								// Both extra onFinish arguments are empty strings, because this
								// reply gives no paging cursor to pass on.
								listener.onFinish(books,"","");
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
					// The value is discarded, so this line only checks that code is present: a
					// missing key, or a null errorResponse, throws and the listener gets the
					// generic string instead of a message.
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
	 * 查询SN码信息
	 * @param snid
	 * @param listener
	 */
	public void getSNNewInfo(String snid, final GetOneRecordListener<DiscountCouponNewListResp> listener) {
		// The snid is wrapped in a map and gson turns it into the single params field, for example
		// {"sid":"42"}; module and func pick the server-side handler behind the shared path.
		Map<String, String> jmap = new HashMap<String, String>();
		jmap.put("sid",snid);
		RequestParams params = new RequestParams();
		params.put("module","coupon");
		params.put("func","getcouponlistbysnid4open");
		params.put("params",gson.toJson(jmap));
		String url = "/1.0/wetown/businessagentRequest";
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
						// Success carries one object under info; getJSONObject throws if info is
						// absent or not an object, which leads to the generic parse error.
						JSONObject bookJson = response.getJSONObject("info");
						Type bookType = new TypeToken<DiscountCouponNewListResp>(){}.getType();
						DiscountCouponNewListResp discountCouponNewListResp = gson.fromJson(
								bookJson.toString(),bookType);
						if (discountCouponNewListResp != null) {
							if (listener != null) {
								listener.onFinish(discountCouponNewListResp);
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
	 * 此商家的会员卡信息
	 * @param bid
	 * @param listener
	 */
	public void getOfflineCardInfo(String bid,
			final GetOneRecordListener<CardStoreResp> listener) {
		RequestParams params = new RequestParams();
		// The only field sent is bid; the reply's info object becomes one CardStoreResp.
		params.put("bid",bid);
		String url = "/1.0/wetown/membercardGet";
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
						JSONObject bookJson = response.getJSONObject("info");
						Type bookType = new TypeToken<CardStoreResp>(){}.getType();
						CardStoreResp cardStoreResp = gson.fromJson(
								bookJson.toString(),bookType);
						// A null result from Gson is reported with the server's reason rather than
						// passed to onFinish.
						if (cardStoreResp != null) {
							if (listener != null) {
								listener.onFinish(cardStoreResp);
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
	 * 赠送给朋友
	 * @param sn
	 * @param mobile
	 * @param listener
	 */
	public void giveMultiToFriends(String sn, String mobile,
			final GetTwoRecordListener<JSONObject, String> listener) {
		// The coupon sn and the friend's mobile number are serialized together into the one params
		// field.
		Map<String, String> jmap = new HashMap<String, String>();
		jmap.put("sn", sn);
		jmap.put("mobile", mobile);
		RequestParams params = new RequestParams();
		params.put("module", "coupon");
		params.put("func", "givenmultitofriends");
		params.put("params", gson.toJson(jmap));
		String url = "/1.0/wetown/businessagentRequest";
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
						JSONObject category = null;
						// SMSMessage is optional: a JSON null, or text of five characters or fewer
						// such as {} or [], leaves category null. A longer value that is not a
						// JSON object makes getJSONObject throw, and the call then fails with the
						// generic string.
						if (!response.isNull("SMSMessage") && response.getString("SMSMessage").length() > 5) {
							category = response.getJSONObject("SMSMessage");
						}
						if (listener != null) {
							// On success the listener gets the possibly null SMSMessage object and
							// a localized success message, not text from the server.
							listener.onFinish(category,
									context.getResources()
											.getString(R.string.discount_coupon_details_activity_give_to_success));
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
}
