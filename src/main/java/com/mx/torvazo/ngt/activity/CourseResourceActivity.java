/*
 * Shows a paged list of course resources for a book linked to the current course. initData first
 * fetches the course's books; the first book then drives paged resource requests, and each page's
 * items are appended to mList behind the adapter. Filter results from CourseResFilterActivity and
 * picks from the book popup reset the page counter and the list before reloading, while the footer
 * button fetches the next page. mPage is advanced as each request is issued, so callbacks treat
 * mPage == 2 as the first page: that page uses the full-screen progress state, and later pages use
 * the footer's.
 */
package com.mx.torvazo.ngt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.WebviewActivity;
import com.lidroid.xutils.http.HttpHandler;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.adapter.CourseResourceAdapter;
import com.mx.torvazo.asynctask.CourseResource;
import com.mx.torvazo.model.CourseBookModel;
import com.mx.torvazo.model.ResourceItem;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.view.Loading;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 课程资源
 */
public class CourseResourceActivity extends Activity 
							implements OnScrollListener,OnClickListener {
	
	// 筛选请求码常量
	private static final int FILTER_REQUEST_CODE = 100;
	
	private ListView mListView;
	// 第1次进加载界面
	private Loading mLoading;
	Toast mToast;
	// 总共条数
	private int mDatasize;
	// 最后一行
	private int visibleLastIndex = 0;
	// 加载更多
	private Button loadMoreButton;
	/**
	 * Footer holding the load-more button and its own progress bar; it is kept GONE with a -100
	 * top padding until a page leaves more items to fetch.
	 */
	private View loadMoreView;
	private CourseResourceAdapter myAdapter;
	private TextView  backTextView;
	
	/**
	 * Backing list shared with myAdapter; it grows page by page and is cleared only when the book
	 * or the filter changes.
	 */
	private List<ResourceItem> mList = new ArrayList<ResourceItem>();
	//课程关联的书的集合
	private List<CourseBookModel> mBooksList = new ArrayList<CourseBookModel>();
	// 从那个界面传过来
	private String texttype;
	// 请求资源包页码
	private int mPage = 1;
	/**
	 * Kept so onDestroy can cancel requests still in flight.
	 */
	private HttpHandler<String> mBooksHandler,mResHandler ;
	// 资源包的标题名称
	private String mTitle,mKsid = "",mCourseType;
	// 当前课程关联的书对象
	private CourseBookModel mCurrBookModel;
	// 选择关联书的弹窗
	CourseBooksSelPopWin mBooksSelPopWin;
	
	// 当前的筛选条件
	private int mResType = 0;
	private boolean mShowAllLoadedToast = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_course_resource);
		// Must run before initData, which sends mCourseType and shows mTitle.
		getIntentParams();
		initView();
		initEvent();
		initData();
	}
	
	/**
	 * Maps the type extra to a course type code, and a non-empty texttype extra overrides that
	 * code. texttype is also passed on with every resource request; if neither extra gives a code,
	 * mCourseType stays null.
	 */
	private void getIntentParams(){
		Intent intent = getIntent();
		mTitle = intent.getStringExtra("title");
		String type = intent.getStringExtra("type");
		if("resource1".equals(type)){
			mCourseType = "0002";
		}else if("resource2".equals(type)){
			mCourseType = "0001";
		}else if("resource3".equals(type)){
			mCourseType = "0003";
		}
		texttype = intent.getStringExtra("texttype");
		// Null becomes empty so later requests always get a non-null texttype.
		if(texttype == null){
			texttype = "";
		}else if(texttype.length() > 0){
			mCourseType = texttype;
		}
	}
	
	@SuppressLint("InflateParams") 
	private void initView(){
		mListView = (ListView) findViewById(R.id.list);
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore_resource, null);
		loadMoreView.setVisibility(View.GONE);
		// The negative top padding pulls the hidden footer out of view; the same pair of settings
		// is used wherever the footer is hidden or shown.
		loadMoreView.setPadding(0, -100, 0, 0);
		mListView.addFooterView(loadMoreView);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		backTextView = (TextView) findViewById(R.id.content_info);
	}
	
	private void initEvent(){
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(itemClicklistener);
		loadMoreButton.setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);
		backTextView.setOnClickListener(this);
		findViewById(R.id.menu_btn).setOnClickListener(this);
		findViewById(R.id.favority).setOnClickListener(this);
	}
	
	private void initData(){
		myAdapter = new CourseResourceAdapter(CourseResourceActivity.this,mList);
		mListView.setAdapter(myAdapter);
		backTextView.setText(mTitle);
		// 获取课程关联的书信息
		mLoading = new Loading(this, R.style.alertdialog_theme);
		mBooksHandler = CourseResource.getCourseBooks(getApplicationContext(), mCourseType, mGetBooksEvent);
	}
	
	/**
	 * 获取课程关联的书信息的回调
	 */
	private AsyEvent mGetBooksEvent = new AsyEvent(){
		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Object object) {
			// A non-empty list selects its first book and requests page 1. An empty list hides the
			// search, filter and book-switch controls and closes the dialog with a message.
			mBooksList = (ArrayList<CourseBookModel>)object;
			if(mBooksList.size() > 0){
				mCurrBookModel = mBooksList.get(0);
				// 获取新的书的资源包信息
				getBookResDatas();
			}else{
				findViewById(R.id.search).setVisibility(View.GONE);
				findViewById(R.id.menu_btn).setVisibility(View.GONE);
				findViewById(R.id.favority).setVisibility(View.GONE);
				mLoading.close("暂无课程信息");
			}
			// The book switch is only offered with two or more books.
			if(mBooksList.size() <= 1){
				findViewById(R.id.favority).setVisibility(View.GONE);
			}
		}

		@Override
		public void onStart() {
			mLoading.showTitle("数据加载中……");
		}

		@Override
		public void onFailure(Object object) {
			mLoading.close(object.toString());
			findViewById(R.id.search).setVisibility(View.GONE);
			findViewById(R.id.menu_btn).setVisibility(View.GONE);
			findViewById(R.id.favority).setVisibility(View.GONE);
		}
		
	};
	
	/**
	 * 获取某本书的章节或知识树对应的资源包
	 */
	private void getBookResDatas(){
		// mPage++ sends the current page and advances the counter at once, so a first request
		// sends page 1 and its callbacks see mPage == 2. onFailure steps the counter back, so a
		// retry asks for the same page again.
		mResHandler = CourseResource.getBookChapterOrKnowledgeResDatas(getApplicationContext(), 
				mPage ++ ,mResType, mCurrBookModel,mKsid,texttype,
				new AsyEvent(){
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object object) {
				initProgressState();
				Map<String,Object> dataMap = (Map<String, Object>) object;
				// totalCount is read only from the first page and later compared with mList.size()
				// here and in onScroll.
				if(mPage == 2){
					mDatasize = (int) dataMap.get("totalCount");
				}
				List<ResourceItem> dataList = (List<ResourceItem>)dataMap.get("data");
				if(dataList.size() > 0){//填充数据
					mList.addAll(dataList);
					myAdapter.notifyDataSetChanged();
					
				}
				if(mList.size() == 0){
					Toast.makeText(CourseResourceActivity.this, "未搜索到相应数据!", Toast.LENGTH_SHORT).show();
				}
				// Example: with totalCount 25 and 20 items loaded, the footer stays visible; once
				// 25 are loaded it is hidden.
				if(mList.size() != mDatasize){
					loadMoreView.setVisibility(View.VISIBLE);
					loadMoreView.setPadding(0, 0, 0, 0);
				}else{
					loadMoreView.setVisibility(View.GONE);
					loadMoreView.setPadding(0, -100, 0, 0);
				}
			}

			@Override
			public void onStart() {
				mListView.setVisibility(View.VISIBLE);
				// On a first page the toolbar buttons are hidden while the central progress bar
				// spins; later pages only swap the footer button for its progress bar.
				if(mPage == 2){
					findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
					findViewById(R.id.search).setVisibility(View.GONE);;
					findViewById(R.id.menu_btn).setVisibility(View.GONE);
					if(mBooksList.size() > 1){
						findViewById(R.id.favority).setVisibility(View.GONE);
					}
				}else{
					loadMoreView.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
					loadMoreButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(Object object) {
				initProgressState();
				Toast.makeText(getApplicationContext(), "课程资源加载失败", Toast.LENGTH_SHORT).show();
				mPage--;
			}
			
			// Undoes what onStart showed. For a first page it also closes the loading dialog left
			// open by the books request.
			private void initProgressState(){
				if(mPage == 2){
					if(mLoading != null && mLoading.isShowing()){
						mLoading.close(null);
					}
					findViewById(R.id.progressbar).setVisibility(View.GONE);
					findViewById(R.id.search).setVisibility(View.VISIBLE);
					findViewById(R.id.menu_btn).setVisibility(View.VISIBLE);
					if(mBooksList.size() > 1){
						findViewById(R.id.favority).setVisibility(View.VISIBLE);
					}
				}else{
					loadMoreView.findViewById(R.id.progressbar).setVisibility(View.GONE);
					loadMoreButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	/**
	 * 课程关联的书选择列表弹窗
	 */
	private void selectBook2Show(){
		// The popup is built once and reused. Its width is the screen width minus 30 dp, e.g. 1080
		// px at density 3 gives 990 px.
		if(mBooksSelPopWin == null){
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int w = dm.widthPixels;
			float density  = dm.density;
			int padding_30 = (int) (density * 30);
			mBooksSelPopWin = new CourseBooksSelPopWin(this, mBooksList ,w - padding_30,ViewGroup.LayoutParams.WRAP_CONTENT){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// 刷新数据
					mCurrBookModel = mBooksList.get(position);
					// Switching books drops the filter and restarts paging from page 1 with an
					// empty list.
					mResType = 0;
					mKsid = "";
					mPage = 1;
					mList.clear();
					myAdapter.notifyDataSetChanged();
					// 获取新的书的资源包信息
					getBookResDatas();
					this.dismiss();
				}
			};
		}
		
		// Dims the window to 30% while the popup shows, and the dismiss listener restores full
		// opacity; a tap while it is already showing dismisses it instead.
		if(!mBooksSelPopWin.isShowing()){
			mBooksSelPopWin.update();
			mBooksSelPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
				}
			});
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.3f;
			getWindow().setAttributes(lp);
			mBooksSelPopWin.showAtLocation(mListView, Gravity.CENTER, 0, 0);
		}else{
			mBooksSelPopWin.dismiss();
		}
	}
	
	/**
	 * 跳到筛选界面
	 */
	private void intent2SelFilter(){
		Intent intent = new Intent(this, CourseResFilterActivity.class);
		// The filter screen receives the current book; onActivityResult reads selectType and kid
		// back from its result.
		intent.putExtra("book", mCurrBookModel);
		startActivityForResult(intent, FILTER_REQUEST_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == FILTER_REQUEST_CODE){//筛选条件返回
			// A cancelled result leaves the list and the filter as they were.
			if (resultCode == RESULT_OK) {
				mResType  = data.getIntExtra("selectType", 0);
				// mKsid becomes null if the result carries no kid extra.
				mKsid = data.getStringExtra("kid");
				// A new filter reloads from page 1 into an emptied list, like a book switch.
				mPage = 1;
				mList.clear();
				myAdapter.notifyDataSetChanged();
				getBookResDatas();
			}
		}
	}
	
	private OnItemClickListener itemClicklistener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The footer row yields null here, which the check below skips.
			ResourceItem item = (ResourceItem) parent.getItemAtPosition(position);
			if (item != null) {
				String resString = item.getUrl();
				Intent intent = new Intent(CourseResourceActivity.this,
						WebviewActivity.class);
				intent.putExtra("title", mTitle + "资源浏览");
				intent.putExtra("url", resString);
				intent.putExtra("pic", item.getImageUrl());
				intent.putExtra("resid", item.getResIdl());
				intent.putExtra("restitle", item.getTitle());
				startActivity(intent);
			}
		}
	};
		
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		// mDatasize stays 0 until the first page reports totalCount, so nothing is hidden before
		// then.
		if(mDatasize != 0){
			// totalItemCount counts the footer too, so with mDatasize 25 the list is complete at
			// 26 rows.
			if (totalItemCount == (mDatasize + 1)) {
				loadMoreView.setVisibility(View.GONE);
				loadMoreView.setPadding(0, -100, 0, 0);
				// mShowAllLoadedToast is never set back to true, so the "all loaded" toast shows at most once
				// per activity.
				if(mShowAllLoadedToast){
					mShowAllLoadedToast = false;
					mToast = Toast.makeText(CourseResourceActivity.this, "数据加载完毕!", Toast.LENGTH_SHORT);
					mToast.setDuration(1000);
					mToast.show();
				}
				
			}
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = mListView.getCount() + 1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content_info:
			this.finish();
			break;
		case R.id.search:
			// The search popup gets the current book, ksid and type; the window is dimmed to 30%
			// until the popup is dismissed.
			CourseResourcePopWin popUpWindow = new CourseResourcePopWin(this,mCurrBookModel,mKsid,mResType);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.3f;
			getWindow().setAttributes(lp);
			popUpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
				}
			});
			// The offset shifts the popup up by the button height plus 5 px, so its top sits 5 px
			// above the button's top.
			popUpWindow.showAsDropDown(v, 0, -(v.getHeight()+5));
			break;
		case R.id.menu_btn:
			intent2SelFilter();
			break;
		case R.id.favority:
			selectBook2Show();
			break;
		case R.id.loadMoreButton:// 加载更多
			// mPage already points at the next page, since the previous request advanced it.
			getBookResDatas();
			break;
		default:
			break;
		}
	}
	

	@Override
	protected void onDestroy() {
		// Either request may still be running when the activity is destroyed, so both are
		// cancelled first.
		if(mBooksHandler != null){
			mBooksHandler.cancel(true);
		}
		if(mResHandler != null){
			mResHandler.cancel(true);
		}
		if(mToast != null){
			mToast.cancel();
		}
		super.onDestroy();
	}
	

}
