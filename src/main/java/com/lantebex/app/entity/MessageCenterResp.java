/*
 * One merchant message in the message center, with every field a string. isread is the only field
 * with a setter, so the read state can be flipped locally and the item saved back.
 */
package com.lantebex.app.entity;

/**
 * 消息中心的商家消息 (JSON "MList"); kept in the preferences. isread "1" = 已读.
 */
public class MessageCenterResp {
	private String cardid;
	private String name;
	private String content;
	private String imageurl;
	private String creationtime;
	private String isread;
	private String relatedid;
	private String subtype;

	public String getCardid() {
		return cardid;
	}
	public String getName() {
		return name;
	}
	public String getContent() {
		return content;
	}
	public String getImageurl() {
		return imageurl;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public String getIsread() {
		return isread;
	}
	/**
	 * There is no validation: any string, including null, replaces the stored read flag.
	 */
	public void setIsread(String isread) {
		this.isread = isread;
	}
	public String getRelatedid() {
		return relatedid;
	}
	public String getSubtype() {
		return subtype;
	}
}
