/*
 * One nearby community with its region ids and coordinates; being Serializable, it can be passed
 * as an Intent extra. The ids and coordinates are primitives, so a value that is never set reads
 * as 0 or 0.0, not null.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 周边的小区 (JSON "community" / "communitylist"); passed between activities as an extra.
 */
public class SurroundingCommunityResp implements Serializable {
	private static final long serialVersionUID = 932426527515764156L;

	private String bid;
	private String name;
	private String address;
	private String tel;
	/**
	 * Has a getter but no setter, so only deserialization or the default 0 supplies it.
	 */
	private int provinceid;
	private int cityid;
	private int districtid;
	/**
	 * Set through setIndustryid but never read back by any getter in this class.
	 */
	private int industryid;
	/**
	 * Stored as a double, unlike the string coordinates in SubBranchListResp, so no parsing is
	 * needed.
	 */
	private double latitude;
	private double longitude;

	public SurroundingCommunityResp() {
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
	public String getTel() {
		return tel;
	}
	public int getProvinceid() {
		return provinceid;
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
	public void setIndustryid(int industryid) {
		this.industryid = industryid;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
