/*
 * Feeds a grid of square thumbnails from a list of image URLs: the count and each item come from
 * the list, every cell is sized itemWidth by itemWidth, and imageUrl gives the superclass the URL
 * to load for a position.
 */
package com.mx.torvazo.adapter;

import android.content.Context;
import android.widget.AbsListView;

import java.util.List;

/**
 * 预约详情里的图片九宫格：每格是边长 itemWidth 的正方形缩略图
 */
public class MyGridViewAdapter extends ImageGridAdapter {
	private List<String> urls;
	private int itemWidth;

	public MyGridViewAdapter(Context context, List<String> urls, int itemWidth) {
		super(context);
		this.urls = urls;
		this.itemWidth = itemWidth;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty grid instead of failing.
		return urls == null ? 0 : urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	protected AbsListView.LayoutParams newItemLayoutParams() {
		return new AbsListView.LayoutParams(itemWidth, itemWidth);
	}

	@Override
	protected String imageUrl(int position) {
		return urls.get(position);
	}
}
