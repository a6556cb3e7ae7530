package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 扫码交易的会员卡 (JSON "cardinfo"); passed between activities as an extra.
 */
public class TransactionBizCardResp implements Serializable {
	private static final long serialVersionUID = 5081453253137036852L;

	private String bid;
	private String cardid;

	public String getBid() {
		return bid;
	}
	public String getCardid() {
		return cardid;
	}
}
