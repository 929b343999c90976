/*
 * Serialises any object to a JSON string with one shared Gson instance.
 */
package com.sydevio.datebox.util;

import com.google.gson.Gson;

public class JsonUtil {

	private static final Gson sGson = new Gson();

	private JsonUtil() {
	}

	public static String toJson(Object obj) {
		return sGson.toJson(obj);
	}

}
