/*
 * An id and name pair set once in the constructor. There are no setters, so an instance never
 * changes after creation.
 */
package com.lantebex.app.entity.caldavo;

/**
 * 地址选择中的一项 (区域、小区、楼栋或单元): id and name.
 */
public class AddressEntity {
	private String addressId;
	private String addressName;

	public AddressEntity(String addressId, String addressName) {
		this.addressId = addressId;
		this.addressName = addressName;
	}

	public String getAddressId() {
		return addressId;
	}
	public String getAddressName() {
		return addressName;
	}
}
