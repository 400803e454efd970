/*
 * Shared fetch for home page news lists. excueThread starts a plain thread that posts jid, token
 * and a request type to GET_NEWS_PIC. Each entry of the returned "list" array becomes a StudyNews
 * tagged with newsType; the subclass's prepare keeps or drops it, and the loop stops once maxCount
 * items are kept. The kept list optionally replaces that type's rows in the news table, and the
 * configured IHomepageEvent is posted from the worker thread.
 */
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
import com.mx.torvazo.http.HttpBase;
import com.mx.torvazo.http.HttpResponseResult;
import com.mx.torvazo.model.StudyNews;
import com.mx.torvazo.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

/**
 * 首页新闻（GET_NEWS_PIC，按type取）：在线程中取列表，存入新闻表（newsType），再发出通知
 */
abstract class HomeNewsFetch {
	private String mStudyId;
	private Context mContext;
	private boolean mIsSave;
	private String mRequestType;
	private String mNewsType;
	private IHomepageEvent.eNews mEvent;
	private int mMaxCount;

	/**
	 * @param isSave 是否把结果写入新闻表
	 * @param requestType 请求的type
	 * @param newsType 新闻表中的类型
	 * @param event 完成后通知的事件
	 * @param maxCount 最多保存几条
	 */
	HomeNewsFetch(String studyId, Context context, boolean isSave, String requestType, String newsType,
			IHomepageEvent.eNews event, int maxCount) {
		mStudyId = studyId;
		// Holds the application context, which stays valid for the whole run of the separate fetch
		// thread.
		mContext = context.getApplicationContext();
		mIsSave = isSave;
		mRequestType = requestType;
		mNewsType = newsType;
		mEvent = event;
		mMaxCount = maxCount;
	}

	public void excueThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				fetch();
			}
		}).start();
	}

	/**
	 * 解析出的一条在加入列表前的处理
	 * @return false 不要这一条
	 */
	protected boolean prepare(StudyNews news) {
		return true;
	}

	private void fetch() {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("jid", mStudyId));
			params.add(new BasicNameValuePair("token", PreferencesUtils.getSharePreStr(mContext, "EncodeStr")));
			params.add(new BasicNameValuePair("type", mRequestType));
			HttpResponseResult result = new HttpBase(mContext).HttpPost(StudyApplication.GET_NEWS_PIC, params);
			// An HTTP failure, a ret other than "true" or a JSON error ends the fetch quietly:
			// nothing is saved and no event is posted.
			if (result == null || result.getStatusCode() != 200) {
				return;
			}
			JSONObject jsonObject = new JSONObject(result.getReturnStr());
			if (!"true".equals(PreferencesUtils.isNull(jsonObject, "ret"))) {
				return;
			}
			JSONArray array = new JSONArray(PreferencesUtils.isNull(jsonObject, "list"));
			List<StudyNews> list = new ArrayList<StudyNews>();
			// The cap counts only kept items. For example, with maxCount 6 and a ten-item array
			// whose second item is rejected, the loop reads seven entries and keeps six.
			for (int i = 0; i < array.length() && list.size() < mMaxCount; i++) {
				JSONObject item = array.getJSONObject(i);
				StudyNews news = new StudyNews();
				news.setId(PreferencesUtils.isNull(item, "id"));
				news.setType(mNewsType);
				news.setTitle(PreferencesUtils.isNull(item, "title"));
				news.setImageUrl(PreferencesUtils.isNull(item, "imgurl"));
				news.setContentUrl(PreferencesUtils.isNull(item, "url"));
				news.setTime(PreferencesUtils.isNull(item, "time"));
				if (!prepare(news)) {
					continue;
				}
				list.add(news);
			}
			if (mIsSave) {
				DBManager.Instance(mContext).getNewsDb().replaceNews(mNewsType, list);
			}
			// The event is posted from the fetch thread; each subscriber's EventBus thread mode
			// decides where it is handled.
			EventBus.getDefault().post(new IHomepageEvent(mEvent));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
