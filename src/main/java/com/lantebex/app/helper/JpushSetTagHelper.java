/*
 * Registers or clears the push alias and tags for the current user. When flag is true, it reads
 * the stored account and that account's user data, using the community id as the only tag and the
 * mobile number as the alias. When flag is false, or nothing is stored, it sends an empty alias
 * and an empty tag set, which is the removal case. The callback logs only when the result code is
 * 0.
 */
package com.lantebex.app.helper;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lantebex.app.entity.caldavo.ColourAccount;
import com.lantebex.app.entity.caldavo.UserDataResp;

import java.util.HashSet;
import java.util.Set;

public class JpushSetTagHelper {

	/**
	 * 设置或删除标签的方法
	 * 
	 * @param context
	 *            上下文对象
	 * @param flag
	 *            true为设置，false为删除
	 */
	public static void setOrRemoveAliasAndTags(Context context,
			final boolean flag) {
		String alias = "";
		Set<String> tags = new HashSet<String>();

		if (flag) {

			ColourAccount account = SharePreferenceHelper
					.getColourAccount(context);
			if (account != null) {
				UserDataResp userDataResp = SharePreferenceHelper
						.getUserDate(context, account.getId());
				if (userDataResp != null) {
					tags.add(userDataResp.getCommunity_id());
					alias = userDataResp.getMobile();
				}
			}

		}
		Log.e("JpushSetTagHelper", "tags = " + tags.toString() + ",alias = "
				+ alias);
		/** 调用JPush API设置Tag */
		JPushInterface.setAliasAndTags(context, alias, tags,
				new TagAliasCallback() {

					@Override
					public void gotResult(int code, String alias,
							Set<String> tags) {
						if (code == 0) {
							if (flag) {

								Log.e("JpushSetTagHelper", "setTags success!");
							} else {
								Log.e("JpushSetTagHelper",
										"removeTags success!");
							}
						}
					}
				});

	}
}
