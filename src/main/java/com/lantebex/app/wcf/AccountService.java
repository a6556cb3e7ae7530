/*
 * Wraps the account calls of a remote service: each public method builds form parameters, fetches
 * a token suffix for a fixed endpoint URL, sends the request and turns the JSON reply into one
 * onFinish or onFailed call on the listener. The login, registration and password-change flows
 * also turn the returned "user" object into an Account with the inherited gson instance. They
 * store it and its access token through SharePreferenceHelper before notifying, so a listener can
 * read the new session at once. Most replies count as successful only when "result" reads "0", and
 * their "reason" text goes to the listener. Failure bodies are read for "message", and any JSON or
 * conversion exception is reported with the json_analysis_wrong string resource. Two methods,
 * updateAccountIcon and update, build their URL through CaldaVoTokenHelper and skip the result
 * check.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import cn.net.renrelin.R;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.ColorUser;
import com.lantebex.app.entity.RememberEntity;
import com.lantebex.app.helper.CaldaVoTokenHelper;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.TokenHelper;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import java.io.File;
import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Declares no fields of its own: the context and gson used in every handler come from BaseService.
 * Results reach callers only through listener callbacks, since every method returns void.
 */
public class AccountService extends BaseService {

    /**
     * The context field read throughout this class is inherited and is not assigned in this class;
     * this constructor only forwards the argument.
     */
    public AccountService(Context context) {
        super(context);
    }

