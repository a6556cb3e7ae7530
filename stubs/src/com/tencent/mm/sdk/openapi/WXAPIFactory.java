// Stand-in for the WeChat SDK (touches no network or other app). The API reports the settable
// supportAPI (default 0: WeChat not installed) and records each request sent; no payment is
// made, so nothing ever comes back paid unless test code delivers an ERR_OK reply itself.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

	/** What getWXAppSupportAPI() answers; 0 means WeChat is missing. */
	public static volatile int supportAPI = 0;
	/** The requests sendReq was given, oldest first. */
	public static final List<BaseReq> sentRequests = Collections.synchronizedList(new ArrayList<BaseReq>());

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return supportAPI;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				sentRequests.add(req);
				return true;
			}
		};
	}
}
