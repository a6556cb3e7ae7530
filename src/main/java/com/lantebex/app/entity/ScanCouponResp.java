/*
 * Pairs a scanned coupon with its merchant. Each part is set separately through its setter, and
 * the class has no getters.
 */
package com.lantebex.app.entity;

/**
 * 扫描优惠券的结果: the coupon and its merchant.
 */
public class ScanCouponResp {
	private CouponInfoResp couponInfoResp;
	private TransactionBizInfoResp bizInfoResp;

	public ScanCouponResp() {
	}

	public void setCouponInfoResp(CouponInfoResp couponInfoResp) {
		this.couponInfoResp = couponInfoResp;
	}
	public void setBizInfoResp(TransactionBizInfoResp bizInfoResp) {
		this.bizInfoResp = bizInfoResp;
	}
}
