// Stand-in for ShareSDK's OnekeyShare (touches no network): keeps what is to be shared; show()
// keeps the instance in lastShown and tells the share listener the settable shareResult
// (whether the share jumped out of the app; default false).
package cn.sharesdk.onekeyshare;

import android.content.Context;

import com.lantebex.app.wcf.listener.BtnOnClickListener;

public class OnekeyShare {

	public static volatile OnekeyShare lastShown;
	public static volatile Boolean shareResult = Boolean.FALSE;

	public BtnOnClickListener<Boolean> shareListener;
	public int notificationIcon;
	public String notificationTitle;
	public String address;
	public String title;
	public String titleUrl;
	public String text;
	public String comment;
	public String site;
	public String siteUrl;
	public boolean silent;
	public String platform;

	public void setShareListener(BtnOnClickListener<Boolean> listener) {
		shareListener = listener;
	}

	public void setNotification(int icon, String title) {
		notificationIcon = icon;
		notificationTitle = title;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void show(Context context) {
		lastShown = this;
		if (shareListener != null) {
			shareListener.onClick(shareResult);
		}
	}
}
