/*
 * Stateless helpers called from screens. They cover JSON reads delegated to PreferencesUtils,
 * trimming an account id, dp-to-px conversion, decoding and scaling bitmaps, loading avatars
 * through Universal Image Loader, relative time text, and sizing a GridView to its adapter's item
 * count.
 */
package com.mx.torvazo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.ngt.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 通用工具
 */
public class Utils {

	// 取字符串，没有或为 null 时返回 ""
	public static String isNull(JSONObject object, String key) {
		return PreferencesUtils.isNull(object, key);
	}

	// 账号部分：去掉 "@域名/资源"
	public static String analyzeJid(String jid) {
		if (jid == null) {
			return null;
		}
		// '@' is checked first, so "a@b/c" gives "a". A '/' only counts when there is no '@', so
		// "a/c" also gives "a".
		int index = jid.indexOf('@');
		if (index >= 0) {
			return jid.substring(0, index);
		}
		index = jid.indexOf('/');
		if (index >= 0) {
			return jid.substring(0, index);
		}
		return jid;
	}

	public static int dip2px(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 +
		// 0.5 = 5.
		return (int) (dip * scale + 0.5f);
	}

	// 读取本地图片（大图按 800 像素缩小）
	public static Bitmap getImage(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first decode only fills outWidth and outHeight and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int scale = 1;
		// The sample size doubles until both sides fit within 800. A 3000x2000 image goes 1, 2, 4
		// and decodes at 750x500. An undecodable file leaves the bounds at -1, so the scale stays
		// 1 and the second decode returns null.
		while (opts.outWidth / scale > 800 || opts.outHeight / scale > 800) {
			scale *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, opts);
	}

	// 字节转图片，不能解码时返回 null
	public static Bitmap Bytes2Bimap(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	// 显示头像：有头像地址时加载，否则按性别显示默认头像
	public static void setHeadPhoto(Context context, StudyRouster rouster,
			ImageView imageView) {
		// Sex "N" selects the girl drawable; anything else, null included, selects the boy
		// drawable. The same default serves as the loading, empty-URL and failure image.
		int def = "N".equals(rouster.getSex()) ? R.drawable.head_girl
				: R.drawable.head_boy;
		String url = rouster.getHeadUrl();
		if (url == null || url.length() == 0) {
			imageView.setImageResource(def);
			return;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(def).showImageForEmptyUri(def)
				.showImageOnFail(def).cacheInMemory(true).cacheOnDisc(true)
				.build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	// 相对时间：刚刚、N分钟前、N小时前、N天前，更早显示日期
	public static String getInterval(long createTime, long curTime) {
		if (curTime <= 0) {
			curTime = System.currentTimeMillis();
		}
		// Elapsed seconds. A createTime later than curTime gives a negative value, which falls
		// into the first branch.
		long diff = (curTime - createTime) / 1000;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			return diff / 60 + "分钟前";
		} else if (diff < 24 * 3600) {
			return diff / 3600 + "小时前";
		} else if (diff < 30 * 24 * 3600L) {
			return diff / (24 * 3600) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(createTime));
	}

	public static Bitmap scalePic(Bitmap bitmap, float scale) {
		// A null bitmap or a non-positive scale returns the input unchanged; otherwise a new,
		// filtered bitmap is created.
		if (bitmap == null || scale <= 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	/**
	 * 按图片数量设置九宫格的列数和宽高（4 张时排成 2 列）
	 * @param flag 调用方固定传 "1"，未使用
	 */
	public static void updateGridViewLayoutParams(GridView gridView,
			int numColumns, int itemWidth, String flag) {
		int count = gridView.getAdapter() == null ? 0 : gridView.getAdapter()
				.getCount();
		// Columns are the item count clamped to 1..numColumns. Exactly 4 items use 2 columns to
		// form a 2x2 block; with numColumns 3, 5 items give 3 columns.
		int columns = Math.min(Math.max(count, 1), numColumns);
		if (count == 4) {
			columns = 2;
		}
		// Ceiling division: 5 items in 3 columns gives (5 + 2) / 3 = 2 rows.
		int rows = count == 0 ? 0 : (count + columns - 1) / columns;
		gridView.setNumColumns(columns);
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		if (params != null) {
			// Size assumes square cells of itemWidth with no spacing, so an empty adapter gives
			// height 0.
			params.width = itemWidth * columns;
			params.height = itemWidth * rows;
			gridView.setLayoutParams(params);
		}
	}
}
