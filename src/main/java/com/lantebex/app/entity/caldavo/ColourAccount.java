/*
 * Account data from login, filled by Gson. The SerializedName on id accepts that value under
 * either "id" or "cid", so one stored record serves both classes. Only name and the address fields
 * have setters for callers to change before saving it back; id and mobile stay as loaded.
 */
package com.lantebex.app.entity.caldavo;

/**
 * 彩之云账户 (login response); kept in the preferences. Field names are the JSON keys.
 */
public class ColourAccount {
	/** 与 Account 共用同一条登录记录，那里的 cid 即此 id */
	@com.google.gson.annotations.SerializedName(value = "id", alternate = {"cid"})
	private String id;
	private String name;
	private String mobile;
	/**
	 * Each setter changes one field only, and nothing here keeps community, building and room
	 * consistent with each other.
	 */
	private String community_id;
	private String community_name;
	private String build_id;
	private String build_name;
	private String room;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMobile() {
		return mobile;
	}
	public String getCommunity_id() {
		return community_id;
	}
	public void setCommunity_id(String community_id) {
		this.community_id = community_id;
	}
	public String getCommunity_name() {
		return community_name;
	}
	public void setCommunity_name(String community_name) {
		this.community_name = community_name;
	}
	public String getBuild_id() {
		return build_id;
	}
	public void setBuild_id(String build_id) {
		this.build_id = build_id;
	}
	public String getBuild_name() {
		return build_name;
	}
	public void setBuild_name(String build_name) {
		this.build_name = build_name;
	}
	public String getRoom() {
		return room;
	}
	public void setRoom(String room) {
		this.room = room;
	}
}
