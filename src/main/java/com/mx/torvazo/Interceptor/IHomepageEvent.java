/*
 * Immutable event naming which homepage section was refreshed: the carousel pictures or the latest
 * news.
 */
package com.mx.torvazo.Interceptor;

/**
 * 首页数据更新事件：轮播图片或最新新闻已写入新闻表
 */
public class IHomepageEvent {
	public enum eNews {
		/** 首页轮播图片已更新 */
		eNewsPic,
		/** 最新新闻已更新 */
		eLastNews,
	}

	private eNews mNewsType;

	public IHomepageEvent(eNews type) {
		mNewsType = type;
	}

	public eNews getNewsType() {
		return mNewsType;
	}
}
