/*
 * Fetches discounted goods over GET, either one page of the list or a single item's details, and
 * converts the JSON with the shared gson instance into entity objects for a GetOneRecordListener.
 * Both methods build the URL as the fixed host plus the output of CaldaVoTokenHelper.FetchToken.
 * Both report parse problems and HTTP failures the same way, through onFailed.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import cn.net.renrelin.R;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lantebex.app.entity.CommodityDetailsResp;
import com.lantebex.app.entity.GoodsListResp;
import com.lantebex.app.helper.CaldaVoTokenHelper;
import com.lantebex.app.wcf.listener.GetOneRecordListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommodityService extends BaseService
{
	public CommodityService(Context context)
	{
		super(context);
	}

	public void getGoodsList(String page, String pagesize, final GetOneRecordListener<List<GoodsListResp>> listener) {
		
		// page and pagesize are concatenated as given, so page "2" and pagesize "10" yield the
		// query community_id=1&type=1&page=2&pagesize=10; the community and type values never
		// change.
		String requestUrl = "http://cmobile.service.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/goods_cheap", "community_id=1&type=1&page=" + page + "&pagesize=" + pagesize);
		
		Log.i("COMMODITY_LIST", requestUrl);
		
		AsyncHttpServiceHelper.get(requestUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
				super.onSuccess(statusCode, headers, json);
				
				try {
					Log.i("COMMODITY_LIST", json.toString());
					
					// A missing or null goods key is treated as an empty result, so the caller
					// gets an empty list rather than a failure.
					if(!json.isNull("goods")) {
						JSONArray notice = json.getJSONArray("goods");
						Type type = new TypeToken<List<GoodsListResp>>(){}.getType();					
						List<GoodsListResp> items = gson.fromJson(notice.toString(), type);
						
						// If gson yields null here, neither onFinish nor onFailed is called.
						if(items != null && listener != null)
							listener.onFinish(items);
					}
					else if(listener != null) {
						listener.onFinish(new ArrayList<GoodsListResp>());
					}
				}
				catch (Exception e) {
					if(listener != null)
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));					
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
				super.onFailure(statusCode, headers, throwable, json);
				
				try {
					String code = json.get("code").toString();
					String message = json.get("message").toString();
					
					if(listener != null)
						listener.onFailed(message);
				} catch (Exception e) {
					if(listener != null)
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));					
				}
			}
		});
	}
	
	public void getCommodity(String itemid, final GetOneRecordListener<CommodityDetailsResp> listener) {

		// The item id becomes a path segment; for example, itemid "42" requests
		// /1.0/cheapGoods/42.
		String requestUrl = "http://cmobile.service.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/cheapGoods/" + itemid, "");
		
		Log.i("COMMODITY_DETAILS", requestUrl);
		
		AsyncHttpServiceHelper.get(requestUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
				super.onSuccess(statusCode, headers, json);
				
				try {
					Log.i("COMMODITY_DETAILS", json.toString());
										
					Type type = new TypeToken<CommodityDetailsResp>(){}.getType();
					// The whole response object, not a nested field, is mapped onto
					// CommodityDetailsResp, so its fields are filled from top-level keys with
					// matching names.
					CommodityDetailsResp item = gson.fromJson(json.toString(), type);
					
					if(item != null && listener != null)
						listener.onFinish(item);
				}
				catch (Exception e) {
					if(listener != null)
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));					
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
				super.onFailure(statusCode, headers, throwable, json);
				
				// As in the list request, a null json or a missing code or message key yields the
				// generic parse-error string.
				try {
					String code = json.get("code").toString();
					String message = json.get("message").toString();
					
					if(listener != null)
						listener.onFailed(message);
				} catch (Exception e) {
					if(listener != null)
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));					
				}
			}
		});
	}
}
