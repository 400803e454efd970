/*
 * Runs blocking HTTP GET requests on the caller's thread. httpGet has encodeParams and encode
 * percent-encode a raw query string, appends it to the URL, then reads the whole response body and
 * decodes it as UTF-8. A non-200 status or any exception gives null instead of an error.
 */
package com.mx.torvazo.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 同步HTTP请求（在调用者的后台线程中执行）
 *
 */
public class SyncHttpUtil {
	private static final String CHARSET = "UTF-8";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * GET 请求
	 * @param url 地址（可以已带 ?）
	 * @param params 未编码的查询串，如 "jid=a&page=1"，可为 ""
	 * @return 返回内容，失败返回 null
	 */
	public String httpGet(String url, String params) {
		HttpURLConnection conn = null;
		try {
			String query = encodeParams(params);
			String fullUrl = url;
			if (query.length() > 0) {
				// Joins with '&' when the URL already has a query and with '?' otherwise; for
				// example "p?x=1" with params "page=2" becomes "p?x=1&page=2".
				fullUrl = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
			}
			conn = (HttpURLConnection) new URL(fullUrl).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept-Charset", CHARSET);
			// A non-200 answer returns null before the body is read; the finally block still
			// disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				return new String(out.toByteArray(), CHARSET);
			} finally {
				in.close();
			}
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
	 * 调用者传入的参数值未编码（可含中文、网址、逗号），这里逐个按 UTF-8 编码
	 */
	private String encodeParams(String params) throws Exception {
		if (params == null || params.length() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// A raw '&' always splits pairs, so values cannot contain one. Empty pairs are skipped, so
		// "a=1&&b=2" gives "a=1&b=2".
		String[] pairs = params.split("&");
		for (int i = 0; i < pairs.length; i++) {
			String pair = pairs[i];
			if (pair.length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Only the first '=' splits key from value, so "q=x=y" encodes to "q=x%3Dy"; a pair
			// without '=' is encoded as a bare key.
			int eq = pair.indexOf('=');
			if (eq < 0) {
				sb.append(encode(pair));
			} else {
				sb.append(encode(pair.substring(0, eq))).append('=')
						.append(encode(pair.substring(eq + 1)));
			}
		}
		return sb.toString();
	}

	private String encode(String s) throws Exception {
		// URLEncoder writes a space as '+' and a literal plus as "%2B", so this replace only turns
		// spaces into "%20": "a b+c" becomes "a%20b%2Bc".
		return URLEncoder.encode(s, CHARSET).replace("+", "%20");
	}
}
