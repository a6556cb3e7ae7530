/*
 * Checks a plate string: one CJK ideograph or W/J in either case, then exactly six ASCII letters
 * or digits.
 */
package com.lantebex.app.helper.caldavo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VehicleNumberHelper {
	public static boolean validVehicleNumber(String str) {
		Pattern pattern = Pattern.compile("^[\u4e00-\u9fa5WJwj]{1}[a-zA-Z0-9]{6}$");
		Matcher verify = pattern.matcher(str);
		return verify.matches();
	}
}
