/*
 * A full-screen popup over a CourseResourceActivity that searches course resources by name and
 * lists them ten per page. The search button fetches page 1 and resets the page counter, and the
 * footer's load-more button fetches the counter's value and then advances it. Both go through
 * getListData, whose callback fills or extends the list behind the adapter and shows or hides the
 * footer by comparing the list size with the total the server reports. Tapping a row dismisses the
 * popup and opens the resource in WebviewActivity; tapping the backdrop hides the keyboard and
 * dismisses.
 */
package com.mx.torvazo.ngt.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.campus.activity.WebviewActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.campus.progress.CashProgress;
import com.mx.torvazo.adapter.CourseResourceAdapter;
import com.mx.torvazo.model.CourseBookModel;
import com.mx.torvazo.model.ResourceItem;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseResourcePopWin extends PopupWindow implements
		android.view.View.OnClickListener {
	/**
	 * Backing list shared with mAdapter; it is changed only inside getListData's result callback,
	 * which then notifies the adapter.
	 */
	private List<ResourceItem> mList = new ArrayList<ResourceItem>();
	private CourseResourceAdapter mAdapter;
	private View popupWindowView;
	public EditText mContenEditText;
	private ListView mListView;
	private CourseResourceActivity mActivity;
	private LayoutInflater mInflater;
	/**
	 * Footer row holding the load-more button; it is hidden with GONE plus a -300 top padding, and
	 * shown with VISIBLE plus zero padding.
	 */
	private View loadMoreView;
	private Button loadMoreButton;
	/**
	 * Total result count read from "allCount" on page-1 responses only; later pages compare
	 * mList.size() against this stored value.
	 */
	private int datasize;
	public InputMethodManager imm;
	/**
	 * Next page for the load-more button; it starts at 2 because the search button always requests
	 * page 1 and resets this to 2.
	 */
	private int page = 2;
	/**
	 * 0 selects a book search keyed by book code and mKsid; any other value selects a knowledge
	 * search with mKsid sent as classifyId.
	 */
	private int mCurrResType = 0;
	private DisplayImageOptions options;// 配置图片显示选项
	private String mKsid = "";
	CourseBookModel mCurrBookModel;

	public CourseResourcePopWin(CourseResourceActivity Activity,
			CourseBookModel model, String ksID, int type) {
		super(Activity);
		this.mActivity = Activity;
		this.mCurrBookModel = model;
		this.mCurrResType = type;
		this.mKsid = ksID;
		// mActivity must be assigned before this call, because the adapter, inflater and system
		// services are all taken from it.
		initPopUpWindow();
	}

	private void initPopUpWindow() {
		mAdapter = new CourseResourceAdapter(mActivity, mList);
		mInflater = LayoutInflater.from(mActivity);

		popupWindowView = mInflater
				.inflate(R.layout.resource_popupwindow, null);
		mListView = (ListView) popupWindowView.findViewById(R.id.poplistview);

		loadMoreView = mActivity.getLayoutInflater().inflate(
				R.layout.loadmore_resource, null);
		// The footer is added before setAdapter, which older Android versions require for footer
		// views.
		mListView.addFooterView(loadMoreView);
		loadMoreView.setPadding(0, -300, 0, 0);
		loadMoreView.setVisibility(View.GONE);
		options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.resource)//
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.resource)//
				// 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnFail(R.drawable.resource)//
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)//
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(8)) // 设置成圆角图片
						.build();// 构建完成

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(itemClicklistener);
		popupWindowView.findViewById(R.id.search_btn).setOnClickListener(this);
		mContenEditText = (EditText) popupWindowView
				.findViewById(R.id.search_edit);
		mContenEditText.setOnClickListener(this);
		loadMoreButton = (Button) loadMoreView
				.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Post-increment sends the current value and then advances it, so after a search
				// the first tap requests page 2 and the next tap requests page 3.
				getListData(CourseResourcePopWin.this.mContenEditText.getText()
						.toString(), CourseResourcePopWin.this.page++);
			}
		});

		imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		// 设置弹出窗体的View
		this.setContentView(popupWindowView);
		// 设置背景图片
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimTop2);

		// Clicks on the root view fall through to onClick's last branch, so tapping the backdrop
		// closes the popup.
		popupWindowView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The edit field also routes clicks here; this empty branch keeps a tap on it from
		// reaching the dismiss branch.
		if (v.getId() == R.id.search_edit) {
			// 点击输入框时不做处理
		} else if (v.getId() == R.id.search_btn) {
			this.page = 2;
			getListData(mContenEditText.getText().toString(), 1);
		} else {
			imm.hideSoftInputFromWindow(mContenEditText.getWindowToken(), 0); 
			this.dismiss();
		}
	}

	/**
	 * Builds a JSON request for one page and posts it as a single form field. The callback
	 * replaces the list on page 1 and appends on later pages.
	 */
	private void getListData(String resName, final int page) {
		JSONObject jsonObject = new JSONObject();
		try {
			// The service code and the two filter keys depend on the type given to the
			// constructor.
			if (mCurrResType == 0) {
				jsonObject.put("serviceCode", "resSearch_book");
				jsonObject.put("bookCode", mCurrBookModel.getCode());
				jsonObject.put("ksId", mKsid);
			}else{
				jsonObject.put("serviceCode", "knowledge_res");
				jsonObject.put("subId", mCurrBookModel.getCourse());
				jsonObject.put("classifyId", mKsid);
			}
			if (resName != null) {
				jsonObject.put("resName", resName);
			}
			jsonObject.put("token", PreferencesUtils.getSharePreStr(mActivity,
					"EncodeStr"));
			jsonObject.put("page", page);
			jsonObject.put("pageCount", 10);
			jsonObject.put("userCode", PreferencesUtils.getSharePreStr(
					mActivity, "USER_NAME"));
			// The name is URL-encoded twice, so a space becomes "+" and then "%2B".
			jsonObject.put("userName", URLEncoder.encode(URLEncoder.encode(
					PreferencesUtils.getSharePreStr(mActivity, "TRUENAME"),
					"UTF-8"), "UTF-8"));
			jsonObject.put("schoolId", PreferencesUtils.getSharePreStr(
					mActivity, "UNITCODE"));
		} catch (Exception e) {
			// A failure while building is only printed; the request is still sent with whatever
			// keys were already added.
			e.printStackTrace();
		}

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
		nameValuePair.add(new BasicNameValuePair("data", jsonObject.toString()));
		((MyApplication) mActivity.getApplication()).getNetInterFace()
				.getResListForData("https://resources.example/rms/iphoneInterface/iphoneServlet.do", nameValuePair,
						new HttpGetNetData.HttpGetInterFace() {
							private CashProgress mProgress;

							@Override
							public void onStart() {
								mProgress = new CashProgress(mActivity);
								mProgress.showProgress("正在加载...");
							}

							@Override
							public void onResult(String result) {
								// The progress dialog opened in onStart is closed first, so it
								// goes away even when the response is rejected or fails to parse.
								if (mProgress != null) {
									mProgress.chanelProgress();
									mProgress = null;
								}

								ViewGroup.LayoutParams layoutParams = mListView
										.getLayoutParams();
								layoutParams.height = ViewGroup.LayoutParams.FILL_PARENT;
								layoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
								mListView.setLayoutParams(layoutParams);

								try {
									JSONObject jObject = new JSONObject(result);
									String ret = PreferencesUtils.isNull(jObject,"result");
									// Only a result of "0" is processed; any other result leaves
									// the list and footer unchanged.
									if (ret != null&& ret.equals("0")) {
										// A new search empties the list and records the total;
										// appended pages reuse the total from that first page.
										if (page == 1) {
											mList.clear();
											datasize = Integer.valueOf(PreferencesUtils.isNull(jObject,"allCount"));
										}
										String title;
										String message;
										String url;
										String imageUrl;

										JSONArray jsonArray = jObject.getJSONArray("resources");
										for (int i = 0; i < jsonArray.length(); i++) {
											ResourceItem item = new ResourceItem();
											JSONObject jsonObject = jsonArray
													.getJSONObject(i);
											title = PreferencesUtils.isNull(jsonObject,"resName");
											message = PreferencesUtils.isNull(jsonObject,"resDesc");
											url = PreferencesUtils.isNull(jsonObject,"resUrl");
											imageUrl = PreferencesUtils.isNull(jsonObject,"resImg");
											String favorityCount = PreferencesUtils.isNull(jsonObject,"resCollection");
											String shareCount = PreferencesUtils.isNull(jsonObject,"resRelay");
											String supportCount = PreferencesUtils.isNull(jsonObject,"resPraise");
											String resId = PreferencesUtils.isNull(jsonObject,"resId");

											item.setTitle(title);
											item.setResDesc(message);
											// The server returns relative paths, so the base
											// address is prefixed to both the resource and image
											// URLs.
											item.setUrl("http://resources.example/rms"+url);
											item.setImageUrl("http://resources.example/rms"+imageUrl);
											// A count that isn't a decimal integer throws
											// NumberFormatException, caught below; items already
											// added stay in the list, but the adapter isn't
											// notified for that response.
											item.setFavority(Integer.valueOf(favorityCount));
											item.setShareCount(Integer.valueOf(shareCount));
											item.setSupportCount(Integer.valueOf(supportCount));
											item.setResId(resId);

											mList.add(item);
										}

										// All results are loaded. For example, with allCount 25,
										// pages of 10, 10 and 5 bring the size to 25, which hides
										// the footer and shows the "all loaded" toast.
										if (mList.size() == datasize
												&& datasize != 0) {
											loadMoreView.setPadding(0, -300, 0,
													0);
											loadMoreView
													.setVisibility(View.GONE);
											Toast.makeText(mActivity,
													"数据加载完毕!",
													Toast.LENGTH_SHORT).show();
										}

										if (mList.size() > 0) {// 有数据时
											mAdapter.notifyDataSetChanged();
											// More remain (for example 20 of 25), so the footer is
											// shown with its padding restored.
											if (mList.size() != datasize) {
												loadMoreView
														.setVisibility(View.VISIBLE);
												loadMoreView.setPadding(0, 0,
														0, 0);
											}
										} else {
											// An empty list with a zero total means the search
											// matched nothing.
											if (datasize == 0) {
												Toast.makeText(mActivity,
														"未搜索到相应数据!",
														Toast.LENGTH_SHORT)
														.show();

												loadMoreView.setPadding(0, -300, 0,
														0);
												loadMoreView.setVisibility(View.GONE);
											}
										}
									} 
								} catch (JSONException | NumberFormatException e) {
									e.printStackTrace();
								}
							}
						});
	}

	private AdapterView.OnItemClickListener itemClicklistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			// The popup closes before the row is read, so it also closes when the tap lands on the
			// footer.
			CourseResourcePopWin.this.dismiss();

			ResourceItem item = (ResourceItem) arg0.getItemAtPosition(arg2);
			// A tap on the load-more footer yields null here, because the footer was added without
			// a data object.
			if (item == null)
				return;

			String resString = item.getUrl();

			Intent intent = new Intent(mActivity, WebviewActivity.class);
			intent.putExtra("title", "资源浏览");
			intent.putExtra("pic", item.getImageUrl());
			intent.putExtra("resid", item.getResIdl());
			intent.putExtra("restitle", item.getTitle());
			intent.putExtra("url", resString);
			mActivity.startActivity(intent);
		}
	};
	
}
