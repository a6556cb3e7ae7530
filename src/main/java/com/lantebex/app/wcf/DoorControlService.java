/*
 * Wraps the door-access and authorization endpoints so callers can open a door from a scanned
 * code, read a door's details, request, grant, renew, approve and revoke access, and fetch
 * authorization, history and community lists. Each method builds form parameters, appends the
 * return of CaldaVoTokenHelper.FetchToken for its endpoint path to a fixed host, and passes the
 * request to AsyncHttpServiceHelper with an anonymous JsonHttpResponseHandler. Replies carry a
 * result code and a reason. A result of "0" goes to the listener's onFinish with the parsed
 * payload, while other codes, HTTP failures and parse errors go to onFailed with a message. The
 * context and gson used throughout come from BaseService, and no field here changes between calls.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import cn.net.renrelin.R;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.AuthorizationHistoryListResp;
import com.lantebex.app.entity.AuthorizationListResp;
import com.lantebex.app.entity.CommunityResp;
import com.lantebex.app.entity.DoorInfoResp;
import com.lantebex.app.helper.CaldaVoTokenHelper;
import com.lantebex.app.wcf.listener.GetMutilResultListener;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client for the door and authorization endpoints. Every public method sends one asynchronous
 * request and reports the outcome through the given listener. The listener may be null, in which
 * case the outcome is dropped. Only the JSONObject forms of onSuccess and onFailure are overridden
 * here (openDoor also overrides the String form of onFailure), so a reply whose body parses as a
 * JSON array reaches none of the listener methods.
 */
public class DoorControlService extends BaseService {
    /**
     * Log tag for every Log.i call here except those in getCommunityList, which logs under its own
     * literal tag, so filtering on this value alone misses the community-list entries.
     */
    public static final String TAG = "DoorControlService";

    /**
     * The context is handed to BaseService and read back through the inherited context field. It
     * is passed to FetchToken when each URL is built, and the handlers use it to load the generic
     * parse-failure string.
     */
    public DoorControlService(Context context) {
        super(context);
    }

    /**
     * Posts the scanned qrcode and reports through a two-value listener whose onFinish takes the
     * reason first and the result code second. URL only selects the endpoint path. Example:
     * "service2" picks the alternate open path, while "Service2", "service1" or null keep the
     * default, because the match is exact and case-sensitive.
     */
    public void openDoor(String URL, String qrcode, final GetTwoRecordListener<String, String> listener) {
        RequestParams params = new RequestParams();
        // The form field name must be exactly qrcode. The value is sent as given, with no trimming
        // or encoding done here.
        params.put("qrcode", qrcode);

        Log.i(TAG, "qrcode = " + qrcode);

        String DoorOpenURL = "/1.0/wetown/doorOpen";
        // Putting the literal first means a null URL makes equals return false instead of throwing
        // a NullPointerException, so null simply falls through to the default path.
        if ("service2".equals(URL)) {
            DoorOpenURL = "/1.0/wetown/doorOpen1";
        }
        // FetchToken receives the endpoint path and an empty second argument. Whatever it returns
        // is joined directly after the host with no separator added, and the request goes to that
        // combined string.
        String _url = "https://api.door.example" + CaldaVoTokenHelper.FetchToken(context, DoorOpenURL, "");
        Log.i(TAG, _url);
        // The outcome reaches the caller only through the handler methods in this anonymous
        // object. openDoor itself returns nothing and does not report whether the request could be
        // sent.
        AsyncHttpServiceHelper.post(_url, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        // Calls the library's default handling first. The reply is then examined
                        // here.
                        super.onSuccess(statusCode, headers, response);

                        try {
                            Log.i(TAG, response.toString());

                            // JSONObject.get throws when a key is absent, so a reply missing
                            // either result or reason goes to the catch and reports the generic
                            // parse-failure string. toString makes a numeric 0 and a string "0"
                            // compare the same. A value of 0.0 or "00" does not equal "0" and
                            // counts as a failure.
                            String _resultStr = response.get("result").toString();
                            String _reason = response.get("reason").toString();

                            // Results "0" and "2306" both call onFinish with the same argument
                            // order, so a listener that must tell them apart has to inspect the
                            // second argument. Any other code, for example "1", sends only the
                            // server's reason to onFailed and the code itself is dropped.
                            if (_resultStr.equalsIgnoreCase("0")) {
                                if (null != listener) {
                                    listener.onFinish(_reason, _resultStr);
                                }
                            } else if (_resultStr.equalsIgnoreCase("2306")) {
                                // result code 2306 is also handed to the listener as finished
                                if (null != listener) {
                                    listener.onFinish(_reason, _resultStr);
                                }
                            } else {
                                if (null != listener) {
                                    // Only the reason text reaches the caller here. The numeric
                                    // result is not passed to onFailed.
                                    listener.onFailed(_reason);
                                }
                            }

                        } catch (Exception e) {
                            // The catch covers failed JSON lookups and also any exception thrown
                            // from inside the listener's own onFinish or onFailed. In that case
                            // the listener then receives an onFailed call with the generic string
                            // after the call that threw.
                            if (null != listener) {
                                listener.onFailed(context.getResources().getString(
                                        R.string.json_analysis_wrong));
                            }
                        }
                    }

                    // Runs for HTTP failures whose error body is available as a JSON object. It
                    // reports the server's message when both code and message are present and the
                    // generic string otherwise.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        // The library's default failure handling runs before the body is
                        // inspected.
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);

