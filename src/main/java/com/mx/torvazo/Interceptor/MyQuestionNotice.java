/*
 * Holds one of two follow states, fixed when the notice is built.
 */
package com.mx.torvazo.Interceptor;

/**
 * 关注状态变化的通知：downSuccess 已关注，downFailure 已取消关注
 */
public class MyQuestionNotice {
	public enum eFriendCircleStatus {
		downSuccess, downFailure
	}

	private eFriendCircleStatus status;

	public MyQuestionNotice(eFriendCircleStatus status) {
		this.status = status;
	}
}
