/*
 * Returns the first character after trimming, upper-cased, when it is an ASCII letter, and "#"
 * otherwise: " bob" gives "B", while null, blank or "3x" give "#".
 */
package com.lantebex.app.helper.caldavo;

import java.util.regex.Pattern;

public class Alpha {
	public static String getAlpha(String s) {
		String pinyin;
		if(s == null){
			pinyin = "#";
		}else if(s.trim().length() == 0) {
			pinyin ="#";
		}else {
			char c = s.trim().substring(0,1).charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if(pattern.matcher(c+"").matches()){
				pinyin = (c+"").toUpperCase();
			}else {
				pinyin = "#";
			}
		}
		return pinyin;
		
	}
}
