/*
 * Builds a signed request path. It reads the stored token and shifts the local clock, in seconds,
 * by the saved server offset. It then appends the token, the timestamp and an md5 sign to the path
 * and the optional query.
 */
package com.lantebex.app.helper;

import android.content.Context;

import java.net.URLEncoder;

/**
 * 彩之云接口签名：path?[query&]token=&timestamp=&sign=md5(token+timestamp)
 */
public class CaldaVoTokenHelper {
	// 服务器时间与本地时间之差（秒），由 CaldaVoBaseService.getServiceDiff 保存
	public static final String SERVICE_TIME_DIFF = "service_time_diff";

	public static String FetchToken(Context context, String path, String query) {
		String token = SharePreferenceHelper.getToken(context);
		long timestamp = System.currentTimeMillis() / 1000 + getServiceDiff(context);
		String tokenUrl = token;
		try {
			// Only the URL text is encoded; the sign is computed from the raw token.
			tokenUrl = URLEncoder.encode(token, "utf-8");
		} catch (Exception e) {
		}
		StringBuilder sb = new StringBuilder(path);
		sb.append("?");
		if (query != null && query.length() > 0) {
			sb.append(query).append("&");
		}
		sb.append("token=").append(tokenUrl)
				.append("&timestamp=").append(timestamp)
				.append("&sign=").append(TokenHelper.md5(token + timestamp));
		return sb.toString();
	}

	/** 保存的时间差，没有时为 0 */
	public static long getServiceDiff(Context context) {
		String diff = SharePreferenceHelper.getStringValue(context, SERVICE_TIME_DIFF);
		// A missing or non-numeric value, such as null, throws here and falls back to 0, which
		// leaves the local clock unshifted.
		try {
			return Long.parseLong(diff);
		} catch (Exception e) {
			return 0;
		}
	}
}
