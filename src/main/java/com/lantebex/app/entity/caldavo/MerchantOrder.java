/*
 * Reply to a payment order request, filled field by field through setters, one per tag. Only
 * merchantId, merchantOrderId and respCode can be read back. The order time and description are
 * stored but have no getter.
 */
package com.lantebex.app.entity.caldavo;

/**
 * 支付下单的应答 (XML tags merchantId, merchantOrderId, merchantOrderTime, respCode, respDesc).
 */
public class MerchantOrder {
	private String merchantId;
	private String merchantOrderId;
	private String merchantOrderTime;
	private String respCode;
	private String respDesc;

	public MerchantOrder() {
	}

	public String getMerchantId() {
		return merchantId;
	}
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}
	public String getMerchantOrderId() {
		return merchantOrderId;
	}
	public void setMerchantOrderId(String merchantOrderId) {
		this.merchantOrderId = merchantOrderId;
	}
	public void setMerchantOrderTime(String merchantOrderTime) {
		this.merchantOrderTime = merchantOrderTime;
	}
	/**
	 * Returns the raw code text, and deciding success is left to the caller.
	 */
	public String getRespCode() {
		return respCode;
	}
	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}
	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}
}
