/*
 * One feedback item: the user's text, the reply and its creation time, all strings readable only
 * through getters.
 */
package com.lantebex.app.entity;

/**
 * 意见反馈 (JSON "list" / "info").
 */
public class FeedbackResp {
	private String content;
	private String replycontent;
	private String creationtime;

	public String getContent() {
		return content;
	}
	public String getReplycontent() {
		return replycontent;
	}
	public String getCreationtime() {
		return creationtime;
	}
}
