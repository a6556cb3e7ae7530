/*
 * Sends three booking requests and turns the JSON replies into listener callbacks. getBookList and
 * addBook post to the same businessagentRequest path, told apart by "module" and "func", with
 * their arguments packed as one JSON string in "params". DetailinfoMsgCenter posts only "aid" to a
 * message-center path. Every success body must carry "result" and "reason". A result of "0" means
 * success, and any other result sends "reason" to onFailed. HTTP failures send the error body's
 * "message", or a generic parse-error string, to onFailed.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import cn.net.renrelin.R;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.BookListResp;
import com.lantebex.app.helper.CaldaVoTokenHelper;
import com.lantebex.app.wcf.listener.GetListListener;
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
 * @ClassName: BookService
 * @Description: 预约服务
 */
public class BookService extends BaseService {

	public BookService(Context context) {
		super(context);
	}

	/**
	 * 获取商家被预约列表
	 * @Title: getBookList
	 * @param lastid 上一页最后一条ID
	 * @param pagesize 每页条数
	 * @param bid 商家ID
	 * @param bookListListener 预约列表监听器
	 * @return void 返回类型
	 */
	public void getBookList(final String lastid, final String pagesize, final String bid, final GetListListener<BookListResp> bookListListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("last_id", lastid);
		map.put("pagesize", pagesize);
		map.put("bid", bid);

		RequestParams params = new RequestParams();
		params.put("module", "appointment");
		params.put("func", "getlistbybid");
		// The map is serialized as a JSON object such as
		// {"last_id":"12","pagesize":"10","bid":"7"}; HashMap does not fix the key order.
		params.put("params", gson.toJson(map));

		String requestUrl = "http://api.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/businessagentRequest", "");
		Log.i("ender", requestUrl);
		AsyncHttpServiceHelper.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonResponse) {
				super.onSuccess(statusCode, headers, jsonResponse);
				try{
					Log.i("ender", jsonResponse.toString());
					String result = jsonResponse.get("result").toString();
					// Both keys are read before the result is checked, so a success body without
					// "reason" still ends in the generic parse-error message.
					String reason = jsonResponse.get("reason").toString();

					// result is compared as text, so a numeric 0 and a string "0" both count as
					// success.
					if (result.equalsIgnoreCase("0")) {// 调用成功
						// 预约列表
						JSONArray listJson = jsonResponse.getJSONArray("list");
						// This local shadows the lastid parameter and carries the server's last_id
						// out as the listener's third argument, for fetching the next page.
						String lastid = jsonResponse.get("last_id").toString();

						Type responseType = new TypeToken<List<BookListResp>>(){}.getType();
						// An empty "list" array gives an empty list, which is reported through
						// onFinish rather than onFailed.
						List<BookListResp> bookListResps = gson.fromJson(listJson.toString(), responseType);

						if (bookListResps != null) {
							if (bookListListener != null) {
								bookListListener.onFinish(bookListResps, "", lastid);
							}
						} else {
							if (bookListListener != null) {
								bookListListener.onFailed(reason);
							}
						}
					} else {
						if (bookListListener != null) {
							bookListListener.onFailed(reason);
						}
					}
				}catch(Exception e){
					if (bookListListener != null) {
						bookListListener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				try{
					errorResponse.get("code").toString();
					String errorMsg = errorResponse.get("message").toString();
					if (bookListListener != null) {
						bookListListener.onFailed(errorMsg);
					}
				}catch(Exception e){
					if (bookListListener != null) {
						bookListListener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}
				}
			}
		});
	}

	/**
	 * 预约
	 * @Title: addBook
	 * @param bid 商家ID
	 * @param content 预约内容
	 * @param booktime 预约时间
	 * @param addBookListener 预约监听器
	 * @return void 返回类型
	 */
	public void addBook(final String bid, final String content, final String booktime, final PostRecordResponseListener addBookListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("content", content);
		map.put("booktime", booktime);
		map.put("bid", bid);

		RequestParams params = new RequestParams();
		params.put("module", "membercard");
		params.put("func", "appointment");
		// The module and func here differ from getBookList even though the path is the same.
		params.put("params", gson.toJson(map));

		String requestUrl = "http://api.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/businessagentRequest", "");
		Log.i("ender", requestUrl);
		AsyncHttpServiceHelper.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonResponse) {
				super.onSuccess(statusCode, headers, jsonResponse);
				try{
					Log.i("ender", jsonResponse.toString());
					String result = jsonResponse.get("result").toString();
					String reason = jsonResponse.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {// 调用成功
						if (addBookListener != null) {
							// The success text comes from a local string resource, not from the
							// server's "reason".
							addBookListener.onFinish(context.getResources().getString(R.string.book_consume_success));
						}
					} else {
						if (addBookListener != null) {
							addBookListener.onFailed(reason);
						}
					}
				}catch(Exception e){
					if (addBookListener != null) {
						addBookListener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				try{
					errorResponse.get("code").toString();
					String errorMsg = errorResponse.get("message").toString();
					if (addBookListener != null) {
						addBookListener.onFailed(errorMsg);
					}
				}catch(Exception e){
					if (addBookListener != null) {
						addBookListener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}
				}
			}
		});
	}
	
	/**
	 * @Title: DetailinfoMsgCenter
	 * @Description: 消息中心，查询预约信息
	 * @param aid 预约ID
	 * @param detailInfoMsgListener 加载预约信息监听器
	 * @return void 返回类型
	 */
	public void DetailinfoMsgCenter(final String aid, final GetTwoRecordListener<BookListResp, String> detailInfoMsgListener) {
		RequestParams params = new RequestParams();
		params.put("aid", aid);

		String updateUrl = "http://api.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/messagecenterGetappointmentinfo", "");
		Log.i("MESSAGE_CENTER_BOOK", updateUrl);
		AsyncHttpServiceHelper.post(updateUrl, params, new JsonHttpResponseHandler() {

			public void onSuccess(int arg0, Header[] arg1, JSONObject jsonResponse) {
				super.onSuccess(arg0, arg1, jsonResponse);
				try {
					Log.i("MESSAGE_CENTER_BOOK", jsonResponse.toString());
					String result = jsonResponse.get("result").toString();
					String reason = jsonResponse.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {// 调用成功
						String tel = null;
						// tel stays null when the key is absent or holds JSON null.
						if (!jsonResponse.isNull("tel")) {
							tel = jsonResponse.get("tel").toString();
						}
						// getString returns the value's JSON text, so short values such as "{}"
						// (length 2) or "false" (length 5) count as no info. A longer value that
						// is not an object makes getJSONObject throw, which gives the generic
						// error.
						if (!jsonResponse.isNull("info") && jsonResponse.getString("info").length() > 5) {
							// 取出预约信息对象
							JSONObject infoJson = jsonResponse.getJSONObject("info");
							Type details_ResponseType = new TypeToken<BookListResp>(){}.getType();
							BookListResp detailResponse = gson.fromJson(infoJson.toString(), details_ResponseType);
							if (detailInfoMsgListener != null) {
								detailInfoMsgListener.onFinish(detailResponse, tel);
							}
						} else {
							if (detailInfoMsgListener != null) {
								// This branch passes null for both values, even if a tel was read
								// above.
								detailInfoMsgListener.onFinish(null, null);
							}
						}
					} else {
						if (detailInfoMsgListener != null) {
							detailInfoMsgListener.onFailed(reason);
						}
					}
				} catch (Exception e) {
					if (detailInfoMsgListener != null) {
						detailInfoMsgListener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}
				}
			}


			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				try {
					errorResponse.get("code").toString();
					String errorMsg = errorResponse.get("message").toString();
					if (detailInfoMsgListener != null) {
						detailInfoMsgListener.onFailed(errorMsg);
					}
				} catch (Exception e) {
					if (detailInfoMsgListener != null) {
						detailInfoMsgListener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}
				}
			}
		});

	}
	
}
