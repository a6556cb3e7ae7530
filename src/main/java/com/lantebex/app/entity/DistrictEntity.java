package com.lantebex.app.entity;

/**
 * 区 (district), read with FinalDb from the bundled area database. Field names are the column
 * names; id is the primary key FinalDb uses.
 */
public class DistrictEntity {
	private int id;
	private int provinceid;
	private int cityid;
	private int districtid;
	private String districtname;
	private String index_keys;

	public DistrictEntity() {
	}

	public void setProvinceid(int provinceid) {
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
	public String getDistrictname() {
		return districtname;
	}
	public void setDistrictname(String districtname) {
		this.districtname = districtname;
	}
	public void setIndex_keys(String index_keys) {
		this.index_keys = index_keys;
	}
}
