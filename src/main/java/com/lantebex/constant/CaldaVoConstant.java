package com.lantebex.constant;

/**
 * 彩之云全局常量和运行期状态
 */
public class CaldaVoConstant {
	// 微信开放平台 AppID
	public static final String WEIXIN_APP_ID = "YOUR_WECHAT_APP_ID";

	// 当前支付订单号（支付宝结果页使用）
	public static String sn = "";

	// 收到推送后为 true，MainActivity.onResume 打开消息中心后清除
	public static boolean GETJPUSH = false;

	// 更多菜单是否已保存过首次加载的数据（进程内有效）
	public static boolean MORE_MENU_SAVED = false;

	// 微信支付结果页来源（RechargeActivity 设为 5）
	public static int wx_pay_result_activity = 0;
}
