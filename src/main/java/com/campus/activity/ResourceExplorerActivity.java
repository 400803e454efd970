/*
 * Shows resource categories on the left and the resources of the selected category on the right.
 * onCreate reads the extras and login values, then loadClassify fetches the categories and selects
 * the first one. That selection fetches its resources, and tapping one opens it in
 * WebviewActivity. Both lists are the same objects the adapters wrap, so callbacks clear and
 * refill them in place and then notify. mCurrentClassify drives the highlight and the check that
 * drops stale responses. mEmptyText doubles as the loading and empty message.
 */
package com.campus.activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.PreferencesUtils;

/**
 * 休闲学习：左侧为资源分类（getResClassify），右侧为所选分类的资源（getNongYeZiYuan），点击资源用网页打开
 * extras: "bookcode", "ksid", "title"
 */
public class ResourceExplorerActivity extends Activity implements View.OnClickListener {
	/**
	 * Prefix for resource addresses that come back relative; see fullUrl.
	 */
	private static final String RES_HOST = "http://ngt.server.example/rms";

	/**
	 * One category: id is sent with the resource request, name is displayed.
	 */
	private static class Classify {
		String id;
		String name;
	}

	/** 一条资源（getNongYeZiYuan 的 resources 中的一项），农技订阅的资源列表也用 */
	public static class Resource {
		String id;
		String name;
		String desc;
		String url;
		String img;

		/** 从 resources 中的一项读出，相对地址补上资源服务器 */
		public static Resource parse(JSONObject item) {
			Resource res = new Resource();
			res.id = PreferencesUtils.isNull(item, "resId");
			res.name = PreferencesUtils.isNull(item, "resName");
			res.desc = PreferencesUtils.isNull(item, "resDesc");
			res.url = fullUrl(PreferencesUtils.isNull(item, "resUrl"));
			res.img = fullUrl(PreferencesUtils.isNull(item, "resImg"));
			return res;
		}
	}

