/*
 * Holds a static video cache path. initialize creates that directory and any missing parents, but
 * only when setVideoCachePath was called first; otherwise it does nothing.
 */
package com.mx.torvazo.clazzcircle.mediarecorder;

import android.content.Context;

import java.io.File;

/**
 * 班级圈视频录制的配置
 */
public class VCamera {
	private static String mVideoCachePath;

	public static void setVideoCachePath(String path) {
		mVideoCachePath = path;
	}

	// 初始化：建好缓存目录
	public static void initialize(Context context) {
		if (mVideoCachePath != null) {
			File dir = new File(mVideoCachePath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
	}
}
