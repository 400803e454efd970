/*
 * Stand-in for the xUtils 2 library (com.lidroid.xutils), written from the app's own calls:
 * new BitmapUtils(Context) and display(view, pathOrUrl). Loading is handed on to Universal Image
 * Loader (initialised by the application); a local path is turned into a file:// URI for it.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BitmapUtils {
	private final Context mContext;

	public BitmapUtils(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * ImageView 显示为图片内容，其他 View 设为背景
	 */
	public <T extends View> void display(final T container, String uri) {
		if (uri != null && uri.startsWith("/")) {
			uri = "file://" + uri;
		}
		if (container instanceof ImageView) {
			ImageLoader.getInstance().displayImage(uri, (ImageView) container);
		} else {
			ImageLoader.getInstance().loadImage(uri, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					container.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), loadedImage));
				}
			});
		}
	}
}
