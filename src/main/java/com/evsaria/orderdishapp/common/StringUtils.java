/*
 * Treats null, empty and whitespace-only strings alike as empty.
 */
package com.evsaria.orderdishapp.common;

public class StringUtils {

	/**
	 * null 或只有空白为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
