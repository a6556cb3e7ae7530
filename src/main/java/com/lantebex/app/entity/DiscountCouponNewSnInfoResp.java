/*
 * Holds one coupon number and its status and validity dates as strings. There are only getters and
 * no setters, so nothing in this class changes these values.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 优惠券的一个券号 (JSON "sns"). Dates are "yyyy-MM-dd".
 */
public class DiscountCouponNewSnInfoResp implements Serializable {
	private static final long serialVersionUID = 5120574385780281189L;

	private String sn;
	private String status;
	private String start_date;
	private String end_date;

	public String getSn() {
		return sn;
	}
	public String getStatus() {
		return status;
	}
	public String getStart_date() {
		return start_date;
	}
	public String getEnd_date() {
		return end_date;
	}
}
