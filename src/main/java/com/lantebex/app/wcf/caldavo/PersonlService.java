/*
 * Reads and updates the signed-in customer's profile and reads three account totals, each through
 * one asynchronous request whose handler reports to a listener. getPersonalDate builds a
 * UserDataResp field by field from a GET, stores it under the stored account id and calls
 * JpushSetTagHelper before notifying the caller. updatePersonalDate sends edited fields with a PUT
 * and saves the returned object as a ColourAccount. getCountAvailable returns balance, coupon and
 * complaint counts as strings. In every method, an unreadable reply gives the json_analysis_wrong
 * text and an HTTP failure gives the server's message.
 */
package com.lantebex.app.wcf.caldavo;

import android.content.Context;
import android.util.Log;

import cn.net.renrelin.R;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.caldavo.ColourAccount;
import com.lantebex.app.entity.caldavo.RegionEntity;
import com.lantebex.app.entity.caldavo.UserDataResp;
import com.lantebex.app.helper.CaldaVoTokenHelper;
import com.lantebex.app.helper.JpushSetTagHelper;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.wcf.AsyncHttpServiceHelper;
import com.lantebex.app.wcf.BaseService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.GetThreeRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 个人中心接口
 *
 */
public class PersonlService extends BaseService {
	public PersonlService(Context ctx) {
		super(ctx);
	}

	/**
	 * 获取个人中心信息
	 * @param getRecordListener
	 */
	public void getPersonalDate(final GetOneRecordListener<UserDataResp> getRecordListener) {
		// The same customer path is read here with GET and written in updatePersonalDate with PUT.
		String url = "https://api.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/customer",  "");
		Log.i("getPersonalDate", url);
		AsyncHttpServiceHelper.get(url,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.i("getPersonalDate", response.toString());
							
							UserDataResp userDataResp = new UserDataResp();
							// Every field is read with getString, so one missing key aborts the
							// whole object and the caller gets the parse-error text. A JSON null
							// arrives as the text "null", not as a Java null.
							userDataResp.setId(response.getString("id"));
							userDataResp.setPortraitUrl(response.getString("portraitUrl"));
							userDataResp.setLucky(response.getString("lucky"));
							userDataResp.setChatName(response.getString("chatName"));
							userDataResp.setCommunity_name(response.getString("community_name"));
							userDataResp.setNickname(response.getString("nickname"));
							userDataResp.setName(response.getString("name"));
							userDataResp.setBuild_id(response.getString("build_id"));
							userDataResp.setBuild_name(response.getString("build_name"));
							userDataResp.setCommunity_id(response.getString("community_id"));
							userDataResp.setMobile(response.getString("mobile"));
							userDataResp.setRoom(response.getString("room"));
							
							JSONArray regions = response.getJSONArray("regions");
							
							Type type2 = new TypeToken<List<RegionEntity>>() {}.getType();
							// gson turns the regions array into a list of RegionEntity; a missing
							// regions key throws before this and ends in the parse-error branch.
							List<RegionEntity> regionEntities = (List<RegionEntity>)gson.fromJson(regions.toString(), type2);
							userDataResp.setRegions(regionEntities);
							
							// The profile is saved under the stored account id, and the
							// JpushSetTagHelper call is made, only when an account is stored. Both
							// happen before onFinish, so the listener runs after the local copy is
							// written.
							ColourAccount colourAccount = SharePreferenceHelper.getColourAccount(context);
							if(colourAccount!=null) {
								SharePreferenceHelper.saveUserDate(context,userDataResp,colourAccount.getId());
								JpushSetTagHelper.setOrRemoveAliasAndTags(context,true);
							}
							if (getRecordListener != null) {
								getRecordListener.onFinish(userDataResp);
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
						try {
							// The code value is discarded; reading it only makes a reply without
							// code, or a null errorResponse, fall to the parse-error text.
							errorResponse.get("code").toString();
							String errorMsg = errorResponse.get("message").toString();

							if (getRecordListener != null) {
								getRecordListener.onFailed(errorMsg);
							}
						} catch (Exception e) {
							if (getRecordListener != null) {
								getRecordListener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
							}
						}
					}
				});
	}
	
	/**
	 * 修改个人中心信息
	 * @param username
	 * @param name
	 * @param nickname
	 * @param email
	 * @param getRecordListener
	 */
	public void updatePersonalDate(String username, String name,String nickname,String email,final PostRecordResponseListener getRecordListener) {
		// The four arguments go as form fields of the PUT body under the same names.
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("name", name);
		params.put("nickname", nickname);
		params.put("email", email);
		String url = "https://api.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/customer",  "");
		Log.i("updatePersonalDate", url);

		AsyncHttpServiceHelper.put(url, params,
				new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					Log.i("updatePersonalDate", response.toString());
               
					// ok is read first, so a reply without it fails before anything is saved.
					String ok =  response.get("ok").toString();
                    Type type = new TypeToken<ColourAccount>() {}.getType();
					// The whole reply, not a sub-object, is mapped onto ColourAccount and then
					// passed to SharePreferenceHelper.saveColourAccount.
					ColourAccount myresp = (ColourAccount)gson.fromJson((response).toString(), type);
					if(getRecordListener!=null){
						SharePreferenceHelper.saveColourAccount(context, myresp);
					}
					getRecordListener.onFinish(ok);					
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
				try {
					// As in the GET handlers, the code lookup only decides whether the failure
					// reply counts as readable.
					errorResponse.get("code").toString();
					String errorMsg = errorResponse.get("message").toString();

					if (getRecordListener != null) {
						getRecordListener.onFailed(errorMsg);
					}
				} catch (Exception e) {
					if (getRecordListener != null) {
						getRecordListener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}
				}
			}
		});
	}
	
	/**
	 * 获取余额、优惠券、投诉数
	 * @param getRecordListener
	 */
	public void getCountAvailable(final GetThreeRecordListener<String,String,String> getRecordListener) {
		String url = "https://api.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/personalGetTotals",  "");
		Log.i("getCountAvailable", url);
		AsyncHttpServiceHelper.get(url,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.i("getCountAvailable", response.toString());
							
							// get().toString() accepts numbers as well as strings, so a balance of
							// 12.5 arrives as "12.5". Any of the three keys missing sends the call
							// to the parse-error branch.
							String balance = response.get("balance").toString();
							String coupon = response.get("coupon").toString();
							String complain = response.get("complain").toString();

							if (getRecordListener != null) {
								// The listener receives the values by position: balance, coupon,
								// complain.
								getRecordListener.onFinish(balance, coupon,complain);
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
						try {
							errorResponse.get("code").toString();
							String errorMsg = errorResponse.get("message").toString();

							if (getRecordListener != null) {
								getRecordListener.onFailed(errorMsg);
							}
						} catch (Exception e) {
							if (getRecordListener != null) {
								getRecordListener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
							}
						}
					}
				});
	}
}
