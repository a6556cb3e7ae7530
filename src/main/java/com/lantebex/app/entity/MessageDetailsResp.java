/*
 * Detail of one transaction message: amounts, discounts, rates and flags all arrive as strings,
 * plus a list of the coupons used. The class has only getters. Callers must parse the numeric
 * fields themselves and handle null for any key the response leaves out.
 */
package com.lantebex.app.entity;

import java.util.List;

/**
 * 交易消息详情 (JSON "data"). tstatus "100" = 成功.
 */
public class MessageDetailsResp {
	private String name;
	private String tnum;
	private String tstatus;
	private String creationtime;
	private String amount;
	private String need_pay;
	private String charge_amount;
	private String coupon_amount;
	private String saving_amount;
	private String user_balance;
	private String discount;
	private String rate;
	private String rate_amount;
	/**
	 * is_rate and is_coupon are flag strings, not booleans, so callers compare them as text.
	 */
	private String is_rate;
	private String is_coupon;
	private String itemlist;
	private String receipt;
	/**
	 * Stays null unless the response fills it, because nothing here creates an empty list; check
	 * for null before iterating.
	 */
	private List<TranscouponResp> transaction_coupon;

	public String getName() {
		return name;
	}
	public String getTnum() {
		return tnum;
	}
	public String getTstatus() {
		return tstatus;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public String getAmount() {
		return amount;
	}
	public String getNeed_pay() {
		return need_pay;
	}
	public String getCharge_amount() {
		return charge_amount;
	}
	public String getCoupon_amount() {
		return coupon_amount;
	}
	public String getSaving_amount() {
		return saving_amount;
	}
	public String getUser_balance() {
		return user_balance;
	}
	public String getDiscount() {
		return discount;
	}
	public String getRate() {
		return rate;
	}
	public String getRate_amount() {
		return rate_amount;
	}
	public String getIs_rate() {
		return is_rate;
	}
	public String getIs_coupon() {
		return is_coupon;
	}
	public String getItemlist() {
		return itemlist;
	}
	public String getReceipt() {
		return receipt;
	}
	public List<TranscouponResp> getTransaction_coupon() {
		return transaction_coupon;
	}
}
