/*
 * One branch store with its name, phone, address and coordinates. latitude and longitude are
 * strings that may be null, so callers must check and parse them before placing a map point.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 分店 (JSON "branch"). latitude/longitude are text.
 */
public class SubBranchListResp implements Serializable {
	private static final long serialVersionUID = 860633030413842054L;

	private String name;
	private String tel;
	private String addr;
	private String latitude;
	private String longitude;

	public String getName() {
		return name;
	}
	public String getTel() {
		return tel;
	}
	public String getAddr() {
		return addr;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}
}
