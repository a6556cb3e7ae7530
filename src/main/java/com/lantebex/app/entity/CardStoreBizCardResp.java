/*
 * Holds the card a merchant offers, nested inside CardStoreResp. Every field has a setter, but
 * modifiedtime has no getter and cannot be read back through this class.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 商家的会员卡 (JSON "bizcard" inside CardStoreResp).
 */
public class CardStoreBizCardResp implements Serializable {
	/**
	 * Needed because CardStoreResp is Serializable and holds this class as a field; serializing a
	 * merchant serializes this object with it.
	 */
	private static final long serialVersionUID = 1682098703840026446L;

	private String bid;
	private String cardid;
	private String cardname;
	private String frontimageurl;
	private String backimageurl;
	/**
	 * Has a setter only.
	 */
	private String modifiedtime;

	public CardStoreBizCardResp() {
	}

	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public String getCardid() {
		return cardid;
	}
	public void setCardid(String cardid) {
		this.cardid = cardid;
	}
	public String getCardname() {
		return cardname;
	}
	public void setCardname(String cardname) {
		this.cardname = cardname;
	}
	public String getFrontimageurl() {
		return frontimageurl;
	}
	public void setFrontimageurl(String frontimageurl) {
		this.frontimageurl = frontimageurl;
	}
	public String getBackimageurl() {
		return backimageurl;
	}
	public void setBackimageurl(String backimageurl) {
		this.backimageurl = backimageurl;
	}
	public void setModifiedtime(String modifiedtime) {
		this.modifiedtime = modifiedtime;
	}
}
