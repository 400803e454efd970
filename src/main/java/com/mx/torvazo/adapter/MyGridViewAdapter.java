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

import java.util.List;

/**
 * 预约详情里的图片九宫格：每格是边长 itemWidth 的正方形缩略图
 */
public class MyGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> urls;
	private int itemWidth;
	private DisplayImageOptions options;

	public MyGridViewAdapter(Context context, List<String> urls, int itemWidth) {
		this.mContext = context;
		this.urls = urls;
		this.itemWidth = itemWidth;
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.nx_icons00)
				.showImageForEmptyUri(R.drawable.nx_icons00)
				.showImageOnFail(R.drawable.nx_icons00)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return urls == null ? 0 : urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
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
			imageView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
		} else {
			imageView = (ImageView) convertView;
		}
		ImageLoader.getInstance().displayImage(urls.get(position), imageView, options);
		return imageView;
	}
}
