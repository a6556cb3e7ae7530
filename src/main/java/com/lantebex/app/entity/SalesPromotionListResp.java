/*
 * One promotion or activity message from a merchant, carried between activities through
 * Serializable. Several fields have a setter but no getter. Only tid, content, imageurl,
 * creationtime and msg_extinfo can be read back.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 商家促销/活动消息 (JSON "CardList"); passed between activities as an extra.
 */
public class SalesPromotionListResp implements Serializable {
	/**
	 * A fixed id keeps serialized copies compatible. msg_extinfo must stay Serializable too, or
	 * writing this object throws NotSerializableException.
	 */
	private static final long serialVersionUID = 7857032501128639543L;

	private String tid;
	private String bid;
	private String title;
	private String content;
	private String imageurl;
	private String creationtime;
	private String outlink;
	private String istime;
	private String sendtime;
	/**
	 * Null unless it is set or filled from the response, so readers must check it before calling
	 * getIs_join.
	 */
	private MsgExtinfo msg_extinfo;

	public SalesPromotionListResp() {
	}

	public String getTid() {
		return tid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}
	public void setOutlink(String outlink) {
		this.outlink = outlink;
	}
	public void setIstime(String istime) {
		this.istime = istime;
	}
	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}
	public MsgExtinfo getMsg_extinfo() {
		return msg_extinfo;
	}
	public void setMsg_extinfo(MsgExtinfo msg_extinfo) {
		this.msg_extinfo = msg_extinfo;
	}
}
