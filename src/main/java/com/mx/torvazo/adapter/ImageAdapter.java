/*
 * Shows picture files as grid cells, each with its decoded bitmap, a selection background and a
 * date parsed from the file name. getView hands any photo without a bitmap to loadImageFromSd,
 * which decodes on a three-thread pool and then, on the Handler's thread, clears the pending mark,
 * drops photos that failed to decode and refreshes, so getView runs again and shows the bitmap.
 * The photos list is the caller's and is shrunk in place.
 */
package com.mx.torvazo.adapter;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.conmon.Utils;
import com.campus.hscroll.ItemData;
import com.mx.torvazo.ngt.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageAdapter extends BaseAdapter {
	// 布局解析工具类
	LayoutInflater inflater;
	private ArrayList<ItemData> photos;
	/**
	 * Photos with a decode in flight; membership follows ItemData's equals and hashCode.
	 */
	private Set<ItemData> loading = new HashSet<ItemData>();
	private ExecutorService executorService;
	private Handler handler;
	private Context mContext;
	private Animator mCurrentAnimator;
	private int mShortAnimationDuration;

	public ImageAdapter(Context c, ArrayList<ItemData> photos) {
		this.executorService = Executors.newFixedThreadPool(3);
		// Handler() binds to the constructing thread's Looper, so the adapter must be created on
		// the UI thread for posted work to run there.
		this.handler = new Handler();
		mContext = c;
		this.photos = photos;
	}

	@Override
	public int getCount() {

		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.campus_grid_view_item, null);
			holder = new Holder();
			holder.imgView = (ImageView) convertView.findViewById(R.id.pic_img);
			holder.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.sel_layout);
			holder.picName = (TextView) convertView
					.findViewById(R.id.photo_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		try {
			ItemData photo = photos.get(position);

			if (photo.getBitmap() == null) {
				loadImageFromSd(position);
			}
			// Right after a load is queued the bitmap is usually still null, so the image appears
			// on the refresh that follows decoding.
			if (photo.getBitmap() != null) {
				holder.imgView.setImageBitmap(photo.getBitmap());
				holder.imgView.getLayoutParams().height = holder.imgView
						.getMeasuredWidth();
			}
			if (photo.isCheck()) {
				holder.linearLayout
						.setBackgroundResource(R.drawable.campus_photo_sel_bg);
			} else {
				holder.linearLayout.setBackgroundColor(Color.WHITE);
			}
			// 文件名为时间戳
			String imgTime = photo.getImgPath();
			// Strips the folder and a four-character extension and reads the rest as epoch
			// milliseconds, so a path ending in 1400000000000.jpg gives 1400000000000; a
			// non-numeric name throws, and the catch leaves the label as it was.
			imgTime = imgTime.substring(imgTime.lastIndexOf("/") + 1,
					(imgTime.length() - 4));
			Date date = new Date(Long.valueOf(imgTime));
			holder.picName.setText(Utils.getDataTime(date));
		} catch (Exception e) {
		}
		return convertView;
	}

	private void loadImageFromSd(final int id) {
		// The row's picture is taken on the UI thread, and loads once while a load of it is pending.
		final ItemData bean = photos.get(id);
		if (!loading.add(bean)) {
			return;
		}
		Runnable load = new Runnable() {
			@Override
			public void run() {
				try {
					// Runs on a pool thread and stores the result on the bean before posting back.
					Bitmap bitmap = Utils.getImage(bean.getImgPath(), 360, 360);
					bean.setBitmap(bitmap);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Images that fail to decode are dropped from the list on the UI thread,
							// and the refresh shows the shorter list.
							loading.remove(bean);
							if (bean.getBitmap() == null) {
								photos.remove(bean);
							}
							notifyDataSetChanged();
						}
					});
				} catch (Exception e) {
					// An exception here is kept in the Future that submit returns, which is not
					// read.
					throw new RuntimeException(e);
				}
			}
		};
		executorService.submit(load);
	}

	private class Holder {
		public ImageView imgView;
		public LinearLayout linearLayout;
		public TextView picName;
	}
}
