/*
 * Downloads a URL into a directory, writing first to fileName.tmp and renaming onto fileName only
 * after the whole body has arrived, so the target never holds a partial download. Failures are
 * reported as -1 rather than thrown.
 */
package com.mx.torvazo.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载
 */
public class HttpDownloader {

	/**
	 * 下载 url 到 dir/fileName
	 * @return 0 成功，-1 失败
	 */
	public int downFile(String url, String dir, String fileName) {
		HttpURLConnection conn = null;
		File tmp = null;
		try {
			File folder = new File(dir);
			if (!folder.exists()) {
				// The mkdirs result is not checked. If the folder cannot be made, opening the temp
				// file throws and the method returns -1.
				folder.mkdirs();
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 fails before a temp file exists.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			tmp = new File(folder, fileName + ".tmp");
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
			File target = new File(folder, fileName);
			// The old file is deleted first because File.renameTo may fail when the target already
			// exists.
			if (target.exists()) {
				target.delete();
			}
			if (!tmp.renameTo(target)) {
				return -1;
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			// Removes the partial temp file when reading or writing throws.
			if (tmp != null) {
				tmp.delete();
			}
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
