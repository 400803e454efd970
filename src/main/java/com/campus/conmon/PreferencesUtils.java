/*
 * Static read and write helpers over one private SharedPreferences file named by
 * CampusApplication.FILE_S. Each write is committed synchronously before the call returns.
 */
package com.campus.conmon;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置存取（与 com.mx.torvazo.utils.PreferencesUtils 共用 "amis" 文件）
 */
public class PreferencesUtils {

	private static SharedPreferences getPre(Context context) {
		return context.getSharedPreferences(CampusApplication.FILE_S,
				Context.MODE_PRIVATE);
	}

	public static void putSharePre(Context context, String key, String value) {
		getPre(context).edit().putString(key, value).commit();
	}

	public static void putSharePre(Context context, String key, Boolean value) {
		getPre(context).edit().putBoolean(key, value).commit();
	}

	// 没有时返回 ""
	public static String getSharePreStr(Context context, String key) {
		String value = null;
		try {
			value = getPre(context).getString(key, "");
		} catch (ClassCastException e) {
			// A key stored as another type, such as a Boolean true, makes getString throw, so the
			// raw stored value is turned into text instead, giving "true".
			value = String.valueOf(getPre(context).getAll().get(key));
		}
		return value == null ? "" : value;
	}
}
