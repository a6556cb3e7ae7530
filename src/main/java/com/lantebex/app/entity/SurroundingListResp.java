/*
 * One nearby merchant, with its card fields as strings and its coordinates as doubles that read
 * 0.0 when absent.
 */
package com.lantebex.app.entity;

/**
 * 周边的商家 (JSON "shoplist"). cardnum "0"/"1".
 */
public class SurroundingListResp {
	private String bid;
	private String cardid;
	private String cardnum;
	private String name;
	private String address;
	private String tel;
	private double latitude;
	private double longitude;

	public String getBid() {
		return bid;
	}
	public String getCardid() {
		return cardid;
	}
	public String getCardnum() {
		return cardnum;
	}
	/**
	 * Only cardnum can be changed after loading, and any string is accepted, not just "0" or "1".
	 */
	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}
	public String getName() {
		return name;
	}
	public String getAddress() {
		return address;
	}
	public String getTel() {
		return tel;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
}
