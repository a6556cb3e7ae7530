/*
 * One line of an order: title, unit price and amount, kept as strings and exposed only through
 * getters.
 */
package com.lantebex.app.entity;

/**
 * 订单明细 (JSON "detaillist").
 */
public class OrderDetailListResp {
	private String title;
	private String price;
	private String amount;

	public String getTitle() {
		return title;
	}
	public String getPrice() {
		return price;
	}
	public String getAmount() {
		return amount;
	}
}
