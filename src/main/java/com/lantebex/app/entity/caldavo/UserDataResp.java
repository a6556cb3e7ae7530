/*
 * A plain profile bean with no logic of its own. Each field is written through its setter and read
 * back unchanged, with no validation or defaults. Every field stays null until it is set.
 */
package com.lantebex.app.entity.caldavo;

import java.util.List;

/**
 * 个人资料; kept in the preferences. region joins the names of regions.
 */
public class UserDataResp {
	private String id;
	private String name;
	private String nickname;
	private String chatName;
	private String portraitUrl;
	private String lucky;
	private String mobile;
	/**
	 * Each id here has a matching name field (community, build). The setters don't keep a pair
	 * consistent, so update both fields of a pair together.
	 */
	private String community_id;
	private String community_name;
	private String build_id;
	private String build_name;
	private String room;
	/**
	 * Free text that is set directly. Nothing here derives it from regions, so the two can
	 * disagree if only one of them is updated.
	 */
	private String region;
	/**
	 * Stored by reference: setRegions keeps the caller's list and getRegions returns that same
	 * list, so later changes to it show up here.
	 */
	private List<RegionEntity> regions;

	/**
	 * Leaves every field null; callers fill the object through the setters.
	 */
	public UserDataResp() {
	}

	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setChatName(String chatName) {
		this.chatName = chatName;
	}
	public String getPortraitUrl() {
		return portraitUrl;
	}
	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}
	public void setLucky(String lucky) {
		this.lucky = lucky;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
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
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public List<RegionEntity> getRegions() {
		return regions;
	}
	public void setRegions(List<RegionEntity> regions) {
		this.regions = regions;
	}
}
