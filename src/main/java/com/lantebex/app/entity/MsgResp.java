/*
 * One pushed merchant message with a title, body, image address, external link and send-time
 * fields. All are strings with getters only.
 */
package com.lantebex.app.entity;

/**
 * 商家推送消息 (JSON "Msg").
 */
public class MsgResp {
	private String bid;
	private String title;
	private String content;
	private String imageurl;
	private String creationtime;
	/**
	 * The link text as received; it is null when never filled, so check it before opening it.
	 */
	private String outlink;
	private String istime;
	private String sendtime;

	public String getBid() {
		return bid;
	}
	public String getTitle() {
		return title;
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
	public String getOutlink() {
		return outlink;
	}
	public String getIstime() {
		return istime;
	}
	public String getSendtime() {
		return sendtime;
	}
}
