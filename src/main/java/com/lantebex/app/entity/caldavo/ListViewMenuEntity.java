package com.lantebex.app.entity.caldavo;

import java.util.List;

import android.text.Spanned;

/**
 * 菜单列表中的一项 (icon, title, description, sub-items). Filled by hand or by Gson from
 * "activityInfo" (keys children, title, describe).
 * describe holds the String from the constructor or the JSON, or the Spanned made from it with
 * Html.fromHtml; getDescribe() returns it as whatever the caller assigns it to.
 */
public class ListViewMenuEntity {
	private int img;//图标, 0 = 无
	private String title;
	private Object describe;
	private List<ListViewMenuEntity> children;

	public ListViewMenuEntity() {
	}

	public ListViewMenuEntity(int img, String title, String describe) {
		this.img = img;
		this.title = title;
		this.describe = describe;
	}

	public int getImg() {
		return img;
	}
	public void setImg(int img) {
		this.img = img;
	}
	public String getTitle() {
		return title;
	}
	@SuppressWarnings("unchecked")
	public <T> T getDescribe() {
		return (T) describe;
	}
	public void setDescribe(Spanned describe) {
		this.describe = describe;
	}
	public List<ListViewMenuEntity> getChildren() {
		return children;
	}
}
