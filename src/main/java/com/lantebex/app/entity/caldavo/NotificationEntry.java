/*
 * One community notice, built entirely in the constructor. There are no setters, and id is stored
 * but has no getter.
 */
package com.lantebex.app.entity.caldavo;

/**
 * 社区通知. create_time is in seconds.
 */
public class NotificationEntry {
	private int id;
	private String content;
	private String categoryName;
	private long create_time;

	public NotificationEntry(int id, String content, String categoryName, long create_time) {
		this.id = id;
		this.content = content;
		this.categoryName = categoryName;
		this.create_time = create_time;
	}

	public String getContent() {
		return content;
	}
	public String getCategoryName() {
		return categoryName;
	}
	/**
	 * The value is in seconds, so multiply by 1000 before passing it to anything that takes
	 * milliseconds, such as java.util.Date.
	 */
	public long getCreate_time() {
		return create_time;
	}
}
