/*
 * Sorts a list in place by a named property, read through its public no-argument getter via
 * reflection.
 */
package com.lantebex.app.helper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按属性名排序（反射调用 getXxx()）
 */
public class SortUtilHelper {

	public static void anyProperSort(List<?> list, final String propertyName, final boolean asc) {
		// Null lists and lists with fewer than two items are left untouched.
		if (list == null || list.size() < 2) {
			return;
		}
		Collections.sort(list, new Comparator<Object>() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public int compare(Object a, Object b) {
				Comparable va = (Comparable) getValue(a, propertyName);
				Comparable vb = (Comparable) getValue(b, propertyName);
				int result;
				if (va == null && vb == null) {
					result = 0;
				} else if (va == null) {
					// Nulls, including failed getter lookups, sort first in ascending order and
					// last in descending order.
					result = -1;
				} else if (vb == null) {
					result = 1;
				} else {
					result = va.compareTo(vb);
				}
				return asc ? result : -result;
			}
		});
	}

	private static Object getValue(Object object, String propertyName) {
		// Capitalizes the first letter, so "name" becomes getName. An empty property name throws
		// here, outside the try.
		String getter = "get" + propertyName.substring(0, 1).toUpperCase()
				+ propertyName.substring(1);
		try {
			return object.getClass().getMethod(getter).invoke(object);
		} catch (Exception e) {
			return null;
		}
	}
}
