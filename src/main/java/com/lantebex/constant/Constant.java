package com.lantebex.constant;

/**
 * 全局常量
 */
public class Constant {
	// 系统版本描述，如 "Android 4.4.2"（MainActivity 注册推送时写入）
	public static String app_versionName = "";
}
