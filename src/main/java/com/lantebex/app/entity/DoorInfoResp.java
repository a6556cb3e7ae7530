/*
 * A read-only pair of strings, name and address, for one door entry.
 */
package com.lantebex.app.entity;

/**
 * 门禁 (JSON "door").
 */
public class DoorInfoResp {
	private String name;
	private String address;

	public String getName() {
		return name;
	}
	public String getAddress() {
		return address;
	}
}
