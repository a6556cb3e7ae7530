package com.lantebex.app.entity;

/**
 * 热门搜索词 (JSON "list").
 */
public class TopSearchResp {
	private String key;

	public String getKey() {
		return key;
	}
}
