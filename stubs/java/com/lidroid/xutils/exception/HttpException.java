/*
 * Stand-in for the xUtils 2 library (com.lidroid.xutils), written from the app's own calls.
 * The callers only receive this type in RequestCallBack.onFailure and catch it around HttpUtils.sendSync.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	/** HTTP 状态码；连接本身失败时为 0 */
	private int exceptionCode;

	public HttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause);
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
