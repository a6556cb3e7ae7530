/*
 * Issues three order requests (list, detail and cancel), each as an asynchronous POST to the same
 * tokenized endpoint. The module and func form fields pick the operation, and the arguments travel
 * as one JSON string. Each reply goes through a JsonHttpResponseHandler. Its onSuccess treats a
 * result of "0" as success and any other value as a failure carrying the server's reason, and its
 * onFailure relays the error's message. Responses end in the listener's onFinish or onFailed, a
 * null listener silences them, and unparsable bodies fall back to the localized
 * json_analysis_wrong string.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import cn.net.renrelin.R;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.OrderDetailListResp;
import com.lantebex.app.entity.OrderInfoResp;
import com.lantebex.app.entity.OrderListResp;
import com.lantebex.app.helper.CaldaVoTokenHelper;
import com.lantebex.app.wcf.listener.GetMutilResultListener;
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
 * Relies on the context and gson fields inherited from BaseService, and uses the context again to
 * look up fallback and confirmation message strings.
 */
public class OrderService extends BaseService {
	public OrderService(Context context) {
		super(context);
	}
	/**
	 * Fetches one page of orders: bid 7, last_id 0 and pagesize 20 become a JSON object holding
	 * those three string values.
	 */
	public void getOrderList(String bid,String last_id,String pagesize,
			final GetMutilResultListener<OrderListResp> listener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("bid", bid);
		map.put("last_id", last_id);
		map.put("pagesize", pagesize);
		RequestParams params = new RequestParams();

		// All arguments go as one serialized JSON object in the params field, and only module and
		// func select the operation.
		params.put("module", "bizorder");
		params.put("func", "getlist");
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
							// Because get().toString() is used, result may be the string "0" or
							// the number 0 and both read as "0"; reason is read before the branch,
							// so a reply without reason lands in the catch even when result is 0.
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();
							if (result
									.equalsIgnoreCase("0")) {
								
								// If last_id is JSON null, org.json returns its NULL sentinel and
								// this becomes the string "null", which is what onFinish then
								// receives.
								String lastid = response.get("last_id")
										.toString();
								JSONArray entityJson = response
										.getJSONArray("orderlist");
								// TypeToken keeps the List element type at runtime so gson builds
								// OrderListResp objects; an empty orderlist array yields an empty
								// list, which still goes to onFinish.
								Type type = new TypeToken<List<OrderListResp>>() {
								}.getType();
								List<OrderListResp> lists = gson.fromJson(
										entityJson.toString(), type);
								if(lists!=null){
									Log.i("devlog", "lastid = "+lastid);
									if (listener != null) {
										listener.onFinish(lists,lastid);
									}
								}else{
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
							// Missing keys, an orderlist that is not an array, or a gson mapping
							// error all land here and report the localized parse-failure text
							// instead of the server reason.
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
						// A null errorResponse throws inside this try as well, so it also ends in
						// the fallback message.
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
	 * Loads one order by id and hands the listener the order header and its detail lines in a
	 * single onFinish call; orderinfo must be an object and detaillist an array, otherwise the
	 * whole call fails with the parse message.
	 */
	public void getOrderInfo(String id,
			final GetTwoRecordListener<OrderInfoResp,List<OrderDetailListResp>> listener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		RequestParams params = new RequestParams();

		params.put("module", "bizorder");
		params.put("func", "getinfo");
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
								
								JSONObject orderInfoJson = response
										.getJSONObject("orderinfo");
								JSONArray detailListJson = response
										.getJSONArray("detaillist");
								// A TypeToken for a plain class is equivalent to passing
								// OrderInfoResp.class to gson.
								Type type1= new TypeToken<OrderInfoResp>() {
								}.getType();
								OrderInfoResp orderInfoResp = gson.fromJson(
										orderInfoJson.toString(), type1);
								
								Type type2 = new TypeToken<List<OrderDetailListResp>>() {
								}.getType();
								List<OrderDetailListResp> detailListDatas = gson.fromJson(
										detailListJson.toString(), type2);
								if (listener != null) {
									listener.onFinish(orderInfoResp, detailListDatas);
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
							// code is read only to require its presence, and its value has no
							// effect on what the listener gets.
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
	 * Cancels an order by id; on success the listener receives the localized
	 * order_detail_status_cancel text rather than server data, and reason is ignored on that path.
	 */
	public void cancelOrder(String id,
			final PostRecordResponseListener listener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);

		RequestParams params = new RequestParams();
		params.put("module", "bizorder");
		params.put("func", "cancel");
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
							if (result.equalsIgnoreCase("0")) {
								if (listener != null) {
									listener.onFinish(context.getResources()
											.getString(R.string.order_detail_status_cancel));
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
