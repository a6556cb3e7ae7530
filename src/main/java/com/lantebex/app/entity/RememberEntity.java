/*
 * Holds a saved login name and password as plain strings with setters and getters. The class adds
 * no encoding of its own.
 */
package com.lantebex.app.entity;

/**
 * 记住的登录名和密码; kept in the preferences.
 */
public class RememberEntity {
	private String admin;
	private String psw;

	public RememberEntity() {
	}

	public String getAdmin() {
		return admin;
	}
	public void setAdmin(String admin) {
		this.admin = admin;
	}
	public String getPsw() {
		return psw;
	}
	public void setPsw(String psw) {
		this.psw = psw;
	}
}
