/*
 * Fetches the "news" type list into the lastnews table with no practical cap on the count, then
 * posts eLastNews, keeping every parsed item.
 */
package com.mx.torvazo.asynctask;

import android.content.Context;

import com.mx.torvazo.Interceptor.IHomepageEvent;
import com.mx.torvazo.db.NewsDb;

/**
 * 获取首页最新新闻，存入新闻表（lastnews），再发出通知
 */
public class GetLastNews extends HomeNewsFetch {
	/**
	 * @param isSave 是否把结果写入新闻表
	 */
	public GetLastNews(String studyId, Context context, boolean isSave) {
		super(studyId, context, isSave, "news", NewsDb.TYPE_LASTNEWS, IHomepageEvent.eNews.eLastNews,
				Integer.MAX_VALUE);
	}
}
