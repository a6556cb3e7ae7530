/*
 * Temporary member data for a transaction: merchant id, card id and member name, as read-only
 * strings.
 */
package com.lantebex.app.entity;

/**
 * 临时会员 (JSON "temp_member_info").
 */
public class TransactionTempResp {
	private String bid;
	private String tcid;
	private String membername;

	public String getBid() {
		return bid;
	}
	public String getTcid() {
		return tcid;
	}
	public String getMembername() {
		return membername;
	}
}
