package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import cn.net.renrelin.R;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.MessageCenterResp;
import com.lantebex.app.entity.MessageDetailsResp;
import com.lantebex.app.entity.PointConsumeListResp;
import com.lantebex.app.entity.SystemMsgDetailResp;
import com.lantebex.app.entity.SystemMsgListResp;
import com.lantebex.app.helper.CaldaVoTokenHelper;
import com.lantebex.app.wcf.listener.GetListListener;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client for message-center and push-message endpoints. Every method appends a token-bearing path
 * from CaldaVoTokenHelper.FetchToken to a fixed host and sends the request through
 * AsyncHttpServiceHelper. It then reports exactly one outcome to the listener: onFinish with
 * parsed data, or onFailed with a message. When the listener is null, the outcome is dropped.
 */
public class MessageCenterService extends BaseService {
	public MessageCenterService(Context context) {
		super(context);
	}

	/**
	 * 获取页列表
	 * 
	 * @param MainType
	 * @param LastID：
	 *            接收数据的最后一条ID
	 * @param Limit
	 *            条数
	 */
	public void getList(String MainType, String LastID, String Limit,
			final GetListListener<MessageCenterResp> listener) {
		RequestParams params = new RequestParams();
		params.put("MainType", MainType);
		params.put("LastID", LastID);
		params.put("Limit", Limit);

		String url = CaldaVoTokenHelper.FetchToken(context,
				"/1.0/wetown/messagecenterGetlist", "");
		// FetchToken's result is appended to the host with no separator added, so the path it
		// returns supplies the leading slash.
		String requestUrl = "https://api.example" + url;

		Log.i("MESSAGE_CENTER_URL", requestUrl);

		AsyncHttpServiceHelper.post(requestUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {

							Log.i("MESSAGE_CENTER_URL", response.toString());
							// JSONObject.get throws when a key is missing. A reply lacking
							// "result" or "reason" therefore goes to the catch and yields the
							// parse-error message, even on the success path.
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();

							// result is compared as text, so a numeric 0 and the string "0" both
							// count as success, because Integer 0 prints as "0". Any other value,
							// including "00", is treated as a refusal.
							if (result.equalsIgnoreCase("0")) {
								// isNull is true both when MList is absent and when it is JSON
								// null. Either case becomes onFailed(reason), although result was
								// "0" and reason may carry no useful text.
								if (!response.isNull("MList")) {
									JSONArray msgJson;
									msgJson = response.getJSONArray("MList");
									String lastid = response.get("LastID")
											.toString();
									String last_datetime = response.get(
											"LastDateTime").toString();
									// The anonymous TypeToken subclass keeps the full
									// List<MessageCenterResp> type that erasure would otherwise
									// drop; without it Gson would not build MessageCenterResp
									// elements. An empty MList array deserializes to an empty
									// list, not null, so it still reaches onFinish.
									Type bookType = new TypeToken<List<MessageCenterResp>>() {
									}.getType();
									List<MessageCenterResp> books = gson
											.fromJson(msgJson.toString(),
													bookType);
									// Gson returns null only for empty or JSON-null input, which a
									// JSONArray's toString never produces. In practice, parse
									// problems throw into the catch rather than landing in this
									// else.
									if (books != null) {
										if (listener != null)
											listener.onFinish(books,
													last_datetime, lastid);
									} else {
										if (listener != null)
											listener.onFailed(reason);
									}
								} else {
									if (listener != null)
										listener.onFailed(reason);
								}

							} else {
								// A non-zero result is reported through onFinish with all three
								// arguments null, not through onFailed. Callers of getList must
								// read a null list as a server-side refusal, while getUnreadList
								// reports the same case through onFailed(reason).
								listener.onFinish(null, null, null);
							}

						} catch (Exception e) {
							if (listener != null)
								listener.onFailed(context.getResources()
										.getString(R.string.json_analysis_wrong));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						try {
							// The value is discarded; get is called only because it throws when
							// "code" is absent, which sends the failure to the catch below. If the
							// request failed with no JSON body, errorResponse is null and the
							// resulting NullPointerException lands in the same catch. Either way
							// the listener gets the generic parse-error string, not a server
							// message.
							errorResponse.get("code").toString();
							String message = errorResponse.get("message")
									.toString();

							if (listener != null)
								listener.onFailed(message);
						} catch (Exception e) {
							if (listener != null)
								listener.onFailed(context.getResources()
										.getString(R.string.json_analysis_wrong));
						}
					}
				});
	}

	/**
	 * 获取页列表
	 * 
	 * @param LastID：
	 *            接收数据的最后一条ID
	 * @param Limit
	 *            条数
	 */
	public void getUnreadList(String LastID, String Limit,
			final GetListListener<MessageCenterResp> listener) {
		RequestParams params = new RequestParams();
		params.put("LastID", LastID);
		params.put("Limit", Limit);

		String url = CaldaVoTokenHelper.FetchToken(context,
				"/1.0/wetown/messagecenterGetunreadlist", "");
		String requestUrl = "https://api.example" + url;

		Log.i("MESSAGE_CENTER_UNREADLIST", requestUrl);

		AsyncHttpServiceHelper.post(requestUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {

							Log.i("MESSAGE_CENTER_UNREADLIST",
									response.toString());
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();

							if (result.equalsIgnoreCase("0")) {
								JSONArray msgJson;
								// Unlike getList, there is no isNull check here. A missing or null
								// MList throws and reaches the catch, so the listener gets the
								// parse-error string instead of reason.
								msgJson = response.getJSONArray("MList");
								String lastid = response.get("LastID")
										.toString();
								String last_datetime = response.get(
										"LastDateTime").toString();
								Type bookType = new TypeToken<List<MessageCenterResp>>() {
								}.getType();
								List<MessageCenterResp> books = gson.fromJson(
										msgJson.toString(), bookType);
								if (books != null) {
									if (listener != null)
										listener.onFinish(books,
												last_datetime, lastid);
								} else {
									if (listener != null)
										listener.onFailed(reason);
								}
							} else {
								if (listener != null)
									listener.onFailed(reason);
							}

						} catch (Exception e) {
							if (listener != null)
								listener.onFailed(context.getResources()
										.getString(R.string.json_analysis_wrong));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						try {
							errorResponse.get("code").toString();
							String message = errorResponse.get("message")
									.toString();

							if (listener != null)
								listener.onFailed(message);
						} catch (Exception e) {
							if (listener != null)
								listener.onFailed(context.getResources()
										.getString(R.string.json_analysis_wrong));
						}
					}
				});
	}
    /**
     * 获取消息详情
     * @param tid 交易号
     * @param listener
     */
	public void getTrsinfo(String tid,final GetOneRecordListener<MessageDetailsResp> listener){

        Map<String, String> map = new HashMap<String, String>();
        map.put("tid", tid);
        RequestParams params = new RequestParams();
        params.put("module", "transaction");
        params.put("func", "trsinfov3");
        // The function arguments travel as one form field holding a JSON object. For tid "123" the
        // field is params={"tid":"123"}. module and func choose the backend operation behind the
        // shared businessagentRequest endpoint.
        params.put("params",gson.toJson(map));

        String url = CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/businessagentRequest", "");
        String requestUrl = "https://api.example" + url;

        Log.i("ender", requestUrl);

        AsyncHttpServiceHelper.post(requestUrl, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {

                            Log.i("ender", response.toString());
                            String result = response.get("result").toString();
                            String reason = response.get("reason").toString();

                            if (result.equalsIgnoreCase("0")){
                                // The record comes from "data", not "info" as in
                                // messagePointsDetail. A success reply with no "data" object
                                // throws into the catch.
                                JSONObject msgJson = response.getJSONObject("data");
                                Type bookType = new TypeToken<MessageDetailsResp>() {
                                }.getType();
                                MessageDetailsResp books = gson.fromJson(msgJson.toString(), bookType);
                                if (books != null) {
                                    if (listener != null) {
                                        listener.onFinish(books);
                                    }
                                } else {
                                    if (listener != null) {
                                        // An empty string is sent as the failure message here, so
                                        // listeners cannot count on a readable reason in onFailed.
                                        listener.onFailed("");
                                    }
                                }
                            }else{
                                if (listener != null) {
                                    listener.onFailed(reason);
                                }
                            }

                        } catch (Exception e) {
                            if (listener != null)
                                listener.onFailed(context.getResources()
                                        .getString(R.string.json_analysis_wrong));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        try {
                            errorResponse.get("code").toString();
                            String message = errorResponse.get("message")
                                    .toString();

                            if (listener != null)
                                listener.onFailed(message);
                        } catch (Exception e) {
                            if (listener != null)
                                listener.onFailed(context.getResources()
                                        .getString(R.string.json_analysis_wrong));
                        }
                    }
                });

    }

	/**
	 * Fetches the unread count. The listener's onFinish receives the count as text, and onFailed
	 * receives the server reason or the parse-error string.
	 */
	public void countUnRead(final PostRecordResponseListener listener) {
		String url = CaldaVoTokenHelper.FetchToken(context,
				"/1.0/wetown/messagecenterCountunread", "");
		String requestUrl = "https://api.example" + url;

		Log.i("MESSAGE_CENTER_COUNTUNREAD", requestUrl);

		AsyncHttpServiceHelper.get(requestUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {

					Log.i("ender", response.toString());
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						// The unread count is delivered as a string. A JSON 5 becomes "5", and
						// callers must parse it themselves.
						String count = response.get("unreadcount").toString();

						if (listener != null) {
							listener.onFinish(count);
						}

					} else {
						if (listener != null)
							listener.onFailed(reason);
					}

				} catch (Exception e) {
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
					errorResponse.get("code").toString();
					String message = errorResponse.get("message").toString();

					if (listener != null)
						listener.onFailed(message);
				} catch (Exception e) {
					if (listener != null)
						listener.onFailed(context.getResources().getString(
								R.string.json_analysis_wrong));
				}
			}
		});
	}

	/**
	 * Marks all messages read. On success the listener receives the server's reason string through
	 * onFinish.
	 */
	public void setAllRead(String maintype, final PostRecordResponseListener listener) {
		String url = CaldaVoTokenHelper.FetchToken(context,
				"/1.0/wetown/messagecenterSetallread", "");
		String requestUrl = "https://api.example" + url;

		Log.i("MESSAGE_CENTER_SETALLREADLIST", requestUrl);

		// This is a GET with no form parameters; the only request data is what FetchToken puts
		// into the URL.
		AsyncHttpServiceHelper.get(requestUrl, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				super.onSuccess(statusCode, headers, response);
				try {
					Log.i("MESSAGE_CENTER_SETALLREADLIST", response.toString());
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {

						// On success the server's reason text, not a fixed value, is what onFinish
						// receives.
						if (listener != null)
							listener.onFinish(reason);

					} else {
						if (listener != null)
							listener.onFailed(reason);
					}

				} catch (Exception e) {

					// This catch reports a fixed literal rather than the json_analysis_wrong
					// resource used by the other handlers. Changing that resource does not change
					// this message.
					if (listener != null)
						listener.onFailed("JSON 解析错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				try {
					errorResponse.get("code").toString();
					String message = errorResponse.get("message").toString();

					if (listener != null)
						listener.onFailed(message);
				} catch (Exception e) {
					if (listener != null)
						listener.onFailed(context.getResources().getString(
								R.string.json_analysis_wrong));
				}
			}
		});
	}

    /**
     * Marks one message as read by POSTing its id and type as form fields. The reply handling is
     * the same as in setAllRead.
     */
    public void setIsRead(String id, String maintype, final PostRecordResponseListener listener) {
        RequestParams params = new RequestParams();
        // The message id is sent under the form key "aid" and maintype under "subtype". These are
        // the names the server reads, not the parameter names of this method.
        params.put("aid", id);
        params.put("subtype", maintype);

        String url = CaldaVoTokenHelper.FetchToken(context,
                "/1.0/wetown/messagecenterSetread", "");
        String requestUrl = "https://api.example" + url;

        Log.i("MESSAGE_CENTER_SETREADLIST", requestUrl);

        AsyncHttpServiceHelper.post(requestUrl, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {

                super.onSuccess(statusCode, headers, response);
                try {
                    Log.i("ender", response.toString());
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();

                    if (result.equalsIgnoreCase("0")) {

                        if (listener != null)
                            listener.onFinish(reason);

                    } else {
                        if (listener != null)
                            listener.onFailed(reason);
                    }

                } catch (Exception e) {

                    if (listener != null)
                        listener.onFailed("JSON 解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    errorResponse.get("code").toString();
                    String message = errorResponse.get("message").toString();

                    if (listener != null)
                        listener.onFailed(message);
                } catch (Exception e) {
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(
                                R.string.json_analysis_wrong));
                }
            }
        });
    }

    /**
     * 获取积分详情
     * @param map
     * @param listener
     */
    public void messagePointsDetail(Map<String, String> map, final GetOneRecordListener<PointConsumeListResp> listener)
    {
        RequestParams params = new RequestParams();
        params.put("module", "pointstransaction");
        params.put("func", "detailinfo4msgcenter");
        params.put("params", gson.toJson(map));

        String url = CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/businessagentRequest", "");
        String requestUrl = "https://api.example" + url;

        Log.i("ender", requestUrl);

        AsyncHttpServiceHelper.post(requestUrl, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {

                            Log.i("ender", response.toString());
                            String result = response.get("result").toString();
                            String reason = response.get("reason").toString();

                            if (result.equalsIgnoreCase("0")){
                                // Points details come from "info". Any reply shape that lacks an
                                // "info" object throws into the catch, even with result "0".
                                JSONObject msgJson = response.getJSONObject("info");
                                Type bookType = new TypeToken<PointConsumeListResp>() {
                                }.getType();
                                PointConsumeListResp books = gson.fromJson(msgJson.toString(), bookType);
                                if (books != null) {
                                    if (listener != null) {
                                        listener.onFinish(books);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onFailed("");
                                    }
                                }
                            }else{
                                if (listener != null) {
                                    listener.onFailed(reason);
                                }
                            }

                        } catch (Exception e) {
                            if (listener != null)
                                listener.onFailed(context.getResources()
                                        .getString(R.string.json_analysis_wrong));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        try {
                            errorResponse.get("code").toString();
                            String message = errorResponse.get("message")
                                    .toString();

                            if (listener != null)
                                listener.onFailed(message);
                        } catch (Exception e) {
                            if (listener != null)
                                listener.onFailed(context.getResources()
                                        .getString(R.string.json_analysis_wrong));
                        }
                    }
                });
    }

    /**
     * Pages through system push messages. page and pagesize are strings taken as given, with no
     * range check here.
     */
    public void getSystemMsgList(String page, String pagesize, final GetOneRecordListener<List<SystemMsgListResp>> listener){
        // The query is concatenated from the raw arguments without encoding, and FetchToken
        // receives it as its third argument. For example, page "2" and pagesize "10" give
        // "page=2&pagesize=10".
        String param = "page="+page+"&pagesize="+pagesize;
        String url = CaldaVoTokenHelper.FetchToken(context, "/1.0/pushMessage", param);
        String requestUrl = "https://api.example" + url;

        Log.i("ender", requestUrl);

        AsyncHttpServiceHelper.get(requestUrl,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {

                            Log.i("ender", response.toString());

                            // This endpoint has no result or reason envelope. Success is judged
                            // only by the presence of the "push" array, and a missing array
                            // becomes the parse-error message.
                            JSONArray msgJson = response.getJSONArray("push");
                                Type bookType = new TypeToken<List<SystemMsgListResp>>() {
                                }.getType();
                                List<SystemMsgListResp> books = gson.fromJson(msgJson.toString(), bookType);
                                if (books != null) {
                                    if (listener != null) {
                                        listener.onFinish(books);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onFailed("");
                                    }
                                }

                        } catch (Exception e) {
                            if (listener != null)
                                listener.onFailed(context.getResources()
                                        .getString(R.string.json_analysis_wrong));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        try {
                            errorResponse.get("code").toString();
                            String message = errorResponse.get("message")
                                    .toString();

                            if (listener != null)
                                listener.onFailed(message);
                        } catch (Exception e) {
                            if (listener != null)
                                listener.onFailed(context.getResources()
                                        .getString(R.string.json_analysis_wrong));
                        }
                    }
                });

    }

    /**
     * Returns the single system message named by id. There is no result or reason envelope, so
     * success is judged by the presence of "info" alone.
     */
    public void getSystemMsgDetail(String id, final GetOneRecordListener<SystemMsgDetailResp> listener){
        // id is joined straight into the path. For id "42" the path is /1.0/pushMessage/view/42.
        // The detail object is read from "info" with no result check.
        String url = CaldaVoTokenHelper.FetchToken(context, "/1.0/pushMessage/view/"+id, "");
        String requestUrl = "https://api.example" + url;

        Log.i("ender", requestUrl);

        AsyncHttpServiceHelper.get(requestUrl,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {

                            Log.i("ender", response.toString());

                            JSONObject pointsJson = response.getJSONObject("info");
                            Type bookType = new TypeToken<SystemMsgDetailResp>() {
                            }.getType();
                            SystemMsgDetailResp books = gson.fromJson(pointsJson.toString(), bookType);
                            if (books != null) {
                                if (listener != null) {
                                    listener.onFinish(books);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailed("");
                                }
                            }

                        } catch (Exception e) {
                            if (listener != null)
                                listener.onFailed(context.getResources()
                                        .getString(R.string.json_analysis_wrong));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        try {
                            errorResponse.get("code").toString();
                            String message = errorResponse.get("message")
                                    .toString();

                            if (listener != null)
                                listener.onFailed(message);
                        } catch (Exception e) {
                            if (listener != null)
                                listener.onFailed(context.getResources()
                                        .getString(R.string.json_analysis_wrong));
                        }
                    }
                });

    }

    /**
     * {"ok":true,"id":"1"}
     * @param id
     * @param listener
     */
    public void deleteSystemMsgDetail(String id, final PostRecordResponseListener listener){
        // The same /1.0/pushMessage/{id} path is used with the DELETE verb; the verb alone
        // separates deletion from other calls on this path.
        String url = CaldaVoTokenHelper.FetchToken(context, "/1.0/pushMessage/"+id, "");
        String requestUrl = "https://api.example" + url;

        Log.i("ender", requestUrl);

        AsyncHttpServiceHelper.delete(requestUrl,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {

                            Log.i("ender", response.toString());

                            // ok is passed on as text, so a reply like {"ok":true,"id":"1"} gives
                            // onFinish("true"). A false ok still arrives through onFinish as
                            // "false", and callers must check the string.
                            String ok= response.get("ok").toString();
                            // The value is discarded; the call only makes a reply with no "id"
                            // fail into the catch.
                            response.get("id").toString();

                            if (listener != null) {
                                listener.onFinish(ok);
                            }
                        } catch (Exception e) {
                            if (listener != null)
                                listener.onFailed(context.getResources()
                                        .getString(R.string.json_analysis_wrong));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        try {
                            errorResponse.get("code").toString();
                            String message = errorResponse.get("message")
                                    .toString();

                            if (listener != null)
                                listener.onFailed(message);
                        } catch (Exception e) {
                            if (listener != null)
                                listener.onFailed(context.getResources()
                                        .getString(R.string.json_analysis_wrong));
                        }
                    }
                });

    }

    /**
     * {"info":1}
     * @param listener
     */
    public void areUnreadSystemMsg(final PostRecordResponseListener listener){
        // Only GET is used here, and no parameters are sent; the server decides unread state from
        // the token carried in the path.
        String url = CaldaVoTokenHelper.FetchToken(context, "/1.0/pushMessage/are_unread", "");
        String requestUrl = "https://api.example" + url;

        Log.i("ender", requestUrl);

        AsyncHttpServiceHelper.get(requestUrl,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {

                            Log.i("ender", response.toString());

                            // info is handed over as text. For the reply {"info":1} the listener
                            // receives "1", and the caller decides what the number means.
                            String info= response.get("info").toString();

                            if (listener != null) {
                                listener.onFinish(info);
                            }
                        } catch (Exception e) {
                            if (listener != null)
                                listener.onFailed(context.getResources()
                                        .getString(R.string.json_analysis_wrong));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        try {
                            errorResponse.get("code").toString();
                            String message = errorResponse.get("message")
                                    .toString();

                            if (listener != null)
                                listener.onFailed(message);
                        } catch (Exception e) {
                            if (listener != null)
                                listener.onFailed(context.getResources()
                                        .getString(R.string.json_analysis_wrong));
                        }
                    }
                });

    }
}
