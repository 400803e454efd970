/*
 * Immutable event pairing a cluster operation, whose only kind is on_create, with a success flag.
 */
package com.mx.torvazo.Interceptor;

/**
 * 群组事件：操作类别及是否成功
 */
public class IClusterEvent {
	public enum eClusterStatus {
		on_create
	}

	private eClusterStatus status;
	private boolean success;

	public IClusterEvent(eClusterStatus status, boolean success) {
		this.status = status;
		this.success = success;
	}

	public eClusterStatus getStatus() {
		return status;
	}

	public boolean isSuccess() {
		return success;
	}
}
