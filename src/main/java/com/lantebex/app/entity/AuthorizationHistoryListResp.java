package com.lantebex.app.entity;

/**
 * 门禁授权/申请的处理记录 (JSON array "list"). modifiedtime is a php timestamp.
 */
public class AuthorizationHistoryListResp {
	private String modifiedtime;
	private String status;
	private String usertype;

	public String getModifiedtime() {
		return modifiedtime;
	}
	public String getStatus() {
		return status;
	}
	public String getUsertype() {
		return usertype;
	}
}
