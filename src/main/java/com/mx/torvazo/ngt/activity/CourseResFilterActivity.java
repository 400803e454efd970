/*
 * Lets the user narrow course resources by chapter or by knowledge point of the book passed in the
 * "book" extra, then hands the choice back to the caller. Two tabs share two ListViews. Switching
 * tabs swaps which pair of adapters they show and loads that tab's data through CourseResource
 * until one load succeeds. Picking a first-level row fills the second list with its children.
 * Picking "全部" in the first list, or any row in the second, puts selectType, kid and title into a
 * RESULT_OK Intent and finishes. Chapters are requested in onCreate, knowledge points only when
 * their tab is first opened, and onDestroy cancels pending requests.
 */
package com.mx.torvazo.ngt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lidroid.xutils.http.HttpHandler;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.asynctask.CourseResource;
import com.mx.torvazo.model.CourseBookChapterModel;
import com.mx.torvazo.model.CourseBookModel;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.view.Loading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类名：课程资源章节、知识点过滤Activity<br/>
 */
public class CourseResFilterActivity extends Activity implements View.OnClickListener {


	private TextView tltleView;
	private Button btn_chapter,btn_knowledge;
	private ListView lv_data, lv_data_sub;
	private TextView tv_slider;
	private Loading mLoading;
	/**
	 * Every later use dereferences it without a null check: titles use getName and getCoursename,
	 * and both requests take it.
	 */
	private CourseBookModel mBook;

	//章节列表
	private SimpleAdapter mDataChapterAdapter;
	private SimpleAdapter mSubDataChapterAdapter;
	/**
	 * Raw models for the first list. Display row p maps to model p-1, because parseData puts a
	 * "全部" row at index 0 of the display list.
	 */
	private List<CourseBookChapterModel> mInitChapterDataList = new ArrayList<CourseBookChapterModel>();
	/**
	 * Display rows for the first list, keyed by "name"; the chapter adapter wraps this list object
	 * itself.
	 */
	private List<Map<String, String>> mDataChapterList = new ArrayList<Map<String, String>>();
	/**
	 * Display rows for the second list: the children of the chapter clicked in the first list,
	 * behind their own "全部" row.
	 */
	private List<Map<String, String>> mSubDataChapterList = new ArrayList<Map<String, String>>();
	private HttpHandler<String> mChapterHandler;

	//知识点列表
	private SimpleAdapter mDataKnowledgeAdapter;
	private SimpleAdapter mSubDataKnowledgeAdapter;
	private List<CourseBookChapterModel> mInitKnowledgeDataList = new ArrayList<CourseBookChapterModel>();
	private List<Map<String, String>> mDataKnowledgeList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> mSubDataKnowledgeList = new ArrayList<Map<String, String>>();
	private HttpHandler<String> mKnowledgeHandler;

	private int selectType = 0;//0章节，1知识点
	private boolean isChapterOk = false;//章节是否加载完成
	private boolean isKnowledgeOk = false;//知识点是否加载完成

