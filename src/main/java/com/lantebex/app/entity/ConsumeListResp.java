/*
 * Holds one consumption record with getters only; the status and creation time stay as the text
 * that was parsed.
 */
package com.lantebex.app.entity;

/**
 * 消费记录 (JSON "data"). tstatus "100" = 成功.
 */
public class ConsumeListResp {
	private String content;
	private String creationtime;
	private String tstatus;

	public String getContent() {
		return content;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public String getTstatus() {
		return tstatus;
	}
}
