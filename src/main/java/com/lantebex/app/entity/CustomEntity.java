/*
 * Holds one item of a home-page custom block. CustomInsertEntity keeps a list of these. Every
 * field is a string that its getter returns exactly as parsed, with no setters.
 */
package com.lantebex.app.entity;

/**
 * 首页自定义区块中的一项 (JSON array "attr"). bg is an image URL.
 */
public class CustomEntity {
	private String title;
	private String act;
	private String proto;
	private String url;
	private String bg;
	private String bname;
	private String sname;

	public String getTitle() {
		return title;
	}
	public String getAct() {
		return act;
	}
	public String getProto() {
		return proto;
	}
	public String getUrl() {
		return url;
	}
	public String getBg() {
		return bg;
	}
	public String getBname() {
		return bname;
	}
	public String getSname() {
		return sname;
	}
}
