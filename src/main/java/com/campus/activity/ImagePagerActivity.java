/*
 * Shows a swipeable set of images, local paths or web addresses, starting at a chosen page, and in
 * edit mode (type 1) lets the user delete the current one. mImgs is the one list read by the
 * adapter, the "n/total" label and the result. deleteCurrent removes from it, rewrites the result,
 * then notifies the adapter so every page is rebuilt.
 */
package com.campus.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.torvazo.ngt.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 图片浏览：左右滑动查看 "imgs" 中的图片(本地路径或 http 地址)，从 "img_position" 开始。
 * "type" 为 1 时可删除图片，离开时以结果码 2 返回，"path" 为剩下的图片列表。
 */
public class ImagePagerActivity extends Activity implements View.OnClickListener {
	/** 可编辑时的返回结果码 */
	public static final int RESULT_EDITED = 2;
	/** 本地图片解码时的最大边长 */
	private static final int MAX_SIDE = 1280;

	private ViewPager mPager;
	private TextView mIndexText;
	private ArrayList<String> mImgs;
	private int mType;
	private ImagePagerAdapter mAdapter;
	private DisplayImageOptions mOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_pager);
		Bundle b = getIntent().getExtras();
		int position = 0;
		if (b != null) {
			position = b.getInt("img_position", 0);
			mImgs = b.getStringArrayList("imgs");
			mType = b.getInt("type", 0);
		}
		// mImgs is never null after this point, because getCount and showIndex read its size.
		if (mImgs == null) {
			mImgs = new ArrayList<String>();
		}
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.photo_default)
				.showImageOnFail(R.drawable.photo_default)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();

		findViewById(R.id.back).setOnClickListener(this);
		View delete = findViewById(R.id.btn_delete);
		delete.setOnClickListener(this);
		delete.setVisibility(mType == 1 ? View.VISIBLE : View.GONE);
		mIndexText = (TextView) findViewById(R.id.pager_index);

		mPager = (ViewPager) findViewById(R.id.pager);
		mAdapter = new ImagePagerAdapter();
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex();
			}
		});
		// An out-of-range start index is ignored and the pager stays on page 0.
		if (position >= 0 && position < mImgs.size()) {
			mPager.setCurrentItem(position);
		}
		showIndex();
		// The result is set up front, so leaving edit mode without deleting anything still returns
		// RESULT_EDITED with the full list.
		setEditResult();
	}

	private void showIndex() {
		if (mImgs.size() == 0) {
			mIndexText.setText("0/0");
		} else {
			// Example: on the third of five images the label reads 3/5.
			mIndexText.setText((mPager.getCurrentItem() + 1) + "/" + mImgs.size());
		}
	}

	/** 可编辑时把当前列表放进结果 */
	private void setEditResult() {
		if (mType == 1) {
			Intent data = new Intent();
			data.putStringArrayListExtra("path", new ArrayList<String>(mImgs));
			setResult(RESULT_EDITED, data);
		}
	}

	private void deleteCurrent() {
		if (mImgs.size() == 0) {
			return;
		}
		int current = mPager.getCurrentItem();
		mImgs.remove(current);
		setEditResult();
		// Deleting the last remaining image closes the screen, with the now empty list already set
		// as the result.
		if (mImgs.size() == 0) {
			finish();
			return;
		}
		mAdapter.notifyDataSetChanged();
		// The index stays the same, or steps back one when the removed image was last: deleting
		// index 2 of 3 leaves 2 images and shows index 1.
		mPager.setCurrentItem(Math.min(current, mImgs.size() - 1));
		// Called directly because onPageSelected doesn't fire when the index is unchanged;
		// deleting index 0 of 3 stays on index 0, but the total drops to 2.
		showIndex();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_delete:
			deleteCurrent();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads only the bounds first, then picks the largest power-of-two sample that keeps the
	 * longer side at least MAX_SIDE. Example: for 4000x3000, 4000/2 = 2000 ≥ 1280 sets sample to
	 * 2, then 4000/4 = 1000 stops the loop, so it decodes at 2000x1500. Anything under 2560 on its
	 * longer side decodes at full size.
	 */
	private Bitmap decodeLocal(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		int side = Math.max(opts.outWidth, opts.outHeight);
		while (side / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		// A fresh Options object drops inJustDecodeBounds, so this call returns pixels.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mImgs.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImagePagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String img = mImgs.get(position);
			// Anything starting with http, https included, goes through ImageLoader with the
			// cached options; everything else is treated as a file path.
			if (img.startsWith("http")) {
				ImageLoader.getInstance().displayImage(img, imageView, mOptions);
			} else {
				Bitmap bitmap = decodeLocal(img);
				// A null bitmap, such as one from an unreadable path, falls back to the default
				// photo.
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					imageView.setImageResource(R.drawable.photo_default);
				}
			}
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// 删除后重建所有页面
			return POSITION_NONE;
		}
	}
}
