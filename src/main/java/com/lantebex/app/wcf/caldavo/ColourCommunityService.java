/*
 * Talks to the community backend over asynchronous HTTP. It resolves a community by its colour ID
 * and caches it, updates the user's community and room, and loads the region, community and
 * building lists used to pick an address. Every request URL is the fixed host followed by whatever
 * CaldaVoTokenHelper.FetchToken returns for the endpoint path and query. Responses arrive in
 * JsonHttpResponseHandler callbacks. Account and community data are shared through
 * SharePreferenceHelper: updateCommunityInfo reads and rewrites the stored ColourAccount and, when
 * the community changes, calls getCommunityByColourID, which stores the community under that
 * account's id. List results are parsed with the inherited gson and handed to a
 * GetOneRecordListener, while getCommunityByColourID reports nothing back to a caller.
 */
package com.lantebex.app.wcf.caldavo;

import android.content.Context;
import android.util.Log;

import cn.net.renrelin.MainActivity;
import cn.net.renrelin.R;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.CommunityResp;
import com.lantebex.app.entity.caldavo.ColourAccount;
import com.lantebex.app.entity.caldavo.RegionEntity;
import com.lantebex.app.helper.CaldaVoTokenHelper;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.wcf.AsyncHttpServiceHelper;
import com.lantebex.app.wcf.BaseService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ColourCommunityService extends BaseService {
    public ColourCommunityService(Context context) {
        super(context);
    }

    /**
     * 获取指定ID的社区信息
     *
     * @param communityid 社区编码
     */
    public void getCommunityByColourID(String communityid) {

        RequestParams params = new RequestParams();
        params.put("communityid", communityid);
        // The path and an empty query go through FetchToken, and its return value is appended to
        // the fixed host. The communityid itself travels as a POST form parameter, not in the URL.
        String requesturl = "http://cmobile.service.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/communityGetByColorID", "");
        Log.i("getCommunityByColourID", requesturl);
        AsyncHttpServiceHelper.post(requesturl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.i("getCommunityByColourID", response.toString());
                    // The result and reason keys must both exist. A missing key makes get throw,
                    // and the empty catch below then skips all caching.
                    String result = response.get("result").toString();
                    response.get("reason").toString();
                    // The stored account is read first because the community is cached per account
                    // id.
                    ColourAccount account = SharePreferenceHelper.getColourAccount(context);
                    // Only a result of "0" changes the cache. Any other result leaves the stored
                    // community untouched.
                    if (result.equalsIgnoreCase("0")) {
                        // 社区内容过短时视为无社区
                        if (response.getString("community").length() > 5) {
                            // The length check works on the JSON text of the field. An empty
                            // object "{}" has length 2, so it goes to the branch that stores null
                            // instead of a parsed record.
                            CommunityResp communityResp = new CommunityResp();
                            JSONObject obj = response.getJSONObject("community");
                            communityResp.setBid(obj.getString("bid"));
                            communityResp.setName(obj.getString("name"));
                            communityResp.setAddress(obj.getString("address"));
                            communityResp.setProvinceid(obj.getString("provinceid"));
                            // cityid and districtid are read as ints while the other ids stay
                            // strings. A non-numeric value throws, and nothing is saved.
                            communityResp.setCityid(obj.getInt("cityid"));
                            communityResp.setDistrictid(obj.getInt("districtid"));
                            communityResp.setColorid(obj.getString("colorid"));
                            SharePreferenceHelper.saveCommunityResp(context, communityResp, account.getId());
                        } else {
                            SharePreferenceHelper.saveCommunityResp(context, null, account.getId());
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    // Failures are only logged. A null errorResponse throws inside the try and is
                    // swallowed, so nothing is signalled either way.
                    Log.i("getDistrictCommunityList", errorResponse.toString());
                    errorResponse.get("code").toString();
                    errorResponse.get("message").toString();

                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 更新用户的社区信息
     *
     * @param community_id 社区编码
     */
    public void updateCommunityInfo(String v, final String community_id, final String build_id, String room, String name, final PostRecordResponseListener listener) {

        // All five fields go as form parameters of a PUT. The listener may be null, and every
        // callback below checks for that.
        RequestParams params = new RequestParams();
        params.put("v", v);
        params.put("community_id", community_id);
        params.put("build_id", build_id);
        params.put("room", room);
        params.put("name", name);
        String requesturl = "http://cmobile.service.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/customer/community", "");
        Log.i("updateCommunityInfo", requesturl);
        AsyncHttpServiceHelper.put(requesturl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.i("updateCommunityInfo", response.toString());
                    ColourAccount account = SharePreferenceHelper.getColourAccount(context);
                    // This comparison must run before the account fields are overwritten below, or
                    // the ids would always match. For example, stored id 12 and requested id 15
                    // sets the home-screen flag and fetches community 15. That result is cached
                    // asynchronously and may land after this handler finishes.
                    if (!community_id.equals(account.getCommunity_id())) {
                        MainActivity.isHomeCurrentCommunityChange = true;
                        getCommunityByColourID(community_id);
                    }
                    // The account is refreshed from the server's response, not from the method
                    // arguments. A missing key throws before saveColourAccount runs.
                    account.setCommunity_name(response.getString("community_name"));
                    account.setBuild_id(response.getString("build_id"));
                    account.setBuild_name(response.getString("build_name"));
                    account.setCommunity_id(response.getString("community_id"));
                    account.setRoom(response.getString("room"));
                    account.setName(response.getString("name"));
                    SharePreferenceHelper.saveColourAccount(context, account);
                    if (listener != null) {
                        listener.onFinish("");
                    }
                } catch (Exception e) {
                    // Any failure while reading the response reports the generic parse message.
                    // The account stays unsaved if the exception comes before saveColourAccount.
                    Log.e("", e.toString());
                    if (listener != null) {
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {

                    // 失败，调用失败回调，并且将错误信息传给回调函数
                    Log.e("updateCommunityInfo", errorResponse.toString());
                    // The listener receives the server's message. A missing code or message key,
                    // or a null errorResponse, throws and falls to the generic message instead.
                    errorResponse.get("code").toString();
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
     * 获取地区列表
     *
     * @param parentid
     */
    public void getRegionList(final String parentid, final GetOneRecordListener<List<RegionEntity>> listener) {

        // Here the filter travels in the query string given to FetchToken, so the request is a GET
        // with no form body.
        String requesturl = "http://cmobile.service.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/region", "parentid=" + parentid);
        Log.i("getRegionList", requesturl);
        AsyncHttpServiceHelper.get(requesturl, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.i("getRegionList", response.toString());
                    // The list lives under the regions key. getJSONArray throws if the key is
                    // missing or not an array, which reports the generic parse failure.
                    JSONArray jsonArray = response.getJSONArray("regions");
                    // The anonymous TypeToken subclass keeps the generic element type, so gson
                    // builds RegionEntity objects rather than untyped maps.
                    Type datalisttype = new TypeToken<List<RegionEntity>>() {
                    }.getType();
                    List<RegionEntity> modelList = gson.fromJson(jsonArray.toString(), datalisttype);

                    // If gson yields null, onFinish is skipped, and onFailed is not called either.
                    if (modelList != null && listener != null) {
                        listener.onFinish(modelList);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {

                    // 失败，调用失败回调，并且将错误信息传给回调函数
                    Log.e("getRegionList", errorResponse.toString());
                    errorResponse.get("code").toString();
                    // The server's message field goes to onFailed. The code key is only read, but
                    // its absence still throws and leads to the generic message.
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
     * 获取社区列表
     *
     * @param region_id
     */
    public void getCommunityList(final String region_id, final GetOneRecordListener<List<RegionEntity>> listener) {

        // Same flow as getRegionList, but filtered by region_id and read from the communitys
        // array. Community entries are mapped onto RegionEntity as well.
        String requesturl = "http://cmobile.service.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/community", "region_id=" + region_id);
        Log.i("getCommunityList", requesturl);
        AsyncHttpServiceHelper.get(requesturl, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.i("getCommunityList", response.toString());
                    JSONArray jsonArray = response.getJSONArray("communitys");
                    Type datalisttype = new TypeToken<List<RegionEntity>>() {
                    }.getType();
                    List<RegionEntity> modelList = gson.fromJson(jsonArray.toString(), datalisttype);

                    if (modelList != null && listener != null) {
                        listener.onFinish(modelList);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {

                    // 失败，调用失败回调，并且将错误信息传给回调函数
                    Log.e("getCommunityList", errorResponse.toString());
                    errorResponse.get("code").toString();
                    // As in getRegionList, the server message is passed on, and anything
                    // unreadable yields json_analysis_wrong.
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
     * 获取内楼公寓列表
     *
     * @param community_id
     */
    public void getBuildList(final String community_id, final GetOneRecordListener<List<RegionEntity>> listener) {

        // Same flow again for the buildings of one community, read from the builds array into
        // RegionEntity.
        String requesturl = "http://cmobile.service.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/build", "community_id=" + community_id);
        Log.i("getBuildList", requesturl);
        AsyncHttpServiceHelper.get(requesturl, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.i("getBuildList", response.toString());
                    JSONArray jsonArray = response.getJSONArray("builds");
                    Type datalisttype = new TypeToken<List<RegionEntity>>() {
                    }.getType();
                    List<RegionEntity> modelList = gson.fromJson(jsonArray.toString(), datalisttype);

                    // An empty builds array parses to an empty list, which still reaches onFinish.
                    if (modelList != null && listener != null) {
                        listener.onFinish(modelList);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {

                    // 失败，调用失败回调，并且将错误信息传给回调函数
                    Log.e("getBuildList", errorResponse.toString());
                    errorResponse.get("code").toString();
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
