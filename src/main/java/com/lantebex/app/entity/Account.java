package com.lantebex.app.entity;

/**
 * 登录用户 (JSON "user"); also kept in the preferences through Gson. Field names are the JSON keys.
 */
public class Account {
	private String access_token;
	private String loginname;
	/** 与 ColourAccount 共用同一条登录记录，那里的 id 即此 cid */
	@com.google.gson.annotations.SerializedName(value = "cid", alternate = {"id"})
	private String cid;
	private String mobile;

	public String getAccess_token() {
		return access_token;
	}
	public String getLoginname() {
		return loginname;
	}
	public String getCid() {
		return cid;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
