/*
 * Wraps four calls to a remote service about nearby communities and shops, each reporting back
 * only through the listener it is given because every method returns void. Three methods post to
 * the same endpoint and choose the server function through the module and func fields, with their
 * real arguments packed as one JSON string under params; the fourth posts its id as a plain field
 * to another path. Each success handler treats a result of 0 as success and turns JSON fragments
 * into entity beans with Gson. Any other result, any exception while reading the body, and any
 * HTTP failure go to onFailed with a message.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import cn.net.renrelin.R;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.CommunityBizResp;
import com.lantebex.app.entity.SurroundingCommunityResp;
import com.lantebex.app.entity.SurroundingListResp;
import com.lantebex.app.helper.CaldaVoTokenHelper;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.GetThreeRecordListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The gson and context fields used below are not declared here but inherited, so they are set up
 * through the superclass constructor before any request method runs.
 */
public class SurroundingService extends BaseService {

    /**
     * The context kept by the superclass is used later both for building the request path and for
     * loading the fallback error string from resources.
     */
    public SurroundingService(Context context) {
        super(context);
    }

    /**
     * Asks for the community at the given coordinates together with a page of its shops, where
     * limit and skip are passed through unchanged as strings. The listener receives the community,
     * the shop list, which is null when none came back, and the server's total, or else onFailed.
     */
    public void getLocalCommunity(String longitude,
                                  String latitude, String limit, String skip,
                                  final GetThreeRecordListener<SurroundingCommunityResp, List<SurroundingListResp>, Integer> listener) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("longitude", longitude);
        paramsMap.put("latitude", latitude);
        paramsMap.put("limit", limit);
        paramsMap.put("skip", skip);

        RequestParams requestParams = new RequestParams();
        requestParams.put("module", "community");
        requestParams.put("func", "getlocalcommunity");
        // The arguments travel nested: the map becomes a single JSON string such as
        // {"limit":"10","skip":"0",...}, and since it is a HashMap the key order in that string is
        // not fixed.
        requestParams.put("params", gson.toJson(paramsMap));
        Log.i("getLocalCommunity", gson.toJson(paramsMap));

