/*
 * Header of a single order, with number, time, address, contact and notes as strings. status is an
 * int and the only field with a setter.
 */
package com.lantebex.app.entity;

/**
 * 订单 (JSON "orderinfo").
 */
public class OrderInfoResp {
	private String orderno;
	private String ordertime;
	private int status;
	private String totalprice;
	private String address;
	private String mobile;
	private String memo;
	private String advice;

	public String getOrderno() {
		return orderno;
	}
	public String getOrdertime() {
		return ordertime;
	}
	public int getStatus() {
		return status;
	}
	/**
	 * Lets a caller update the shown status locally; there is no range check on the value.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	public String getTotalprice() {
		return totalprice;
	}
	public String getAddress() {
		return address;
	}
	public String getMobile() {
		return mobile;
	}
	public String getMemo() {
		return memo;
	}
	public String getAdvice() {
		return advice;
	}
}
