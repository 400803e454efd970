/*
 * Loads network images asynchronously. loadDrawable returns a cached drawable straight away, or
 * returns null and queues a download on a three-thread pool. A worker downloads the bytes, decodes
 * them, writes them to the external-storage folder, stores a soft reference in the shared map and
 * posts imageLoaded to the main thread. A failed download posts no callback at all. Callers
 * therefore need to handle both a direct non-null return and a later callback.
 */
package com.mx.torvazo.component;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片：
 * 内存里有就直接返回，否则返回 null，后台下载（同时存到 SD 卡 /amis/ 目录，文件名取 URL 最后一段），
 * 下载完在主线程回调 imageLoaded，传回原来的 URL（调用方用它作 tag 找 ImageView）。
 */
public class AsyncImageLoader {
	/**
	 * Built once, when the class loads, from the external storage directory.
	 */
	private static final String PATH = Environment.getExternalStorageDirectory() + "/amis/";
	/**
	 * Soft references let the garbage collector drop drawables when memory runs low, and a cleared
	 * entry counts as a miss. The map is read and written only inside synchronized blocks, because
	 * worker threads update it.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * At most three downloads run at once; further requests wait in the pool's queue.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Bound to the main looper, so imageLoaded runs on the UI thread whichever thread called
	 * loadDrawable.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		// A null or empty URL returns null and queues no work, so no callback ever follows.
		if (imageUrl == null || imageUrl.length() == 0) {
			return null;
		}
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				if (drawable == null) {
					// A failed download leaves the cache untouched and posts nothing.
					return;
				}
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (imageCallback != null) {
							imageCallback.imageLoaded(drawable, imageUrl);
						}
					}
				});
			}
		});
		return null;
	}

	/**
	 * 下载图片并存到 /amis/ 目录，失败返回 null
	 */
	private Drawable loadImageFromUrl(String imageUrl) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			// The connect and read steps each time out after 10 seconds and then go to the catch
			// block.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// The whole body is buffered in memory so the same bytes can be both decoded and saved
			// to disk.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			byte[] data = out.toByteArray();
			// Data that does not decode returns null before anything is written, so only decodable
			// images reach disk.
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap == null) {
				return null;
			}
			saveToFile(imageUrl, data);
			return new BitmapDrawable(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// The connection is disconnected on every path, including early returns and
				// exceptions.
				conn.disconnect();
			}
		}
	}

	private void saveToFile(String imageUrl, byte[] data) {
		// The file name is the last "/"-separated segment of the URL; for example, ".../img/c.png"
		// is saved as c.png.
		String[] sts = imageUrl.split("/");
		if (sts.length < 1 || sts[sts.length - 1].length() == 0) {
			return;
		}
		try {
			File dir = new File(PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(new File(dir, sts[sts.length - 1]));
			fos.write(data);
			fos.close();
		} catch (Exception e) {
			// Write errors are only printed, and the decoded drawable is still returned to the
			// caller.
			e.printStackTrace();
		}
	}
}
