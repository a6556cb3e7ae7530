/*
 * Wraps several card and transaction calls to one backend route for a shop and member-card flow.
 * Each public method puts its arguments in a map, serializes the map with the gson instance from
 * BaseService into the params form field, and adds module and func names to select the server
 * function. It then appends the string from CaldaVoTokenHelper.FetchToken to a fixed host and
 * posts through AsyncHttpServiceHelper. Each JsonHttpResponseHandler reads result and reason and
 * treats result "0" as success. It maps nested JSON objects to entity classes and reports only
 * through the listener's onFinish or onFailed.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import cn.net.renrelin.R;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.TransactionBizCardResp;
import com.lantebex.app.entity.TransactionBizInfoResp;
import com.lantebex.app.entity.TransactionCardInfoResp;
import com.lantebex.app.entity.TransactionDataResp;
import com.lantebex.app.entity.TransactionTempResp;
import com.lantebex.app.helper.CaldaVoTokenHelper;
import com.lantebex.app.wcf.listener.GetMultilParamsListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class TransactionService extends BaseService {

	/**
	 * Hands the context to BaseService. The callbacks below use it to look up the localized
	 * success and parse-error strings they pass to listeners.
	 */
	public TransactionService(Context context) {
		super(context);
	}
	
	
	/**
	 * 获取商家信息和用户信息
	 * @param bid
	 * @param cid
	 * @param listener
	 */
	public void getBizInfo(String bid,String cid,final GetMultilParamsListener listener) {
		RequestParams params = new RequestParams();
		
		// Both ids go into one map that gson turns into a single JSON string, and that string
		// becomes the params form field next to module and func.
		Map<String, String> mapModel = new HashMap<String, String>();
		mapModel.put("bid", bid);
		mapModel.put("cid ", cid);
		
		
		params.put("func", "getshopinfov3");
		params.put("module", "membercard");
		params.put("params", gson.toJson(mapModel));
		Log.e("qqy","bid = "+bid);
		
		
		// FetchToken is given the businessagentRequest route and an empty third argument. Its
		// result is appended to the fixed host, so it must start with the path.
		String url = CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/businessagentRequest", "");
		final String requestUrl = "https://api.example" + url;
		Log.i("ender", requestUrl);
		AsyncHttpServiceHelper.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				super.onSuccess(statusCode, headers, response);

				try {
					Log.i("ender", response.toString());

					// get throws JSONException when result or reason is missing. The catch below
					// then reports the generic parse-error string instead of any server reason.
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					// The value is compared as text, so a numeric 0 and a string "0" both count as
					// success. Any other value sends the server's reason to onFailed.
					if (result.equalsIgnoreCase("0")) {

						// The top-level cardinfo object is required. It is mapped whole to
						// TransactionBizCardResp and also holds the nested businessinfo and
						// cardinfo objects read below.
						JSONObject cardinfo=response.getJSONObject("cardinfo");
						Type cardinfoType = new TypeToken<TransactionBizCardResp>() {
						}.getType();
						TransactionBizCardResp bizcard = gson.fromJson(cardinfo.toString(), cardinfoType);

						
								JSONObject businessinfo=cardinfo.getJSONObject("businessinfo");
								TransactionBizInfoResp biz=null;
								// Business info is mapped only when it has a non-null bid.
								// Otherwise biz stays null and the call ends in onFailed below.
								if(businessinfo!=null&&!businessinfo.isNull("bid")){
									Type propertyType = new TypeToken<TransactionBizInfoResp>() {
									}.getType();
									biz = gson.fromJson(businessinfo.toString(), propertyType);
								}
							
								
								TransactionCardInfoResp userInfo=null;
								// The nested cardinfo is optional. It is skipped when it is
								// absent, JSON null, or its string form has five characters or
								// fewer, so an empty object "{}" of two characters leaves userInfo
								// null. A longer value that is not an object makes getJSONObject
								// throw and ends in the generic parse error.
								if(!cardinfo.isNull("cardinfo") && cardinfo.getString("cardinfo").toString().length()>5){
									JSONObject uType=cardinfo.getJSONObject("cardinfo");
									if(uType!=null&&!uType.isNull("cardid")){
										Type userType = new TypeToken<TransactionCardInfoResp>() {
										}.getType();
										userInfo = gson.fromJson(uType.toString(), userType);
									}
								}

						
						// Only the business card and business info are required. userInfo may be
						// null, and onFinish receives business info, user card and business card
						// in that order.
						if (bizcard != null && biz != null) {

							if (listener != null) {
								listener.onFinish(biz, userInfo, bizcard);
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
					// Any exception while parsing, such as a missing key or a value of the wrong
					// JSON type, is reported with the localized json_analysis_wrong text.
					if (listener != null) {
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

				super.onFailure(statusCode, headers, throwable, errorResponse);

				try {
					// The code value is read and discarded, so a missing code key throws here. The
					// error body needs both code and message to reach onFailed with the server
					// text. A null errorResponse throws too and falls to the generic string.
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
		});
	}
	
	
	/**
	 * 添加活动会员卡
	 * @param cardid
	 * @param bid
	 * @param cid
	 * @param listener
	 */
	public void addCard(String cardid, String bid,String cid,final PostRecordResponseListener listener) {
		// cid is sent under recommendId and cardid under cardId. These keys differ from the ones
		// getBizInfo uses.
		Map<String, String> map = new HashMap<String, String>();
        map.put("cardId", cardid);
        map.put("bid", bid);
        map.put("recommendId", cid);
        
		RequestParams params = new RequestParams();
		params.put("module", "membercard");
		params.put("func", "addonlinecard");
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

					// Success carries no server data. The listener gets the fixed localized
					// card_store_add_success text.
					if (result.equalsIgnoreCase("0")) {

						if (listener != null) {
							listener.onFinish(context.getResources().getString(R.string.card_store_add_success));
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
		});
	}
	
	
	/**
	 * 获取交易信息
	 * @param tnum
	 * @param isMoneyMode
	 * @param listener
	 */
	public void getTransactionInfo(String tnum, Boolean isMoneyMode,final GetMultilParamsListener listener) {
		// The transaction number is the only parameter and goes under the key tnum in both modes.
		Map<String, String> map = new HashMap<String, String>();
        map.put("tnum", tnum);
        
		RequestParams params = new RequestParams();
		
		// Money mode targets the transaction module and the other mode targets pointstransaction,
		// with the same func. A null isMoneyMode throws on unboxing here, before any request is
		// sent.
		if (isMoneyMode) {
			params.put("module", "transaction");
			params.put("func", "trsinfobytnum");
		}
		else if (!isMoneyMode) {
			params.put("module", "pointstransaction");
			params.put("func", "trsinfobytnum");
		}
		
		params.put("params", gson.toJson(map));

		String url = CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/businessagentRequest", "");
		final String requestUrl = "https://api.example" + url;
		Log.i("ender", requestUrl);
		Log.i("transaction", tnum);

		AsyncHttpServiceHelper.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				super.onSuccess(statusCode, headers, response);

				try {
					Log.i("ender-----", response.toString());

					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {

						// data is required in this response. If it is missing, getJSONObject
						// throws and the generic parse error is reported.
						JSONObject transaction=response.getJSONObject("data");
						Type transactionType = new TypeToken<TransactionDataResp>() {
						}.getType();
						TransactionDataResp transactionReq = gson.fromJson(transaction.toString(), transactionType);
						Log.e("transaction", transaction.toString());

						
								// businfo sits at the top level of this response, not inside
								// cardinfo as in getBizInfo. It is also required, so a missing one
								// ends in the generic parse error.
								JSONObject businessinfo=response.getJSONObject("businfo");
								Log.e("biz", businessinfo.toString());
								
								TransactionBizInfoResp biz=null;
								// biz is set only when businfo has a non-null bid. Otherwise it
								// stays null but, unlike getBizInfo, the call still goes on to
								// onFinish.
								if(businessinfo!=null&&!businessinfo.isNull("bid")){
									Type propertyType = new TypeToken<TransactionBizInfoResp>() {
									}.getType();
									biz = gson.fromJson(businessinfo.toString(), propertyType);
								}
							
								
								TransactionCardInfoResp userInfo=null;
								// The same optional rule applies as in getBizInfo. A cardinfo that
								// is absent, JSON null or five characters or fewer leaves userInfo
								// null.
								if(!response.isNull("cardinfo")&&response.getString("cardinfo").toString().length()>5){
									
									JSONObject uType=response.getJSONObject("cardinfo");
									if(uType!=null&&!uType.isNull("cardid")){
										
										Type userType = new TypeToken<TransactionCardInfoResp>() {
										}.getType();
										userInfo = gson.fromJson(uType.toString(), userType);
									}
								}
						
							// onFinish runs even when biz or userInfo is null, so callers must
							// check both. The third argument is the TransactionDataResp.
							if (listener != null) {
								listener.onFinish(biz, userInfo, transactionReq);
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
		});
	}
	
	
	/**
	 * 通过二维码获取交易信息
	 * @param Code
	 * @param listener
	 */
	public void getQRCodeModeInfo(String Code,final GetMultilParamsListener listener) {
		// The scanned code string is sent under the key Code to the transaction module's
		// qrtrsrequest function. There is no mode switch as in getTransactionInfo.
		Map<String, String> map = new HashMap<String, String>();
        map.put("Code", Code);
        
		RequestParams params = new RequestParams();
		params.put("module", "transaction");
		params.put("func", "qrtrsrequest");
		params.put("params", gson.toJson(map));

		String url = CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/businessagentRequest", "");
		final String requestUrl = "https://api.example" + url;
		Log.i("ender", requestUrl);
		Log.i("Code", Code);

		AsyncHttpServiceHelper.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				super.onSuccess(statusCode, headers, response);

				try {
					Log.i("ender-----", response.toString());

					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {

						TransactionDataResp transactionReq=null;
						// data is optional here. When it is absent, JSON null or five characters
						// or fewer, transactionReq stays null and is still passed to onFinish.
						if(!response.isNull("data")&&response.getString("data").toString().length()>5){
							
							JSONObject transaction=response.getJSONObject("data");
							Type transactionType = new TypeToken<TransactionDataResp>() {
							}.getType();
							transactionReq = gson.fromJson(transaction.toString(), transactionType);
							Log.e("transaction", transaction.toString());
						}
								
								// businfo is still required. A missing key throws and reports the
								// generic parse error even if data and cardinfo were fine.
								JSONObject businessinfo=response.getJSONObject("businfo");
								Log.e("biz", businessinfo.toString());
								
								TransactionBizInfoResp biz=null;
								if(businessinfo!=null&&!businessinfo.isNull("bid")){
									
									Type propertyType = new TypeToken<TransactionBizInfoResp>() {
									}.getType();
									biz = gson.fromJson(businessinfo.toString(), propertyType);
								}
							
								
								TransactionCardInfoResp userInfo=null;
								
								// A cardinfo object without a non-null cardid is ignored the same
								// way as a short or null one.
								if(!response.isNull("cardinfo")&&response.getString("cardinfo").toString().length()>5){
									
									JSONObject uType=response.getJSONObject("cardinfo");
									if(uType!=null&&!uType.isNull("cardid")){
										
										Type userType = new TypeToken<TransactionCardInfoResp>() {
										}.getType();
										userInfo = gson.fromJson(uType.toString(), userType);
									}
								}
						
							// Every argument of onFinish may be null here, including the
							// transaction data, so callers must check each one.
							if (listener != null) {
								listener.onFinish(biz, userInfo, transactionReq);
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
		});
	}
	
	
	/**
	 * 确认交易
	 * @param TransactionNo
	 * @param isMoneyMode
	 * @param listener
	 */
	public void confrimTransaction(String TransactionNo, Boolean isMoneyMode,final PostRecordResponseListener listener) {
		// Confirms a transaction. Both the module and the parameter key depend on the mode: money
		// mode sends tnum to the same module as getTransactionInfo, the other mode sends
		// TransactionNo. onFinish gets a fixed localized success text.
		RequestParams params = new RequestParams();
		
		Map<String, String> map = new HashMap<String, String>();
		// The two branches cover both values of a non-null Boolean. A null isMoneyMode throws on
		// unboxing before the map is filled or a request is made.
		if (!isMoneyMode) {
			
	        map.put("TransactionNo", TransactionNo);
	        
			params.put("module", "pointstransaction");
			params.put("func", "confirmtrsrequest");
		}
		else if(isMoneyMode){
			
	        map.put("tnum", TransactionNo);
			
			params.put("module", "transaction");
			params.put("func", "confirmtrsrequest");
		}
		
		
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

					// A confirmed transaction returns no data. The listener gets only the fixed
					// transaction_success text.
					if (result.equalsIgnoreCase("0")) {

						if (listener != null) {
							listener.onFinish(context.getResources().getString(R.string.transaction_success));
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
		});
	}
	
	
	/**
	 * 找卡
	 * @param bid
	 * @param tcid
	 * @param listener
	 */
	public void getTempMemberInfo(String bid, String tcid,final GetMultilParamsListener listener) {
		// bid and tcid go to the membercard module's gettempcardinfo function. transferCard later
		// sends the same pair.
		Map<String, String> map = new HashMap<String, String>();
        map.put("bid", bid);
        map.put("tcid", tcid);
        
		RequestParams params = new RequestParams();
		params.put("module", "membercard");
		params.put("func", "gettempcardinfo");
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

						// temp_card_info and temp_member_info are both required. A missing one
						// throws and reports the generic parse error.
						JSONObject temp_card_info=response.getJSONObject("temp_card_info");
						Type tempCardType = new TypeToken<TransactionCardInfoResp>() {
						}.getType();
						TransactionCardInfoResp tempcard = gson.fromJson(temp_card_info.toString(), tempCardType);
						Log.e("tempcard", temp_card_info.toString());

						
								JSONObject temp_member_info=response.getJSONObject("temp_member_info");
								Type tempMemberType = new TypeToken<TransactionTempResp>() {
								}.getType();
								TransactionTempResp tempMember = gson.fromJson(temp_member_info.toString(), tempMemberType);
								Log.e("tempMember", temp_member_info.toString());
								
								
								TransactionCardInfoResp oldCard=null;
								
								// old_card_info is optional under the same null and five-character
								// rule. It is mapped only when it has a non-null cardid.
								if(!response.isNull("old_card_info")&&response.getString("old_card_info").toString().length()>5){
									
									JSONObject usercard=response.getJSONObject("old_card_info");
									if(usercard!=null&&!usercard.isNull("cardid")){
										
										Type userType = new TypeToken<TransactionCardInfoResp>() {
										}.getType();
										oldCard = gson.fromJson(usercard.toString(), userType);
									}
								}
						
						// onFinish receives the temporary card, the temporary member and the old
						// card, which may be null, in that order.
						if (tempcard != null && tempMember != null) {

							if (listener != null) {
								listener.onFinish(tempcard, tempMember, oldCard);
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
		});
	}
	
	
	
	/**
	 * 转移卡
	 * @param bid
	 * @param tcid
	 * @param listener
	 */
	public void transferCard(String bid, String tcid,final PostRecordResponseListener listener) {
		Map<String, String> map = new HashMap<String, String>();
        map.put("bid", bid);
        map.put("tcid", tcid);
        // isreplacecard is always "1"; callers cannot send another value.
        map.put("isreplacecard", "1");
        
		RequestParams params = new RequestParams();
		params.put("module", "membercard");
		params.put("func", "transfercard");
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

					// Success carries no server data. The listener gets the fixed qr_receive_succ
					// text.
					if (result.equalsIgnoreCase("0")) {

						if (listener != null) {
							listener.onFinish(context.getResources().getString(R.string.qr_receive_succ));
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
		});
	}
}
