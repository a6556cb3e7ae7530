/*
 * Details of one repair or complaint: text, time, customer contact, address, state, photos and
 * category. Every field is settable, but state has no getter. The category accessors are spelled
 * getcategory_name and setcategory_name, so callers must use that exact lower-case spelling.
 */
package com.lantebex.app.entity.caldavo;

import java.util.List;
import java.util.Map;

/**
 * 报修/投诉详情 (JSON "info").
 */
public class RepairDetail {
	private String id;
	private String content;
	private String create_time;
	private String customer_name;
	private String customer_tel;
	private String userAddress;
	private String state;
	/**
	 * Each photo is a map of string keys to string values. The keys are whatever the response
	 * uses, and the list is null until it is set.
	 */
	private List<Map<String, String>> photoList;
	private String category_name;

	public RepairDetail() {
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getCustomer_name() {
		return customer_name;
	}
	public void setCustomer_name(String customer_name) {
		this.customer_name = customer_name;
	}
	public String getCustomer_tel() {
		return customer_tel;
	}
	public void setCustomer_tel(String customer_tel) {
		this.customer_tel = customer_tel;
	}
	public String getUserAddress() {
		return userAddress;
	}
	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}
	public void setState(String state) {
		this.state = state;
	}
	public List<Map<String, String>> getPhotoList() {
		return photoList;
	}
	/**
	 * Keeps the caller's list reference, so later changes to that list show through getPhotoList.
	 */
	public void setPhotoList(List<Map<String, String>> photoList) {
		this.photoList = photoList;
	}
	public String getcategory_name() {
		return category_name;
	}
	public void setcategory_name(String category_name) {
		this.category_name = category_name;
	}
}
