/*
 * Returns a cache subdirectory named `name`, creating it if needed. It uses the external cache
 * when external storage is mounted and otherwise the internal cache.
 */
package com.mx.torvazo.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 磁盘缓存目录
 */
public class DiskCacheUtils {

	// 外部存储可用时用外部缓存目录，否则用内部缓存目录
	public static File getDiskCacheDir(Context context, int version, String name) {
		File base = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			base = context.getExternalCacheDir();
		}
		// getExternalCacheDir can return null even while storage is mounted, so that case also
		// falls back to the internal cache.
		if (base == null) {
			base = context.getCacheDir();
		}
		File dir = new File(base, name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
