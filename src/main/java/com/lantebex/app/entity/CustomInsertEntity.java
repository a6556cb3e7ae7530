/*
 * Describes one home-page custom block: its layout choice (model), a select value and its list of
 * CustomEntity items. title and leftbg can be set but have no getters here, so nothing reads them
 * back through this class.
 */
package com.lantebex.app.entity;

import java.util.List;

/**
 * 首页自定义区块 ("limitActivity", "activityArea", "newDiscovery"). model selects the layout (1..4).
 */
public class CustomInsertEntity {
	private String title;
	private String leftbg;
	/**
	 * A primitive int, so it reads 0 until setModel is called.
	 */
	private int model;
	private int select;
	/**
	 * setEntities stores the given list itself, and getEntities returns that same object.
	 */
	private List<CustomEntity> entities;

	public CustomInsertEntity() {
	}

	public void setTitle(String title) {
		this.title = title;
	}
	public void setLeftbg(String leftbg) {
		this.leftbg = leftbg;
	}
	public int getModel() {
		return model;
	}
	public void setModel(int model) {
		this.model = model;
	}
	public int getSelect() {
		return select;
	}
	public void setSelect(int select) {
		this.select = select;
	}
	public List<CustomEntity> getEntities() {
		return entities;
	}
	public void setEntities(List<CustomEntity> entities) {
		this.entities = entities;
	}
}
