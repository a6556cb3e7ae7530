/*
 * Asks the server for the neighbourhood page URL for the signed-in account and passes that URL, or
 * an error text, to a PostRecordResponseListener. The account id comes from SharePreferenceHelper
 * and is posted as cid. The reply is read in the anonymous handler's onSuccess or onFailure.
 */
package com.lantebex.app.wcf.caldavo;

import android.content.Context;
import android.util.Log;

import cn.net.renrelin.R;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.caldavo.ColourAccount;
import com.lantebex.app.helper.CaldaVoTokenHelper;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.wcf.AsyncHttpServiceHelper;
import com.lantebex.app.wcf.BaseService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 
 * 邻里接口
 *
 */
public class NeighbourService extends BaseService {
	/**
	 * Parse-error text, looked up once in the constructor so the callbacks need no resource lookup
	 * of their own.
	 */
	private String jsonAnalysisWrong = "";

	public NeighbourService(Context ctx) {
		super(ctx);
		jsonAnalysisWrong = context.getResources().getString(
				R.string.json_analysis_wrong);
	}

	public void getNeighbourUrl(final PostRecordResponseListener postRecordResponseListener) {
		ColourAccount colourAccount = SharePreferenceHelper.getColourAccount(context);
		// With no stored account, cid stays the empty string and the request is still sent.
		String cid = "";
		if(colourAccount!=null){
			cid = colourAccount.getId();
		}

		RequestParams params = new RequestParams();
		params.put("cid", cid);
				
		String url = "https://api.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/linli", null);
		Log.i("getNeighbourUrl", url);
		AsyncHttpServiceHelper.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {
					Log.i("getNeighbourUrl", response.toString());

					// A reply without a url key throws here, so the listener gets the parse-error
					// text rather than onFinish.
					String url = response.getString("url");				
					if (postRecordResponseListener != null) {
						postRecordResponseListener.onFinish(url);
					}
				} catch (Exception e) {
					if (postRecordResponseListener != null) {
						postRecordResponseListener.onFailed(jsonAnalysisWrong);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);

				try {
					// A null errorResponse throws on toString and, like a reply lacking message,
					// ends in the parse-error text.
					Log.e("getNeighbourUrl", errorResponse.toString());
					String errorMsg = errorResponse.get("message").toString();

					if (postRecordResponseListener != null) {
						postRecordResponseListener.onFailed(errorMsg);
					}
				} catch (Exception e) {
					if (postRecordResponseListener != null) {
						postRecordResponseListener.onFailed(jsonAnalysisWrong);
					}
				}
			}
		});
	}
}
