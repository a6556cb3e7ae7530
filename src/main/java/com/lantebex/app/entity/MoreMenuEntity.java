/*
 * A named group of menu items for the "more" screen, with setters for both fields. setAttr keeps
 * the list reference it is given, so the caller and this object share the same list.
 */
package com.lantebex.app.entity;

import java.util.List;

/**
 * 更多菜单的一组 (name + its items); kept in the preferences.
 */
public class MoreMenuEntity {
	private String name;
	private List<MenuItemEntity> attr;

	public MoreMenuEntity() {
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<MenuItemEntity> getAttr() {
		return attr;
	}
	public void setAttr(List<MenuItemEntity> attr) {
		this.attr = attr;
	}
}
