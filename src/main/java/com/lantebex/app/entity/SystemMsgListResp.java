/*
 * One system message in the list, with every field a string. is_read alone has a setter, so its
 * read state can be changed locally.
 */
package com.lantebex.app.entity;

/**
 * 系统消息 (JSON "push"). is_read "1" = 已读.
 */
public class SystemMsgListResp {
	private String id;
	private String title;
	private String content;
	private String create_time;
	private String is_read;

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getCreate_time() {
		return create_time;
	}
	public String getIs_read() {
		return is_read;
	}
	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}
}
