/*
 * Fetches per-community configuration from the server and either caches it or hands it to a
 * listener. Both requests go through AsyncHttpServiceHelper.post with community_id and mobileType
 * 2, and both callbacks run asynchronously. getAllBulltin parses an announcement list, a menu list
 * and up to three optional custom sections, and saves each through SharePreferenceHelper keyed by
 * community_id. Its listener only gets a completion or failure signal. getMoreMenu turns an array
 * response into MoreMenuEntity objects and passes them straight to its listener. In both, an HTTP
 * failure sends the server's "message", or a generic parse-error string, to onFailed.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import cn.net.renrelin.R;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.AllNewBulletin;
import com.lantebex.app.entity.CustomEntity;
import com.lantebex.app.entity.CustomInsertEntity;
import com.lantebex.app.entity.MenuItemEntity;
import com.lantebex.app.entity.MoreMenuEntity;
import com.lantebex.app.helper.CaldaVoTokenHelper;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: AdCustomService
 * @Description: 个性配置信息
 */
public class AdCustomService extends BaseService {

	public AdCustomService(Context context) {
		super(context);
	}

	/**
	 * @Title: getAllBulltin
	 * @Description: 获取全部公告信息
	 * @param community_id 小区ID
	 * @param getAllBulltinListener 加载全部公告监听器
	 * @return void 返回类型
	 */
	public void getAllBulltin(final String community_id, final PostRecordResponseListener getAllBulltinListener) {
		RequestParams params = new RequestParams();
		params.put("community_id", community_id);
		params.put("mobileType", 2);

		// The request URL is the fixed host string followed by whatever FetchToken returns for the
		// given path.
		String updateUrl = "http://api.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/setAble/getData", "");

