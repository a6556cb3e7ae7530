/*
 * Title and text of one vote, both strings with getters only.
 */
package com.lantebex.app.entity;

/**
 * 投票 (JSON "info")
 */
public class VoteInfo {
	private String title;
	private String content;

	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
}
