/*
 * Lists the resources of one subscription page by page and opens a tapped one through
 * ResourceExplorerActivity.openResource. loadPage asks getNongYeZiYuan for a page, using the token
 * and user fields stored in preferences. The reply replaces the list for page 1 and is appended
 * for later pages. mPage, mAllCount and mIsLoading are shared between the callback and the clicks.
 * The footer view asks for mPage + 1 and is shown only while fewer items are held than the
 * reported total.
 */
package com.mx.torvazo.serversubscription;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.activity.ResourceExplorerActivity;
import com.campus.activity.ResourceExplorerActivity.ResAdapter;
import com.campus.activity.ResourceExplorerActivity.Resource;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 农技订阅的资源：海报 + 资源列表（getNongYeZiYuan，每页10条，点“加载更多”取下一页），点击资源用网页打开
 * extras: "subname" 订阅名, "subid" 订阅编码, "haibao" 海报地址或""
 */
public class NongYeResource extends Activity implements View.OnClickListener {
	private String mSubId = "";
	private String mToken = "", mUserCode = "", mUserName = "", mSchoolId = "";
	private List<Resource> mResList = new ArrayList<Resource>();
	/**
	 * Holds the last page the server answered with success; it stays 0 until page 1 succeeds.
	 */
	private int mPage = 0;
	private int mAllCount = 0;
	/**
	 * Set before each request and cleared in onResult, so extra footer taps while a page is
	 * loading are ignored.
	 */
	private boolean mIsLoading = false;
	private ResAdapter mAdapter;
	private TextView mMoreView;
	private TextView mEmptyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nongye_resource);
		String subName = getIntent().getStringExtra("subname");
		mSubId = getIntent().getStringExtra("subid");
		if (mSubId == null) {
			mSubId = "";
		}
		String haibao = getIntent().getStringExtra("haibao");
		((TextView) findViewById(R.id.tv_title)).setText(subName == null ? "" : subName);
		findViewById(R.id.back).setOnClickListener(this);
		mEmptyText = (TextView) findViewById(R.id.empty_text);

		ImageView poster = (ImageView) findViewById(R.id.haibao);
		if (haibao != null && haibao.length() > 0) {
			ImageLoader.getInstance().displayImage(haibao, poster);
		} else {
			poster.setVisibility(View.GONE);
		}

		mToken = PreferencesUtils.getSharePreStr(this, "EncodeStr");
		mUserCode = PreferencesUtils.getSharePreStr(this, "USER_NAME");
		mUserName = PreferencesUtils.getSharePreStr(this, "TRUENAME");
		mSchoolId = PreferencesUtils.getSharePreStr(this, "UNITCODE");

		ListView listView = (ListView) findViewById(R.id.res_list);
		mMoreView = (TextView) LayoutInflater.from(this).inflate(R.layout.home_more_item, null);
		mMoreView.setOnClickListener(this);
		listView.addFooterView(mMoreView);
		mAdapter = new ResAdapter(this, mResList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer row's position equals the list size, so it is filtered out here and
				// handled in onClick instead.
				if (position >= mResList.size()) {
					return;
				}
				ResourceExplorerActivity.openResource(NongYeResource.this, mResList.get(position));
			}
		});
		// Stays hidden until a reply reports a total larger than the number of items loaded.
		mMoreView.setVisibility(View.GONE);
		loadPage(1);
	}

	private void loadPage(final int page) {
		if (mIsLoading) {
			return;
		}
		mIsLoading = true;
		((MyApplication) getApplication()).getNetInterFace().getNongYeZiYuan(mToken, String.valueOf(page), "",
				mSubId, mUserCode, mUserName, mSchoolId, new HttpGetNetData.HttpGetInterFace() {
					@Override
					public void onStart() {
						mMoreView.setText("正在加载...");
					}

					@Override
					public void onResult(String result) {
						// Cleared before parsing so that a bad reply still allows another attempt.
						mIsLoading = false;
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Only result "0" changes the list, the page and the total. With any
							// other result the old values stay, and the footer and empty text are
							// worked out from them.
							if ("0".equals(PreferencesUtils.isNull(jsonObject, "result"))) {
								if (page == 1) {
									mResList.clear();
								}
								// mPage moves forward only on success, so a failed page 3 is
								// requested again on the next tap.
								mPage = page;
								String all = PreferencesUtils.isNull(jsonObject, "allCount");
								// An empty allCount counts as 0, which hides the footer. With
								// allCount 25 and 20 items loaded, for example, the footer stays
								// visible for a third page.
								mAllCount = all.length() > 0 ? Integer.valueOf(all) : 0;
								JSONArray array = new JSONArray(PreferencesUtils.isNull(jsonObject, "resources"));
								for (int i = 0; i < array.length(); i++) {
									mResList.add(Resource.parse(array.getJSONObject(i)));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						mAdapter.notifyDataSetChanged();
						mMoreView.setText("加载更多");
						mMoreView.setVisibility(mResList.size() < mAllCount ? View.VISIBLE : View.GONE);
						mEmptyText.setVisibility(mResList.size() == 0 ? View.VISIBLE : View.GONE);
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		} else if (v == mMoreView) {
			loadPage(mPage + 1);
		}
	}
}
