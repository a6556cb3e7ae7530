package com.lantebex.app.wcf;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 
 * 创建一个AsyncHttp通讯类，便于以后扩展通讯的协议.<br/>
 * 目前底层通讯为AsyncHttp
 *
 */

public class AsyncHttpServiceHelper {
	public static AsyncHttpClient client = new AsyncHttpClient();
	
	// 获取数据
	public Context context;
	public final Gson gson = new Gson();
	
	public static void get(String url, AsyncHttpResponseHandler responseHandler) {
		client.setTimeout(30 * 1000);	
		client.get(url, responseHandler);
	}

	public static void post(String url, AsyncHttpResponseHandler responseHandler) {
		client.setTimeout(30 * 1000);	
		client.post(url, responseHandler);
	}
	
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.setTimeout(30 * 1000);	
		client.post(url, params, responseHandler);
	}
	
	public static void put(String url, AsyncHttpResponseHandler responseHandler) {
		client.setTimeout(30 * 1000);	
		client.put(url, responseHandler);
	}
	
	public static void put(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.setTimeout(30 * 1000);	
		client.put(url, params, responseHandler);
	}
	
	public static void delete(String url, AsyncHttpResponseHandler responseHandler) {
		client.setTimeout(30 * 1000);
		client.delete(url, responseHandler);
	}
}
