/*
 * Stateless static helpers for reading JSON fields without exceptions, formatting the current
 * time, hashing and Base64 text, reading the app version and decoding a downsampled image file.
 * Most of them swallow errors and return "" or null.
 */
package com.campus.conmon;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用工具
 */
public class Utils {

	// 取字符串，没有或为 null 时返回 ""
	public static String isNull(JSONObject object, String key) {
		if (object == null || key == null || !object.has(key) || object.isNull(key)) {
			return "";
		}
		// Reached only when the key exists with a non-null value, so numbers and booleans come
		// back as their text, such as 5 giving "5".
		return object.optString(key, "");
	}

	// 取数组，没有时返回 null（数组的字符串形式也可）
	public static JSONArray getJsonArray(JSONObject object, String key) {
		if (object == null || !object.has(key) || object.isNull(key)) {
			return null;
		}
		JSONArray array = object.optJSONArray(key);
		if (array == null) {
			try {
				// The value may be a string holding an array, such as "[1,2]"; text that does not
				// parse yields null.
				array = new JSONArray(object.getString(key));
			} catch (Exception e) {
				array = null;
			}
		}
		return array;
	}

	// 时间戳 yyyyMMddHHmmss
	public static String GetTimeStamp() {
		// A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe;
		// the device's default time zone applies.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		return format.format(new Date());
	}

	public static String getDataTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
	}

	// 32 位大写 MD5
	public static String getMD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff stops sign extension, so byte -1 becomes "ff" rather than
				// "ffffffff", and a single digit like "a" is padded to "0a".
				String hex = Integer.toHexString(b & 0xff);
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString().toUpperCase();
		} catch (Exception e) {
			return "";
		}
	}

	// 版本名
	public static String getVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String encryptBASE64(String str) {
		try {
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public static String decryptBASE64(String str) {
		try {
			return new String(Base64.decode(str, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	// 按宽高缩小读取本地图片
	public static Bitmap getImage(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The first pass reads only the image size into opts, without allocating pixels.
		BitmapFactory.decodeFile(path, opts);
		int scale = 1;
		if (width > 0 && height > 0) {
			// Doubles scale while halving once more still meets both targets. A 4000x3000 file
			// with width 1000 and height 750 goes 1, 2, 4 and stops before 8, so it decodes as
			// 1000x750.
			while (opts.outWidth / (scale * 2) >= width
					&& opts.outHeight / (scale * 2) >= height) {
				scale *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, opts);
	}
}
