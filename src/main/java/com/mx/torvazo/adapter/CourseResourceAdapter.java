/*
 * Binds a list of ResourceItem beans to resource_item rows, recycling row views through a
 * ViewHolder kept in each view's tag. Each row gets a title, a hidden type-and-description line
 * and three counters, and the shared ImageLoader fetches a thumbnail that is replaced by a rounded
 * bitmap when loading finishes, or by the rounded resource drawable when it fails.
 */
package com.mx.torvazo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.torvazo.model.ResourceItem;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.ImageTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class CourseResourceAdapter extends BaseAdapter {
	
	private List<ResourceItem> mList;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Built once per adapter and reused for every row's image request.
	 */
	private DisplayImageOptions options;

	private class ViewHolder {
		public TextView title;
		public TextView message;
		public ImageView headPhoto;
		public TextView favorityCount;
		public TextView shareCount;
		public TextView supportCount;
	}
	
	public CourseResourceAdapter(Context context, List<ResourceItem> itemlist) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mList = itemlist;
		// The resource drawable stands in while loading, for an empty URI and on failure; results
		// are cached in memory and on disk and drawn with 8-pixel rounded corners.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.resource)
				.showImageForEmptyUri(R.drawable.resource)
				.showImageOnFail(R.drawable.resource).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(8)).build();
	}
	
	@Override
	public int getCount() {
		// mList must be non-null; the adapter keeps the caller's list reference, so later changes
		// to it show after notifyDataSetChanged.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is made each call but is replaced by the tagged one when a view is
		// recycled.
		ViewHolder holder = new ViewHolder();
		ResourceItem bean = mList.get(position);
		
		if (convertView == null) {
				convertView = mInflater.inflate(R.layout.resource_item, null);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.message = (TextView)convertView.findViewById(R.id.content);
				// The description line is hidden yet still filled in below, so it keeps its layout
				// space.
				holder.message.setVisibility(View.INVISIBLE);
				holder.headPhoto = (ImageView) convertView.findViewById(R.id.user_img);
				holder.favorityCount = (TextView)convertView.findViewById(R.id.favority_count);
				holder.shareCount = (TextView)convertView.findViewById(R.id.share_count);
				holder.supportCount = (TextView)convertView.findViewById(R.id.support_count);
				convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.title.setText(bean.getTitle());
		// getResDesc must not return null; an empty description prints 暂无信息 instead.
		holder.message.setText("类型："+ bean.getTypeName()+"   描述："+(bean.getResDesc().length()>0?bean.getResDesc():"暂无信息"));
		
		// The thumbnail is requested by appending _160x120 to the image URL, so a URL ending in
		// a.jpg asks for a.jpg_160x120.
		ImageLoader.getInstance().displayImage(
				bean.getImageUrl() + "_160x120", holder.headPhoto,
				options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// On failure the bundled drawable is decoded and rounded with radius 8.
						Bitmap map = BitmapFactory.decodeResource(
								mContext.getResources(),
								R.drawable.resource);
						((ImageView) view).setImageBitmap(ImageTools
								.toRoundCorner(map, 8, 1));
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// A loaded bitmap is rounded with radius 4, while the null and failure
						// fallbacks use 8.
						if (loadedImage != null) {
							((ImageView) view).setImageBitmap(ImageTools
									.toRoundCorner(loadedImage, 4, 1));
						} else {
							Bitmap map = BitmapFactory.decodeResource(
									mContext.getResources(),
									R.drawable.resource);
							((ImageView) view).setImageBitmap(ImageTools
									.toRoundCorner(map, 8, 1));
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

		
		holder.favorityCount.setText(String.valueOf(bean.getFavorityCount()));
		holder.shareCount.setText(String.valueOf(bean.getShareCount()));
		holder.supportCount.setText(String.valueOf(bean.getSupportCount()));
		
		return convertView;
	}

}
