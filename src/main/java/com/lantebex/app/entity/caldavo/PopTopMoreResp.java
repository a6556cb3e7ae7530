package com.lantebex.app.entity.caldavo;

/**
 * 弹出菜单中的一项. icon is a drawable id; bonus_amount is a money amount as text.
 */
public class PopTopMoreResp {
	private String content;
	private String bonus_amount;
	private int icon;

	public String getContent() {
		return content;
	}
	public String getBonus_amount() {
		return bonus_amount;
	}
	public int getIcon() {
		return icon;
	}
}
