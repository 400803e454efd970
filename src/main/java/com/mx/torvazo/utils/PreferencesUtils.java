/*
 * Stores and reads strings in the private SharedPreferences file FILE_NAME, shows short toasts,
 * and extracts values from a JSONObject with fallbacks. The int readers pass through isNull and
 * then toInt, so a missing key, a JSON null or unparsable text all yield the same default.
 */
package com.mx.torvazo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * 本地配置存取及 JSON 取值（配置文件 "amis"）
 */
public class PreferencesUtils {
	public static final String FILE_NAME = "amis";

	private static SharedPreferences getPre(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void putSharePre(Context context, String key, String value) {
		// commit writes synchronously, blocking the caller until the file is saved.
		getPre(context).edit().putString(key, value).commit();
	}

	// 没有时返回 ""
	public static String getSharePreStr(Context context, String key) {
		String value = null;
		try {
			value = getPre(context).getString(key, "");
		} catch (ClassCastException e) {
			// If the key holds another type, for example int 5, getString throws and the raw value
			// is converted to text instead, giving "5".
			value = String.valueOf(getPre(context).getAll().get(key));
		}
		return value == null ? "" : value;
	}

	public static void showMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	// 取字符串，没有或为 null 时返回 ""
	public static String isNull(JSONObject object, String key) {
		if (object == null || key == null || !object.has(key) || object.isNull(key)) {
			return "";
		}
		return object.optString(key, "");
	}

	// 取整数，没有或不是数字时返回 0
	public static int isInt(JSONObject object, String key) {
		return toInt(isNull(object, key), 0);
	}

	// 取整数，没有或不是数字时返回 -1
	public static int isIntReturnNegative(JSONObject object, String key) {
		return toInt(isNull(object, key), -1);
	}

	private static int toInt(String value, int def) {
		if (value == null || value.trim().length() == 0) {
			return def;
		}
		try {
			// Whole numbers parse directly. A decimal such as "3.7" is parsed as a double and
			// truncated toward zero to 3, while "abc" returns def.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(value.trim());
			} catch (NumberFormatException e1) {
				return def;
			}
		}
	}
}
