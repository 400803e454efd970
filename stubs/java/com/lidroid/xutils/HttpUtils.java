/*
 * Stand-in for the xUtils 2 library (com.lidroid.xutils), written from the app's own calls:
 * new HttpUtils() / new HttpUtils(timeoutMs); send(POST, url, params, callback) and
 * download(url, targetPath, callback) run on a worker thread with every callback on the main
 * Looper; sendSync(POST, url, params) runs on the caller's thread. HTTP goes through
 * java.net.HttpURLConnection.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	private static final int DEFAULT_TIMEOUT = 15 * 1000;

	private final int mTimeout;

	public HttpUtils() {
		this(DEFAULT_TIMEOUT);
	}

	public HttpUtils(int connTimeout) {
		mTimeout = connTimeout;
	}

	/**
	 * 异步请求，正文按 UTF-8（或响应声明的字符集）读成字符串
	 */
	public HttpHandler<String> send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<String> callBack) {
		final HttpHandler<String> handler = new HttpHandler<String>();
		deliver(handler, new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		// This stub starts a new thread for each request. xUtils 2 instead runs requests on a
		// shared, bounded thread pool.
		handler.start(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = open(method, url, params);
					try {
						checkStatus(conn);
						final String body = new String(readAll(conn.getInputStream(), conn, handler, callBack),
								charsetOf(conn, params));
						deliver(handler, new Runnable() {
							public void run() {
								callBack.onSuccess(new ResponseInfo<String>(body));
							}
						});
					} finally {
						conn.disconnect();
					}
				} catch (final HttpException e) {
					fail(handler, callBack, e);
				} catch (Exception e) {
					fail(handler, callBack, new HttpException(e));
				}
			}
		});
		return handler;
	}

	/**
	 * 同步请求（在调用者线程里执行）
	 */
	public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws HttpException {
		try {
			HttpURLConnection conn = open(method, url, params);
			try {
				checkStatus(conn);
				byte[] body = readAll(conn.getInputStream(), conn, null, null);
				return new ResponseStream(body, charsetOf(conn, params));
			} finally {
				conn.disconnect();
			}
		} catch (HttpException e) {
			throw e;
		} catch (Exception e) {
			throw new HttpException(e);
		}
	}

	/**
	 * GET 下载到 target 文件，onSuccess 给出该 File
	 */
	public HttpHandler<File> download(final String url, final String target,
			final RequestCallBack<File> callBack) {
		final HttpHandler<File> handler = new HttpHandler<File>();
		deliver(handler, new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		handler.start(new Runnable() {
			public void run() {
				final File file = new File(target);
				try {
					HttpURLConnection conn = open(null, url, null);
					try {
						checkStatus(conn);
						File dir = file.getParentFile();
						if (dir != null && !dir.exists()) {
							dir.mkdirs();
						}
						InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(file);
						try {
							copy(in, out, conn.getContentLength(), handler, callBack);
						} finally {
							out.close();
							in.close();
						}
						if (handler.isCancelled()) {
							return;
						}
						deliver(handler, new Runnable() {
							public void run() {
								callBack.onSuccess(new ResponseInfo<File>(file));
							}
						});
					} finally {
						conn.disconnect();
					}
				} catch (HttpException e) {
					file.delete();
					fail(handler, callBack, e);
				} catch (Exception e) {
					file.delete();
					fail(handler, callBack, new HttpException(e));
				}
			}
		});
		return handler;
	}

	/** method 为 null 时发 GET */
	private HttpURLConnection open(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(mTimeout);
		conn.setReadTimeout(mTimeout);
		conn.setUseCaches(false);
		if (method == null) {
			conn.setRequestMethod("GET");
			return conn;
		}
		conn.setRequestMethod(method.name());
		String charset = params == null ? "UTF-8" : params.getCharset();
		byte[] body = (params == null ? "" : params.toFormBody()).getBytes(charset);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(body);
		} finally {
			out.close();
		}
		return conn;
	}

	private static void checkStatus(HttpURLConnection conn) throws IOException, HttpException {
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			throw new HttpException(code, code + " " + conn.getResponseMessage());
		}
	}

	private static String charsetOf(HttpURLConnection conn, RequestParams params) {
		String type = conn.getContentType();
		if (type != null) {
			for (String part : type.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "");
				}
			}
		}
		return "UTF-8";
	}

	private static <T> byte[] readAll(InputStream in, HttpURLConnection conn, HttpHandler<T> handler,
			RequestCallBack<T> callBack) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out, conn.getContentLength(), handler, callBack);
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	private static <T> void copy(InputStream in, OutputStream out, final long total,
			HttpHandler<T> handler, final RequestCallBack<T> callBack) throws IOException {
		byte[] buf = new byte[8192];
		long current = 0;
		long lastReport = 0;
		int n;
		while ((n = in.read(buf)) != -1) {
			if (handler != null && handler.isCancelled()) {
				return;
			}
			out.write(buf, 0, n);
			current += n;
			if (callBack != null && (current - lastReport >= 64 * 1024 || current == total)) {
				lastReport = current;
				final long now = current;
				deliver(handler, new Runnable() {
					public void run() {
						callBack.onLoading(total, now, false);
					}
				});
			}
		}
	}

	private static <T> void fail(HttpHandler<T> handler, final RequestCallBack<T> callBack,
			final HttpException e) {
		deliver(handler, new Runnable() {
			public void run() {
				callBack.onFailure(e, e.getMessage());
			}
		});
	}

	/** 在主线程回调；已取消的请求不再回调 */
	private static void deliver(final HttpHandler<?> handler, final Runnable r) {
		Runnable guarded = new Runnable() {
			public void run() {
				if (handler == null || !handler.isCancelled()) {
					r.run();
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			guarded.run();
		} else {
			new Handler(Looper.getMainLooper()).post(guarded);
		}
	}
}
