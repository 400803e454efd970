/*
 * File helpers: an existence check that treats null, empty paths and any exception as absent, and
 * a lookup that creates and returns a folder on external storage.
 */
package com.mx.torvazo.utils;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具
 */
public class Tools {

	public static boolean fileIsExists(String path) {
		try {
			if (path == null || path.length() == 0) {
				return false;
			}
			return new File(path).exists();
		} catch (Exception e) {
			return false;
		}
	}

	// 外部存储上的应用目录 <sd>/amisNgt
	public static String getExternDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "amisNgt");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
