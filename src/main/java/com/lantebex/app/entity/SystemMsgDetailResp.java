/*
 * The body and creation time of one system message, as read-only strings.
 */
package com.lantebex.app.entity;

/**
 * 系统消息详情 (JSON "info").
 */
public class SystemMsgDetailResp {
	private String content;
	private String create_time;

	public String getContent() {
		return content;
	}
	public String getCreate_time() {
		return create_time;
	}
}
