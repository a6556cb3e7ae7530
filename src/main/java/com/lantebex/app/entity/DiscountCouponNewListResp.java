/*
 * Holds one coupon, with its serial-number entries kept in the sns list. It is Serializable, so an
 * activity can pass the coupon, sns included, as an extra. Every field has a getter, but only
 * unuse and sns have setters. Those two are the parts callers can change on a coupon they already
 * hold.
 */
package com.lantebex.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 优惠券 (JSON "List" / "info"); passed between activities as an extra.
 */
public class DiscountCouponNewListResp implements Serializable {
	/**
	 * Fixed version of the serialized form, so coupons serialized earlier still read back after
	 * compatible changes to the class.
	 */
	private static final long serialVersionUID = 1322675626293328517L;

	private String bid;
	private String cardid;
	private String cardnum;
	private String name;
	private String title;
	private String amount;
	private String contents;
	private String imageurl;
	private String address;
	private String tel;
	private String isalliance;
	private String used;
	private String unuse;
	private String expire;
	/**
	 * Serializing the coupon serializes this list with it, so DiscountCouponNewSnInfoResp elements
	 * need to be Serializable too.
	 */
	private List<DiscountCouponNewSnInfoResp> sns;

	public String getBid() {
		return bid;
	}
	public String getCardid() {
		return cardid;
	}
	public String getCardnum() {
		return cardnum;
	}
	public String getName() {
		return name;
	}
	public String getTitle() {
		return title;
	}
	public String getAmount() {
		return amount;
	}
	public String getContents() {
		return contents;
	}
	public String getImageurl() {
		return imageurl;
	}
	public String getAddress() {
		return address;
	}
	public String getTel() {
		return tel;
	}
	public String getIsalliance() {
		return isalliance;
	}
	public String getUsed() {
		return used;
	}
	public String getUnuse() {
		return unuse;
	}
	/**
	 * Lets a held coupon change its unused value without being parsed again.
	 */
	public void setUnuse(String unuse) {
		this.unuse = unuse;
	}
	public String getExpire() {
		return expire;
	}
	public List<DiscountCouponNewSnInfoResp> getSns() {
		return sns;
	}
	public void setSns(List<DiscountCouponNewSnInfoResp> sns) {
		this.sns = sns;
	}
}
