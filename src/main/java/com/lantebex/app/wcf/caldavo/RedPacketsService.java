/*
 * Queries red-packet money for the signed-in user: the current balance, the balance with spending
 * and receiving totals, one page of received or spent packets, and one packet's details. Each
 * method builds a URL from the fixed host and CaldaVoTokenHelper.FetchToken, sends a GET, and
 * reports to the given listener from its handler. Unreadable replies report the cached
 * json_analysis_wrong text, and HTTP failures report the server's message field. getRedPacketList
 * uses its dataType twice, first to pick the endpoint and then to pick the array key in the reply.
 */
package com.lantebex.app.wcf.caldavo;

import android.content.Context;
import android.util.Log;

import cn.net.renrelin.R;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lantebex.app.entity.caldavo.RedPacket;
import com.lantebex.app.helper.CaldaVoTokenHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.wcf.AsyncHttpServiceHelper;
import com.lantebex.app.wcf.BaseService;
import com.lantebex.app.wcf.listener.GetMultilParamsListener;
import com.lantebex.app.wcf.listener.GetMutilResultListener;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 红包接口
 *
 */
public class RedPacketsService extends BaseService {
	/**
	 * Selectors for getRedPacketList's dataType. Only RECEIVE_RED_PACKET is tested for, so
	 * EXPEND_RED_PACKET or any other value means the spending list.
	 */
	public static final int RECEIVE_RED_PACKET = 0x11111;
	public static final int EXPEND_RED_PACKET = 0x11112;
	public static final String TAG = RedPacketsService.class.getSimpleName();
	/**
	 * Set once in the constructor from resources and shared by all handlers.
	 */
	private String jsonAnalysisWrong = "";

	public RedPacketsService(Context ctx) {
		super(ctx);
		jsonAnalysisWrong = context.getResources().getString(R.string.json_analysis_wrong);
	}

