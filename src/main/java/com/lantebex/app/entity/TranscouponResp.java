/*
 * Number and title of one coupon used in a transaction, both read-only.
 */
package com.lantebex.app.entity;

/**
 * 交易中使用的优惠券 (JSON array "transaction_coupon").
 */
public class TranscouponResp {
	private String sn;
	private String title;

	public String getSn() {
		return sn;
	}
	public String getTitle() {
		return title;
	}
}
