/*
 * Stand-in for the xUtils 2 library (com.lidroid.xutils), written from the app's own calls.
 * Returned by HttpUtils.send / download; the screens keep it and call cancel(true) in onDestroy.
 * After cancel no callback is delivered and the worker thread is interrupted.
 */
package com.lidroid.xutils.http;

public class HttpHandler<T> {
	private volatile boolean cancelled = false;
	private Thread worker;

	public HttpHandler() {
	}

	/** HttpUtils 把执行请求的线程交给它，以便取消 */
	public synchronized void start(Runnable work) {
		worker = new Thread(work, "xutils-http");
		worker.start();
	}

	public synchronized boolean cancel(boolean mayInterruptIfRunning) {
		if (cancelled) {
			return false;
		}
		cancelled = true;
		if (mayInterruptIfRunning && worker != null) {
			worker.interrupt();
		}
		return true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
