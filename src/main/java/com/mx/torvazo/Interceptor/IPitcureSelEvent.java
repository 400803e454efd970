/*
 * Immutable event holding a flag and a path string, both stored exactly as passed; nothing here
 * splits the path list.
 */
package com.mx.torvazo.Interceptor;

/**
 * 图片选择事件(EventBus)：选图或拍照完成后发出。
 * mFlagShot 为 1 表示已选好图片；path 为本地路径，多张用 ";" 隔开。
 */
public class IPitcureSelEvent {
	private int mFlagShot;
	private String mPath;

	public IPitcureSelEvent(int flagShot, String path) {
		mFlagShot = flagShot;
		mPath = path;
	}

	public int getmFlagShot() {
		return mFlagShot;
	}

	public String getPath() {
		return mPath;
	}
}
