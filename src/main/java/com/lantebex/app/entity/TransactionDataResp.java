/*
 * Result of one transaction: its number, subtype, amount, points and memo. Each is a string with
 * only a getter, so values stay exactly as the response gave them.
 */
package com.lantebex.app.entity;

/**
 * 交易数据 (JSON "data").
 */
public class TransactionDataResp {
	private String tnum;
	private String subtype;
	private String amount;
	private String points;
	private String tmemo;

	public String getTnum() {
		return tnum;
	}
	public String getSubtype() {
		return subtype;
	}
	public String getAmount() {
		return amount;
	}
	public String getPoints() {
		return points;
	}
	public String getTmemo() {
		return tmemo;
	}
}