	private String mBookCode = "", mKsid = "";
	/**
	 * Read from preferences in onCreate before loadClassify runs, because both requests send them.
	 */
	private String mToken = "", mUserCode = "", mUserName = "", mSchoolId = "";
	private List<Classify> mClassifyList = new ArrayList<Classify>();
	private List<Resource> mResList = new ArrayList<Resource>();
	/**
	 * Index into mClassifyList of the selected category, -1 until the first category loads.
	 */
	private int mCurrentClassify = -1;
	private ClassifyAdapter mClassifyAdapter;
	private ResAdapter mResAdapter;
	private TextView mEmptyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_resource_explorer);
		// Missing extras become empty strings, so the request doesn't receive null.
		mBookCode = nullToEmpty(getIntent().getStringExtra("bookcode"));
		mKsid = nullToEmpty(getIntent().getStringExtra("ksid"));
		((TextView) findViewById(R.id.tv_title)).setText(nullToEmpty(getIntent().getStringExtra("title")));
		findViewById(R.id.back).setOnClickListener(this);
		mEmptyText = (TextView) findViewById(R.id.empty_text);

		mToken = PreferencesUtils.getSharePreStr(this, "EncodeStr");
		mUserCode = PreferencesUtils.getSharePreStr(this, "USER_NAME");
		mUserName = PreferencesUtils.getSharePreStr(this, "TRUENAME");
		mSchoolId = PreferencesUtils.getSharePreStr(this, "UNITCODE");

		ListView classifyView = (ListView) findViewById(R.id.classify_list);
		mClassifyAdapter = new ClassifyAdapter();
		classifyView.setAdapter(mClassifyAdapter);
		classifyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectClassify(position);
			}
		});
		ListView resView = (ListView) findViewById(R.id.res_list);
		// The adapter holds mResList itself, so the callback's clear and add show up after
		// notifyDataSetChanged.
		mResAdapter = new ResAdapter(this, mResList);
		resView.setAdapter(mResAdapter);
		resView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openResource(ResourceExplorerActivity.this, mResList.get(position));
			}
		});
		// Starts the chain: categories load first, then the first category's resources.
		loadClassify();
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	/** 用网页打开资源 */
	public static void openResource(Activity activity, Resource res) {
		// The resource name is passed as both title and restitle.
		Intent intent = new Intent(activity, WebviewActivity.class);
		intent.putExtra("title", res.name);
		intent.putExtra("url", res.url);
		intent.putExtra("pic", res.img);
		intent.putExtra("resid", res.id);
		intent.putExtra("restitle", res.name);
		activity.startActivity(intent);
	}

	/** 相对地址补上资源服务器 */
	private static String fullUrl(String url) {
		// Example: "files/a.pdf" and "/files/a.pdf" both become RES_HOST + "/files/a.pdf". An
		// empty string and anything beginning with http come back unchanged.
		if (url.length() == 0 || url.startsWith("http")) {
			return url;
		}
		return RES_HOST + (url.startsWith("/") ? "" : "/") + url;
	}

	private void loadClassify() {
		((MyApplication) getApplication()).getNetInterFace().getResClassify(mBookCode, mKsid, mToken,
				new LoadingCallback() {
					@Override
					public void onResult(String result) {
						// Cleared first, so a failed or non-zero response ends with no categories
						// and the "暂无资源" text.
						mClassifyList.clear();
						try {
							JSONObject jsonObject = new JSONObject(result);
							if ("0".equals(PreferencesUtils.isNull(jsonObject, "result"))) {
								JSONArray array = new JSONArray(PreferencesUtils.isNull(jsonObject, "classifys"));
								for (int i = 0; i < array.length(); i++) {
									JSONObject item = array.getJSONObject(i);
									Classify classify = new Classify();
									classify.id = PreferencesUtils.isNull(item, "id");
									classify.name = PreferencesUtils.isNull(item, "name");
									mClassifyList.add(classify);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						mClassifyAdapter.notifyDataSetChanged();
						// Selecting the first category automatically triggers its resource
						// request.
						if (mClassifyList.size() > 0) {
							selectClassify(0);
						} else {
							// No visibility change is needed here, because onStart already made
							// mEmptyText visible.
							mEmptyText.setText("暂无资源");
						}
					}
				});
	}

	private void selectClassify(int position) {
		mCurrentClassify = position;
		// Notified at once, so the highlight moves before the resources arrive.
		mClassifyAdapter.notifyDataSetChanged();
		// Captured so the response can be matched against the category selected by the time it
		// returns.
		final String classifyId = mClassifyList.get(position).id;
		((MyApplication) getApplication()).getNetInterFace().getNongYeZiYuan(mToken, "1", classifyId, mKsid,
				mUserCode, mUserName, mSchoolId, new LoadingCallback() {
					@Override
					public void onResult(String result) {
						// 已选了别的分类
						if (mCurrentClassify < 0 || !classifyId.equals(mClassifyList.get(mCurrentClassify).id)) {
							return;
						}
						mResList.clear();
						try {
							JSONObject jsonObject = new JSONObject(result);
							if ("0".equals(PreferencesUtils.isNull(jsonObject, "result"))) {
								JSONArray array = new JSONArray(PreferencesUtils.isNull(jsonObject, "resources"));
								for (int i = 0; i < array.length(); i++) {
									mResList.add(Resource.parse(array.getJSONObject(i)));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						mResAdapter.notifyDataSetChanged();
						// The text is hidden only when resources arrived; otherwise it switches
						// from the loading message to the empty message.
						if (mResList.size() == 0) {
							mEmptyText.setText("暂无资源");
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
		if (v.getId() == R.id.back) {
			finish();
		}
	}

	/** 列表的适配器：每行用 layout 填出，由 bind 填内容 */
	static abstract class ItemAdapter<T> extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<T> mList;
		private int mLayout;

		ItemAdapter(Context context, List<T> list, int layout) {
			mInflater = LayoutInflater.from(context);
			mList = list;
			mLayout = layout;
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
			if (convertView == null) {
				convertView = mInflater.inflate(mLayout, null);
			}
			bind(convertView, position, mList.get(position));
			return convertView;
		}

		abstract void bind(View convertView, int position, T item);
	}

	private class ClassifyAdapter extends ItemAdapter<Classify> {
		ClassifyAdapter() {
			// Wraps the activity's own mClassifyList, so loadClassify's clear and add are exactly
			// what this adapter shows.
			super(ResourceExplorerActivity.this, mClassifyList, R.layout.resource_classify_item);
		}

		void bind(View convertView, int position, Classify item) {
			TextView name = (TextView) convertView.findViewById(R.id.classify_name);
			name.setText(item.name);
			// 当前分类红色，其余灰色
			name.setTextColor(position == mCurrentClassify ? Color.parseColor("#E6433C") : Color.parseColor("#666666"));
		}
	}

	/** 资源列表（名称、简介），农技订阅的资源列表也用 */
	public static class ResAdapter extends ItemAdapter<Resource> {
		public ResAdapter(Context context, List<Resource> list) {
			super(context, list, R.layout.resource_list_item);
		}

		/**
		 * Only name and description are displayed; the address and image are used when the
		 * resource is opened.
		 */
		void bind(View convertView, int position, Resource res) {
			((TextView) convertView.findViewById(R.id.res_name)).setText(res.name);
			((TextView) convertView.findViewById(R.id.res_desc)).setText(res.desc);
		}
	}
}
