/*
 * Performs blocking HTTP calls with HttpURLConnection. One is a form POST that returns status and
 * body; the other is a multipart single-file upload that returns the body only on HTTP 200. Form
 * encoding, writing and stream reading are delegated to static helpers in
 * com.campus.http.HttpBase. Both methods catch every exception, print it and return null, and
 * disconnect in finally. They block on the network, so Android requires calling them off the main
 * thread.
 */
package com.mx.torvazo.http;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;

/**
 * 同步 HTTP 请求（HttpURLConnection，UTF-8）
 */
public class HttpBase {
	/**
	 * Milliseconds. The upload doubles the read timeout to 60 seconds.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	private Context mContext;

	public HttpBase(Context context) {
		mContext = context;
	}

	/**
	 * 表单 POST，返回状态码和内容；连接出错返回 null
	 */
	public HttpResponseResult HttpPost(String url, List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			// The helper encodes the parameters as a form string, which is sent as UTF-8 bytes.
			byte[] body = com.campus.http.HttpBase.formBody(params).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			com.campus.http.HttpBase.writeForm(conn, body);
			int code = conn.getResponseCode();
			// For status 400 and above the body is read from the error stream, which can be null.
			// An empty body is then returned, so a caller gets for example (500, "") rather than
			// null.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			return new HttpResponseResult(code, in == null ? ""
					: com.campus.http.HttpBase.readStream(in));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 上传单个文件（multipart/form-data，字段名 file），返回应答内容；失败返回 null
	 */
	public String uploadFile(String localPath, String url) {
		HttpURLConnection conn = null;
		try {
			File file = new File(localPath);
			// A random UUID with its dashes removed makes the boundary very unlikely to appear
			// inside the file bytes.
			String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT * 2);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// Chunked mode streams the body in 8 KB chunks instead of buffering the whole file to
			// work out a Content-Length.
			conn.setChunkedStreamingMode(8192);
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			com.campus.http.HttpBase.writeFilePart(out, boundary, "file", file);
			// The closing boundary must come after the file part; it ends the multipart body.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			// Any status other than 200, including other 2xx codes, gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return com.campus.http.HttpBase.readStream(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
