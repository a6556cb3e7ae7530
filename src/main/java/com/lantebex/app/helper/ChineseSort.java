/*
 * Sorts contact persons in place by their pinyin field using compareKeys, which ContactInfo also
 * uses for its own list.
 */
package com.lantebex.app.helper;

import com.lantebex.app.entity.ContactPerson;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 联系人按拼音首字母排序，"#"（非字母）排在最后
 */
public class ChineseSort {

	public static void sort(List<ContactPerson> list) {
		if (list == null) {
			return;
		}
		Collections.sort(list, new Comparator<ContactPerson>() {
			@Override
			public int compare(ContactPerson a, ContactPerson b) {
				return compareKeys(a.getPinyin(), b.getPinyin());
			}
		});
	}

	/** 拼音比较：非字母开头（如 "#"）的排在字母之后 */
	public static int compareKeys(String a, String b) {
		a = a == null ? "#" : a;
		b = b == null ? "#" : b;
		// Only ASCII letters count. An accented or Chinese first character, or empty text, is
		// grouped with "#".
		boolean letterA = a.length() > 0 && Character.isLetter(a.charAt(0)) && a.charAt(0) < 128;
		boolean letterB = b.length() > 0 && Character.isLetter(b.charAt(0)) && b.charAt(0) < 128;
		if (letterA != letterB) {
			return letterA ? -1 : 1;
		}
		// Within a group, plain String order applies, so uppercase and lowercase letters are not
		// treated as equal.
		return a.compareTo(b);
	}
}
