/*
 * Normalizes and formats phone numbers and checks amount input. isMobile strips separators and the
 * country code, then applies the StringUtils pattern.
 */
package com.lantebex.app.helper;

/**
 * 文本和电话号码格式
 */
public class Formats {

	/** 通讯录号码（可带 +86、空格、横线）是否为手机号 */
	public static boolean isMobile(String phone) {
		return StringUtils.checkPhoneNumberValid(fixPortalPhoneNumber(phone));
	}

	/** 去掉空格、横线、括号和国家码 +86/0086/86，得到纯号码 */
	public static String fixPortalPhoneNumber(String phone) {
		if (phone == null) {
			return "";
		}
		String number = phone.replaceAll("[\\s\\-()]", "");
		if (number.startsWith("+86")) {
			number = number.substring(3);
		} else if (number.startsWith("0086")) {
			number = number.substring(4);
		} else if (number.startsWith("86") && number.length() == 13) {
			number = number.substring(2);
		}
		return number;
	}

	/** 显示用：按 3-4-4 位插入空格，如 "138 0013 8000" */
	public static String setPhoneNumberFormat(String phone) {
		if (phone == null) {
			return "";
		}
		String number = phone.replaceAll(" ", "");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < number.length(); i++) {
			// Spaces go before indexes 3 and 7. Longer input is not cut off, so 12 digits end with
			// a 5-digit group.
			if (i == 3 || i == 7) {
				sb.append(' ');
			}
			sb.append(number.charAt(i));
		}
		return sb.toString();
	}

	/** 金额输入最多两位小数 */
	public static boolean check2DocInput(String input) {
		if (input == null) {
			return true;
		}
		int dot = input.indexOf('.');
		// Counts the characters after the first dot; "1.234" has 3 and fails.
		return dot < 0 || input.length() - dot - 1 <= 2;
	}
}
