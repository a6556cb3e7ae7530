/*
 * Small text checks: emptiness, image-like URLs by their suffix, and mobile numbers matched
 * against one compiled pattern.
 */
package com.lantebex.app.helper;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {
	// 11 位手机号：1 开头，第二位 3-9
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * These are compared against lowercased text, so they must stay lowercase.
	 */
	private static final String[] IMAGE_SUFFIXES = { ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp" };

	/** null 或 "" */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** 网络图片地址或本地图片路径：按图片后缀判断（忽略 ? 和 # 之后的部分） */
	public static boolean isImageUrl(String url) {
		if (isEmpty(url)) {
			return false;
		}
		String path = url.trim();
		int end = path.length();
		int q = path.indexOf('?');
		if (q >= 0) {
			end = q;
		}
		int h = path.indexOf('#');
		// The text is cut at whichever of ? or # comes first; for example, a.PNG#x?y becomes
		// a.png.
		if (h >= 0 && h < end) {
			end = h;
		}
		path = path.substring(0, end).toLowerCase(Locale.US);
		for (String suffix : IMAGE_SUFFIXES) {
			if (path.endsWith(suffix)) {
				return true;
			}
		}
		return false;
	}

	/** 手机号码校验（Formats.isMobile 和 NumericCheckHelper.isCellphone 也用它） */
	public static boolean checkPhoneNumberValid(String phone) {
		if (isEmpty(phone)) {
			return false;
		}
		// matches requires the whole string to fit, so spaces or +86 fail; Formats strips those
		// first.
		return PHONE.matcher(phone).matches();
	}
}
