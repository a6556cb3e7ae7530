package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 预约记录 (JSON "list" / "info"); passed between activities as an extra.
 */
public class BookListResp implements Serializable {
	private static final long serialVersionUID = 24484613673682185L;

	private String aid;
	private String content;
	private String status;
	private String booktime;
	private String creationtime;
	private Userinfo userinfo;

	public String getAid() {
		return aid;
	}
	public String getContent() {
		return content;
	}
	public String getStatus() {
		return status;
	}
	public String getBooktime() {
		return booktime;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public Userinfo getUserinfo() {
		return userinfo;
	}

	/**
	 * 预约人信息 (JSON "userinfo"); only checked for presence.
	 */
	public static class Userinfo implements Serializable {
		private static final long serialVersionUID = 492349246873496955L;
	}
}
