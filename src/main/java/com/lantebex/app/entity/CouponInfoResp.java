package com.lantebex.app.entity;

/**
 * 优惠券信息 (JSON "CouponInfo"); only handed on as a whole.
 */
public class CouponInfoResp {
}
