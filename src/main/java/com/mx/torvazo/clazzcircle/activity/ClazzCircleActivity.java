/*
 * Shows a paged list of circle posts, ten per request, fetched through the application's network
 * interface. onCreate loads the newest page. Each tap on the footer loads older posts, using the
 * id of the last post in the list as the start point. mIsLoading stops a second request while one
 * is in flight. Each response is parsed into Circle objects in mList, and CircleAdapter reads
 * mList directly. Whether the footer shows depends on whether the last response returned a full
 * page.
 */
package com.mx.torvazo.clazzcircle.activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.PreferencesUtils;

/**
 * 班级圈：圈子动态列表（loadCircleList），每次10条，点“加载更多”取更早的
 * extras: "title"
 */
public class ClazzCircleActivity extends Activity implements View.OnClickListener {
	/**
	 * The page size is kept as a string because it is sent as a request parameter. It is also
	 * parsed back with Integer.valueOf to decide whether the footer should show.
	 */
	private static final String PAGE_NUM = "10";

	/**
	 * Holds the four string fields copied from each JSON item: id, create_user_name, content and
	 * create_time.
	 */
	private static class Circle {
		String id;
		String userName;
		String content;
		String time;
	}

	/**
	 * Both values are read from preferences in onCreate and sent with every list request.
	 */
	private String mUserCode = "", mToken = "";
	private List<Circle> mList = new ArrayList<Circle>();
	private CircleAdapter mAdapter;
	private TextView mMoreView;
	private TextView mEmptyText;
	/**
	 * Set to true before a request and cleared in onResult. While it is true, loadList returns at
	 * once, so repeated footer taps send no duplicate requests.
	 */
	private boolean mIsLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_clazz_circle);
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.tv_title)).setText(title == null ? "" : title);
		findViewById(R.id.back).setOnClickListener(this);
		mEmptyText = (TextView) findViewById(R.id.empty_text);
		mUserCode = PreferencesUtils.getSharePreStr(this, "USER_NAME");
		mToken = PreferencesUtils.getSharePreStr(this, "EncodeStr");

		ListView listView = (ListView) findViewById(R.id.circle_list);
		// The footer is added before setAdapter, which older ListView versions require.
		mMoreView = (TextView) LayoutInflater.from(this).inflate(R.layout.home_more_item, null);
		mMoreView.setOnClickListener(this);
		listView.addFooterView(mMoreView);
		mAdapter = new CircleAdapter(this);
		listView.setAdapter(mAdapter);
		// The footer stays hidden until a response returns a full page.
		mMoreView.setVisibility(View.GONE);
		loadList(true);
	}

	/**
	 * @param isNew true 取最新的一页（newstr=1），false 从最后一条往后取（newstr=0, startid=最后一条id）
	 */
	private void loadList(final boolean isNew) {
		if (mIsLoading) {
			return;
		}
		mIsLoading = true;
		// A fresh load, or an empty list, starts from "0". Otherwise the last item's id is used:
		// with 10 posts loaded, that is the id of mList.get(9).
		String startId = (isNew || mList.size() == 0) ? "0" : mList.get(mList.size() - 1).id;
		((MyApplication) getApplication()).getNetInterFace().loadCircleList(isNew ? "1" : "0", startId, PAGE_NUM,
				"1", null, mUserCode, mToken, new HttpGetNetData.HttpGetInterFace() {
					@Override
					public void onStart() {
						mMoreView.setText("正在加载...");
					}

					@Override
					public void onResult(String result) {
						mIsLoading = false;
						int count = 0;
						try {
							JSONObject jsonObject = new JSONObject(result);
							if ("true".equals(PreferencesUtils.isNull(jsonObject, "ret"))) {
								// The list is cleared only for a fresh load and only after "ret"
								// is "true", so a failed refresh keeps the rows already shown.
								if (isNew) {
									mList.clear();
								}
								JSONArray array = new JSONArray(PreferencesUtils.isNull(jsonObject, "data"));
								// count covers only this response. For example, 10 items makes the
								// footer visible and 7 hides it, whatever the total size of mList.
								count = array.length();
								for (int i = 0; i < array.length(); i++) {
									JSONObject item = array.getJSONObject(i);
									Circle circle = new Circle();
									circle.id = PreferencesUtils.isNull(item, "id");
									circle.userName = PreferencesUtils.isNull(item, "create_user_name");
									circle.content = PreferencesUtils.isNull(item, "content");
									circle.time = PreferencesUtils.isNull(item, "create_time");
									mList.add(circle);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// This runs on success and on failure alike, so the footer text always
						// returns to its idle label.
						mAdapter.notifyDataSetChanged();
						mMoreView.setText("加载更多");
						// 取满一页才可能还有更多
						mMoreView.setVisibility(count >= Integer.valueOf(PAGE_NUM) ? View.VISIBLE : View.GONE);
						// The empty text also shows when the very first request fails or cannot be
						// parsed, because mList is still empty.
						mEmptyText.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		} else if (v == mMoreView) {
			loadList(false);
		}
	}

	/**
	 * Reads the activity's mList directly, and each item id is just its position.
	 * notifyDataSetChanged must follow any change to mList.
	 */
	private class CircleAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		CircleAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows. All three texts are set on every call, so a reused row shows
			// no data from its previous post.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.clazz_circle_item, null);
			}
			Circle circle = mList.get(position);
			((TextView) convertView.findViewById(R.id.circle_user)).setText(circle.userName);
			((TextView) convertView.findViewById(R.id.circle_time)).setText(circle.time);
			((TextView) convertView.findViewById(R.id.circle_content)).setText(circle.content);
			return convertView;
		}
	}
}
