/*
 * Holds one access-control record as parsed from JSON and exposes every field through a getter,
 * with no setters. Being Serializable, an activity can hand the whole record to another through an
 * Intent extra.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 门禁授权(type "2")或申请(type "1")记录 (JSON array "list"); passed between activities as an extra. creationtime is a php timestamp.
 */
public class AuthorizationListResp implements Serializable {
	/**
	 * Keeps the serialized form's version fixed; if this number changed, instances written with
	 * the old one would fail to deserialize.
	 */
	private static final long serialVersionUID = 8548604509960941772L;

	private String id;
	private String bid;
	private String cid;
	private String name;
	private String fromid;
	private String fromname;
	private String toid;
	private String toname;
	private String type;
	private String usertype;
	private String isdeleted;
	private String memo;
	private String mobile;
	/**
	 * Kept as the raw text, so callers convert it to a date themselves.
	 */
	private String creationtime;

	public String getId() {
		return id;
	}
	public String getBid() {
		return bid;
	}
	public String getCid() {
		return cid;
	}
	public String getName() {
		return name;
	}
	public String getFromid() {
		return fromid;
	}
	public String getFromname() {
		return fromname;
	}
	public String getToid() {
		return toid;
	}
	public String getToname() {
		return toname;
	}
	public String getType() {
		return type;
	}
	public String getUsertype() {
		return usertype;
	}
	public String getIsdeleted() {
		return isdeleted;
	}
	public String getMemo() {
		return memo;
	}
	public String getMobile() {
		return mobile;
	}
	public String getCreationtime() {
		return creationtime;
	}
}
