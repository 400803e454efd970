package com.mx.torvazo.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * 图片九宫格的适配器：每格一张缩略图
 * mode 0 表示 imgs 是网络地址，其它表示本地文件路径
 */
public class GridViewAdapter extends ImageGridAdapter {
	private int mode;
	private String[] imgs;
	private GridView gridView;

	public GridViewAdapter(Context context, int mode, String[] imgs, GridView gridView) {
		super(context);
		this.mode = mode;
		// 没有图片时 "".split(",") 得到 {""}，当作空
		if (imgs == null || (imgs.length == 1 && imgs[0].length() == 0)) {
			this.imgs = new String[0];
		} else {
			this.imgs = imgs;
		}
		this.gridView = gridView;
	}

	@Override
	public int getCount() {
		return imgs.length;
	}

	@Override
	public Object getItem(int position) {
		return imgs[position];
	}

	@Override
	protected AbsListView.LayoutParams newItemLayoutParams() {
		// Cell height is 90 dp, such as 180 px at density 2, unless the grid already knows its
		// column width, which gives square cells.
		int size = (int) (90 * mContext.getResources().getDisplayMetrics().density);
		if (gridView.getColumnWidth() > 0) {
			size = gridView.getColumnWidth();
		}
		return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size);
	}

	@Override
	protected String imageUrl(int position) {
		String url = imgs[position];
		if (mode != 0 && url.length() > 0 && !url.startsWith("file://")) {
			url = "file://" + url;
		}
		return url;
	}
}
