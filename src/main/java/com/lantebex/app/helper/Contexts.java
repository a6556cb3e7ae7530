/*
 * Mutable static flags and texts shared across screens. Nothing here resets them, so the code that
 * sets a value must also clear it.
 */
package com.lantebex.app.helper;

/**
 * 支付相关的全局状态
 */
public class Contexts {
	// 话费充值的支付类型（"Pay_Type"）
	public static final int Pay_Charge = 1;

	// 支付是否由网页（SettingPolicyActivity）发起
	public static boolean isFromHtml = false;
	// 网页支付完成后打开的地址（加 "?sn=订单号"）和标题
	public static String payResultUrl = "";
	public static String payResultTitle = "";

	// MainActivity 是否还要检查一次摇奖活动
	public static boolean mainCheckLucky = true;
}
