package com.mx.torvazo.asynctask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.util.Base64;

import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.Interceptor.IHomepageEvent;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.db.NewsDb;
import com.mx.torvazo.http.HttpBase;
import com.mx.torvazo.http.HttpResponseResult;
import com.mx.torvazo.model.StudyNews;
import com.mx.torvazo.utils.ImageTools;
import com.mx.torvazo.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

/**
 * 获取首页轮播图片：下载图片后以Base64存入新闻表（homemain），再通知首页刷新
 */
public class GetNewsPic {
	/** 首页只有6个指示器，最多保存6张 */
	private static final int MAX_PIC = 6;
	private String mStudyId;
	private Context mContext;
	private boolean mIsSave;

	/**
	 * @param isSave 是否把结果写入新闻表
	 */
	public GetNewsPic(String studyId, Context context, boolean isSave) {
		mStudyId = studyId;
		mContext = context.getApplicationContext();
		mIsSave = isSave;
	}

	public void excueThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				getNewsPic();
			}
		}).start();
	}

	private void getNewsPic() {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("jid", mStudyId));
			params.add(new BasicNameValuePair("token", PreferencesUtils.getSharePreStr(mContext, "EncodeStr")));
			params.add(new BasicNameValuePair("type", "pic"));
			HttpResponseResult result = new HttpBase(mContext).HttpPost(StudyApplication.GET_NEWS_PIC, params);
			if (result == null || result.getStatusCode() != 200) {
				return;
			}
			JSONObject jsonObject = new JSONObject(result.getReturnStr());
			if (!"true".equals(PreferencesUtils.isNull(jsonObject, "ret"))) {
				return;
			}
			JSONArray array = new JSONArray(PreferencesUtils.isNull(jsonObject, "list"));
			List<StudyNews> list = new ArrayList<StudyNews>();
			for (int i = 0; i < array.length() && list.size() < MAX_PIC; i++) {
				JSONObject item = array.getJSONObject(i);
				StudyNews news = new StudyNews();
				news.setId(PreferencesUtils.isNull(item, "id"));
				news.setType(NewsDb.TYPE_HOMEMAIN);
				news.setTitle(PreferencesUtils.isNull(item, "title"));
				news.setImageUrl(PreferencesUtils.isNull(item, "imgurl"));
				news.setContentUrl(PreferencesUtils.isNull(item, "url"));
				news.setTime(PreferencesUtils.isNull(item, "time"));
				try {
					byte[] data = ImageTools.getImage(news.getImageUrl());
					if (data == null || data.length == 0) {
						continue;
					}
					news.setImageBmp(Base64.encodeToString(data, Base64.DEFAULT));
				} catch (Exception e) {
					// 图片取不到的不显示
					e.printStackTrace();
					continue;
				}
				list.add(news);
			}
			if (mIsSave) {
				DBManager.Instance(mContext).getNewsDb().replaceNews(NewsDb.TYPE_HOMEMAIN, list);
			}
			EventBus.getDefault().post(new IHomepageEvent(IHomepageEvent.eNews.eNewsPic));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
