/*
 * Member card name, balance, discount and points for a transaction, all as strings that callers
 * parse before any calculation.
 */
package com.lantebex.app.entity;

/**
 * 扫码交易的会员卡信息 (JSON "cardinfo" / "temp_card_info" / "old_card_info").
 */
public class TransactionCardInfoResp {
	private String cardname;
	private String amounts;
	private String discounts;
	private String points;

	public String getCardname() {
		return cardname;
	}
	public String getAmounts() {
		return amounts;
	}
	public String getDiscounts() {
		return discounts;
	}
	public String getPoints() {
		return points;
	}
}
