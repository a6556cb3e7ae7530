/*
 * Holds one merchant record together with its offered card (bizcard) and its branch list. Java
 * serialization of the record carries both nested parts along. The card-related fields (cardnum,
 * cardtype, amounts, discounts, points) have setters, as do isfav, extra and pushcount. Callers
 * can therefore update a held copy in place instead of parsing it again. memo can be set but not
 * read here.
 */
package com.lantebex.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 商家 (JSON "list" / "info" / "shop"); kept in the preferences and passed between activities as an extra. latitude/longitude are text.
 */
public class CardStoreResp implements Serializable {
	/**
	 * Fixed version of the serialized form, so a merchant serialized earlier still reads back
	 * after compatible changes to the class.
	 */
	private static final long serialVersionUID = 7862136290943673412L;

	private String bid;
	private String name;
	private String address;
	private String tel;
	private String website;
	private String intro;
	private String logourl;
	private String latitude;
	private String longitude;
	private String cardnum;
	private String cardtype;
	private String amounts;
	private String discounts;
	private String points;
	/**
	 * Has a setter only; no getter reads it back.
	 */
	private String memo;
	private String isfav;
	private String extra;
	/**
	 * A primitive int, so it reads 0 until a value is set.
	 */
	private int pushcount;
	/**
	 * CardStoreBizCardResp has to stay Serializable, because this field is serialized with the
	 * merchant.
	 */
	private CardStoreBizCardResp bizcard;
	/**
	 * Serializing the merchant also serializes this list, so its SubBranchListResp elements need
	 * to be Serializable.
	 */
	private List<SubBranchListResp> branch;

	public CardStoreResp() {
	}

	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddress() {
		return address;
	}
	public String getTel() {
		return tel;
	}
	public String getWebsite() {
		return website;
	}
	public String getIntro() {
		return intro;
	}
	public String getLogourl() {
		return logourl;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public String getCardnum() {
		return cardnum;
	}
	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}
	public String getCardtype() {
		return cardtype;
	}
	public void setCardtype(String cardtype) {
		this.cardtype = cardtype;
	}
	public String getAmounts() {
		return amounts;
	}
	public void setAmounts(String amounts) {
		this.amounts = amounts;
	}
	public String getDiscounts() {
		return discounts;
	}
	public void setDiscounts(String discounts) {
		this.discounts = discounts;
	}
	public String getPoints() {
		return points;
	}
	public void setPoints(String points) {
		this.points = points;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getIsfav() {
		return isfav;
	}
	public void setIsfav(String isfav) {
		this.isfav = isfav;
	}
	public String getExtra() {
		return extra;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
	public int getPushcount() {
		return pushcount;
	}
	public void setPushcount(int pushcount) {
		this.pushcount = pushcount;
	}
	public CardStoreBizCardResp getBizcard() {
		return bizcard;
	}
	public void setBizcard(CardStoreBizCardResp bizcard) {
		this.bizcard = bizcard;
	}
	/**
	 * Returns the stored list itself, so a caller's changes to it change this record.
	 */
	public List<SubBranchListResp> getBranch() {
		return branch;
	}
}
