/*
 * Sends a mark-as-read request through MessageCenterService and does nothing with the outcome.
 */
package com.lantebex.app.helper;

import android.content.Context;

import com.lantebex.app.wcf.MessageCenterService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

/**
 * 把消息中心的一条消息标为已读（type "6" 预约，"10" 活动）
 */
public class MessageCenterReadHelper {

	public static void setisRead(Context context, String id, String type) {
		// Both callbacks are empty, so neither success nor failure reaches the caller.
		new MessageCenterService(context).setIsRead(id, type, new PostRecordResponseListener() {
			@Override
			public void onFinish(String result) {
			}

			@Override
			public void onFailed(String message) {
			}
		});
	}
}