                        try {
                            // The code value is discarded. The lookup's only effect is to throw
                            // when the key is absent, which sends the reply to the generic string
                            // instead of a message. If errorResponse is null, the
                            // NullPointerException is caught the same way.
                            errorResponse.get("code")
                                    .toString();
                            // Example: an error body with code and message "busy" gives
                            // onFailed("busy"). A body that has message but no code gives the
                            // generic string, because the lookup above throws first.
                            String _responseData = errorResponse.get("message")
                                    .toString();

                            if (null != listener) {
                                listener.onFailed(_responseData);
                            }
                        } catch (Exception e) {
                            if (null != listener) {
                                listener.onFailed(context.getResources().getString(
                                        R.string.json_analysis_wrong));
                            }
                        }
                    }

                    // Handles failures whose body is text rather than JSON. Both responseString
                    // and throwable are ignored, so the listener gets the generic parse-failure
                    // string whatever the server sent. No other method in this class overrides
                    // this form.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);

                        if (null != listener) {
                            listener.onFailed(context.getResources().getString(
                                    R.string.json_analysis_wrong));
                        }
                    }

                });
    }

    /**
     * Posts the qrcode to the door-info path and, on result "0", passes the door object to
     * onFinish after gson converts it into a DoorInfoResp. The endpoint path is fixed, and the URL
     * argument does not take part in building the request.
     */
    public void getDoorInfo(String URL, String qrcode, final GetOneRecordListener<DoorInfoResp> listener) {
        RequestParams params = new RequestParams();
        params.put("qrcode", qrcode);

        Log.i(TAG, "qrcode = " + qrcode);

        String DoorGetURL = "/1.0/wetown/doorGet";

        String _url = "https://api.door.example" + CaldaVoTokenHelper.FetchToken(context, DoorGetURL, "");
        Log.i(TAG, _url);
        AsyncHttpServiceHelper.post(_url, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        try {
                            Log.i(TAG, response.toString());

                            // As in openDoor, result and reason must both exist. The result is
                            // compared as text, so numeric 0 and string "0" are treated alike.
                            String _resultStr = response.get("result").toString();
                            String _reason = response.get("reason").toString();
                            // The door object is read and converted before the result is checked.
                            // A reply with a non-zero result and no door object therefore throws
                            // and reports the generic string instead of the server's reason.
                            // Example: a body with result "5" and reason "x" and no door gives the
                            // generic string, not "x".
                            JSONObject _doorJSON = response.getJSONObject("door");
                            Type _responseType = new TypeToken<DoorInfoResp>() {}.getType();
                            // The door JSON is serialised back to text and parsed by gson, so
                            // DoorInfoResp fields are filled by gson's name matching. Keys with no
                            // matching field are ignored, and fields with no matching key keep
                            // their defaults.
                            DoorInfoResp _doorareaResp = gson.fromJson(_doorJSON.toString(), _responseType);

                            if (_resultStr.equalsIgnoreCase("0")) {
                                if (null != listener) {
                                    // Only the converted object reaches the caller. On success the
                                    // reason text is read but not passed on.
                                    listener.onFinish(_doorareaResp);
                                }
                            } else {
                                if (null != listener) {
                                    listener.onFailed(_reason);
                                }
                            }

                        } catch (Exception e) {
                            if (null != listener) {
                                listener.onFailed(context.getResources().getString(
                                        R.string.json_analysis_wrong));
                            }
                        }
                    }

                    // Same failure path as openDoor: a message needs both code and message in the
                    // error body, and a null or incomplete body yields the generic string.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);

                        try {
                            errorResponse.get("code")
                                    .toString();
                            String _responseData = errorResponse.get("message")
                                    .toString();

                            if (null != listener) {
                                listener.onFailed(_responseData);
                            }
                        } catch (Exception e) {
                            if (null != listener) {
                                listener.onFailed(context.getResources().getString(
                                        R.string.json_analysis_wrong));
                            }
                        }
                    }

                });
    }

    /**
     * Sends a GET with no form parameters, so the reply depends only on the URL built from
     * FetchToken. On result "0" the isgranted value is passed to onFinish as its string form.
     * Example: JSON true becomes "true" and 1 becomes "1", so callers compare strings, not
     * booleans.
     */
    public void isGranted(final GetOneRecordListener<String> listener) {
        String _url = "https://api.door.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/authorizationIsgranted", "");
        Log.i(TAG, _url);

        AsyncHttpServiceHelper.get(_url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    Log.i(TAG, response.toString());

                    String _resultStr = response.get("result").toString();
                    String _reason = response.get("reason").toString();

                    if (_resultStr.equalsIgnoreCase("0")) {
                        // isgranted is read only inside the success branch. A non-zero reply
                        // without it still reports its reason, but a "0" reply without it throws
                        // and reports the generic string.
                        String _isGranted = response.get("isgranted").toString();
                        if (null != listener) {
                            listener.onFinish(_isGranted);
                        }
                    } else {
                        if (null != listener) {
                            listener.onFailed(_reason);
                        }
                    }

                } catch (Exception e) {
                    if (null != listener) {
                        listener.onFailed(context.getResources().getString(
                                R.string.json_analysis_wrong));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                try {
                    // Logging the body first means a null errorResponse throws here, before any
                    // key lookup. The catch still turns that into the generic string.
                    Log.i(TAG, errorResponse.toString());
                    errorResponse.get("code").toString();
                    String _responseData = errorResponse.get("message")
                            .toString();

                    if (null != listener) {
                        listener.onFailed(_responseData);
                    }
                } catch (Exception e) {
                    if (null != listener) {
                        listener.onFailed(context.getResources().getString(
                                R.string.json_analysis_wrong));
                    }
                }
            }

        });
    }

    /**
     * Posts cid and memo to an apply path that is separate from the one apply uses. On result "0",
     * onFinish receives the server's reason text, not a record. Because the text is the same kind
     * on both sides, the caller tells success from failure only by which listener method fires.
     */
    public void reapply(String cid, String memo, final GetOneRecordListener<String> listener) {
        RequestParams params = new RequestParams();
        params.put("cid", cid);
        params.put("memo", memo);

        // Both values are logged as plain text, and a null value appears as the word null.
        Log.i(TAG, "cid = " + cid + ",memo = " + memo);

        String _url = "https://api.door.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/applyApply1", "");
        Log.i(TAG, _url);
        AsyncHttpServiceHelper.post(_url, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        try {
                            Log.i(TAG, response.toString());

                            String _resultStr = response.get("result").toString();
                            String _reason = response.get("reason").toString();

                            // Same text comparison as the other methods. Any result other than
                            // exactly "0" is reported as a failure carrying the reason.
                            if (_resultStr.equalsIgnoreCase("0")) {
                                if (null != listener) {
                                    listener.onFinish(_reason);
                                }
                            } else {
                                if (null != listener) {
                                    listener.onFailed(_reason);
                                }
                            }

                        } catch (Exception e) {
                            if (null != listener) {
                                listener.onFailed(context.getResources().getString(
                                        R.string.json_analysis_wrong));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);

                        try {
                            errorResponse.get("code")
                                    .toString();
                            String _responseData = errorResponse.get("message")
                                    .toString();

                            if (null != listener) {
                                listener.onFailed(_responseData);
                            }
                        } catch (Exception e) {
                            if (null != listener) {
                                listener.onFailed(context.getResources().getString(
                                        R.string.json_analysis_wrong));
                            }
                        }
                    }

                });
    }

    /**
     * Same flow as reapply, but the applicant is identified by account instead of cid, and the
     * form goes to the mobile apply path. The memo is forwarded unchanged. On both success and
     * failure the listener receives the server's reason string.
     */
    public void apply(String account, String memo, final GetOneRecordListener<String> listener) {
        RequestParams params = new RequestParams();
        params.put("account", account);
        params.put("memo", memo);

        Log.i(TAG, "account = " + account + ",memo = " + memo);

        String _url = "https://api.door.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/applyApply4mobile", "");
        Log.i(TAG, _url);
        AsyncHttpServiceHelper.post(_url, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        try {
                            Log.i(TAG, response.toString());

                            String _resultStr = response.get("result").toString();
                            String _reason = response.get("reason").toString();

                            // Success and failure carry the same kind of text, so a listener that
                            // shows the string need not care which method fired. Callers that
                            // branch on the outcome must rely on onFinish versus onFailed.
                            if (_resultStr.equalsIgnoreCase("0")) {
                                if (null != listener) {
                                    listener.onFinish(_reason);
                                }
                            } else {
                                if (null != listener) {
                                    listener.onFailed(_reason);
                                }
                            }

                        } catch (Exception e) {
                            if (null != listener) {
                                listener.onFailed(context.getResources().getString(
                                        R.string.json_analysis_wrong));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);

                        try {
                            errorResponse.get("code")
                                    .toString();
                            String _responseData = errorResponse.get("message")
                                    .toString();

                            if (null != listener) {
                                listener.onFailed(_responseData);
                            }
                        } catch (Exception e) {
                            if (null != listener) {
                                listener.onFailed(context.getResources().getString(
                                        R.string.json_analysis_wrong));
                            }
                        }
                    }

                });
    }

    /**
     * Grants access to a user identified by mobile number and sends eight form fields exactly as
     * given. The time bounds are raw strings, so any formatting of starttime and stoptime is up to
     * the caller. In the signature granttype comes before autype, while the puts run the other
     * way. This has no effect on the request because form fields are keyed by name.
     */
    public void authorizeNew(String mobile, String bid, String usertype, String granttype,
                             String autype, String starttime, String stoptime, String memo,
                             final GetOneRecordListener<String> listener) {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("bid", bid);
        params.put("usertype", usertype);
        params.put("autype", autype);
        params.put("granttype", granttype);
        params.put("starttime", starttime);
        params.put("stoptime", stoptime);
        params.put("memo", memo);

        Log.i(TAG, "mobile = " + mobile + ", bid = " + bid + ", usertype = " + usertype + ", granttype = " + granttype + " ,autype = " + autype + " starttime = " + starttime + ", stoptime = " + stoptime + ", memo = " + memo);

        // Uses the mobile authorize path. reAuthorize posts the same field set to the plain
        // authorize path.
        String _url = "https://api.door.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/authorizationAuthorize4mobile", "");
        Log.i(TAG, _url);
        AsyncHttpServiceHelper.post(_url, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        try {
                            Log.i(TAG, response.toString());

                            String _resultStr = response.get("result").toString();
                            String _reason = response.get("reason").toString();

                            // On result "0" the reason text is the only thing returned. No
                            // identifier of the new authorization is read from the reply.
                            if (_resultStr.equalsIgnoreCase("0")) {
                                if (null != listener) {
                                    listener.onFinish(_reason);
                                }
                            } else {
                                if (null != listener) {
                                    listener.onFailed(_reason);
                                }
                            }

                        } catch (Exception e) {
                            if (null != listener) {
                                listener.onFailed(context.getResources().getString(
                                        R.string.json_analysis_wrong));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);

                        try {
                            errorResponse.get("code")
                                    .toString();
                            String _responseData = errorResponse.get("message")
                                    .toString();

                            if (null != listener) {
                                listener.onFailed(_responseData);
                            }
                        } catch (Exception e) {
                            if (null != listener) {
                                listener.onFailed(context.getResources().getString(
                                        R.string.json_analysis_wrong));
                            }
                        }
                    }

                });
    }

    /**
     * Takes the same eight-field form as authorizeNew, but the target is an existing user id
     * passed as toid instead of a mobile number, and it posts to the plain authorize path. Reply
     * handling is the same: the reason goes to onFinish on "0" and to onFailed otherwise.
     */
    public void reAuthorize(String toid, String bid, String usertype, String granttype,
                            String autype, String starttime, String stoptime, String memo,
                            final GetOneRecordListener<String> listener) {
        RequestParams params = new RequestParams();
        // toid replaces the mobile field from authorizeNew. The other seven keys match that
        // method's exactly.
        params.put("toid", toid);
        params.put("bid", bid);
        params.put("usertype", usertype);
        params.put("autype", autype);
        params.put("granttype", granttype);
        params.put("starttime", starttime);
        params.put("stoptime", stoptime);
        params.put("memo", memo);

        Log.i(TAG, "toid = " + toid + ", bid = " + bid + ", usertype = " + usertype + ", granttype = " + granttype + " ,autype = " + autype + " starttime = " + starttime + ", stoptime = " + stoptime + ", memo = " + memo);

        String _url = "https://api.door.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/authorizationAuthorize", "");
        Log.i(TAG, _url);
        AsyncHttpServiceHelper.post(_url, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        try {
                            Log.i(TAG, response.toString());

                            String _resultStr = response.get("result").toString();
                            String _reason = response.get("reason").toString();

                            if (_resultStr.equalsIgnoreCase("0")) {
                                if (null != listener) {
                                    listener.onFinish(_reason);
                                }
                            } else {
                                if (null != listener) {
                                    listener.onFailed(_reason);
                                }
                            }

                        } catch (Exception e) {
                            if (null != listener) {
                                listener.onFailed(context.getResources().getString(
                                        R.string.json_analysis_wrong));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);

                        try {
                            errorResponse.get("code")
                                    .toString();
                            String _responseData = errorResponse.get("message")
                                    .toString();

                            if (null != listener) {
                                listener.onFailed(_responseData);
                            }
                        } catch (Exception e) {
                            if (null != listener) {
                                listener.onFailed(context.getResources().getString(
                                        R.string.json_analysis_wrong));
                            }
                        }
                    }

                });
    }

    /**
     * Revokes one authorization. The id argument is sent under the form key aid, so the server
     * receives aid, never id. On result "0" the listener gets the reason text.
     */
    public void cancelAuthorize(String id, final GetOneRecordListener<String> listener) {
        RequestParams params = new RequestParams();
        // The argument's name and the wire key differ. Renaming either one means checking the
        // other, because the server only sees the string key.
        params.put("aid", id);

        Log.i(TAG, "id = " + id);

        String _url = "https://api.door.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/authorizationUnauthorize", "");
        Log.i(TAG, _url);
        AsyncHttpServiceHelper.post(_url, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        try {
                            Log.i(TAG, response.toString());

                            String _resultStr = response.get("result").toString();
                            String _reason = response.get("reason").toString();

                            if (_resultStr.equalsIgnoreCase("0")) {
                                if (null != listener) {
                                    listener.onFinish(_reason);
                                }
                            } else {
                                if (null != listener) {
                                    listener.onFailed(_reason);
                                }
                            }

                        } catch (Exception e) {
                            if (null != listener) {
                                listener.onFailed(context.getResources().getString(
                                        R.string.json_analysis_wrong));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);

                        try {
                            errorResponse.get("code")
                                    .toString();
                            String _responseData = errorResponse.get("message")
                                    .toString();

                            if (null != listener) {
                                listener.onFailed(_responseData);
                            }
                        } catch (Exception e) {
                            if (null != listener) {
                                listener.onFailed(context.getResources().getString(
                                        R.string.json_analysis_wrong));
                            }
                        }
                    }

                });
    }

    /**
     * Answers an application with the full field set, including bid and usertype. approve posts to
     * the same approve path with a smaller set, so the two methods differ only in which fields the
     * server receives. The approve value is forwarded unchanged.
     */
    public void approveNew(String applyid, String bid, String approve,
                           String usertype, String autype, String granttype,
                           String starttime, String stoptime, String memo,
                           final GetOneRecordListener<String> listener) {
        RequestParams params = new RequestParams();
        params.put("applyid", applyid);
        params.put("bid", bid);
        params.put("approve", approve);
        params.put("usertype", usertype);
        params.put("autype", autype);
        params.put("granttype", granttype);
        params.put("starttime", starttime);
        params.put("stoptime", stoptime);
        params.put("memo", memo);

        Log.i(TAG, "applyid = " + applyid + ", bid = " + bid + ", approve = " + approve
                + ", usertype = " + usertype + ", autype = " + autype
                + ", granttype = " + granttype + ", starttime = " + starttime
                + ", stoptime = " + stoptime + ", memo = " + memo);

        // Same endpoint path as approve. Which fields are present is the only thing separating the
        // two requests.
        String _url = "https://api.door.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/applyApprove", "");
        Log.i(TAG, _url);
        AsyncHttpServiceHelper.post(_url, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        try {
                            Log.i(TAG, response.toString());

                            String _resultStr = response.get("result").toString();
                            String _reason = response.get("reason").toString();

                            if (_resultStr.equalsIgnoreCase("0")) {
                                if (null != listener) {
                                    listener.onFinish(_reason);
                                }
                            } else {
                                if (null != listener) {
                                    listener.onFailed(_reason);
                                }
                            }

                        } catch (Exception e) {
                            if (null != listener) {
                                listener.onFailed(context.getResources().getString(
                                        R.string.json_analysis_wrong));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);

                        try {
                            errorResponse.get("code")
                                    .toString();
                            String _responseData = errorResponse.get("message")
                                    .toString();

                            if (null != listener) {
                                listener.onFailed(_responseData);
                            }
                        } catch (Exception e) {
                            if (null != listener) {
                                listener.onFailed(context.getResources().getString(
                                        R.string.json_analysis_wrong));
                            }
                        }
                    }

                });
    }

    /**
     * Omits bid and usertype compared with approveNew and keeps the same endpoint and reply
     * handling. The listener receives reason text on both success and failure.
     */
    public void approve(String applyid, String approve, String autype,
                        String granttype, String starttime, String stoptime, String memo,
                        final GetOneRecordListener<String> listener) {
        RequestParams params = new RequestParams();
        params.put("applyid", applyid);
        params.put("approve", approve);
        params.put("autype", autype);
        params.put("granttype", granttype);
        params.put("starttime", starttime);
        params.put("stoptime", stoptime);
        params.put("memo", memo);

        Log.i(TAG, "applyid = " + applyid + ", approve = " + approve
                + ", autype = " + autype + ", granttype = " + granttype
                + ", starttime = " + starttime + ", stoptime = " + stoptime
                + ", memo = " + memo);

        // This URL is built exactly as in approveNew, so any change to the approve path affects
        // both methods.
        String _url = "https://api.door.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/applyApprove", "");
        Log.i(TAG, _url);
        AsyncHttpServiceHelper.post(_url, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        try {
                            Log.i(TAG, response.toString());

                            String _resultStr = response.get("result").toString();
                            String _reason = response.get("reason").toString();

                            if (_resultStr.equalsIgnoreCase("0")) {
                                if (null != listener) {
                                    listener.onFinish(_reason);
                                }
                            } else {
                                if (null != listener) {
                                    listener.onFailed(_reason);
                                }
                            }

                        } catch (Exception e) {
                            if (null != listener) {
                                listener.onFailed(context.getResources().getString(
                                        R.string.json_analysis_wrong));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);

                        try {
                            errorResponse.get("code")
                                    .toString();
                            String _responseData = errorResponse.get("message")
                                    .toString();

                            if (null != listener) {
                                listener.onFailed(_responseData);
                            }
                        } catch (Exception e) {
                            if (null != listener) {
                                listener.onFailed(context.getResources().getString(
                                        R.string.json_analysis_wrong));
                            }
                        }
                    }

                });
    }

    /**
     * Sends a GET to the list path keyed by recipient. On result "0" it converts the list array
     * into AuthorizationListResp objects with gson and passes them to onFinish, with an empty
     * string as the second argument.
     */
    public void getApplyHistoryList(final GetMutilResultListener<AuthorizationListResp> listener) {
        String _url = "https://api.door.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/authorizationGetList4topByToID", "");
        Log.i(TAG, _url);
        AsyncHttpServiceHelper.get(_url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    Log.i(TAG, response.toString());

                    String _resultStr = response.get("result").toString();
                    String _reason = response.get("reason").toString();

                    if (_resultStr.equalsIgnoreCase("0")) {
                        // getJSONArray throws if list is missing or is not an array, for example
                        // null or an object, which sends the generic string. An empty array gives
                        // an empty list and still counts as success.
                        JSONArray _applyJson = response.getJSONArray("list");
                        // The anonymous TypeToken subclass keeps the List<AuthorizationListResp>
                        // element type at run time. With a bare List.class, gson would build
                        // generic maps instead of AuthorizationListResp objects.
                        Type _applyType = new TypeToken<List<AuthorizationListResp>>() {
                        }.getType();
                        // gson's result is handed to onFinish as it is. The two other list methods
                        // of this kind test it for null first.
                        List<AuthorizationListResp> _applys = gson.fromJson(_applyJson.toString(), _applyType);

                        if (null != listener) {
                            listener.onFinish(_applys, "");
                        }
                    } else {
                        if (null != listener) {
                            listener.onFailed(_reason);
                        }
                    }

                } catch (Exception e) {
                    if (null != listener) {
                        listener.onFailed(context.getResources().getString(
                                R.string.json_analysis_wrong));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                try {
                    // Logging first means a null body throws before the key lookups, and the catch
                    // reports the generic string.
                    Log.i(TAG, errorResponse.toString());
                    errorResponse.get("code").toString();
                    String _responseData = errorResponse.get("message").toString();

                    if (null != listener) {
                        listener.onFailed(_responseData);
                    }
                } catch (Exception e) {
                    if (null != listener) {
                        listener.onFailed(context.getResources().getString(
                                R.string.json_analysis_wrong));
                    }
                }
            }

        });
    }

    /**
     * Same conversion as getApplyHistoryList against the list path without ByToID. It adds a null
     * test on the converted list and reports onFailed with the reason when the list is null.
     */
    public void getAuthorizationList(final GetMutilResultListener<AuthorizationListResp> listener) {
        String _url = "https://api.door.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/authorizationGetList4top", "");
        Log.i(TAG, _url);

        AsyncHttpServiceHelper.get(_url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    Log.i(TAG, response.toString());

                    String _resultStr = response.get("result").toString();
                    String _reason = response.get("reason").toString();

                    if (_resultStr.equalsIgnoreCase("0")) {
                        JSONArray _applyJson = response.getJSONArray("list");
                        Type _applyType = new TypeToken<List<AuthorizationListResp>>() {
                        }.getType();
                        List<AuthorizationListResp> _applys = gson.fromJson(_applyJson.toString(), _applyType);

                        // This branch runs only after a "0" result, so if it ever reaches
                        // onFailed, the text passed is the reason from a reply the server marked
                        // as successful.
                        if (null != _applys) {
                            if (null != listener) {
                                listener.onFinish(_applys, "");
                            }
                        } else {
                            if (null != listener) {
                                listener.onFailed(_reason);
                            }
                        }
                    } else {
                        if (null != listener) {
                            listener.onFailed(_reason);
                        }
                    }

                } catch (Exception e) {
                    if (null != listener) {
                        listener.onFailed(context.getResources().getString(
                                R.string.json_analysis_wrong));
                    }
                }
            }

            // Unlike getApplyHistoryList, the error body is not logged first, but a null body
            // still ends in the generic string through the NullPointerException the lookup throws.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                try {
                    errorResponse.get("code").toString();
                    String _responseData = errorResponse.get("message").toString();

                    if (null != listener) {
                        listener.onFailed(_responseData);
                    }
                } catch (Exception e) {
                    if (null != listener) {
                        listener.onFailed(context.getResources().getString(
                                R.string.json_analysis_wrong));
                    }
                }
            }

        });
    }

    /**
     * Posts fromid to the application-history path and returns AuthorizationHistoryListResp items.
     * Among the list methods, this one and getAuthorizationHistoryList send a form with POST. The
     * other two list methods send a GET.
     */
    public void getAppForHistoryList(String fromid, final GetMutilResultListener<AuthorizationHistoryListResp> listener) {
        RequestParams params = new RequestParams();
        // fromid is the only form field, and unlike most methods here it is not logged.
        params.put("fromid", fromid);

        String _url = "https://api.door.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/applyGethistorylist", "");
        Log.i(TAG, _url);
        AsyncHttpServiceHelper.post(_url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    Log.i(TAG, response.toString());

                    String _resultStr = response.get("result").toString();
                    String _reason = response.get("reason").toString();

                    if (_resultStr.equalsIgnoreCase("0")) {
                        JSONArray _applyJson = response.getJSONArray("list");
                        // The element type must match the records this path returns. Here it is
                        // the history type, not the AuthorizationListResp used by the two list
                        // methods above.
                        Type _applyType = new TypeToken<List<AuthorizationHistoryListResp>>() {
                        }.getType();
                        List<AuthorizationHistoryListResp> _applys = gson.fromJson(_applyJson.toString(), _applyType);

                        // A null list after a "0" result goes to onFailed with the reason. An
                        // empty list goes to onFinish.
                        if (null != _applys) {
                            if (null != listener) {
                                listener.onFinish(_applys, "");
                            }
                        } else {
                            if (null != listener) {
                                listener.onFailed(_reason);
                            }
                        }
                    } else {
                        if (null != listener) {
                            listener.onFailed(_reason);
                        }
                    }

                } catch (Exception e) {
                    if (null != listener) {
                        listener.onFailed(context.getResources().getString(
                                R.string.json_analysis_wrong));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                try {
                    errorResponse.get("code").toString();
                    String _responseData = errorResponse.get("message").toString();

                    if (null != listener) {
                        listener.onFailed(_responseData);
                    }
                } catch (Exception e) {
                    if (null != listener) {
                        listener.onFailed(context.getResources().getString(
                                R.string.json_analysis_wrong));
                    }
                }
            }

        });
    }

    /**
     * Posts bid, toid and fromid to the authorization-history path and converts the list array
     * into AuthorizationHistoryListResp items. Only bid and toid appear in the log line. The reply
     * handling matches getAppForHistoryList, including the null test on the converted list.
     */
    public void getAuthorizationHistoryList(String bid, String toid, final String fromid,
                                            final GetMutilResultListener<AuthorizationHistoryListResp> listener) {
        RequestParams params = new RequestParams();
        params.put("bid", bid);
        params.put("toid", toid);
        params.put("fromid", fromid);

        Log.i(TAG, "bid = " + bid + " , toid = " + toid);

        String _url = "https://api.door.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/authorizationGethistorylist", "");
        Log.i(TAG, _url);
        AsyncHttpServiceHelper.post(_url, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        try {
                            Log.i(TAG, response.toString());

                            String _resultStr = response.get("result").toString();
                            String _reason = response.get("reason").toString();

                            // Any other result, for example "3", skips the list entirely, so a
                            // reply carrying a list alongside a failure code still reports only
                            // its reason.
                            if (_resultStr.equalsIgnoreCase("0")) {
                                JSONArray _applyJson = response.getJSONArray("list");
                                Type _applyType = new TypeToken<List<AuthorizationHistoryListResp>>() {
                                }.getType();
                                // Conversion happens only after the result check, so a failure
                                // reply without a list reports its reason rather than the generic
                                // string.
                                List<AuthorizationHistoryListResp> _applys = gson.fromJson(_applyJson.toString(), _applyType);

                                if (null != _applys) {
                                    if (null != listener) {
                                        listener.onFinish(_applys, "");
                                    }
                                } else {
                                    if (null != listener) {
                                        listener.onFailed(_reason);
                                    }
                                }
                            } else {
                                if (null != listener) {
                                    listener.onFailed(_reason);
                                }
                            }

                        } catch (Exception e) {
                            if (null != listener) {
                                listener.onFailed(context.getResources().getString(
                                        R.string.json_analysis_wrong));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);

                        try {
                            errorResponse.get("code")
                                    .toString();
                            String _responseData = errorResponse.get("message")
                                    .toString();

                            if (null != listener) {
                                listener.onFailed(_responseData);
                            }
                        } catch (Exception e) {
                            if (null != listener) {
                                listener.onFailed(context.getResources().getString(
                                        R.string.json_analysis_wrong));
                            }
                        }
                    }

                });
    }

    /**
     * Reads the communitylist array, not list, and reports through a one-value listener whose
     * onFinish receives the whole List<CommunityResp>. Log entries use a separate literal tag, so
     * they do not appear under TAG.
     */
    public void getCommunityList(final GetOneRecordListener<List<CommunityResp>> listener) {
        String _url = "https://api.door.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/userCommunitylist", "");
        // The literal tag is repeated below. Changing one occurrence without the other splits this
        // method's log entries across two tags.
        Log.i("COMMUNITYLIST_URL", _url);
        AsyncHttpServiceHelper.get(_url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    Log.i("COMMUNITYLIST_URL", response.toString());

                    String _resultStr = response.get("result").toString();
                    String _reason = response.get("reason").toString();

                    if (_resultStr.equalsIgnoreCase("0")) {
                        // The key differs from the other list methods. A "0" reply that has list
                        // but no communitylist throws and reports the generic string.
                        JSONArray _communityJson = response.getJSONArray("communitylist");
                        Type _communityType = new TypeToken<List<CommunityResp>>() {
                        }.getType();
                        List<CommunityResp> _communityResps = gson.fromJson(_communityJson.toString(), _communityType);

                        // An empty array converts to an empty list and counts as success. onFailed
                        // with the reason follows only when gson returns null.
                        if (null != _communityResps) {
                            if (null != listener) {
                                listener.onFinish(_communityResps);
                            }
                        } else {
                            if (null != listener) {
                                listener.onFailed(_reason);
                            }
                        }
                    } else {
                        if (null != listener) {
                            listener.onFailed(_reason);
                        }
                    }

                } catch (Exception e) {
                    if (null != listener) {
                        listener.onFailed(context.getResources().getString(
                                R.string.json_analysis_wrong));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                try {
                    // As in the other methods, code must be present even though its value is
                    // unused, and a null or incomplete error body ends in the generic string.
                    errorResponse.get("code").toString();
                    String _responseData = errorResponse.get("message").toString();

                    if (null != listener) {
                        listener.onFailed(_responseData);
                    }
                } catch (Exception e) {
                    if (null != listener) {
                        listener.onFailed(context.getResources().getString(
                                R.string.json_analysis_wrong));
                    }
                }
            }

        });
    }

}
