/*
 * Mutable item for one image in a picker grid. The path is fixed at construction, while the
 * thumbnail starts null until set and the selection flag starts false.
 */
package com.campus.hscroll;

import android.graphics.Bitmap;

/**
 * 相册网格中的一张图片：本地路径、缩略图(异步解码后填入)和是否选中。
 */
public class ItemData {
	private String imgPath;
	private Bitmap bitmap;
	private boolean check = false;

	public ItemData(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getImgPath() {
		return imgPath;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
