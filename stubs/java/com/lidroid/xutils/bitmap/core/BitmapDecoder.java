/*
 * Stand-in for the xUtils 2 library (com.lidroid.xutils), written from the app's own calls:
 * the home grids call BitmapDecoder.decodeFile(path) and treat null as "file missing or unreadable".
 */
package com.lidroid.xutils.bitmap.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {

	private BitmapDecoder() {
	}

	/** 文件不存在、无法解码或内存不足时返回 null */
	public static Bitmap decodeFile(String fileName) {
		try {
			if (!new java.io.File(fileName).isFile()) return null; // as on a device (Robolectric's legacy graphics decodes any path)
			return BitmapFactory.decodeFile(fileName);
		} catch (Throwable e) {
			return null;
		}
	}
}
