/*
 * Immutable holder of one integer event type; the value is not range-checked.
 */
package com.mx.torvazo.Interceptor;

/**
 * 通讯录事件：0 开始加载，1 分组已就绪，2 头像已就绪或资料已更新
 */
public class IRosterEvent {
	private int type;

	public IRosterEvent(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
