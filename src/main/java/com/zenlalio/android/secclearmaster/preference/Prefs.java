/*
 * Reads and writes string values in one private SharedPreferences file.
 */
package com.zenlalio.android.secclearmaster.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的简单键值存储
 */
public class Prefs {

	private static final String NAME = "secclearmaster_prefs";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** 读取，不存在时为 "" */
	public static String get(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	/** 保存 */
	public static void put(Context context, String key, String value) {
		// commit writes before returning; its boolean result is not passed on to callers.
		prefs(context).edit().putString(key, value).commit();
	}
}
