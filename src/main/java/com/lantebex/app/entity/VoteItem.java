/*
 * One vote option; count is a string, so it needs parsing before sums or percentages.
 */
package com.lantebex.app.entity;

/**
 * 投票选项 (JSON array "vote_item")
 */
public class VoteItem {
	private String id;
	private String name;
	private String count;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getCount() {
		return count;
	}
}