	/**
	 * 获取红包余额
	 * @param getRecordListener
	 */
	public void getRedPacketBalance(final PostRecordResponseListener getRecordListener){

		// Like getRedPacketAmount and getRedPacketDetail, this passes null as the query argument;
		// only getRedPacketList sends one.
		String url = "https://api.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/customerBalance",  null);
		AsyncHttpServiceHelper.get(url, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {
					Log.e(TAG, response.toString());
					// The balance is passed on as the raw string, unformatted; a missing key gives
					// the parse-error text.
					String data = response.getString("balance");
					if (getRecordListener != null) {
						getRecordListener.onFinish(data);
					}
				} catch (Exception e) {
					if (getRecordListener != null) {
						getRecordListener.onFailed(jsonAnalysisWrong);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);

				try {
					String errorMsg = errorResponse.getString("message");
					if (getRecordListener != null) {
						getRecordListener.onFailed(errorMsg);
					}
				} catch (Exception e) {
					if (getRecordListener != null) {
						getRecordListener.onFailed(jsonAnalysisWrong);
					}
				}
			}
		});
	}

	/**
	 * 获取红包余额、支出总额、收入总额
	 * @param getRecordListener
	 */
	public void getRedPacketAmount(final GetMultilParamsListener getRecordListener){

		String url = "https://api.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/expendTotal",  null);
		Log.e(TAG, url);
		AsyncHttpServiceHelper.get(url, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {
					Log.e(TAG, response.toString());
					// total is the spending sum and receiveTotal the received sum. All three keys
					// must exist, or the call ends in the parse-error branch.
					String balance = response.getString("balance");
					String expendAmount = response.getString("total");
					String receiveAmount = response.getString("receiveTotal");
					// getString turns a JSON null into the text "null", so both that and an empty
					// string are replaced: {"balance":null} reaches the listener as "0.00".
					if (StringUtils.isEmpty(balance) || "null".equals(balance)) {
						balance = "0.00";
					}
					if (StringUtils.isEmpty(expendAmount) || "null".equals(expendAmount)) {
						expendAmount = "0.00";
					}
					if (StringUtils.isEmpty(receiveAmount) || "null".equals(receiveAmount)) {
						receiveAmount = "0.00";
					}

					if (getRecordListener != null) {
						// The listener receives them in the order balance, spending total,
						// received total.
						getRecordListener.onFinish(balance, expendAmount, receiveAmount);
					}
				} catch (Exception e) {
					if (getRecordListener != null) {
						getRecordListener.onFailed(jsonAnalysisWrong);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);

				try {
					String errorMsg = errorResponse.getString("message");
					if (getRecordListener != null) {
						getRecordListener.onFailed(errorMsg);
					}
				} catch (Exception e) {
					if (getRecordListener != null) {
						getRecordListener.onFailed(jsonAnalysisWrong);
					}
				}
			}
		});
	}

	/**
	 * 获取红包list
	 * @param page
	 * @param pageSize
	 * @param dataType =RECEIVE_RED_PACKET是指收包记录
	 * @param getRecordsListener
	 */
	public void getRedPacketList(String page, String pageSize, final int dataType, final GetMutilResultListener<RedPacket> getRecordsListener){
		String url = "";
		// Both arguments are put into the query as page and pagesize, so page "2" and pageSize
		// "10" give "page=2&pagesize=10".
		if(dataType==RECEIVE_RED_PACKET)
			url = "https://api.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/redPacketReceive",  "page="+page+"&pagesize="+pageSize);
		else
			url = "https://api.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/redPacketExpend",  "page="+page+"&pagesize="+pageSize);

		Log.e(TAG, url);
		AsyncHttpServiceHelper.get(url, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {
					// A missing array key throws before gson runs, so the caller gets the
					// parse-error text, not an empty list.
					Type type = new TypeToken<List<RedPacket>>() {}.getType();
					String json_data ;
					// The array key follows the same dataType test as the URL: receive for
					// received packets, expend for any other value.
					if(dataType==RECEIVE_RED_PACKET)
						json_data = response.getJSONArray("receive").toString();
					else
						json_data = response.getJSONArray("expend").toString();

					List<RedPacket> myresp = (List<RedPacket>)gson.fromJson(json_data, type);

					if (getRecordsListener != null) {
						// The second onFinish argument is always null here.
						getRecordsListener.onFinish(myresp, null);
					}
				} catch (Exception e) {
					if (getRecordsListener != null) {
						getRecordsListener.onFailed(jsonAnalysisWrong);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);

				try {
					// A null errorResponse or one without message ends in the catch below.
					String errorMsg = errorResponse.getString("message");
					if (getRecordsListener != null) {
						getRecordsListener.onFailed(errorMsg);
					}
				} catch (Exception e) {
					if (getRecordsListener != null) {
						getRecordsListener.onFailed(jsonAnalysisWrong);
					}
				}
			}
		});
	}

	/**
	 * 获取红包详情
	 * @param id
	 * @param getRecordListener
	 */
	public void getRedPacketDetail(String id,final GetOneRecordListener<RedPacket> getRecordListener){
		// The id is appended to the totals path as one more path segment, with no query string.
		String url = "https://api.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/expendTotal/"+id,  null);
		AsyncHttpServiceHelper.get(url, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e(TAG, response.toString());
				try {
					// This overload receives the body as a JSON object, and gson maps its text directly into
					// RedPacket. A malformed body throws and is reported as the parse-error
					// message.
					RedPacket redPacket = gson.fromJson(response.toString(), RedPacket.class);
					if (getRecordListener != null) {
						getRecordListener.onFinish(redPacket);
					}
				} catch (Exception e) {
					if (getRecordListener != null) {
						getRecordListener.onFailed(jsonAnalysisWrong);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);

				try {
					String errorMsg = errorResponse.getString("message");
					if (getRecordListener != null) {
						getRecordListener.onFailed(errorMsg);
					}
				} catch (Exception e) {
					if (getRecordListener != null) {
						getRecordListener.onFailed(jsonAnalysisWrong);
					}
				}
			}
		});
	}
}
