/*
 * Holds one membership card, with its issuing merchant nested as Businessinfo. Both classes are
 * Serializable, so the merchant travels with the card in an extra. Only points and amounts have
 * setters, so those are the values callers can update on a card they already hold.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 会员卡 (JSON "Card"); passed between activities as an extra.
 */
public class CardResp implements Serializable {
	/**
	 * Fixed version of the serialized form; changing it breaks reading back earlier serialized
	 * cards.
	 */
	private static final long serialVersionUID = 8490468950536114418L;

	private String bid;
	private String cid;
	private String cardid;
	private String cardname;
	private String points;
	private String amounts;
	private String frontimageurl;
	private String backimageurl;
	/**
	 * The nested class must stay Serializable, or serializing the card would fail.
	 */
	private Businessinfo businessinfo;

	public String getBid() {
		return bid;
	}
	public String getCid() {
		return cid;
	}
	public String getCardid() {
		return cardid;
	}
	public String getCardname() {
		return cardname;
	}
	public String getPoints() {
		return points;
	}
	/**
	 * Lets the shown balance change without reparsing the card.
	 */
	public void setPoints(String points) {
		this.points = points;
	}
	public String getAmounts() {
		return amounts;
	}
	public void setAmounts(String amounts) {
		this.amounts = amounts;
	}
	public String getFrontimageurl() {
		return frontimageurl;
	}
	public String getBackimageurl() {
		return backimageurl;
	}
	public Businessinfo getBusinessinfo() {
		return businessinfo;
	}

	/**
	 * 发卡商家 (JSON "businessinfo").
	 */
	public static class Businessinfo implements Serializable {
		private static final long serialVersionUID = 5257977757056501438L;

		private String tel;

		public String getTel() {
			return tel;
		}
	}
}
