/*
 * Makes blocking HTTP calls with HttpURLConnection. Every public overload goes through request,
 * which builds the URL from BASE and CaldaVoTokenHelper.FetchToken, passes it through
 * AsyncHttpServiceHelper.rewrite, sends a form body when params are given, and reads the reply.
 * encode builds the request body and read turns the response stream into text.
 */
package com.lantebex.app.wcf.caldavo;

import android.content.Context;

import cn.net.renrelin.R;

import com.lantebex.app.helper.CaldaVoTokenHelper;
import com.lantebex.app.helper.MyImageUtils;
import com.lantebex.app.wcf.AsyncHttpServiceHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 彩之云 REST 接口的同步调用（须在后台线程中使用）。
 * 返回 {HTTP 状态码文本, 响应内容}；网络异常时返回 {"500", 可读的错误提示}。
 */
public class WebApi {
	public static final String BASE = "https://api.example";
	/**
	 * Thirty seconds, applied separately to connecting and to reading.
	 */
	private static final int TIMEOUT = 30 * 1000;

	private Context context;

	public WebApi(Context context) {
		this.context = context;
	}

	public String[] get(String path) {
		return request("GET", path, "", null);
	}

	public String[] get(String path, String query) {
		return request("GET", path, query, null);
	}

	public String[] post(String path, List<BasicNameValuePair> params) {
		return request("POST", path, "", params);
	}

	public String[] put(String path, List<BasicNameValuePair> params) {
		return request("PUT", path, "", params);
	}

	public String[] delete(String path) {
		return request("DELETE", path, "", null);
	}

	public String[] delete(String path, String query) {
		return request("DELETE", path, query, null);
	}

	private String[] request(String method, String path, String query,
			List<BasicNameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			String url = AsyncHttpServiceHelper.rewrite(BASE
					+ CaldaVoTokenHelper.FetchToken(context, path, query));
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			conn.setUseCaches(false);
			// Only post and put pass params. A null list sends no body, while an empty list sends
			// a form body of zero length.
			if (params != null) {
				byte[] body = encode(params).getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				// Fixed-length mode sends Content-Length up front rather than buffering the whole
				// body inside the connection.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			// For non-2xx codes the body comes from the error stream, because getInputStream
			// throws for those codes and the server's error text would be lost.
			InputStream in = (code >= 200 && code < 300) ? conn.getInputStream()
					: conn.getErrorStream();
			return new String[] { String.valueOf(code), read(in) };
		} catch (Exception e) {
			return new String[] { "500", context.getString(R.string.network_anomaly) };
		} finally {
			if (conn != null) {
				// Runs on success and on failure alike, after the body has been read.
				conn.disconnect();
			}
		}
	}

	private static String encode(List<BasicNameValuePair> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (BasicNameValuePair pair : params) {
			// Pairs are joined by '&', with name and value URL-encoded as UTF-8. A null value
			// gives "name=" with nothing after it.
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append("=");
			if (pair.getValue() != null) {
				sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws Exception {
		if (in == null) {
			// getErrorStream may return null, for example when there is no body, and that becomes
			// an empty string.
			return "";
		}
		try {
			return new String(MyImageUtils.readAll(in), "UTF-8");
		} finally {
			in.close();
		}
	}
}
