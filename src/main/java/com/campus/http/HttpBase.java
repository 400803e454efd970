/*
 * Blocking HTTP helpers on HttpURLConnection: URL-encoded form POST, GET, and multipart upload of
 * text fields and files. Every request URL first passes through encodeUrl, which percent-encodes
 * only the query keys or values that hold characters not allowed in a query. HttpPost and HttpGet
 * share readResult and return null on any exception, and a result with empty text for a non-200
 * status; post throws instead. Each call opens and disconnects its own connection, and the calls
 * block, so they belong off the main thread.
 */
package com.campus.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;

/**
 * 同步 HTTP 请求（HttpURLConnection，UTF-8）
 */
public class HttpBase {
	/**
	 * Milliseconds: 15 s to connect and 30 s between reads; post doubles the read limit to 60 s
	 * for uploads.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	public HttpBase() {
	}

	/**
	 * 表单 POST，出错返回 null；非 200 时返回内容为 "" 的结果
	 */
	public HttpResponseResult HttpPost(String url, List<NameValuePair> params,
			Context context) {
		HttpURLConnection conn = null;
		try {
			// The body is encoded before connecting so that its exact byte length is known for
			// fixed-length streaming.
			byte[] body = formBody(params).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
			writeForm(conn, body);
			return readResult(conn);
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
	 * 在连接上发出表单 POST 请求体（UTF-8 编码的 body）
	 */
	public static void writeForm(HttpURLConnection conn, byte[] body)
			throws IOException {
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=UTF-8");
		// Declaring the exact length sends a Content-Length header and streams without buffering;
		// writing a different number of bytes makes the request fail.
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.flush();
		out.close();
	}

	/**
	 * GET，出错返回 null；非 200 时返回内容为 "" 的结果
	 */
	public HttpResponseResult HttpGet(String url, Context context) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);
			return readResult(conn);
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
	 * multipart/form-data 上传：文本字段 + 文件（字段名为 Map 的键），返回应答内容
	 */
	public String post(String url, Map<String, String> params,
			Map<String, File> files) throws IOException {
		// A random boundary of 32 hex digits after four dashes is unlikely to occur inside any
		// file's bytes.
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url))
				.openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT * 2);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// Chunked mode sends parts as they are written, so large files are not held in memory
			// and no total length is needed.
			conn.setChunkedStreamingMode(8192);
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(boundary).append("\r\n");
					sb.append("Content-Disposition: form-data; name=\"")
							.append(entry.getKey()).append("\"\r\n");
					sb.append("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
					sb.append(entry.getValue() == null ? "" : entry.getValue());
					sb.append("\r\n");
					out.write(sb.toString().getBytes("UTF-8"));
				}
			}
			if (files != null) {
				for (Map.Entry<String, File> entry : files.entrySet()) {
					writeFilePart(out, boundary, entry.getKey(), entry.getValue());
				}
			}
			// The closing delimiter is the boundary with two trailing dashes, and it must follow
			// the last part.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.flush();
			out.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// Unlike HttpPost and HttpGet, this raises a non-200 status as an IOException,
				// such as "HTTP 500", to the caller.
				throw new IOException("HTTP " + code);
			}
			return readStream(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Writes one file part: a header with the field name and the file's own name, then the raw
	 * bytes copied in 8 KB blocks, then the CRLF that ends the part. The file stream is closed
	 * even if copying fails.
	 */
	public static void writeFilePart(DataOutputStream out, String boundary,
			String name, File file) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(boundary).append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"").append(name)
				.append("\"; filename=\"").append(file.getName()).append("\"\r\n");
		sb.append("Content-Type: application/octet-stream\r\n\r\n");
		out.write(sb.toString().getBytes("UTF-8"));
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
		}
		out.write("\r\n".getBytes("UTF-8"));
	}

	public static String formBody(List<NameValuePair> params)
			throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				// Ampersands go only between pairs. URLEncoder writes a space as "+", so pairs a=1
				// and b="x y" give "a=1&b=x+y", and an empty or null list gives an empty body.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				sb.append('=');
				sb.append(URLEncoder.encode(
						pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static HttpResponseResult readResult(HttpURLConnection conn)
			throws IOException {
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			return new HttpResponseResult(code, "");
		}
		return new HttpResponseResult(code, readStream(conn.getInputStream()));
	}

	public static String readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			// Bytes are collected first and decoded once, so a multi-byte UTF-8 character split
			// across two reads stays intact.
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * 查询串中带有非法字符（如原样拼接的 JSON）的参数值整体做 URL 编码，
	 * 已是合法字符的参数值保持原样
	 */
	public static String encodeUrl(String url) {
		if (url == null) {
			return null;
		}
		int q = url.indexOf('?');
		if (q < 0) {
			return url;
		}
		int hash = url.indexOf('#', q);
		String query = hash < 0 ? url.substring(q + 1) : url.substring(q + 1, hash);
		String tail = hash < 0 ? "" : url.substring(hash);
		StringBuilder sb = new StringBuilder(url.substring(0, q + 1));
		// Splitting on & treats each piece on its own: a raw & inside a value starts a new pair,
		// and trailing empty pieces are dropped.
		String[] pairs = query.split("&");
		try {
			for (int i = 0; i < pairs.length; i++) {
				if (i > 0) {
					sb.append('&');
				}
				String pair = pairs[i];
				// Only the first = divides key from value, so "q=a=b" keeps "a=b" as its value,
				// which is legal as it stands.
				int eq = pair.indexOf('=');
				if (eq < 0) {
					sb.append(isLegal(pair) ? pair : URLEncoder.encode(pair, "UTF-8"));
					continue;
				}
				String key = pair.substring(0, eq);
				String value = pair.substring(eq + 1);
				sb.append(isLegal(key) ? key : URLEncoder.encode(key, "UTF-8"));
				sb.append('=');
				// For example, ?a=1&d={"x":1} keeps a=1 and encodes the value to
				// %7B%22x%22%3A1%7D, because braces and quotes are not legal.
				sb.append(isLegal(value) ? value : URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			return url;
		}
		sb.append(tail);
		return sb.toString();
	}

	private static boolean isLegal(String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || "-._~!$'()*+,;:@/?=".indexOf(c) >= 0) {
				continue;
			}
			// A % counts as legal only when two hex digits follow. An existing escape like %2F is
			// therefore not encoded twice, while a lone % forces encoding of the whole value.
			if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1))
					&& isHex(s.charAt(i + 2))) {
				continue;
			}
			return false;
		}
		return true;
	}

	private static boolean isHex(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f')
				|| (c >= 'A' && c <= 'F');
	}
}