    //登录
    public void Login(String userName, final String pwd, final PostRecordResponseListener listener) {
        // Form body keys are sent exactly as spelled, so case matters: "userName" and "pwd" here,
        // but "username" and "password" in colorLogin.
        RequestParams params = new RequestParams();
        params.put("userName", userName);
        params.put("pwd", pwd);
        // Starts as an empty string so that, if FetchToken throws, the swallowed exception leaves
        // the URL without a suffix instead of concatenating null, which would append the text
        // "null".
        String getParamString = "";
        try {
            // This call passes false; mobileLogin, getResetPassword and updateMobile pass true,
            // and every other TokenHelper call in this class passes false.
            getParamString = TokenHelper.FetchToken(context, false);
        } catch (Exception e) {

        }
        // The suffix is appended verbatim with no separator added here, so any delimiter it needs
        // has to come from the string FetchToken returns.
        String api = "http://203.0.113.10/api/v1/user/login" + getParamString;
        Log.i("login", api);
        // The handler runs when the reply arrives; each branch inside ends in a single listener
        // call guarded by a null check, so a null listener just drops the outcome.
        AsyncHttpServiceHelper.post(api, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Calls the library's default handling first; the listener is only notified after
                // it returns.
                super.onSuccess(statusCode, headers, response);
                try {
                    // get throws JSONException when "result" or "reason" is absent, which jumps to
                    // the catch below; toString makes a numeric 0 and a string "0" both compare as
                    // "0".
                    String resultCode = response.get("result").toString();
                    String msg = response.get("reason").toString();
                    // Only "0" is success; any other code, for example "1" or "-1", forwards the
                    // reply's reason text to onFailed unchanged.
                    if (resultCode.equalsIgnoreCase("0")) {
                        // isNull is true both for a missing key and for an explicit JSON null, so
                        // a reply with result "0" but no user still ends in onFailed with the
                        // reason text.
                        if(!response.isNull("user")){
                            JSONObject ret = response.getJSONObject("user");
                            // For a non-generic class like Account this TypeToken yields the same
                            // Type as Account.class; the string round trip converts the org.json
                            // object into Gson's input.
                            Type resultType = new TypeToken<Account>(){}.getType();
                            Account ac = gson.fromJson(ret.toString(), resultType);
                            // The color user is stored before the account is checked, so it is
                            // kept even if the account branch below reports failure.
                            if(!response.isNull("coloruser")){
                                JSONObject ret1 = response.getJSONObject("coloruser");
                                Type resultType1 = new TypeToken<ColorUser>(){}.getType();
                                ColorUser cu = gson.fromJson(ret1.toString(), resultType1);
                                SharePreferenceHelper.saveColorUser(context,cu);
                            }
                            // Order matters: the account is stored, then its token, and only then
                            // is the listener told, so code in onFinish sees the new session in
                            // preferences.
                            if (ac != null) {
                                SharePreferenceHelper.saveAccount(context, ac);
                                SharePreferenceHelper.updateToken(ac.getAccess_token(), context);
                                Log.i("login", ac.getLoginname().toString());
                                if (listener != null)
                                    listener.onFinish(msg);
                            } else {
                                if (listener != null)
                                    listener.onFailed(msg);
                            }
                        }else{
                            if (listener != null)
                                listener.onFailed(msg);
                        }

                    } else {
                        if (listener != null)
                            listener.onFailed(msg);
                    }

                } catch (Exception e) {
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // errorResponse is null when the failure carried no JSON object body; the get call
                // below then throws NullPointerException and the catch sends the generic message.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    // The value is discarded; reading it means a body lacking "code" throws
                    // JSONException and is reported with the generic message rather than its
                    // "message" text.
                    errorResponse.get("code").toString();
                    String msg = errorResponse.get("message").toString();
                    if (listener != null)
                        listener.onFailed(msg);

                } catch (Exception e) {
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }
            }
        });
    }

    //封装邀请码登录
    public void invitationCodeLogin(String code, final PostRecordResponseListener listener) {
        // Sends only the code, under the capitalized key "Code"; the reply is handled like Login,
        // plus the remember-me step below.
        RequestParams params = new RequestParams();
        params.put("Code", code);
        String getParamString = "";
        try {
            // Same empty-suffix fallback as Login when the token cannot be fetched.
            getParamString = TokenHelper.FetchToken(context, false);
        } catch (Exception e) {

        }
        String api = "http://203.0.113.10/api/v1/user/login4invitecode" + getParamString;
        Log.i("CODE_LOGIN", api);
        AsyncHttpServiceHelper.post(api, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    String resultCode = response.get("result").toString();
                    String msg = response.get("reason").toString();
                    if (resultCode.equalsIgnoreCase("0")) {
                        // Same guard as Login: success without a user object is reported through
                        // onFailed with the reply's reason.
                        if(!response.isNull("user")){
                            JSONObject ret = response.getJSONObject("user");
                            Type resultType = new TypeToken<Account>(){}.getType();
                            Account ac = gson.fromJson(ret.toString(), resultType);
                            // As in Login, the color user is stored whether or not the account
                            // conversion succeeds.
                            if(!response.isNull("coloruser")){
                                JSONObject ret1 = response.getJSONObject("coloruser");
                                Type resultType1 = new TypeToken<ColorUser>(){}.getType();
                                ColorUser cu = gson.fromJson(ret1.toString(), resultType1);
                                SharePreferenceHelper.saveColorUser(context,cu);
                            }
                            if (ac != null) {
                                SharePreferenceHelper.saveAccount(context, ac);
                                SharePreferenceHelper.updateToken(ac.getAccess_token(), context);
                                // When the remember-me flag is on, a RememberEntity is saved
                                // holding only the login name; no password is set on it here,
                                // unlike in getResetPassword.
                                if (SharePreferenceHelper.getRememberMe(context)) {
                                    RememberEntity re = new RememberEntity();
                                    re.setAdmin(ac.getLoginname());
                                    SharePreferenceHelper.saveRememberEntiy(context, re);
                                }
                                Log.i("ender", ac.getLoginname().toString());
                                if (listener != null)
                                    listener.onFinish(msg);
                            } else {
                                if (listener != null)
                                    listener.onFailed(msg);
                            }
                        }else{
                            if (listener != null)
                                listener.onFailed(msg);
                        }


                    } else {
                        if (listener != null)
                            listener.onFailed(msg);
                    }

                } catch (Exception e) {
                    // Reports the generic resource text; note that the account and token may
                    // already be stored if the exception came after saveAccount.
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    // Same failure handling as Login: a null body or one without "code" falls
                    // through to the generic resource text.
                    errorResponse.get("code").toString();
                    String msg = errorResponse.get("message").toString();
                    if (listener != null)
                        listener.onFailed(msg);

                } catch (Exception e) {
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }
            }
        });
    }

    /**
     * Same flow as Login but with lowercase "username" and "password" keys, no color-user step and
     * no null guard on "user".
     */
    public void colorLogin(String userName, final String pwd, final PostRecordResponseListener listener) {
        RequestParams params = new RequestParams();
        params.put("username", userName);
        params.put("password", pwd);
        String getParamString = "";
        try {
            getParamString = TokenHelper.FetchToken(context, false);
        } catch (Exception e) {

        }
        // The suffix fallback is the same; only the endpoint path differs from Login.
        String api = "http://203.0.113.10/api/v1/user/login4color" + getParamString;
        Log.i("CODE_LOGIN", api);
        AsyncHttpServiceHelper.post(api, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    String resultCode = response.get("result").toString();
                    String msg = response.get("reason").toString();
                    if (resultCode.equalsIgnoreCase("0")) {
                        // With no isNull check, a missing or null "user" makes getJSONObject
                        // throw, so the listener receives the generic parse message rather than
                        // the reply's reason.
                        JSONObject ret = response.getJSONObject("user");
                        Type resultType = new TypeToken<Account>(){}.getType();
                        Account ac = gson.fromJson(ret.toString(), resultType);
                        if (ac != null) {
                            SharePreferenceHelper.saveAccount(context, ac);
                            SharePreferenceHelper.updateToken(ac.getAccess_token(), context);
                            // Passes null to saveRememberEntiy after storing the session, rather
                            // than building an entity as the invitation-code path does.
                            SharePreferenceHelper.saveRememberEntiy(context,null);
                            Log.i("ender", ac.getLoginname().toString());
                            if (listener != null)
                                listener.onFinish(msg);
                        } else {
                            if (listener != null)
                                listener.onFailed(msg);
                        }
                    } else {
                        if (listener != null)
                            listener.onFailed(msg);
                    }

                } catch (Exception e) {
                    // Catches both JSON errors and the getJSONObject failure noted above.
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    // As in Login, this read only routes bodies lacking "code" to the catch.
                    errorResponse.get("code").toString();
                    String msg = errorResponse.get("message").toString();
                    if (listener != null)
                        listener.onFailed(msg);

                } catch (Exception e) {
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }
            }
        });
    }


    //封装手机登录
    public void mobileLogin(String mobile, final PostRecordResponseListener listener) {
        // Sends only the mobile number, under the "userName" key; no password or check code is
        // part of this request.
        RequestParams params = new RequestParams();
        params.put("userName", mobile);
        String getParamString = "";
        try {
            // Passes true to FetchToken, like getResetPassword and updateMobile.
            getParamString = TokenHelper.FetchToken(context, true);
        } catch (Exception e) {

        }
        String api = "http://203.0.113.10/api/v1/user/loginbymobile" + getParamString;
        Log.i("ACCOUNT_MOBILE_LOGIN", api);
        AsyncHttpServiceHelper.post(api, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    String resultCode = response.get("result").toString();
                    String msg = response.get("reason").toString();
                    if (resultCode.equalsIgnoreCase("0")) {
                        // Guarded like Login: result "0" without a user object still reports
                        // failure.
                        if(!response.isNull("user")){
                            JSONObject ret = response.getJSONObject("user");
                            Type resultType = new TypeToken<Account>(){}.getType();
                            Account ac = gson.fromJson(ret.toString(), resultType);
                            // The color user is saved ahead of the account check here too.
                            if(!response.isNull("coloruser")){
                                JSONObject ret1 = response.getJSONObject("coloruser");
                                Type resultType1 = new TypeToken<ColorUser>(){}.getType();
                                ColorUser cu = gson.fromJson(ret1.toString(), resultType1);
                                SharePreferenceHelper.saveColorUser(context,cu);
                            }
                            if (ac != null) {
                                SharePreferenceHelper.saveAccount(context, ac);
                                SharePreferenceHelper.updateToken(ac.getAccess_token(), context);
                                // If remember-me was on, it is switched off through the
                                // application context, so after a mobile login the flag reads
                                // false.
                                if (SharePreferenceHelper.getRememberMe(context)) {
                                    SharePreferenceHelper.updateRememberMe(false, context.getApplicationContext());
                                }
                                Log.i("ender", ac.getLoginname().toString());
                                if (listener != null)
                                    listener.onFinish(msg);
                            } else {
                                if (listener != null)
                                    listener.onFailed(msg);
                            }
                        }else{
                            if (listener != null)
                                listener.onFailed(msg);
                        }

                    } else {
                        if (listener != null)
                            listener.onFailed(msg);
                    }

                } catch (Exception e) {
                    // Generic message on any exception in the success path.
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    // A null or "code"-less failure body ends in the catch below.
                    errorResponse.get("code").toString();
                    String msg = errorResponse.get("message").toString();
                    if (listener != null)
                        listener.onFailed(msg);

                } catch (Exception e) {
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }
            }
        });
    }

    //获取验证码
    public void getSMSCode(String mobile, final PostRecordResponseListener listener) {
        // Key is lowercase "mobile"; getForgetSMSCode sends the number under "Mobile".
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        String getParamString = "";
        try {
            getParamString = TokenHelper.FetchToken(context, false);
        } catch (Exception e) {

        }
        String api = "http://203.0.113.10/api/v1/user/getsmscheckcode" + getParamString;
        Log.i("ACCOUNT_SENDSMSCODE", api);
        AsyncHttpServiceHelper.post(api, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // The raw reply is logged before parsing, so even a reply missing "result"
                    // shows up in the log.
                    Log.i("smscode", response.toString());
                    String resultCode = response.get("result").toString();
                    String msg = response.get("reason").toString();
                    // Nothing is read from the body on success; the listener only gets the reason
                    // text.
                    if (resultCode.equalsIgnoreCase("0")) {
                        if (listener != null)
                            listener.onFinish(msg);

                    } else {
                        if (listener != null)
                            listener.onFailed(msg);
                    }

                } catch (Exception e) {
                    // Reached when "result" or "reason" is missing or the reply is not as
                    // expected.
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    // Same failure-body rule as the other methods.
                    errorResponse.get("code").toString();
                    String msg = errorResponse.get("message").toString();
                    if (listener != null)
                        listener.onFailed(msg);

                } catch (Exception e) {
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }
            }
        });
    }


    //获取验证码
    public void getSMSVerfyCode(String mobile, final PostRecordResponseListener listener) {
        // Same shape as getSMSCode; only the endpoint path and log tags differ.
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        String getParamString = "";
        try {
            getParamString = TokenHelper.FetchToken(context, false);
        } catch (Exception e) {

        }
        String api = "http://203.0.113.10/api/v1/user/getsmsverifycode" + getParamString;
        Log.i("ACCOUNT_SMSVERFYCODE", api);
        AsyncHttpServiceHelper.post(api, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Logged before the fields are read, as in getSMSCode.
                    Log.i("smsverfycode", response.toString());
                    String resultCode = response.get("result").toString();
                    String msg = response.get("reason").toString();
                    // Success just forwards the reason; no state is stored.
                    if (resultCode.equalsIgnoreCase("0")) {
                        if (listener != null)
                            listener.onFinish(msg);

                    } else {
                        if (listener != null)
                            listener.onFailed(msg);
                    }

                } catch (Exception e) {
                    // Generic resource text on any parse exception.
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    // A null body or one lacking "code" lands in the catch.
                    errorResponse.get("code").toString();
                    String msg = errorResponse.get("message").toString();
                    if (listener != null)
                        listener.onFailed(msg);

                } catch (Exception e) {
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }
            }
        });
    }


    //验证码是否有效
    public void getCheckSMSCheckCode(String mobile, String checkCode, final PostRecordResponseListener listener) {
        // The number and code are sent together in one request.
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("checkcode", checkCode);
        String getParamString = "";
        try {
            getParamString = TokenHelper.FetchToken(context, false);
        } catch (Exception e) {

        }
        String api = "http://203.0.113.10/api/v1/user/checksmscheckcode" + getParamString;
        Log.i("ACCOUNT_SMS_CHECKCODE_URL", api);
        AsyncHttpServiceHelper.post(api, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.i("ender", response.toString());
                    String resultCode = response.get("result").toString();
                    String msg = response.get("reason").toString();
                    // On success the reply's reason is ignored; the listener always receives the
                    // fixed text passed below.
                    if (resultCode.equalsIgnoreCase("0")) {
                        Log.i("sms", "验证成功");
                        if (listener != null)
                            listener.onFinish("成功");
                    } else {
                        if (listener != null)
                            listener.onFailed(msg);
                    }

                } catch (Exception e) {
                    // This catch uses a hard-coded string instead of the json_analysis_wrong
                    // resource, so editing that resource does not change this path.
                    if (listener != null)
                        listener.onFailed("验证码发送失败请重新获取");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    // The failure path, unlike the catch above, still uses the resource text.
                    errorResponse.get("code").toString();
                    String msg = errorResponse.get("message").toString();
                    if (listener != null)
                        listener.onFailed(msg);

                } catch (Exception e) {
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }
            }
        });
    }


    //用户注冊
    public void Reg(String psw, String mobile, String realname, String gendar, String birthday, final PostRecordResponseListener listener) {
        // Keys mix cases ("Psw", "Mobile" versus "realname", "gendar", "birthday") and reach the
        // request exactly as written.
        RequestParams params = new RequestParams();
        params.put("Psw", psw);
        params.put("Mobile", mobile);
        params.put("realname", realname);
        params.put("gendar", gendar);
        params.put("birthday", birthday);
        String getParamString = "";
        try {
            getParamString = TokenHelper.FetchToken(context, false);
        } catch (Exception e) {

        }
        // Same token-suffix fallback as the login calls.
        String api = "http://203.0.113.10/api/v1/user/register" + getParamString;
        Log.i("ACCOUNT_REG", api);
        AsyncHttpServiceHelper.post(api, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    String resultCode = response.get("result").toString();
                    String msg = response.get("reason").toString();
                    if (resultCode.equalsIgnoreCase("0")) {
                        // No isNull guard, as in colorLogin: a success reply without a user object
                        // ends in the generic parse message.
                        JSONObject ret = response.getJSONObject("user");

                        Type resultType = new TypeToken<Account>(){}.getType();
                        Account ac = gson.fromJson(ret.toString(), resultType);

                        if (ac != null) {
                            // A successful registration also stores the account and its token,
                            // leaving the app in the same stored state as after a login.
                            SharePreferenceHelper.saveAccount(context, ac);
                            SharePreferenceHelper.updateToken(ac.getAccess_token(), context);
                            if (listener != null)
                                listener.onFinish(msg);
                        } else {
                            if (listener != null)
                                listener.onFailed(msg);
                        }
                    } else {
                        if (listener != null)
                            listener.onFailed(msg);
                    }

                } catch (Exception e) {
                    // Covers a missing "user" as well as malformed fields.
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    // Same failure-body handling as above.
                    errorResponse.get("code").toString();
                    String msg = errorResponse.get("message").toString();
                    if (listener != null)
                        listener.onFailed(msg);

                } catch (Exception e) {
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }
            }
        });
    }

    //找回密码

    public void getForgetPassword(String checkcode, String moblie, String newpassword, final PostRecordResponseListener listener) {
        // The check code, number and new password go in one request; this method does not call
        // getCheckSMSCheckCode first.
        RequestParams params = new RequestParams();
        params.put("CheckCode", checkcode);
        params.put("Mobile", moblie);
        params.put("NewPassword", newpassword);
        String getParamString = "";
        try {
            getParamString = TokenHelper.FetchToken(context, false);
        } catch (Exception e) {

        }
        String api = "http://203.0.113.10/api/v1/user/resetpassword" + getParamString;
        Log.i("ACCOUNT_HOME_FORGET_PSW_URLV3", api);
        AsyncHttpServiceHelper.post(api, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // The reply is logged before its fields are read.
                    Log.i("forgetPassword", response.toString());
                    String resultCode = response.get("result").toString();
                    String msg = response.get("reason").toString();
                    // Nothing is stored locally on success, unlike getResetPassword, which updates
                    // the saved account and remembered credentials.
                    if (resultCode.equalsIgnoreCase("0")) {
                        if (listener != null)
                            listener.onFinish(msg);

                    } else {
                        if (listener != null)
                            listener.onFailed(msg);
                    }

                } catch (Exception e) {
                    // Generic resource text on parse errors.
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    // A null or "code"-less failure body routes to the catch.
                    errorResponse.get("code").toString();
                    String msg = errorResponse.get("message").toString();
                    if (listener != null)
                        listener.onFailed(msg);

                } catch (Exception e) {
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }
            }
        });
    }


    //获取找回密码的验证码
    public void getForgetSMSCode(String phoneNumber, final PostRecordResponseListener listener) {
        // Uses the capitalized "Mobile" key, unlike getSMSCode and getSMSVerfyCode.
        RequestParams params = new RequestParams();
        params.put("Mobile", phoneNumber);
        String getParamString = "";
        try {
            getParamString = TokenHelper.FetchToken(context, false);
        } catch (Exception e) {

        }
        String api = "http://203.0.113.10/api/v1/user/getcode4findpassword" + getParamString;
        Log.i("ACCOUNT_FORGET_PSW_URL", api);
        AsyncHttpServiceHelper.post(api, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.i("smscode", response.toString());
                    String resultCode = response.get("result").toString();
                    String msg = response.get("reason").toString();
                    // Only the reason text is forwarded; no code or state is kept locally.
                    if (resultCode.equalsIgnoreCase("0")) {
                        if (listener != null)
                            listener.onFinish(msg);

                    } else {
                        if (listener != null)
                            listener.onFailed(msg);
                    }

                } catch (Exception e) {
                    // Generic resource text if the reply lacks "result" or "reason".
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    // Same failure-body rule as the other methods.
                    errorResponse.get("code").toString();
                    String msg = errorResponse.get("message").toString();
                    if (listener != null)
                        listener.onFailed(msg);

                } catch (Exception e) {
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }
            }
        });
    }


    //修改密码
    public void getResetPassword(String oldPassword, String newPassword, final PostRecordResponseListener listener) {
        // Sends both passwords; the token is fetched with true, as in mobileLogin and
        // updateMobile.
        RequestParams params = new RequestParams();
        params.put("OldPsw", oldPassword);
        params.put("NewPsw", newPassword);
        String getParamString = "";
        try {
            getParamString = TokenHelper.FetchToken(context, true);
        } catch (Exception e) {

        }
        String api = "http://203.0.113.10/api/v1/user/changepasswd" + getParamString;
        Log.i("ACCOUNT_RESET_PSW_URL", api);
        AsyncHttpServiceHelper.post(api, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    String result = response.get("result").toString();
                    String msg = response.get("reason").toString();
                    if (result.equalsIgnoreCase("0")) {
                        // No isNull guard, so result "0" without a user object throws and reports
                        // the generic message.
                        JSONObject ret = response.getJSONObject("user");
                        Type resultType = new TypeToken<Account>(){}.getType();
                        Account ac = gson.fromJson(ret.toString(), resultType);
                        if (ac != null) {
                            SharePreferenceHelper.saveAccount(context, ac);
                            SharePreferenceHelper.updateToken(ac.getAccess_token(), context);
                            // Saving the remembered credentials and calling onFinish both sit
                            // inside this check, so with a null listener the account and token are
                            // stored but the remembered entity is left as it was.
                            if (listener != null){
                                RememberEntity re=new RememberEntity();
                                re.setAdmin(ac.getLoginname());
                                // newPassword is the method parameter captured by the handler;
                                // this compiles because it is never reassigned, and it stores the
                                // plain new password as the remembered one.
                                re.setPsw(newPassword);
                                SharePreferenceHelper.saveRememberEntiy(context,re);
                                // Fixed success text is sent instead of the reply's reason.
                                listener.onFinish("修改密码成功");
                            }
                        }
                    } else {
                        if (listener != null)
                            listener.onFailed(msg);
                    }
                } catch (Exception e) {
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    // Same failure-body handling as the other methods.
                    errorResponse.get("code").toString();
                    String msg = errorResponse.get("message").toString();
                    if (listener != null)
                        listener.onFailed(msg);

                } catch (Exception e) {
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }
            }
        });
    }

    //更新个人头像
    public void updateAccountIcon(String path, final GetOneRecordListener<String> listener) {
        // Only a file part is sent; no other form fields go with the upload.
        RequestParams params = new RequestParams();
        try {
            // RequestParams.put with a File throws FileNotFoundException when the file does not
            // exist, and new File(null) throws NullPointerException; both land in this catch.
            params.put("file", new File(path));
        } catch (Exception e) {
            Log.i("updateCardImage", "上传图片为空");
            if (listener != null)
                listener.onFailed("上传图片为空");
            // The early return stops the request from being sent without its file part after the
            // failure was already reported.
            return;
        }

        // The URL comes from CaldaVoTokenHelper, given the resource path and an empty string; this
        // call has no try/catch, so anything it throws reaches the caller.
        String api = "http://mobile.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/customer/portrait", "");
        Log.i("ACCOUNT_UPDATE_ICON_URL", api);
        AsyncHttpServiceHelper.post(api, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {

                    // No "result" check here: any reply that parses as a JSON object counts as
                    // success.
                    Log.i("update icon succ ", response.toString());
                    if (listener != null) {
                        // The "url" field is read only when a listener exists; if it is absent,
                        // get throws and the listener gets the generic message.
                        String iconurl=response.get("url").toString();
                        listener.onFinish(iconurl);
                    }
                } catch (Exception e) {
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    // Same failure-body rule as the token-suffixed calls.
                    errorResponse.get("code").toString();
                    String msg = errorResponse.get("message").toString();
                    if (listener != null)
                        listener.onFailed(msg);

                } catch (Exception e) {
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }
            }
        });

    }


    //更新个人资料
    public void update(String name, String nickname, final PostRecordResponseListener listener) {
        // username and email are always sent as empty strings alongside the two edited values.
        RequestParams params = new RequestParams();
        params.put("username", "");
        params.put("name", name);
        params.put("nickname", nickname);
        params.put("email", "");
        // Built through CaldaVoTokenHelper like updateAccountIcon, with no try/catch around it.
        String api = "http://mobile.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/customer", "");
        Log.i("ACCOUNT_UPDATE_URL", api);
        // Sent with put rather than post; every other request in this class uses post.
        AsyncHttpServiceHelper.put(api, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.i("ender", response.toString());
                    // Any JSON object reply counts as success: the body is only logged and the
                    // listener gets a fixed message.
                    listener.onFinish("修改信息成功");
                } catch (Exception e) {
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    // Same failure-body rule as elsewhere.
                    errorResponse.get("code").toString();
                    String msg = errorResponse.get("message").toString();
                    if (listener != null)
                        listener.onFailed(msg);

                } catch (Exception e) {
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }
            }
        });
    }


    //修改手机号码
    public void updateMobile(String mobile, String checkCode, final PostRecordResponseListener listener) {
        // The new number and its SMS check code are sent together; FetchToken is called with true.
        RequestParams params = new RequestParams();
        params.put("NewMobile", mobile);
        params.put("Smscheckcode", checkCode);
        String getParamString = "";
        try {
            getParamString = TokenHelper.FetchToken(context, true);
        } catch (Exception e) {

        }
        String api = "http://203.0.113.10/api/v1/user/updatemobile" + getParamString;
        Log.i("ACCOUNT_UPDATEMOBILE_URL", api);
        AsyncHttpServiceHelper.post(api, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.i("ACCOUNT_UPDATEMOBILE_URL", response.toString());
                    String result = response.get("result").toString();
                    String msg = response.get("reason").toString();
                    // On result "0" the locally stored account is updated to match.
                    if (result.equalsIgnoreCase("0")) {
                        // The local update sits inside the listener check, so with no listener the
                        // stored account keeps the old number.
                        if (listener != null){
                            Account ac=SharePreferenceHelper.GetAccount(context);
                            // If no account is stored, the save is skipped but success is still
                            // reported.
                            if (ac!=null){

                                // Uses the mobile argument from the call, not a value from the
                                // reply, so the stored number is exactly what was sent.
                                ac.setMobile(mobile);
                                SharePreferenceHelper.saveAccount(context,ac);
                            }
                            listener.onFinish("修改成功");
                        }
                    } else {
                        if (listener != null)
                            listener.onFailed(msg);
                    }
                } catch (Exception e) {
                    // Generic resource text if "result" or "reason" is missing.
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    // A null failure body or one without "code" ends in the generic message.
                    errorResponse.get("code").toString();
                    String msg = errorResponse.get("message").toString();
                    if (listener != null)
                        listener.onFailed(msg);

                } catch (Exception e) {
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }
            }
        });
    }

}