	/**
	 * Half the screen width in pixels; it is also the slider's x offset under the knowledge tab.
	 */
	private int baseWidth2Slide;
	/**
	 * Offset the slider currently rests at (0 or baseWidth2Slide), used as the start of its next
	 * animation.
	 */
	private int startX = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_res_filter_activity);

		// Order matters: initEvent uses the views found by initView, and initData needs mBook and
		// the views for its adapters and first request.
		getIntentParams();
		initView();
		initEvent();
		initData();
	}

	/**
	 * 获取传递进来的Intent参数
	 */
	private void getIntentParams() {
		mBook = (CourseBookModel) this.getIntent().getSerializableExtra("book");
	}

	/**
	 * 初始化界面元素
	 */
	private void initView() {
		tltleView = (TextView) findViewById(R.id.title_textview);
		btn_chapter = (Button) findViewById(R.id.btn_chapter);
		btn_knowledge = (Button) findViewById(R.id.btn_knowledge);
		lv_data = (ListView) findViewById(R.id.lv_data);
		lv_data_sub = (ListView) findViewById(R.id.lv_data_sub);
		tv_slider = (TextView) findViewById(R.id.tv_slider);

		// tv_slider must already be found above, since its layout params are edited here.
		initSliderWidth();//初始化滑动条宽度
	}

	/**
	 * 初始化事件处理
	 */
	private void initEvent() {
		// Back and title both finish without calling setResult, so the caller gets no filter.
		findViewById(R.id.back_btn).setOnClickListener(this);
		tltleView.setOnClickListener(this);
		btn_chapter.setOnClickListener(this);
		btn_knowledge.setOnClickListener(this);

		lv_data.setOnItemClickListener(mItemClick);
		lv_data_sub.setOnItemClickListener(mSubItemClick);
	}

	/**
	 * 初始化顶部标题、Adapter与加载章节数据
	 */
	private void initData() {
		tltleView.setText("课程资源--筛选条件");
		mLoading = new Loading(this, R.style.alertdialog_theme);
		// Each adapter wraps its list field directly, so later code edits those lists in place
		// with clear and addAll and then calls notifyDataSetChanged, never replacing the list
		// objects.
		mDataChapterAdapter = new SimpleAdapter(CourseResFilterActivity.this, mDataChapterList, R.layout.simple_list_item_1, new String[] {"name"}, new int[] {R.id.tv_content});
		mSubDataChapterAdapter = new SimpleAdapter(CourseResFilterActivity.this, mSubDataChapterList, R.layout.simple_list_item, new String[] {"name"}, new int[] {R.id.tv_content});

		mDataKnowledgeAdapter = new SimpleAdapter(CourseResFilterActivity.this, mDataKnowledgeList, R.layout.simple_list_item_1, new String[] {"name"}, new int[] {R.id.tv_content});
		mSubDataKnowledgeAdapter = new SimpleAdapter(CourseResFilterActivity.this, mSubDataKnowledgeList, R.layout.simple_list_item, new String[] {"name"}, new int[] {R.id.tv_content});

		// The chapter pair is shown first, matching selectType 0. The request below uses type 0,
		// and its handler is kept so onDestroy can cancel it.
		lv_data.setAdapter(mDataChapterAdapter);
		lv_data_sub.setAdapter(mSubDataChapterAdapter);

		//加载章节数据
		mChapterHandler = CourseResource.getBookChapterOrKnowledgeDatas(this.getApplicationContext(), mBook, 0, mChapterEvent);

	}

	/**
	 * 获取章节处理事件
	 */
	private AsyEvent mChapterEvent = new AsyEvent() {

		public void onStart() {
			mLoading.showTitle("数据加载中……");
		};

		// Leaves isChapterOk false and re-enables the tab button, so the next tap on the chapter
		// tab starts a new request.
		public void onFailure(Object em) {
			mLoading.close(em.toString());
			isChapterOk = false;
			btn_chapter.setEnabled(true);
		}

		public void onSuccess(Object em) {
			btn_chapter.setEnabled(true);
			isChapterOk = true;
			mLoading.close(null);
			// mapList gets parseData's "全部" head row, while mInitChapterDataList gets only the
			// models; both are cleared first so a reload replaces old rows instead of appending.
			List<CourseBookChapterModel> list = (ArrayList<CourseBookChapterModel>) em;
			List<Map<String, String>> mapList = parseData(list);
			mDataChapterList.clear();
			mInitChapterDataList.clear();
			mDataChapterList.addAll(mapList);
			mInitChapterDataList.addAll(list);
			mDataChapterAdapter.notifyDataSetChanged();
		};
	};

	/**
	 * 获取知识点处理事件
	 */
	private AsyEvent mKnowledgeEvent = new AsyEvent() {

		public void onStart() {
			mLoading.showTitle("数据加载中……");
		};

		// Same flow as mChapterEvent, applied to the knowledge lists, flag and button.
		public void onFailure(Object em) {
			mLoading.close(em.toString());
			isKnowledgeOk = false;
			btn_knowledge.setEnabled(true);
		}

		public void onSuccess(Object em) {
			btn_knowledge.setEnabled(true);
			isKnowledgeOk = true;
			mLoading.close(null);
			List<CourseBookChapterModel> list = (ArrayList<CourseBookChapterModel>) em;
			List<Map<String, String>> mapList = parseData(list);
			mDataKnowledgeList.clear();
			mInitKnowledgeDataList.clear();
			mDataKnowledgeList.addAll(mapList);
			mInitKnowledgeDataList.addAll(list);
			mDataKnowledgeAdapter.notifyDataSetChanged();
		};
	};

	/**
	 * ListView事件处理
	 */
	private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Row 0 is the "全部" head added by parseData. It returns an empty kid, titled with the
			// book name for chapters or the course name for knowledge points.
			if(position == 0) {
				Intent it = new Intent();
				it.putExtra("kid", "");
				it.putExtra("selectType", selectType);
				if(selectType == 0) {
					it.putExtra("title", mBook.getName());
				}else {
					it.putExtra("title", mBook.getCoursename());
				}
				CourseResFilterActivity.this.setResult(Activity.RESULT_OK, it);
				finish();
			}else {
				// Other rows map to model position-1. For example, row 3 shows model 2's children
				// in the second list, behind their own "全部" head.
				if(selectType == 0) {
					CourseBookChapterModel model = mInitChapterDataList.get(position -1);
					List<CourseBookChapterModel> subList = model.getSubChapterList();
					List<Map<String, String>> list = parseData(subList);
					mSubDataChapterList.clear();
					mSubDataChapterList.addAll(list);
					mSubDataChapterAdapter.notifyDataSetChanged();
				}else {
					CourseBookChapterModel model = mInitKnowledgeDataList.get(position -1);
					List<CourseBookChapterModel> subList = model.getSubChapterList();
					List<Map<String, String>> list = parseData(subList);
					mSubDataKnowledgeList.clear();
					mSubDataKnowledgeList.addAll(list);
					mSubDataKnowledgeAdapter.notifyDataSetChanged();
				}
			}

		}
	};

	/**
	 * ListView事件处理
	 */
	private AdapterView.OnItemClickListener mSubItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent it = new Intent();
			String kid = "";
			String title = "";
			if(selectType == 0) {
				title = mBook.getName();
				// Second-list row 0 is that list's "全部" head, so it returns the subId of the row
				// checked in the first list. Row p returns child p-1, e.g. checked row 2 and sub
				// row 1 give model 1's child 0.
				if(position == 0) {
					kid = mInitChapterDataList.get(lv_data.getCheckedItemPosition()-1).getSubId();
				}else {
					kid = mInitChapterDataList.get(lv_data.getCheckedItemPosition()-1).getSubChapterList().get(position -1).getSubId();
				}
			}else {
				title = mBook.getCoursename();
				if(position == 0) {
					kid = mInitKnowledgeDataList.get(lv_data.getCheckedItemPosition()-1).getSubId();
				}else {
					kid = mInitKnowledgeDataList.get(lv_data.getCheckedItemPosition()-1).getSubChapterList().get(position -1).getSubId();
				}
			}

			// Same three extras as the first-list "全部" path, so the caller reads both results
			// alike.
			it.putExtra("selectType", selectType);
			it.putExtra("kid", kid);
			it.putExtra("title", title);
			CourseResFilterActivity.this.setResult(Activity.RESULT_OK, it);
			finish();
		}
	};

	/**
	 * 转化数据
	 * @param list
	 */
	private List<Map<String, String>> parseData(List<CourseBookChapterModel> list) {

		// The "全部" head is added before anything else, so the result has list.size()+1 rows and an
		// empty input still yields one row. Two models give ["全部", name0, name1].
		List<Map<String, String>> mapList = new ArrayList<Map<String,String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", "全部");
		mapList.add(map);

		if(list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Map<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("name", list.get(i).getSubName());
				mapList.add(dataMap);
			}
		}else {
			return mapList;
		}

		return mapList;
	}

	/**
	 * knowledge点击事件
	 */
	private void parseKnowledgeBtn() {
		// The click listeners read selectType to choose which model list to index, so it must
		// match the adapters set here.
		selectType = 1;
		lv_data.setAdapter(mDataKnowledgeAdapter);
		lv_data_sub.setAdapter(mSubDataKnowledgeAdapter);
		// Both second-level lists are emptied: setAdapter clears the checked first-level row they
		// belong to, so neither tab shows leftover sub entries.
		mSubDataChapterList.clear();
		mSubDataKnowledgeList.clear();
		mSubDataKnowledgeAdapter.notifyDataSetChanged();

		// Loads only while not yet loaded and no request is pending: the button stays disabled
		// from here until either callback re-enables it. The enabled test is repeated inside the
		// lock before disabling.
		if(!isKnowledgeOk) {
			if(btn_knowledge.isEnabled()){
				synchronized (this) {
					if(btn_knowledge.isEnabled()){
						btn_knowledge.setEnabled(false);
						//加载知识点数据
						mKnowledgeHandler = CourseResource.getBookChapterOrKnowledgeDatas(this.getApplicationContext(), mBook, 1, mKnowledgeEvent);
					}
				}
			}
		}

		// Highlights the active tab's text and dims the other.
		btn_chapter.setTextColor(getResources().getColor(R.color.light_color));
		btn_knowledge.setTextColor(getResources().getColor(R.color.pagecurr));
	}

	/**
	 * 重置btn_chapter点击事件
	 */
	private void parseChapterBtn() {
		// Mirror of parseKnowledgeBtn for the chapter tab, requesting type 0 when chapters are not
		// loaded yet.
		selectType = 0;
		lv_data.setAdapter(mDataChapterAdapter);
		lv_data_sub.setAdapter(mSubDataChapterAdapter);
		mSubDataKnowledgeList.clear();
		mSubDataChapterList.clear();
		mSubDataChapterAdapter.notifyDataSetChanged();

		if(!isChapterOk) {
			if(btn_chapter.isEnabled()){
				synchronized (this) {
					if(btn_chapter.isEnabled()){
						btn_chapter.setEnabled(false);
						//加载章节数据
						mChapterHandler = CourseResource.getBookChapterOrKnowledgeDatas(this.getApplicationContext(), mBook, 0, mChapterEvent);
					}
				}
			}
		}

		btn_chapter.setTextColor(getResources().getColor(R.color.pagecurr));
		btn_knowledge.setTextColor(getResources().getColor(R.color.light_color));
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
		case R.id.title_textview:
			finish();
			break;
		case R.id.btn_chapter:
			// Slides from the current offset startX to this tab's offset, then records it so the
			// next slide starts where the slider rests.
			startTranslateAnimation(startX, 0);
			startX = 0;
			parseChapterBtn();
			break;
		case R.id.btn_knowledge:
			startTranslateAnimation(startX, baseWidth2Slide);
			startX = baseWidth2Slide;
			parseKnowledgeBtn();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化滑动条宽度
	 */
	private void initSliderWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The tabs split the screen width in half; each slider position is one half wide.
		int totalWidth = dm.widthPixels;
		baseWidth2Slide = totalWidth / 2;

		RelativeLayout.LayoutParams  params = (RelativeLayout.LayoutParams) tv_slider.getLayoutParams();
		// The slider is two thirds of a half with a one-sixth margin, so it is centered: at 1080
		// px, half is 540, width 360, margin 90, and 90+360+90=540.
		params.width = (baseWidth2Slide * 2) / 3;
		params.leftMargin = baseWidth2Slide / 6;
		tv_slider.setLayoutParams(params);
	}

	/**
	 * 开始移动
	 * @param fromXDelta
	 * @param toXDelta
	 */
	private void startTranslateAnimation(int fromXDelta, int toXDelta) {
		// Deltas are pixels from the slider's layout position. setFillAfter keeps it at the end
		// offset, since the margin set in initSliderWidth is never changed.
		TranslateAnimation ta = new TranslateAnimation(fromXDelta, toXDelta , 0, 0);
		ta.setDuration(200);
		ta.setFillAfter(true);
		tv_slider.startAnimation(ta);
	}

	protected void onDestroy() {

		// cancel(true) stops in-flight requests before the activity goes away. mKnowledgeHandler
		// stays null until the knowledge tab is first opened.
		if(mChapterHandler != null) {
			mChapterHandler.cancel(true);//释放
		}

		if(mKnowledgeHandler != null) {
			mKnowledgeHandler.cancel(true);//释放
		}
		super.onDestroy();
	};

}
