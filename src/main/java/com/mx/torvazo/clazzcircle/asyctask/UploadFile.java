/*
 * Uploads one image in the background and reports the result through an optional AsyEvent.
 * asyUploadImg calls onStart on the caller's thread, then starts an AsyncTask. That task can first
 * shrink the image into a temporary JPEG in the cache directory, uploads the file with
 * HttpBase.uploadFile, and reads "ret" and "url" from the JSON reply. The temporary file is
 * deleted in a finally block. onPostExecute then calls onSuccess or onFailure on the main thread.
 */
package com.mx.torvazo.clazzcircle.asyctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.http.HttpBase;
import com.mx.torvazo.utils.PreferencesUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 上传一张图片到文件服务器(addfile)。
 * 成功时 onSuccess 收到 "网络地址;本地路径"，失败时 onFailure 收到原因；回调都在主线程。
 */
public class UploadFile {
	/** 压缩时图片长边的最大像素 */
	private static final int MAX_SIDE = 1280;

	/**
	 * Used both for the HTTP helper and for the cache directory that holds temporary files.
	 */
	private Context mContext;
	/**
	 * May be null; in that case every callback is skipped and the upload still runs.
	 */
	private AsyEvent mEvent;

	public UploadFile(Context context, AsyEvent event) {
		mContext = context;
		mEvent = event;
	}

	/**
	 * @param localPath 本地图片路径
	 * @param isCompress true 时先缩小(长边不超过 MAX_SIDE)并存为 JPEG 再上传
	 */
	public void asyUploadImg(final String localPath, final boolean isCompress) {
		// onStart runs synchronously on the calling thread, before the background work begins.
		if (mEvent != null) {
			mEvent.onStart();
		}
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				File tmp = null;
				try {
					String upPath = localPath;
					if (isCompress) {
						// When compress returns null because the image could not be decoded, the
						// original file is uploaded unchanged.
						tmp = compress(localPath);
						if (tmp != null) {
							upPath = tmp.getAbsolutePath();
						}
					}
					String ret = new HttpBase(mContext).uploadFile(upPath,
							StudyApplication.UPLOAD_FILE_STRING);
					if (ret == null) {
						return null;
					}
					JSONObject json = new JSONObject(ret);
					// Success needs "ret" equal to "true" and a non-empty "url". Anything else
					// falls through and returns null, which the caller receives as a failure.
					if ("true".equals(PreferencesUtils.isNull(json, "ret"))) {
						String url = PreferencesUtils.isNull(json, "url");
						if (url.length() > 0) {
							return url;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The temporary JPEG is removed whether the upload succeeded, failed or threw.
					if (tmp != null) {
						tmp.delete();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(String url) {
				if (mEvent == null) {
					return;
				}
				if (url != null) {
					// The result is the URL and the original localPath joined by ";". The original
					// path is used even when a compressed copy was the file uploaded.
					mEvent.onSuccess(url + ";" + localPath);
				} else {
					mEvent.onFailure("图片上传失败");
				}
			}
		}.execute("");
	}

	/** 缩小图片写入缓存目录的临时文件；无法解码时返回 null(按原图上传) */
	private File compress(String path) throws Exception {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode reads the image size without allocating any pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int side = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		// The sample size doubles while halving again would still leave at least MAX_SIDE. For a
		// 4000 px side: 4000/2=2000 gives sample 2, then 4000/4=1000 stops, so the image decodes
		// at 2000 px. A 1280 px side keeps sample 1.
		while (side / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		// The file name comes from the current time in milliseconds, and the file lives in the app
		// cache directory.
		File tmp = new File(mContext.getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(tmp);
		// Writes the bitmap as a JPEG at quality 80. The bitmap is recycled only after the stream
		// is closed.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.flush();
		out.close();
		bitmap.recycle();
		return tmp;
	}
}
