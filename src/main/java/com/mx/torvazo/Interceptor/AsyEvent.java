/*
 * Callback contract for an asynchronous job, with start, failure and success hooks; failure and
 * success each carry an untyped Object.
 */
package com.mx.torvazo.Interceptor;

/**
 * 异步操作的回调
 */
public interface AsyEvent {
	void onStart();

	void onFailure(Object object);

	void onSuccess(Object object);
}
