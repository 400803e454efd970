/*
 * Shows a remote image in an ImageView through the shared ImageLoader with fixed display options,
 * falling back to a default drawable when no URL is given.
 */
package com.mx.torvazo.group;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 异步显示网络图片(Universal Image Loader)，没有地址时显示默认图。
 */
public class ImageAsy {
	private DisplayImageOptions mOptions;
	private int mDefaultRes;

	public ImageAsy(Context context, DisplayImageOptions options, int defaultRes) {
		mOptions = options;
		mDefaultRes = defaultRes;
	}

	public void showImage(String url, ImageView imageView) {
		// Null and empty URLs both get the default drawable and never reach the loader, which also
		// clears whatever a recycled view was showing.
		if (url == null || url.length() == 0) {
			imageView.setImageResource(mDefaultRes);
			return;
		}
		ImageLoader.getInstance().displayImage(url, imageView, mOptions);
	}
}
