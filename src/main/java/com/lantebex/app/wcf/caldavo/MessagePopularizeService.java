/*
 * Fetches one promotion message by its id with a POST and merges the reply into a single
 * SalesPromotionListResp for a GetOneRecordListener. The URL is the fixed host plus what
 * CaldaVoTokenHelper.FetchToken returns for the message-center path, and the reply arrives later
 * in the anonymous JsonHttpResponseHandler. A result of "0" yields the merged object and "4002"
 * yields null. Any other result yields the server's reason, and a reply that cannot be read yields
 * the json_analysis_wrong string.
 */
package com.lantebex.app.wcf.caldavo;

import android.content.Context;
import android.util.Log;

import cn.net.renrelin.R;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.MsgExtinfo;
import com.lantebex.app.entity.MsgResp;
import com.lantebex.app.entity.SalesPromotionListResp;
import com.lantebex.app.helper.CaldaVoTokenHelper;
import com.lantebex.app.wcf.AsyncHttpServiceHelper;
import com.lantebex.app.wcf.BaseService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 
 * 推广信息接口
 *
 */
public class MessagePopularizeService extends BaseService {
	public MessagePopularizeService(Context ctx) {
		super(ctx);
	}

	/**
	 * 获取推广信息
	 * @param id
	 * @param getRecordListener
	 */
	public void getMsgInfo(String id, final GetOneRecordListener<SalesPromotionListResp> getRecordListener) {
		// The id travels as the form field msgID in the request body, not in the URL.
		RequestParams pub_params = new RequestParams();
		pub_params.put("msgID", id);
		String url = "https://api.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/messagecenterGetmsginfo",  "");
		Log.i("msgInfo", url);

		AsyncHttpServiceHelper.post(url, pub_params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.i("msgInfo", response.toString());
							// Both result and reason must be present; if either key is missing,
							// get throws and the catch reports the parse-error text instead of the
							// server outcome.
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();

							if (result.equalsIgnoreCase("0")) {
								SalesPromotionListResp resp = new SalesPromotionListResp();
								// The length test skips blocks too short to hold data: an empty
								// object reads as "{}", length 2, so it is skipped and resp keeps
								// no extra info.
								if (!response.isNull("msg_extinfo") && response.getString("msg_extinfo").length() > 5) {
									JSONObject msg_extinfo = response.getJSONObject("msg_extinfo");
									Type type = new TypeToken<MsgExtinfo>() {}.getType();
									MsgExtinfo myresp = (MsgExtinfo)gson.fromJson(msg_extinfo.toString(), type);
									
									resp.setMsg_extinfo(myresp);																											
								}
								
								if (!response.isNull("Msg") && response.getString("Msg").length() > 5) {
									JSONObject Msg = response.getJSONObject("Msg");
									Type type = new TypeToken<MsgResp>() {}.getType();
									MsgResp myresp = (MsgResp)gson.fromJson(Msg.toString(), type);
									
									// Only these eight fields are copied from the parsed MsgResp
									// onto resp; anything else MsgResp carries is not passed on.
									resp.setBid(myresp.getBid());
									resp.setImageurl(myresp.getImageurl());
									resp.setContent(myresp.getContent());
									resp.setTitle(myresp.getTitle());
									resp.setCreationtime(myresp.getCreationtime());
									resp.setOutlink(myresp.getOutlink());
									resp.setIstime(myresp.getIstime());
									resp.setSendtime(myresp.getSendtime());
								}							

								if (getRecordListener != null) {
									getRecordListener.onFinish(resp);
								}
							} else if (result.equalsIgnoreCase("4002")) {
								getRecordListener.onFinish(null);
							} else {
								if (getRecordListener != null) {
									getRecordListener.onFailed(reason);
								}
							}
						} catch (Exception e) {
							if (getRecordListener != null) {
								getRecordListener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						// The code value is read only so that a reply without it throws and falls
						// to the parse-error message; a null errorResponse, as when the body was
						// not JSON, ends there too.
						try {
							errorResponse.get("code").toString();
							String errorMsg = errorResponse.get("message").toString();

							if (getRecordListener != null) {
								getRecordListener.onFailed(errorMsg);
							}
						} catch (Exception e) {
							if (getRecordListener != null) {
								getRecordListener.onFailed(context.getResources()
										.getString(R.string.json_analysis_wrong));
							}
						}
					}
				});
	}
}
