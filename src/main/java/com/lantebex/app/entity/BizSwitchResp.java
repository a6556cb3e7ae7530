package com.lantebex.app.entity;

/**
 * 商家功能开关 (JSON "bizswitch"); "1" = on.
 */
public class BizSwitchResp {
	private String p2p;

	public String getP2p() {
		return p2p;
	}
}
