/*
 * Base class for services, holding the context and one Gson instance that subclasses share.
 */
package com.lantebex.app.wcf;

import android.content.Context;

import com.google.gson.Gson;

/**
 * 各接口服务的基类：保存上下文和 Gson
 */
public class BaseService {
	protected Context context;
	protected Gson gson = new Gson();

	public BaseService(Context context) {
		this.context = context;
	}
}
