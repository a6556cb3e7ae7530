/*
 * One menu entry with display texts, image addresses and an action target. Only tipUsed has a
 * setter, so it is the one field a caller can change on a loaded item before writing it back to
 * the preferences.
 */
package com.lantebex.app.entity;

/**
 * 首页/更多菜单项 (JSON "queryCls" / "attr"); kept in the preferences. tipUsed is "0"/"1".
 */
public class MenuItemEntity {
	private int id;
	private String name;
	private String des;
	private String img;
	private String act;
	private String proto;
	private String url;
	private String tipsImage;
	private String topImage;
	private String tipUsed;

	public MenuItemEntity() {
	}

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getDes() {
		return des;
	}
	public String getImg() {
		return img;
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
	public String getTipsImage() {
		return tipsImage;
	}
	public String getTopImage() {
		return topImage;
	}
	public String getTipUsed() {
		return tipUsed;
	}
	/**
	 * Stores whatever string is passed, null included; the class does not check the value against
	 * "0" or "1".
	 */
	public void setTipUsed(String tipUsed) {
		this.tipUsed = tipUsed;
	}
}
