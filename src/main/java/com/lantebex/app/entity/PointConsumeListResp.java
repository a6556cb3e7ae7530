/*
 * One points record; being Serializable, it can be put into an Intent and read back in another
 * activity. All fields are strings with getters only, so points must be parsed before any
 * arithmetic.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 积分记录 (JSON "data" / "info"); passed between activities as an extra. status "100" = 成功.
 */
public class PointConsumeListResp implements Serializable {
	/**
	 * A fixed id, so a serialized record still reads back after compatible edits to the class.
	 */
	private static final long serialVersionUID = 3820090843512076287L;

	private String clientpointsid;
	private String name;
	private String content;
	private String points;
	private String cptypes;
	private String subtype;
	private String status;
	private String creationtime;

	public String getClientpointsid() {
		return clientpointsid;
	}
	public String getName() {
		return name;
	}
	public String getContent() {
		return content;
	}
	public String getPoints() {
		return points;
	}
	public String getCptypes() {
		return cptypes;
	}
	public String getSubtype() {
		return subtype;
	}
	public String getStatus() {
		return status;
	}
	public String getCreationtime() {
		return creationtime;
	}
}