        // The full URL is the host followed by whatever FetchToken returns for this endpoint path;
        // the same endpoint serves several funcs, told apart only by the func field.
        String requestURL = "http://mobile.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/businessagentRequest", "");
        Log.i("getLocalCommunity", "/1.0/wetown/businessagentRequest");

        // post returns at once, so the caller must wait for the listener; onSuccess handles a JSON
        // object reply and onFailure a failed request.
        AsyncHttpServiceHelper.post(requestURL, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.i("getLocalCommunity", response.toString());
                    // get throws when a key is missing, so a reply without result or reason drops
                    // into the catch and the listener sees the generic JSON-error string instead.
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();

                    // result is compared as text, so both a numeric 0 and a string "0" count as
                    // success.
                    if (result.equalsIgnoreCase("0")) {
                        // total is read before anything else is parsed; a missing or non-integer
                        // total throws and ends in the generic parse error even if the rest of the
                        // reply is usable.
                        int total = response.getInt("total");

                        SurroundingCommunityResp surroundingCommunityResp = null;
                        List<SurroundingListResp> surroundingList = null;

                        // isNull is true for both an absent key and JSON null, so getString is
                        // only reached when there is a value. A value of five characters or fewer,
                        // such as an empty object {} of length 2, is treated as no community.
                        if (!response.isNull("community") && response.getString("community").length() > 5) {
                            JSONObject jO = response.getJSONObject("community");
                            Type t = new TypeToken<SurroundingCommunityResp>() {
                            }.getType();
                            surroundingCommunityResp = gson.fromJson(jO.toString(), t); // Json转换成Bean
                        }

                        if (!response.isNull("shoplist") && response.getString("shoplist").length() > 5) {
                            JSONArray jArr = response.getJSONArray("shoplist");
                            // The anonymous TypeToken subclass keeps the generic element type,
                            // which Gson needs to build SurroundingListResp items rather than
                            // plain maps.
                            Type t = new TypeToken<List<SurroundingListResp>>() {
                            }.getType();
                            surroundingList = gson.fromJson(jArr.toString(), t); // Json转换成Bean
                        }
                        // A community is required: with result 0 but no usable community the call
                        // still fails with the server's reason. A missing shop list, by contrast,
                        // is allowed and passed on as null.
                        if (surroundingCommunityResp != null) {
                            if (listener != null)
                                listener.onFinish(surroundingCommunityResp, surroundingList, total);
                        } else {
                            if (listener != null)
                                listener.onFailed(reason);
                        }
                    } else {
                        if (listener != null)
                            listener.onFailed(reason);
                    }
                } catch (Exception e) {
                    // Any exception from reading or converting the body, including a Gson
                    // conversion failure, is reported with the generic string from resources
                    // rather than the exception text.
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    // If errorResponse is null, toString throws and the catch reports the generic
                    // message; otherwise the server's message field is what the listener receives.
                    Log.i("getLocalCommunity", errorResponse.toString());
                    String code = errorResponse.get("code").toString();
                    String message = errorResponse.get("message").toString();
                    if (listener != null)
                        listener.onFailed(message);
                } catch (Exception e) {
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }
            }
        });
    }

    /**
     * Searches shops around a business id by keyword, radius and industry, paged by limit and
     * skip. The listener gets the shops, the total and the business detail, which may be null.
     */
    public void searchSurroundingShop(String bid, String keyword, String radius,
                                      String limit, String skip, String industryid,
                                      final GetThreeRecordListener<List<SurroundingListResp>, Integer, CommunityBizResp> listener) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("bid", bid);
        paramsMap.put("keyword", keyword);
        paramsMap.put("radius", radius);
        paramsMap.put("limit", limit);
        paramsMap.put("skip", skip);
        paramsMap.put("industryid", industryid);

        RequestParams requestParams = new RequestParams();
        requestParams.put("module", "community");
        requestParams.put("func", "searchbygis4open");
        // Same nesting as the other endpoint calls: all six arguments go as one JSON string under
        // params.
        requestParams.put("params", gson.toJson(paramsMap));

        String requestURL = "http://mobile.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/businessagentRequest", "");
        Log.i("searchSurroundingShop", "/1.0/wetown/businessagentRequest");

        AsyncHttpServiceHelper.post(requestURL, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.i("searchSurroundingShop", response.toString());
                    String result = response.get("result").toString();

                    String reason = response.get("reason").toString();

                    if (result.equalsIgnoreCase("0")) {
                        CommunityBizResp communityBizResp = null;
                        // biz is optional, and when it is absent or JSON null the third listener
                        // argument is null while the call still succeeds.
                        if (!response.isNull("biz")) {
                            JSONObject jO = response.getJSONObject("biz");
                            Type t = new TypeToken<CommunityBizResp>() {
                            }.getType();
                            communityBizResp = gson.fromJson(jO.toString(), t); // Json转换成Bean
                        }

                        // With no shoplist the listener gets an empty, non-null list and a total
                        // of 0 without total ever being read. Only when a list is present must
                        // total exist, or the call fails with the generic parse error.
                        if (response.isNull("shoplist")) {
                            if (listener != null)
                                listener.onFinish(new ArrayList<SurroundingListResp>(), 0, communityBizResp);
                        } else {
                            int total = response.getInt("total");

                            // getJSONArray throws if shoplist holds something other than an array,
                            // which also lands in the catch.
                            JSONArray jArr = response.getJSONArray("shoplist");
                            Type t = new TypeToken<List<SurroundingListResp>>() {
                            }.getType();
                            List<SurroundingListResp> surroundingList = gson.fromJson(jArr.toString(), t); // Json转换成Bean
                            if (listener != null)
                                listener.onFinish(surroundingList, total, communityBizResp);
                        }
                    } else {
                        if (listener != null)
                            listener.onFailed(reason);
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
                    Log.i("searchSurroundingShop", errorResponse.toString());
                    String code = errorResponse.get("code").toString();
                    String message = errorResponse.get("message").toString();
                    if (listener != null)
                        listener.onFailed(message);
                } catch (Exception e) {
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }
            }
        });
    }


    /**
     * Lists the communities of one city and district. An absent or JSON-null communitylist is
     * reported as an empty list rather than as a failure, so callers can tell no results apart
     * from an error.
     */
    public void getDistrictCommunityList(String cityid, String districtid,
                                         final GetOneRecordListener<List<SurroundingCommunityResp>> listener) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("cityid", cityid);
        paramsMap.put("districtid", districtid);

        RequestParams requestParams = new RequestParams();
        requestParams.put("module", "community");
        requestParams.put("func", "getlist");
        // The func value here selects the list operation on the shared endpoint; only cityid and
        // districtid are sent inside params.
        requestParams.put("params", gson.toJson(paramsMap));

        String requestURL = "http://mobile.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/businessagentRequest", "");
        Log.i("getDistrictCommunityList", "/1.0/wetown/businessagentRequest");

        AsyncHttpServiceHelper.post(requestURL, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.i("getDistrictCommunityList", response.toString());
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();

                    if (result.equalsIgnoreCase("0")) {
                        if (response.isNull("communitylist")) {
                            if (listener != null)
                                listener.onFinish(new ArrayList<SurroundingCommunityResp>());
                        } else {
                            // A communitylist that is present but not an array makes this throw,
                            // and the listener then gets the generic parse error.
                            JSONArray jArr = response.getJSONArray("communitylist");
                            Type t = new TypeToken<List<SurroundingCommunityResp>>() {
                            }.getType();
                            List<SurroundingCommunityResp> surroundingList = gson.fromJson(jArr.toString(), t); // Json转换成Bean
                            if (listener != null)
                                listener.onFinish(surroundingList);
                        }
                    } else {
                        if (listener != null)
                            listener.onFailed(reason);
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
                    Log.i("getDistrictCommunityList", errorResponse.toString());
                    String code = errorResponse.get("code").toString();
                    String message = errorResponse.get("message").toString();
                    if (listener != null)
                        listener.onFailed(message);
                } catch (Exception e) {
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }
            }
        });
    }

    /**
     * Posts the community id as a plain form field to a separate path, without the module, func
     * and params wrapper used by the other three calls.
     */
    public void getCommunityByColourID(String communityid,
                                       final GetOneRecordListener<SurroundingCommunityResp> listener) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("communityid", communityid);

        String requestURL = "http://mobile.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/communityGetByColorID", "");
        Log.i("getCommunityByColourID", "/1.0/wetown/communityGetByColorID");

        AsyncHttpServiceHelper.post(requestURL, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.i("getCommunityByColourID", response.toString());
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();

                    if (result.equalsIgnoreCase("0")) {
                        // There is no isNull guard here, so a missing community key makes
                        // getString throw and ends in the generic parse error. A value longer than
                        // five characters counts as found, while a shorter one fails with the
                        // server's reason.
                        if (response.getString("community").length() > 5) {
                            if (listener != null)
                                listener.onFinish(new SurroundingCommunityResp());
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
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    Log.i("getDistrictCommunityList", errorResponse.toString());
                    String code = errorResponse.get("code").toString();
                    String message = errorResponse.get("message").toString();
                    if (listener != null)
                        listener.onFailed(message);
                } catch (Exception e) {
                    if (listener != null)
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                }
            }
        });
    }
}
