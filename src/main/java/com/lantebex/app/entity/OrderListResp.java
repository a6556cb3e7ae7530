/*
 * One row of the order list, with price and time as strings. status is an int that defaults to 0
 * and is the only field with a setter.
 */
package com.lantebex.app.entity;

/**
 * 订单列表项 (JSON "orderlist").
 */
public class OrderListResp {
	private String id;
	private String orderno;
	private String creationtime;
	private String totalprice;
	private int status;

	public String getId() {
		return id;
	}
	public String getOrderno() {
		return orderno;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public String getTotalprice() {
		return totalprice;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
