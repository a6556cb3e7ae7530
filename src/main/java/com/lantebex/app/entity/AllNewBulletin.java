package com.lantebex.app.entity;

/**
 * 首页广告 (JSON array "adlist"). Field names are the JSON keys.
 */
public class AllNewBulletin {
	private String title;
	private String act;
	private String img;
	private String url;
	private String proto;

	public AllNewBulletin() {
	}

	public String getTitle() {
		return title;
	}
	public String getAct() {
		return act;
	}
	public String getImg() {
		return img;
	}
	public String getUrl() {
		return url;
	}
	public String getProto() {
		return proto;
	}
}
