/*
 * Address chosen for paying the property fee, saved in the preferences. Every field has a setter,
 * but only the community, building and room ids have getters. The names, the full address and
 * colourCloudId are stored but cannot be read through this class.
 */
package com.lantebex.app.entity.caldavo;

/**
 * 缴物业费的地址; kept in the preferences.
 */
public class PropertyAddress {
	private String address;
	private String communityId;
	private String communityName;
	private String buildId;
	private String buildName;
	/**
	 * roomId and roomName are separate, so setting one does not update the other.
	 */
	private String roomId;
	private String roomName;
	private String colourCloudId;

	public PropertyAddress() {
	}

	public void setAddress(String address) {
		this.address = address;
	}
	public String getCommunityId() {
		return communityId;
	}
	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}
	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}
	public String getBuildId() {
		return buildId;
	}
	public void setBuildId(String buildId) {
		this.buildId = buildId;
	}
	public void setBuildName(String buildName) {
		this.buildName = buildName;
	}
	public String getRoomId() {
		return roomId;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	public void setColourCloudId(String colourCloudId) {
		this.colourCloudId = colourCloudId;
	}
}
