/*
 * A plain bean for one phone contact, with getters and setters and no logic. ContactInfo fills the
 * id, name, number, pinyin sort key and an empty company text. ContactHelper copies only the name
 * and number into ContactPerson.
 */
package com.lantebex.app.entity.caldavo;

/**
 * 手机通讯录中的联系人. isRegister > 0 = 已注册.
 */
public class ShowContacts {
	private String contactId;
	private String name;
	private String phoneNumber;
	/**
	 * Holds the pinyin of the trimmed name. ChineseSort.compareKeys orders lists by it, putting
	 * keys that start with a letter before all others.
	 */
	private String sort_Key;
	private String textCompany;
	private int isRegister;
	private boolean checked;

	public String getContactId() {
		return contactId;
	}
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getSort_Key() {
		return sort_Key;
	}
	public void setSort_Key(String sort_Key) {
		this.sort_Key = sort_Key;
	}
	public String getTextCompany() {
		return textCompany;
	}
	public void setTextCompany(String textCompany) {
		this.textCompany = textCompany;
	}
	public int getIsRegister() {
		return isRegister;
	}
	public void setIsRegister(int isRegister) {
		this.isRegister = isRegister;
	}
	public void SetChecked(boolean checked) {
		this.checked = checked;
	}
}
