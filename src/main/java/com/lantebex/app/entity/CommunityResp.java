/*
 * Holds one community record. provinceid and colorid can be set but not read back here. cityid and
 * districtid are ints, unlike the other ids, so each reads 0 until it is set.
 */
package com.lantebex.app.entity;

/**
 * 小区 (JSON "community" / "communitylist"); kept in the preferences.
 */
public class CommunityResp {
	private String bid;
	private String name;
	private String address;
	private String provinceid;
	/**
	 * An int here while provinceid is a String, so it can't be compared with provinceid without a
	 * conversion.
	 */
	private int cityid;
	private int districtid;
	private String colorid;

	public CommunityResp() {
	}

	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setProvinceid(String provinceid) {
		this.provinceid = provinceid;
	}
	public int getCityid() {
		return cityid;
	}
	public void setCityid(int cityid) {
		this.cityid = cityid;
	}
	public int getDistrictid() {
		return districtid;
	}
	public void setDistrictid(int districtid) {
		this.districtid = districtid;
	}
	public void setColorid(String colorid) {
		this.colorid = colorid;
	}
}
