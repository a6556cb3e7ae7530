/*
 * Routes every network call through one shared static AsyncHttpClient. Each static get, post, put
 * or delete first sets a 30-second timeout on that client and then passes the URL through rewrite.
 * rewrite swaps the URL's scheme and host when the renrelin.server system property is set. The
 * client override gives each request a child HttpContext layered over the shared one.
 */
package com.lantebex.app.wcf;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 
 * 创建一个AsyncHttp通讯类，便于以后扩展通讯的协议.<br/>
 * 目前底层通讯为AsyncHttp
 *
 */

public class AsyncHttpServiceHelper {
	/**
	 * This is a single instance for the whole process, so settings changed on it apply to every
	 * service's requests.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient() {
		// httpclient 4.5 的连接状态记在 HttpContext 里，每个请求用自己的子 context，避免并发请求互相干扰
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			// A BasicHttpContext built with a parent reads missing attributes from the parent, but
			// keeps its own writes local to the child.
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};
	
	// 获取数据
	public Context context;
	public final Gson gson = new Gson();

	/** 系统属性 renrelin.server（如 http://127.0.0.1:8080）设置时，把地址的协议和主机换成它 */
	public static String rewrite(String url) {
		String server = System.getProperty("renrelin.server");
		// A null or empty property, or a null url, returns the url unchanged. A url with no scheme
		// does not match the pattern and is also unchanged.
		if (server == null || server.isEmpty() || url == null) return url;
		return url.replaceFirst("^[a-zA-Z]+://[^/?#]*", server.replaceAll("/+$", ""));
	}
	
	public static void get(String url, AsyncHttpResponseHandler responseHandler) {
		// The timeout is in milliseconds (30 s). Because it is set on the shared client, it holds
		// for concurrent requests too.
		client.setTimeout(30 * 1000);	
		client.get(rewrite(url), responseHandler);
	}

	public static void post(String url, AsyncHttpResponseHandler responseHandler) {
		client.setTimeout(30 * 1000);	
		client.post(rewrite(url), responseHandler);
	}
	
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.setTimeout(30 * 1000);	
		client.post(rewrite(url), params, responseHandler);
	}
	
	public static void put(String url, AsyncHttpResponseHandler responseHandler) {
		client.setTimeout(30 * 1000);	
		client.put(rewrite(url), responseHandler);
	}
	
	public static void put(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.setTimeout(30 * 1000);	
		client.put(rewrite(url), params, responseHandler);
	}
	
	public static void delete(String url, AsyncHttpResponseHandler responseHandler) {
		client.setTimeout(30 * 1000);
		client.delete(rewrite(url), responseHandler);
	}
}
