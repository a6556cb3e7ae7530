/*
 * One id and name pair, both strings with getters and setters and no checks.
 */
package com.lantebex.app.entity.caldavo;

/**
 * 地区、小区或楼栋 (JSON "regions" / "communitys" / "builds").
 */
public class RegionEntity {
	private String id;
	private String name;

	public RegionEntity() {
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
