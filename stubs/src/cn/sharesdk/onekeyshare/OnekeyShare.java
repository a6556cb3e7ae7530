// Stand-in for ShareSDK's OnekeyShare (touches no network): keeps the text and title URL to be
// shared (the other settings are not kept); show() keeps the instance in lastShown and tells the
// share listener the settable shareResult (whether the share jumped out of the app; default false).
package cn.sharesdk.onekeyshare;

import android.content.Context;

import com.lantebex.app.wcf.listener.BtnOnClickListener;

public class OnekeyShare {

	public static volatile OnekeyShare lastShown;
	public static volatile Boolean shareResult = Boolean.FALSE;

	private BtnOnClickListener<Boolean> shareListener;
	public String titleUrl;
	public String text;

	public void setShareListener(BtnOnClickListener<Boolean> listener) {
		shareListener = listener;
	}

	public void setNotification(int icon, String title) {
	}

	public void setAddress(String address) {
	}

	public void setTitle(String title) {
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
	}

	public void show(Context context) {
		lastShown = this;
		if (shareListener != null) {
			shareListener.onClick(shareResult);
		}
	}
}
