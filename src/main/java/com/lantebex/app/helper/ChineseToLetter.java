/*
 * Converts text into an uppercase pinyin string for sorting. Each character above code 128 is
 * looked up in pinyin4j using the format set in the constructor. Any character without a reading
 * is kept in its uppercase form.
 */
package com.lantebex.app.helper;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音（pinyin4j）：大写、无声调、ü 用 v 表示
 */
public class ChineseToLetter {
	private HanyuPinyinOutputFormat format;

	public ChineseToLetter() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** 汉字取第一个读音，其他字符原样（字母转大写），如 "张三abc" -> "ZHANGSANABC" */
	public String getPinyin(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] pinyins = null;
			// ASCII characters skip the lookup entirely.
			if (c > 128) {
				try {
					pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (Exception e) {
					pinyins = null;
				}
			}
			if (pinyins != null && pinyins.length > 0) {
				// When a character has several readings, only the first one is used.
				sb.append(pinyins[0]);
			} else {
				sb.append(Character.toUpperCase(c));
			}
		}
		return sb.toString();
	}
}
