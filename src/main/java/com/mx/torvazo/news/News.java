/*
 * Screen that lists news by category. onCreate reads the texttype extra and the saved login
 * values; loadCategory fetches the categories and calls initList for the first one; initList
 * requests the first 20 items of a category and fills mNewsList for the adapter. The category
 * button opens SchoolListPopUpWindow over mCategoryList. mCurrentCode records the category shown,
 * and each list reply is dropped unless it matches it. Tapping a row opens WebviewActivity with
 * that item's title and url.
 */
package com.mx.torvazo.news;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.activity.WebviewActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.PreferencesUtils;

/**
 * 最新新闻：按栏目（get_dictlist，parentcode=texttype）显示新闻列表，点击栏目按钮切换栏目
 * extras: "texttype" 栏目父编码, "title" 标题
 */
public class News extends Activity implements View.OnClickListener {
	/** 新闻列表地址 */
	private static final String NEWS_LIST_URL = "https://ngt.server.example/interface/get_newslist.action";

	/** 新闻栏目 */
	public static class NewsCategory {
		public String id;
		public String name;
	}

	private static class NewsItem {
		String id;
		String title;
		String time;
		String url;
	}

	/**
	 * Kept as "" rather than null when the extra is absent, because loadCategory passes it to the
	 * category request.
	 */
	private String mTexttype = "";
	private String mUserCode = "", mToken = "", mSchoolCode = "";
	private String mCurrentCode = "";
	private List<NewsCategory> mCategoryList = new ArrayList<NewsCategory>();
	private List<NewsItem> mNewsList = new ArrayList<NewsItem>();
	private TextView mCategoryButton;
	private TextView mEmptyText;
	private ListView mListView;
	private NewsAdapter mAdapter;
	private SchoolListPopUpWindow mPopUpWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news);

		mTexttype = getIntent().getStringExtra("texttype");
		if (mTexttype == null) {
			mTexttype = "";
		}
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.tv_title)).setText(title == null ? "" : title);
		findViewById(R.id.back).setOnClickListener(this);
		mCategoryButton = (TextView) findViewById(R.id.btn_category);
		mCategoryButton.setOnClickListener(this);
		mEmptyText = (TextView) findViewById(R.id.empty_text);
		mListView = (ListView) findViewById(R.id.news_list);
		mAdapter = new NewsAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NewsItem item = mNewsList.get(position);
				Intent intent = new Intent(News.this, WebviewActivity.class);
				intent.putExtra("title", item.title);
				intent.putExtra("url", item.url);
				startActivity(intent);
			}
		});

		mUserCode = PreferencesUtils.getSharePreStr(this, "USER_NAME");
		mToken = PreferencesUtils.getSharePreStr(this, "EncodeStr");
		mSchoolCode = PreferencesUtils.getSharePreStr(this, "UNITCODE");
		// Runs last, once the views, adapter and login values exist. LoadingCallback.onStart
		// writes to mEmptyText, and the replies use mAdapter and these values.
		loadCategory();
	}

	/** 获取栏目，默认显示第一个栏目的新闻 */
	private void loadCategory() {
		((MyApplication) getApplication()).getNetInterFace().getNewsCategory(mTexttype, mUserCode, mToken,
				mSchoolCode, new LoadingCallback() {
					@Override
					public void onResult(String result) {
						// The list is rebuilt on every reply. A parse error part way through keeps
						// the categories read so far, and the first of them is still loaded.
						mCategoryList.clear();
						try {
							JSONObject jsonObject = new JSONObject(result);
							if ("true".equals(PreferencesUtils.isNull(jsonObject, "ret"))) {
								JSONArray array = new JSONArray(PreferencesUtils.isNull(jsonObject, "list"));
								for (int i = 0; i < array.length(); i++) {
									JSONObject item = array.getJSONObject(i);
									NewsCategory category = new NewsCategory();
									category.id = PreferencesUtils.isNull(item, "code");
									// The category key prefers "code" and falls back to "id" when
									// "code" is empty, so a row carrying only an id still gets a
									// key.
									if (category.id.length() == 0) {
										category.id = PreferencesUtils.isNull(item, "id");
									}
									category.name = PreferencesUtils.isNull(item, "name");
									mCategoryList.add(category);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (mCategoryList.size() > 0) {
							initList(mCategoryList.get(0).id, 0);
						} else {
							// With no categories the button is hidden and the loading text is
							// replaced, leaving the empty message visible.
							mCategoryButton.setVisibility(View.GONE);
							mEmptyText.setText("暂无新闻");
						}
					}
				});
	}

	/** 切换到栏目id（在栏目列表中的位置为position）并重新加载新闻 */
	public void initList(String id, int position) {
		mCurrentCode = id;
		// Position only relabels the button. An out-of-range value such as -1 still switches the
		// category and reloads, keeping the old label.
		if (position >= 0 && position < mCategoryList.size()) {
			mCategoryButton.setText(mCategoryList.get(position).name);
			mCategoryButton.setVisibility(View.VISIBLE);
		}
		// An existing popup gets the new code and a change notice; before the first tap there is
		// no popup to update.
		if (mPopUpWindow != null) {
			mPopUpWindow.setSchoolCode(id);
			mPopUpWindow.setChangNotify();
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("usercode", mUserCode));
		params.add(new BasicNameValuePair("token", mToken));
		params.add(new BasicNameValuePair("schoolcode", mSchoolCode));
		params.add(new BasicNameValuePair("texttype", id));
		// Only page 1 with 20 items is requested; nothing here loads further pages.
		params.add(new BasicNameValuePair("page", "1"));
		params.add(new BasicNameValuePair("pagecount", "20"));
		// Captured for the reply. For example, after switching from A to B, A's late reply sees
		// mCurrentCode B and is dropped, so it cannot overwrite B's list.
		final String code = id;
		((MyApplication) getApplication()).getNetInterFace().getNewsListForData(NEWS_LIST_URL, params,
				new LoadingCallback() {
					@Override
					public void onResult(String result) {
						// 已切换到别的栏目
						if (!code.equals(mCurrentCode)) {
							return;
						}
						// Cleared only after the stale check, so a dropped reply leaves the
						// current list intact.
						mNewsList.clear();
						try {
							JSONObject jsonObject = new JSONObject(result);
							if ("true".equals(PreferencesUtils.isNull(jsonObject, "ret"))) {
								JSONArray array = new JSONArray(PreferencesUtils.isNull(jsonObject, "list"));
								for (int i = 0; i < array.length(); i++) {
									JSONObject item = array.getJSONObject(i);
									NewsItem news = new NewsItem();
									news.id = PreferencesUtils.isNull(item, "id");
									news.title = PreferencesUtils.isNull(item, "title");
									news.time = PreferencesUtils.isNull(item, "time");
									news.url = PreferencesUtils.isNull(item, "url");
									mNewsList.add(news);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						mAdapter.notifyDataSetChanged();
						// An empty or failed reply shows the empty message; otherwise the loading
						// text set in onStart is hidden.
						if (mNewsList.size() == 0) {
							mEmptyText.setText("暂无新闻");
							mEmptyText.setVisibility(View.VISIBLE);
						} else {
							mEmptyText.setVisibility(View.GONE);
						}
					}
				});
	}

	/** 加载时在空白处显示“正在加载...” */
	private abstract class LoadingCallback implements HttpGetNetData.HttpGetInterFace {
		@Override
		public void onStart() {
			mEmptyText.setText("正在加载...");
			mEmptyText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_category:
			// Before categories arrive, or when none came, the tap does nothing.
			if (mCategoryList.size() == 0) {
				return;
			}
			// The popup is built on the first tap and reused. Later taps refresh it with the
			// current code before showing it under the title bar.
			if (mPopUpWindow == null) {
				mPopUpWindow = new SchoolListPopUpWindow(this, mCategoryList, mCurrentCode);
			} else {
				mPopUpWindow.setSchoolCode(mCurrentCode);
				mPopUpWindow.setChangNotify();
			}
			mPopUpWindow.showAsDropDown(findViewById(R.id.title_layout));
			break;
		}
	}

	private class NewsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		NewsAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mNewsList.size();
		}

		@Override
		public Object getItem(int position) {
			return mNewsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so both text views are set on every call.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.news_list_item, null);
			}
			NewsItem item = mNewsList.get(position);
			((TextView) convertView.findViewById(R.id.news_title)).setText(item.title);
			((TextView) convertView.findViewById(R.id.news_time)).setText(item.time);
			return convertView;
		}
	}
}
