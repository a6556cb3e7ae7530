/*
 * Checks that a string is made only of digits, and delegates phone-number checks to StringUtils.
 */
package com.lantebex.app.helper.caldavo;

import com.lantebex.app.helper.StringUtils;

/**
 * 数字和手机号检查
 */
public class NumericCheckHelper {

	/** 全部为数字（非空） */
	public static boolean isNumeric(String str) {
		if (StringUtils.isEmpty(str)) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Only ASCII '0' to '9' pass, so signs, decimal points and full-width digits return
			// false.
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	public static boolean isCellphone(String str) {
		return StringUtils.checkPhoneNumberValid(str);
	}
}
