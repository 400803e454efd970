/*
 * Base adapter that turns each position into a recycled ImageView and hands its URL to the shared
 * ImageLoader. Subclasses supply the count, the items, the cell size and the URL for each
 * position.
 */
package com.mx.torvazo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mx.torvazo.ngt.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片九宫格适配器的共同部分：每格一张 CENTER_CROP 的缩略图，默认图 nx_icons00
 */
abstract class ImageGridAdapter extends BaseAdapter {
	protected Context mContext;
	private DisplayImageOptions options;

	ImageGridAdapter(Context context) {
		this.mContext = context;
		// One option set per adapter: the same placeholder while loading, for an empty URL and on
		// failure, with memory and disk caching.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.nx_icons00)
				.showImageForEmptyUri(R.drawable.nx_icons00)
				.showImageOnFail(R.drawable.nx_icons00)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	/** 新建格子时的大小 */
	protected abstract AbsListView.LayoutParams newItemLayoutParams();

	/** 第 position 格要显示的图片地址 */
	protected abstract String imageUrl(int position);

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The layout size is set only when a cell is first created; recycled cells keep
			// theirs.
			imageView.setLayoutParams(newItemLayoutParams());
		} else {
			imageView = (ImageView) convertView;
		}
		// This runs for recycled views too, so the loader replaces whatever image the view showed
		// for its previous position.
		ImageLoader.getInstance().displayImage(imageUrl(position), imageView, options);
		return imageView;
	}
}
