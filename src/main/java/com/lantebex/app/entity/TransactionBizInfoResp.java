/*
 * Read-only merchant details for a scanned transaction. Being Serializable, a copy received as an
 * extra carries the same five strings the sender held.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 扫码交易的商家 (JSON "businessinfo" / "businfo" / "BizInfo"); passed between activities as an extra.
 */
public class TransactionBizInfoResp implements Serializable {
	/**
	 * A fixed id keeps earlier serialized copies readable after compatible edits.
	 */
	private static final long serialVersionUID = 1911066375160921809L;

	private String bid;
	private String name;
	private String rankname;
	private String address;
	private String tel;

	public String getBid() {
		return bid;
	}
	public String getName() {
		return name;
	}
	public String getRankname() {
		return rankname;
	}
	public String getAddress() {
		return address;
	}
	public String getTel() {
		return tel;
	}
}
