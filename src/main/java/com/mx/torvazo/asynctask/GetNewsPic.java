/*
 * Fetches the "pic" type list, keeps at most MAX_PIC items and posts eNewsPic when done.
 */
package com.mx.torvazo.asynctask;

import android.content.Context;
import android.util.Base64;

import com.mx.torvazo.Interceptor.IHomepageEvent;
import com.mx.torvazo.db.NewsDb;
import com.mx.torvazo.model.StudyNews;
import com.mx.torvazo.utils.ImageTools;

/**
 * 获取首页轮播图片：下载图片后以Base64存入新闻表（homemain），再通知首页刷新
 */
public class GetNewsPic extends HomeNewsFetch {
	/** 首页只有6个指示器，最多保存6张 */
	private static final int MAX_PIC = 6;

	/**
	 * @param isSave 是否把结果写入新闻表
	 */
	public GetNewsPic(String studyId, Context context, boolean isSave) {
		super(studyId, context, isSave, "pic", NewsDb.TYPE_HOMEMAIN, IHomepageEvent.eNews.eNewsPic, MAX_PIC);
	}

	@Override
	protected boolean prepare(StudyNews news) {
		// Each item's image is downloaded and stored on the news as a Base64 string; an item whose
		// download fails or returns no bytes is dropped and does not count toward the six.
		try {
			byte[] data = ImageTools.getImage(news.getImageUrl());
			if (data == null || data.length == 0) {
				return false;
			}
			news.setImageBmp(Base64.encodeToString(data, Base64.DEFAULT));
		} catch (Exception e) {
			// 图片取不到的不显示
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
