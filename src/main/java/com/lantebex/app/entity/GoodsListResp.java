/*
 * One product entry with an id, name, image address and two prices kept as text. Any arithmetic on
 * the prices needs parsing by the caller, and the class exposes only getters.
 */
package com.lantebex.app.entity;

/**
 * 商品 (JSON "goods"); kept in the preferences.
 */
public class GoodsListResp {
	private String id;
	private String name;
	private String goodImgUrl;
	private String customer_price;
	private String market_price;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getGoodImgUrl() {
		return goodImgUrl;
	}
	public String getCustomer_price() {
		return customer_price;
	}
	public String getMarket_price() {
		return market_price;
	}
}
