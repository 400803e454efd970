package com.mx.torvazo.asynctask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;

import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.Interceptor.IHomepageEvent;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.db.NewsDb;
import com.mx.torvazo.http.HttpBase;
import com.mx.torvazo.http.HttpResponseResult;
import com.mx.torvazo.model.StudyNews;
import com.mx.torvazo.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

/**
 * 获取首页最新新闻，存入新闻表（lastnews），再发出通知
 */
public class GetLastNews {
	private String mStudyId;
	private Context mContext;
	private boolean mIsSave;

	/**
	 * @param isSave 是否把结果写入新闻表
	 */
	public GetLastNews(String studyId, Context context, boolean isSave) {
		mStudyId = studyId;
		mContext = context.getApplicationContext();
		mIsSave = isSave;
	}

	public void excueThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				getLastNews();
			}
		}).start();
	}

	private void getLastNews() {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("jid", mStudyId));
			params.add(new BasicNameValuePair("token", PreferencesUtils.getSharePreStr(mContext, "EncodeStr")));
			params.add(new BasicNameValuePair("type", "news"));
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
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				StudyNews news = new StudyNews();
				news.setId(PreferencesUtils.isNull(item, "id"));
				news.setType(NewsDb.TYPE_LASTNEWS);
				news.setTitle(PreferencesUtils.isNull(item, "title"));
				news.setImageUrl(PreferencesUtils.isNull(item, "imgurl"));
				news.setContentUrl(PreferencesUtils.isNull(item, "url"));
				news.setTime(PreferencesUtils.isNull(item, "time"));
				list.add(news);
			}
			if (mIsSave) {
				DBManager.Instance(mContext).getNewsDb().replaceNews(NewsDb.TYPE_LASTNEWS, list);
			}
			EventBus.getDefault().post(new IHomepageEvent(IHomepageEvent.eNews.eLastNews));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
