/*
 * Runs the account requests against one host: login, registration, requesting and checking an SMS
 * code, and resetting and changing a password. login and getSMS first call
 * CaldaVoBaseService.getAuth and build their own request only in its onFinish; a getAuth failure
 * goes straight to the caller's onFailed. Each URL is the host followed by the string
 * CaldaVoTokenHelper.FetchToken returns for the path. login saves the parsed account through
 * SharePreferenceHelper and then runs getToken, which stores the token before the caller hears of
 * it. Each outcome reaches one PostRecordResponseListener call: onFinish with a single string, or
 * onFailed with a server message, a raw body or the json_analysis_wrong string.
 */
package com.lantebex.app.wcf.caldavo;

import android.content.Context;
import android.util.Log;

import cn.net.renrelin.R;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.caldavo.ColourAccount;
import com.lantebex.app.helper.ChannelHelper;
import com.lantebex.app.helper.CaldaVoTokenHelper;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.wcf.AsyncHttpServiceHelper;
import com.lantebex.app.wcf.BaseService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONObject;

public class AccountService extends BaseService {

	public AccountService(Context context) {
		super(context);
	}

	/**
	 * 登陆
	 * @param 用户名
	 * @param 密码
	 * @param 回调
	 * **/
	public void login(final String username, final String password, final PostRecordResponseListener listener) {

		// The login request is sent only after authentication finishes; if getAuth fails, its
		// message is forwarded as is and no login request goes out.
		CaldaVoBaseService service = new CaldaVoBaseService(context);
		service.getAuth(new PostRecordResponseListener() {

			@Override
			public void onFinish(String succString) {
				RequestParams mParams = new RequestParams();
				mParams.put("username", username);
				mParams.put("password", password);
				// The URL is built inside onFinish, so FetchToken runs after getAuth has completed
				// rather than when login is called.
				String url = "http://mobile-api.example"+ CaldaVoTokenHelper.FetchToken(context,"/1.0/customer/login","");
				
				Log.i("login", url+"");
				
				AsyncHttpServiceHelper.post(
						url, 
						mParams, 
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								try {
									Log.i("login", response.toString());
									
									Type listType = new TypeToken<ColourAccount>() {}.getType();
									// The whole reply is mapped onto ColourAccount. The account is
									// saved before getToken starts, and the caller's onFinish
									// receives the token from getToken, not anything from this
									// reply.
									ColourAccount resultr = gson.fromJson(response.toString(), listType);
									if (resultr != null) {
										SharePreferenceHelper.saveColourAccount(context, resultr);
										getToken(listener);
									}
								} catch (Exception e) {
									if (listener != null) {
										listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
									}
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
								super.onFailure(statusCode, headers, responseString, throwable);
								if (listener != null) {
									listener.onFailed(responseString);
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable, errorResponse);
								try {
									// The log call comes first, so a null errorResponse throws
									// here and the catch reports the parse-error string.
									Log.e("login", errorResponse.toString());
									
									String code = errorResponse.get("code").toString();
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

			@Override
			public void onFailed(String failString) {
				if (listener != null) {
					listener.onFailed(failString);
				}
			}
		});

	}
	
	/**
	 * Second step of login: GETs a token, stores it through SharePreferenceHelper.updateToken and
	 * then passes it to onFinish. Login failures and token failures reach the same listener, so
	 * the caller cannot tell which step failed.
	 */
	private void getToken(final PostRecordResponseListener listener) {
		String url = "http://mobile-api.example" + CaldaVoTokenHelper.FetchToken(context,"/1.0/wetown/userGettoken","");
		Log.i("gettoken", url);
		AsyncHttpServiceHelper.get(
				url, 
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// result, reason and token must all be present, or the catch reports a
							// parse error. The value of result is never compared, so any reply
							// that carries a token is treated as success.
							String resulr = response.get("result").toString();
							String reason = response.get("reason").toString();
							String token=response.getString("token");
							
							// The token is saved before the listener is called; a reply that
							// reaches the listener has always been stored first.
							SharePreferenceHelper.updateToken(token, context);
							
							if (listener != null) {
								listener.onFinish(token);
							}
						} catch (Exception e) {
							if (listener != null) {
								listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						if (listener != null) {
							listener.onFailed(responseString);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						try {
							Log.e("gettoken", errorResponse.toString());
							
							String code = errorResponse.get("code").toString();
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

				}
				
				);
	}
	
	/**
	 * 注册
	 * @param 手机号
	 * @param 验证码token
	 * @param 密码
	 * @param 邀请码
	 * @param 回调
	 * **/
	public void regist(String mobile, String token, String password, String invite_code, final PostRecordResponseListener listener) {
		// Unlike login and getSMS, registration skips the getAuth step and posts at once.
		RequestParams mParams = new RequestParams();
		mParams.put("mobile", mobile);
		// reg_type is always "1", username is always sent empty, and channel comes from
		// ChannelHelper, which is called again for the log line.
		mParams.put("reg_type", "1");
		mParams.put("channel", ChannelHelper.getChannelName(context));
		mParams.put("token", token);
		mParams.put("username", "");
		mParams.put("password", password);
		mParams.put("invite_code", invite_code);
		
		String url = "http://mobile-api.example"+CaldaVoTokenHelper.FetchToken(context,"/1.0/customerNew","");
		
		Log.i("regist", "channel = " + ChannelHelper.getChannelName(context) + " " + url);
		
		AsyncHttpServiceHelper.post(
				url, 
				mParams, 
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.i("regist", response.toString());
							
							// onFinish receives the ok field as text whatever its value, e.g. 1
							// arrives as "1". A missing ok key is reported as a parse error.
							String ok = response.get("ok").toString();
							
							if (listener != null) {
								listener.onFinish(ok);
							}
						} catch (Exception e) {
							if (listener != null) {
								listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						if (listener != null) {
							listener.onFailed(responseString);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						try {
							Log.e("regist", errorResponse.toString());
							
							String code = errorResponse.get("code").toString();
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

				}
				);
	}
	
	/**
	 * 获取验证码
	 * @param 手机号
	 * @param 类型
	 * @param 回调
	 * **/
	public void getSMS(final String mobile, final String type, final PostRecordResponseListener listener) {
		
		// Authentication gates the SMS request just as it does login; a getAuth failure goes to
		// the caller unchanged.
		CaldaVoBaseService service = new CaldaVoBaseService(context);
		service.getAuth(new PostRecordResponseListener() {

			@Override
			public void onFinish(String succString) {
				RequestParams mParams = new RequestParams();
				mParams.put("mobile", mobile);
				mParams.put("type", type);

				// checkSMS uses this same path. This call POSTs mobile and type, while checkSMS
				// PUTs mobile and code, so the HTTP method selects the action.
				String url = "http://mobile-api.example"+CaldaVoTokenHelper.FetchToken(context,"/1.0/sms","");
				
				Log.i("getSMS", url);
				
				AsyncHttpServiceHelper.post(
						url, 
						mParams, 
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								try {
									
									Log.i("getSMS", response.toString());
									
									// The ok field is forwarded as text without checking its
									// value.
									String ok = response.get("ok").toString();

									if (listener != null) {
										listener.onFinish(ok);
									}
								} catch (Exception e) {
									if (listener != null) {
										listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
									}
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
								super.onFailure(statusCode, headers, responseString, throwable);
								if (listener != null) {
									listener.onFailed(responseString);
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable, errorResponse);
								try {
									Log.e("getSMS", errorResponse.toString());
									String code = errorResponse.get("code").toString();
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

			@Override
			public void onFailed(String failString) {
				if (listener != null) {
					listener.onFailed(failString);
				}
			}
		});
	}
	
	/**
	 * 校验验证码
	 * @param 回调
	 * **/
	public void checkSMS(final String mobile, final String code, final PostRecordResponseListener listener) {
		RequestParams mParams = new RequestParams();
		mParams.put("mobile", mobile);
		mParams.put("code", code);
		// Same sms path as getSMS, but sent as a PUT with the received code.
		String url = "http://mobile-api.example"+  CaldaVoTokenHelper.FetchToken(context,"/1.0/sms","");
		
		Log.i("checkSMS", url);
		
		AsyncHttpServiceHelper.put(
				url, 
				mParams, 
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// ok must be present or the lookup throws into the catch, but only
							// token is passed to onFinish.
							String ok = response.get("ok").toString();
							String token=response.get("token").toString();

							if (listener != null) {
								listener.onFinish(token);
							}
						} catch (Exception e) {
							if (listener != null) {
								listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						if (listener != null) {
							listener.onFailed(responseString);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						try {
							Log.e("checkSMS", errorResponse.toString());
							// This local code is the server's error code; it hides the method's
							// code parameter only inside this handler.
							String code = errorResponse.get("code").toString();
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
	 * 重置密码
	 * @param 手机号
	 * @param 验证码token
	 * @param 密码
	 * @param 回调
	 * **/
	public void resetPassword(final String mobile, final String token, final String password, final PostRecordResponseListener listener) {
		// changePassword also uses this customer/password path, as a PUT. This POST sends mobile,
		// token and the new password, while changePassword sends the old and new passwords.
		RequestParams mParams = new RequestParams();
		mParams.put("mobile", mobile);
		mParams.put("token", token);
		mParams.put("password", password);
		
		String url = "http://mobile-api.example"+ CaldaVoTokenHelper.FetchToken(context,"/1.0/customer/password","");
		
		Log.i("resetPassword", url);
		
		AsyncHttpServiceHelper.post(
				url, 
				mParams, 
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.i("resetPassword", response.toString());
							
							// As in regist, the ok value is forwarded as text without being
							// checked.
							String ok = response.get("ok").toString();

							if (listener != null) {
								listener.onFinish(ok);
							}
						} catch (Exception e) {
							if (listener != null) {
								listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						if (listener != null) {
							listener.onFailed(responseString);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						try {
							Log.e("getSMS", errorResponse.toString());
							String code = errorResponse.get("code").toString();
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

				}
				);
	}

	/**
	 * 更改密码
	 * @param 原密码
	 * @param 新密码
	 * @param 回调
	 * **/
	public void changePassword(final String password, final String new_password, final PostRecordResponseListener listener) {
		RequestParams mParams = new RequestParams();
		mParams.put("password", password);
		mParams.put("new_password", new_password);
		
		// The HTTP method, PUT here and POST in resetPassword, tells the server which password
		// action is meant.
		String url = "http://mobile-api.example"+  CaldaVoTokenHelper.FetchToken(context,"/1.0/customer/password","");
		
		Log.i("changePassword", url);
		
		AsyncHttpServiceHelper.put(url, mParams, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					Log.i("changePassword", response.toString());
					
					String ok = response.get("ok").toString();
					// Only an ok that prints as "1" counts: a numeric 1 or a string "1" gives
					// onFinish with the fixed success message. Any other value, such as 0 or
					// "true", gives onFailed with the fixed failure message. Both messages replace
					// whatever text the server sent.
					if (listener != null && ok.equals("1")) {
						listener.onFinish("修改密码成功");
					} else if (listener != null) {
						listener.onFailed("修改密码失败");
					}
				} catch (Exception e) {
					if (listener != null) {
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if (listener != null) {
					listener.onFailed(responseString);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				try {
					Log.e("checkSMS", errorResponse.toString());
					String code = errorResponse.get("code").toString();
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
