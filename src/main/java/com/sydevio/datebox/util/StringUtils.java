/*
 * Maps a null string to the empty string and returns any other string unchanged.
 */
package com.sydevio.datebox.util;

public class StringUtils {

	private StringUtils() {
	}

	public static String nullToEmpty(String str) {
		return str == null ? "" : str;
	}

}