		Log.i("ALL_NEWBULLETIN_URL", updateUrl);
		AsyncHttpServiceHelper.post(updateUrl, params, new JsonHttpResponseHandler() {

			public void onSuccess(int arg0, Header[] arg1, JSONObject jsonResponse) {
				super.onSuccess(arg0, arg1, jsonResponse);
				try {
					Log.i("ALL_NEWBULLETIN_URL", jsonResponse.toString());

					// isNull is true both for an absent key and for a JSON null, so a missing
					// section skips its save call and that section's cache is not rewritten by
					// this response.
					if(!jsonResponse.isNull("adlist")){
						// 取出公告adlist
						JSONArray adlistJson = jsonResponse.getJSONArray("adlist");
						// The anonymous TypeToken subclass keeps the generic element type at
						// runtime, so Gson builds AllNewBulletin objects instead of maps.
						Type adlistType = new TypeToken<List<AllNewBulletin>>(){}.getType();
						List<AllNewBulletin> adlists = gson.fromJson(adlistJson.toString(), adlistType);
						// 保持缓存公告列表
						SharePreferenceHelper.saveAllBulltin(context, adlists, community_id);
					}
					if(!jsonResponse.isNull("queryCls")){
						JSONArray queryClsJson = jsonResponse.getJSONArray("queryCls");
						Type menulistType = new TypeToken<List<MenuItemEntity>>(){}.getType();
						List<MenuItemEntity> menuLists = gson.fromJson(queryClsJson.toString(), menulistType);
						// 保持缓存菜单列表
						SharePreferenceHelper.saveMenuList(context, menuLists, community_id);
					}
					// 查询自定义信息
					List<CustomInsertEntity> customList = new ArrayList<CustomInsertEntity>();
					if(!jsonResponse.isNull("limitActivity")){
						JSONObject JSONLimitActivity = jsonResponse.getJSONObject("limitActivity");
						Log.i("limitActivity", JSONLimitActivity.toString());

						CustomInsertEntity customInsertEntity = new CustomInsertEntity();
						// getString and getInt throw JSONException when the key is absent or not
						// convertible, which jumps to the catch below; by then adlist and queryCls
						// may already have been saved.
						customInsertEntity.setTitle(JSONLimitActivity.getString("title"));
						customInsertEntity.setLeftbg(JSONLimitActivity.getString("leftbg"));
						customInsertEntity.setModel(JSONLimitActivity.getInt("model"));
						customInsertEntity.setSelect(JSONLimitActivity.getInt("select"));

						JSONArray attrJson = JSONLimitActivity.getJSONArray("attr");
						Type attrType = new TypeToken<List<CustomEntity>>(){}.getType();
						List<CustomEntity> adlistEntities = gson.fromJson(attrJson.toString(), attrType);
						customInsertEntity.setEntities(adlistEntities);
						customList.add(customInsertEntity);
					}
					// This block has the same shape and required keys (title, leftbg, model,
					// select, attr) as the limitActivity block.
					if(!jsonResponse.isNull("activityArea")){
						JSONObject JSONActivityArea = jsonResponse.getJSONObject("activityArea");
						Log.i("activityArea", JSONActivityArea.toString());

						CustomInsertEntity customInsertEntity = new CustomInsertEntity();
						customInsertEntity.setTitle(JSONActivityArea.getString("title"));
						customInsertEntity.setLeftbg(JSONActivityArea.getString("leftbg"));
						customInsertEntity.setModel(JSONActivityArea.getInt("model"));
						customInsertEntity.setSelect(JSONActivityArea.getInt("select"));

						JSONArray attrJson = JSONActivityArea.getJSONArray("attr");
						Type attrType = new TypeToken<List<CustomEntity>>(){}.getType();
						List<CustomEntity> adlistEntities = gson.fromJson(attrJson.toString(), attrType);
						customInsertEntity.setEntities(adlistEntities);
						customList.add(customInsertEntity);
					}
					// This is the third and last optional section; its entity is appended after
					// any earlier ones.
					if(!jsonResponse.isNull("newDiscovery")){
						JSONObject JSONNewDiscovery = jsonResponse.getJSONObject("newDiscovery");
						Log.i("newDiscovery", JSONNewDiscovery.toString());

						CustomInsertEntity customInsertEntity = new CustomInsertEntity();
						customInsertEntity.setTitle(JSONNewDiscovery.getString("title"));
						customInsertEntity.setLeftbg(JSONNewDiscovery.getString("leftbg"));
						customInsertEntity.setModel(JSONNewDiscovery.getInt("model"));
						customInsertEntity.setSelect(JSONNewDiscovery.getInt("select"));

						JSONArray attrJson = JSONNewDiscovery.getJSONArray("attr");
						Type attrType = new TypeToken<List<CustomEntity>>(){}.getType();
						List<CustomEntity> adlistEntities = gson.fromJson(attrJson.toString(), attrType);
						customInsertEntity.setEntities(adlistEntities);
						customList.add(customInsertEntity);
					}
					// 保持自定义信息
					SharePreferenceHelper.saveCustomViewList(context, customList, community_id);


					if (getAllBulltinListener != null) {
						// The parsed data goes only to the cache, and the empty string is just the
						// completion signal.
						getAllBulltinListener.onFinish("");
					}
				} catch (Exception e) {
					if (getAllBulltinListener != null) {
						getAllBulltinListener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}
				}
			}


			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				try {
					// The value is discarded, but get throws when "code" is missing, which routes
					// the response to the generic message. A null errorResponse (a non-JSON error
					// body) does the same through the catch.
					errorResponse.get("code").toString();
					String errorMsg = errorResponse.get("message").toString();
					if (getAllBulltinListener != null) {
						getAllBulltinListener.onFailed(errorMsg);
					}
				} catch (Exception e) {
					if (getAllBulltinListener != null) {
						getAllBulltinListener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}
				}
			}
		});
	}


	/**
	 * @Title: getMoreMenu
	 * @Description: 获取更多菜单信息
	 * @param community_id 小区ID
	 * @param getMoreMenuListener 更多菜单监听器
	 * @return void 返回类型
	 */
	public void getMoreMenu(final String community_id, final GetOneRecordListener<List<MoreMenuEntity>> getMoreMenuListener) {
		RequestParams params = new RequestParams();
		params.put("community_id", community_id);
		params.put("mobileType", 2);

		String updateUrl = "http://api.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/setAble/getMoreCls", "");

		Log.i("MORE_MENU_URL", updateUrl);
		AsyncHttpServiceHelper.post(updateUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				try {
					Log.i("MORE_MENU_URL", response.toString());
					ArrayList<MoreMenuEntity> data=new ArrayList<MoreMenuEntity>();
					if(response != null){
						// Every element must have "name" and "attr", otherwise a JSONException
						// fails the whole list rather than skipping that element.
						for (int i = 0; i <response.length(); i++) {
							JSONObject object = response.getJSONObject(i);
							MoreMenuEntity moreMenuEntity=new MoreMenuEntity();
							moreMenuEntity.setName(object.getString("name"));

							JSONArray attrJson = object.getJSONArray("attr");
							Type attrType = new TypeToken<List<MenuItemEntity>>(){}.getType();
							List<MenuItemEntity> attrList = gson.fromJson(attrJson.toString(), attrType);
							moreMenuEntity.setAttr(attrList);
							data.add(moreMenuEntity);
						}
					}
					if (getMoreMenuListener != null) {
						// An empty array gives an empty list here, not a failure.
						getMoreMenuListener.onFinish(data);
					}
				} catch (JSONException e) {
					if (getMoreMenuListener != null) {
						getMoreMenuListener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}
				}
			}


			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				try {
					errorResponse.get("code").toString();
					String errorMsg = errorResponse.get("message").toString();
					if (getMoreMenuListener != null) {
						getMoreMenuListener.onFailed(errorMsg);
					}
				} catch (Exception e) {
					if (getMoreMenuListener != null) {
						getMoreMenuListener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}
				}
			}
		});
	}

}
