/*
 * Two independent helpers: one copies a bitmap into a rounded-corner version, and one downloads a
 * URL's response body into a byte array with an HTTP GET.
 */
package com.mx.torvazo.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具
 */
public class ImageTools {

	/**
	 * 圆角图片
	 * @param bitmap 原图
	 * @param pixels 圆角半径
	 * @param flag 调用方传 0 或 1，未使用
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels, int flag) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float radius = pixels;
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, w, h);
		RectF rectF = new RectF(rect);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// The rounded rectangle is drawn first as a mask; only its alpha matters, not the grey
		// colour.
		canvas.drawRoundRect(rectF, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// SRC_IN keeps source pixels only where the mask was drawn, so the corners outside the
		// radius stay transparent in the ARGB_8888 output.
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	// 下载图片数据
	public static byte[] getImage(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path)
				.openConnection();
		// The connect phase may wait up to 10 s and each read up to 20 s before a timeout
		// exception is thrown.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setRequestMethod("GET");
		try {
			// Any status other than 200, such as 204 or an unfollowed redirect, is thrown as an
			// IOException carrying the code.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			return bos.toByteArray();
		} finally {
			// The connection is released in finally, after both success and failure.
			conn.disconnect();
		}
	}
}
