/*
 * Wraps the membership-card web API. Each public method builds a POST request, sends it through
 * AsyncHttpServiceHelper, and turns the JSON reply into entity objects for a caller-supplied
 * listener. Most calls go to the shared businessagentRequest endpoint with a module name, a
 * function name and a Gson-encoded params map, while card list, store search and top search use
 * their own endpoints with plain form fields. Every reply is read the same way: a result of "0"
 * means success, any other value sends the reply's reason to onFailed, and any exception while
 * parsing becomes the json_analysis_wrong string. Nothing blocks; results arrive later through the
 * listener callbacks.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import cn.net.renrelin.R;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.BizSwitchResp;
import com.lantebex.app.entity.CardListResp;
import com.lantebex.app.entity.CardResp;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.ConsumeListResp;
import com.lantebex.app.entity.PointConsumeListResp;
import com.lantebex.app.entity.SalesPromotionListResp;
import com.lantebex.app.entity.SubBranchListResp;
import com.lantebex.app.entity.TopSearchResp;
import com.lantebex.app.helper.CaldaVoTokenHelper;
import com.lantebex.app.wcf.listener.GetListListener;
import com.lantebex.app.wcf.listener.GetMultilParamsListener;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CardService extends BaseService {

	/**
	 * Uses the inherited context both for the FetchToken lookup and for loading error strings, and
	 * the inherited gson for every encode and decode.
	 */
	public CardService(Context context) {
		super(context);
	}

	/**
	 * Fetches the card list with an empty parameter set, so the request carries nothing beyond
	 * what the URL holds. The listener gets the whole list in one onFinish call, with no paging
	 * cursor.
	 */
	public void getCardList(
			final GetOneRecordListener<List<CardListResp>> listener) {

		RequestParams params = new RequestParams();
		// FetchToken gets the API path and an empty third argument, and the string it returns is
		// appended to the host. That returned value therefore forms everything after the host in
		// the request URL.
		String url = "http://mobile.example"
				+ CaldaVoTokenHelper.FetchToken(context,
						"/1.0/wetown/membercardCardlist", "");
		Log.i("ender", url);
		// post returns at once, and the handler's callbacks run only when the reply or failure
		// comes back.
		AsyncHttpServiceHelper.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {

					Log.i("ender", response.toString());
					// get(...).toString() accepts a number or a string, so result 0 and result "0"
					// both become "0". A missing key throws JSONException, which the catch below
					// turns into json_analysis_wrong.
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {

						// isNull is true both when CardList is absent and when it is JSON null.
						// Even though result was 0, that case is reported with the
						// connection-error string rather than the server's reason.
						if (response.isNull("CardList")) {

							if (listener != null)
								listener.onFailed(context.getResources()
										.getString(
												R.string.network_connections_wrong));

							return;
						}

						JSONArray json = response.getJSONArray("CardList");

						// The anonymous TypeToken subclass keeps the generic List<CardListResp>
						// type at runtime, which Gson needs to build CardListResp elements instead
						// of plain maps.
						Type type = new TypeToken<List<CardListResp>>() {
						}.getType();

						List<CardListResp> items = gson.fromJson(
								json.toString(), type);

						if (items != null) {
							if (listener != null)
								listener.onFinish(items);
						} else {
							if (listener != null)
								listener.onFailed(reason);
						}

					} else {

						if (listener != null)
							listener.onFailed(reason);
					}

				} catch (Exception ex) {

					// Any exception from reading keys or from Gson ends here, so the listener sees
					// one generic parse message whatever the cause.
					if (listener != null)
						listener.onFailed(context.getResources().getString(
								R.string.json_analysis_wrong));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);

				// When a failure comes back with no body at all, loopj passes a null JSON object.
				// That case is reported as a connection error before any field is read.
				if (errorResponse == null) {
					if (listener != null)
						listener.onFailed(context.getResources().getString(
								R.string.network_connections_wrong));
					return;
				}

				try {
					// The error body is expected to carry code and message, and only message
					// reaches the listener.
					String code = errorResponse.get("code").toString();
					String message = errorResponse.get("message").toString();

					if (listener != null)
						listener.onFailed(message);

				} catch (Exception ex) {

					if (listener != null)
						listener.onFailed(context.getResources().getString(
								R.string.json_analysis_wrong));
				}
			}

			// loopj calls this overload when the failure body is text that is not a JSON object,
			// so getCardList reports that case as a connection error as well.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);

				if (listener != null)
					listener.onFailed(context.getResources().getString(
							R.string.network_connections_wrong));
			}
		});
	}

	/**
	 * Loads one page of promotion messages for business bid through module bizmessage, function
	 * getonlinecardmsg2. The cursors last_datetime and last_id, plus page size limits, go in the
	 * params map. The reply's own last_id and last_datetime are handed back with the items, so the
	 * caller holds the paging state between calls.
	 */
	public void getSalesPromotionList(String bid, String last_datetime,
			String last_id, String limits,
			final GetListListener<SalesPromotionListResp> listener) {

		Map<String, String> p = new HashMap<String, String>();
		p.put("last_datetime", last_datetime);
		p.put("last_id", last_id);
		p.put("limits", limits);
		p.put("bid", bid);

		RequestParams params = new RequestParams();
		params.put("module", "bizmessage");
		params.put("func", "getonlinecardmsg2");
		// All four values travel as one JSON string in a single form field named params. For
		// example, bid "7" and limits "10" give a params value such as
		// {"bid":"7","limits":"10",...}, with key order left to the HashMap.
		params.put("params", gson.toJson(p));

		String url = "http://mobile.example"
				+ CaldaVoTokenHelper.FetchToken(context,
						"/1.0/wetown/businessagentRequest", "");
		Log.i("ender", url);
		AsyncHttpServiceHelper.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {

					Log.i("ender", response.toString());
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						// Here a missing CardList array throws and surfaces as the parse error,
						// not a connection error as in getCardList. The same holds for last_id and
						// last_datetime.
						JSONArray json = response.getJSONArray("CardList");
						String lastid = response.get("last_id").toString();
						String lasttime = response.get("last_datetime")
								.toString();

						Type type = new TypeToken<List<SalesPromotionListResp>>() {
						}.getType();

						List<SalesPromotionListResp> items = gson.fromJson(
								json.toString(), type);

						if (items != null) {
							Log.i("ender", "lastid = " + lastid);
							// onFinish takes items, then the time cursor, then the id cursor,
							// which is the reverse of the order the two cursors were read above.
							if (listener != null)
								listener.onFinish(items, lasttime, lastid);
						} else {
							if (listener != null)
								listener.onFailed(reason);
						}

					} else {

						if (listener != null)
							listener.onFailed(reason);
					}

				} catch (Exception ex) {

					if (listener != null)
						listener.onFailed(context.getResources().getString(
								R.string.json_analysis_wrong));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);

				// When the failure carries no JSON body, errorResponse is null, the first get
				// throws NullPointerException, and the catch reports json_analysis_wrong.
				try {
					String code = errorResponse.get("code").toString();
					String message = errorResponse.get("message").toString();

					if (listener != null)
						listener.onFailed(message);

				} catch (Exception ex) {

					if (listener != null)
						listener.onFailed(context.getResources().getString(
								R.string.json_analysis_wrong));
				}
			}
		});

	}

	/**
	 * Fetches one card's details for a card id and card type through module membercard, function
	 * getcardinfo. The reply's Card object is required, while bizswitch and branch are optional.
	 * All three go to onFinish together, with null for each absent optional part.
	 */
	public void getCardInfo(String cardid, String cardtype,
			final GetMultilParamsListener listener) {

		Map<String, String> p = new HashMap<String, String>();
		p.put("cardID", cardid);
		p.put("cardType", cardtype);

		RequestParams params = new RequestParams();
		params.put("module", "membercard");
		params.put("func", "getcardinfo");
		params.put("params", gson.toJson(p));

		String url = "http://mobile.example"
				+ CaldaVoTokenHelper.FetchToken(context,
						"/1.0/wetown/businessagentRequest", "");
		Log.i("ender", url);
		AsyncHttpServiceHelper.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {

					Log.i("ender", response.toString());
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {

						// getJSONObject throws if Card is missing or not an object, which routes
						// to the parse-error message.
						JSONObject cardjson = response.getJSONObject("Card");

						Type cardType = new TypeToken<CardResp>() {
						}.getType();

						CardResp item = gson.fromJson(cardjson.toString(),
								cardType);
						
						BizSwitchResp bizswitchresp = null;
						// isNull covers both a missing key and an explicit JSON null, so either
						// leaves bizswitchresp null rather than failing the whole call.
						if (!response.isNull("bizswitch")) {
							JSONObject bizswitchjson = response.getJSONObject("bizswitch");
							
							Type bizswitchType = new TypeToken<BizSwitchResp>() {
							}.getType();

							bizswitchresp = gson.fromJson(bizswitchjson.toString(),
									bizswitchType);
						}
						
						List<SubBranchListResp> subBranchLists = null;
						// The branch list follows the same rule: absent or null gives a null list,
						// not an empty one.
						if (!response.isNull("branch")) {
							JSONArray subBranchJson = response.getJSONArray("branch");
							
							Type subBranchListType = new TypeToken<List<SubBranchListResp>>() {
							}.getType();

							subBranchLists = gson.fromJson(subBranchJson.toString(), subBranchListType);
						}

						// Only the Card result decides success; null optional parts never lead to
						// onFailed.
						if (item != null) {
							if (listener != null)
								listener.onFinish(item, bizswitchresp, subBranchLists);
						} else {
							if (listener != null)
								listener.onFailed(reason);
						}

					} else {

						if (listener != null)
							listener.onFailed(reason);
					}

				} catch (Exception ex) {

					if (listener != null)
						listener.onFailed(context.getResources().getString(
								R.string.json_analysis_wrong));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);

				try {
					String code = errorResponse.get("code").toString();
					String message = errorResponse.get("message").toString();

					if (listener != null)
						listener.onFailed(message);

				} catch (Exception ex) {

					if (listener != null)
						listener.onFailed(context.getResources().getString(
								R.string.json_analysis_wrong));
				}
			}
		});
	}

	/**
	 * Pages through point transactions (module pointstransaction, function trslist) for business
	 * bid and card cid. Items come from the data array, and the reply's cursors are returned with
	 * them as in getSalesPromotionList.
	 */
	public void getPointConsumeList(String bid, String last_datetime,
			String last_id, String limits, String cid,
			final GetListListener<PointConsumeListResp> listener) {

		Map<String, String> p = new HashMap<String, String>();
		p.put("last_datetime", last_datetime);
		p.put("last_id", last_id);
		p.put("limits", limits);
		p.put("bid", bid);
		p.put("cid", cid);

		RequestParams params = new RequestParams();
		params.put("module", "pointstransaction");
		params.put("func", "trslist");
		params.put("params", gson.toJson(p));

		String url = "http://mobile.example"
				+ CaldaVoTokenHelper.FetchToken(context,
						"/1.0/wetown/businessagentRequest", "");
		Log.i("ender", url);
		AsyncHttpServiceHelper.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {
					Log.i("ender", response.toString());
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {

						// On success, data, last_id and last_datetime are all required. A missing
						// one throws and becomes the parse-error message.
						JSONArray json = response.getJSONArray("data");
						String lastid = response.get("last_id").toString();
						String lasttime = response.get("last_datetime")
								.toString();
						Type type = new TypeToken<List<PointConsumeListResp>>() {
						}.getType();

						List<PointConsumeListResp> items = gson.fromJson(
								json.toString(), type);

						if (items != null) {

							Log.i("ender", lastid);

							Log.i("ender", lastid);

							if (listener != null)
								listener.onFinish(items, lasttime, lastid);
						} else {
							if (listener != null)
								listener.onFailed(reason);
						}

					} else {

						if (listener != null)
							listener.onFailed(reason);
					}

				} catch (Exception ex) {

					if (listener != null)
						listener.onFailed(context.getResources().getString(
								R.string.json_analysis_wrong));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);

				// A null error body makes the first get throw, so the listener receives
				// json_analysis_wrong here too.
				try {
					String code = errorResponse.get("code").toString();
					String message = errorResponse.get("message").toString();

					if (listener != null)
						listener.onFailed(message);

				} catch (Exception ex) {

					if (listener != null)
						listener.onFailed(context.getResources().getString(
								R.string.json_analysis_wrong));
				}
			}

		});
	}

	/**
	 * Follows the same paging flow as getPointConsumeList but against module transaction and with
	 * no cid. The two differ only in module name, the cid key and the entity type Gson builds.
	 */
	public void getConsumeList(String bid, String last_datetime,
			String last_id, String limits,
			final GetListListener<ConsumeListResp> listener) {

		Map<String, String> p = new HashMap<String, String>();
		p.put("last_datetime", last_datetime);
		p.put("last_id", last_id);
		p.put("limits", limits);
		p.put("bid", bid);

		RequestParams params = new RequestParams();
		params.put("module", "transaction");
		params.put("func", "trslist");
		params.put("params", gson.toJson(p));

		String url = "http://mobile.example"
				+ CaldaVoTokenHelper.FetchToken(context,
						"/1.0/wetown/businessagentRequest", "");
		Log.i("ender", url);
		AsyncHttpServiceHelper.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {
					Log.i("ender", response.toString());
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {

						// Items come from the data array, as in getPointConsumeList, and the
						// cursors are again returned as time first, then id.
						JSONArray json = response.getJSONArray("data");
						String lastid = response.get("last_id").toString();
						String lasttime = response.get("last_datetime")
								.toString();
						Type type = new TypeToken<List<ConsumeListResp>>() {
						}.getType();

						List<ConsumeListResp> items = gson.fromJson(
								json.toString(), type);

						if (items != null) {

							Log.i("ender", lastid);

							Log.i("ender", lastid);

							if (listener != null)
								listener.onFinish(items, lasttime, lastid);
						} else {
							if (listener != null)
								listener.onFailed(reason);
						}

					} else {

						if (listener != null)
							listener.onFailed(reason);
					}

				} catch (Exception ex) {

					if (listener != null)
						listener.onFailed(context.getResources().getString(
								R.string.json_analysis_wrong));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);

				try {
					String code = errorResponse.get("code").toString();
					String message = errorResponse.get("message").toString();

					if (listener != null)
						listener.onFailed(message);

				} catch (Exception ex) {

					if (listener != null)
						listener.onFailed(context.getResources().getString(
								R.string.json_analysis_wrong));
				}
			}

		});
	}
	
	/**
	 * Deletes transaction tid through module transaction, function delete. Nothing is read from a
	 * successful reply beyond result. The listener gets the string from the delete_success
	 * resource, and any non-zero result passes the server's reason instead.
	 */
	public void removeConsumeRecord(String tid,
			final PostRecordResponseListener listener) {

		Map<String, String> p = new HashMap<String, String>();
		p.put("tid", tid);

		RequestParams params = new RequestParams();
		params.put("module", "transaction");
		params.put("func", "delete");
		params.put("params", gson.toJson(p));

		String url = "http://mobile.example"
				+ CaldaVoTokenHelper.FetchToken(context,
						"/1.0/wetown/businessagentRequest", "");
		Log.i("ender", url);
		AsyncHttpServiceHelper.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {
					Log.i("ender", response.toString());
					// A reply without result or reason throws here, so even a delete the server
					// carried out is reported as a parse error in that case.
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {

						if (listener != null)
							listener.onFinish(context.getResources().getString(R.string.delete_success));
						
					} else {

						if (listener != null)
							listener.onFailed(reason);
					}

				} catch (Exception ex) {

					if (listener != null)
						listener.onFailed(context.getResources().getString(
								R.string.json_analysis_wrong));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);

				try {
					String code = errorResponse.get("code").toString();
					String message = errorResponse.get("message").toString();

					if (listener != null)
						listener.onFailed(message);

				} catch (Exception ex) {

					if (listener != null)
						listener.onFailed(context.getResources().getString(
								R.string.json_analysis_wrong));
				}
			}

		});
	}

	/**
	 * Searches stores by keyword skeys, one page at a time. Unlike the businessagentRequest calls,
	 * last_id, pagesize and skeys go as separate form fields, and the page-size key is pagesize
	 * rather than limits.
	 */
	public void searchStore(String last_id, String pagesize, String skeys,
			final GetListListener<CardStoreResp> listener) {

		RequestParams params = new RequestParams();
		params.put("last_id", last_id);
		params.put("pagesize", pagesize);
		params.put("skeys", skeys);

		String url = "http://mobile.example"
				+ CaldaVoTokenHelper.FetchToken(context,
						"/1.0/wetown/membercardSearch", "");
		Log.i("ender", url);
		AsyncHttpServiceHelper.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {
					Log.i("ender", response.toString());

					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {

						// A success reply without a list is reported with the server's reason,
						// unlike getCardList, which uses the connection-error string for the same
						// case.
						if (response.isNull("list")) {
							if (listener != null)
								listener.onFailed(reason);

							return;
						}

						JSONArray json = response.getJSONArray("list");

						// Only an id cursor is read here, and the time argument passed to onFinish
						// is the fixed string "0".
						String lastid = response.get("last_id").toString();

						Type type = new TypeToken<List<CardStoreResp>>() {
						}.getType();

						List<CardStoreResp> items = gson.fromJson(
								json.toString(), type);

						if (items != null) {
							if (listener != null)
								listener.onFinish(items, "0", lastid);
						} else {
							// This message is a literal rather than a string resource, so editing
							// the string resources leaves it unchanged.
							if (listener != null)
								listener.onFailed("网络连接失败，请检查网络!");
						}

					} else {

						if (listener != null)
							listener.onFailed(reason);
					}

				} catch (Exception ex) {

					if (listener != null)
						listener.onFailed(context.getResources().getString(
								R.string.json_analysis_wrong));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);

				try {
					String code = errorResponse.get("code").toString();
					String message = errorResponse.get("message").toString();

					if (listener != null)
						listener.onFailed(message);

				} catch (Exception ex) {

					if (listener != null)
						listener.onFailed(context.getResources().getString(
								R.string.json_analysis_wrong));
				}
			}

		});
	}

	/**
	 * Fetches top-search entries, capped by limits, from the membercardTopsearch endpoint. The
	 * reply's list is delivered whole to onFinish with no cursor, and a missing list on success
	 * gives the server's reason.
	 */
	public void topSearch(String limits,
			final GetOneRecordListener<List<TopSearchResp>> listener) {

		RequestParams params = new RequestParams();
		params.put("limits", limits);

		String url = "http://mobile.example"
				+ CaldaVoTokenHelper.FetchToken(context,
						"/1.0/wetown/membercardTopsearch", "");
		Log.i("ender", url);
		AsyncHttpServiceHelper.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {
					Log.i("ender", response.toString());

					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {

						// Handles a missing list the same way searchStore does: the listener
						// receives the server's reason even though result was 0.
						if (response.isNull("list")) {
							if (listener != null)
								listener.onFailed(reason);

							return;
						}

						JSONArray json = response.getJSONArray("list");

						Type type = new TypeToken<List<TopSearchResp>>() {
						}.getType();

						List<TopSearchResp> items = gson.fromJson(
								json.toString(), type);

						if (items != null) {
							if (listener != null)
								listener.onFinish(items);
						} else {
							if (listener != null)
								listener.onFailed("网络连接失败，请检查网络!");
						}

					} else {

						if (listener != null)
							listener.onFailed(reason);
					}

				} catch (Exception ex) {

					if (listener != null)
						listener.onFailed(context.getResources().getString(
								R.string.json_analysis_wrong));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);

				// As in the other handlers, a null error body makes the first get throw, so the
				// listener receives json_analysis_wrong instead of a connection error.
				try {
					String code = errorResponse.get("code").toString();
					String message = errorResponse.get("message").toString();

					if (listener != null)
						listener.onFailed(message);

				} catch (Exception ex) {

					if (listener != null)
						listener.onFailed(context.getResources().getString(
								R.string.json_analysis_wrong));
				}
			}

		});
	}

}
