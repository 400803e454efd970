package com.mx.torvazo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.mx.torvazo.ngt.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片九宫格的适配器：每格一张缩略图
 * mode 0 表示 imgs 是网络地址，其它表示本地文件路径
 */
public class GridViewAdapter extends BaseAdapter {
	private Context mContext;
	private int mode;
	private String[] imgs;
	private GridView gridView;
	private DisplayImageOptions options;

	public GridViewAdapter(Context context, int mode, String[] imgs, GridView gridView) {
		this.mContext = context;
		this.mode = mode;
		// 没有图片时 "".split(",") 得到 {""}，当作空
		if (imgs == null || (imgs.length == 1 && imgs[0].length() == 0)) {
			this.imgs = new String[0];
		} else {
			this.imgs = imgs;
		}
		this.gridView = gridView;
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.nx_icons00)
				.showImageForEmptyUri(R.drawable.nx_icons00)
				.showImageOnFail(R.drawable.nx_icons00)
				.cacheInMemory(true).cacheOnDisc(true).build();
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
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			int size = (int) (90 * mContext.getResources().getDisplayMetrics().density);
			if (gridView.getColumnWidth() > 0) {
				size = gridView.getColumnWidth();
			}
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
		} else {
			imageView = (ImageView) convertView;
		}
		String url = imgs[position];
		if (mode != 0 && url.length() > 0 && !url.startsWith("file://")) {
			url = "file://" + url;
		}
		ImageLoader.getInstance().displayImage(url, imageView, options);
		return imageView;
	}
}
