/*
 * Wraps a context and looks up string resources through it, keeping that context reference.
 */
package com.lantebex.app.helper;

import android.content.Context;

/**
 * 多语言文字：按资源 id 取字符串（SymbolPosition.getDisplay 使用）
 */
public class I18N {
	private Context context;

	public I18N(Context context) {
		this.context = context;
	}

	public String string(int resId) {
		return context.getString(resId);
	}
}
