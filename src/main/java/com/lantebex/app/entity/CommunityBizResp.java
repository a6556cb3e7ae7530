/*
 * Holds the merchant tied to a community, with its name and map position, read through getters
 * only.
 */
package com.lantebex.app.entity;

/**
 * 小区对应的商家 (JSON "biz"). latitude/longitude are text.
 */
public class CommunityBizResp {
	private String name;
	private String latitude;
	private String longitude;

	public String getName() {
		return name;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}
}
