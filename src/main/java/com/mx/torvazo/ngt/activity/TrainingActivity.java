/*
 * Shows a paged list of training classes fetched from a server, with three views: all classes, the
 * user's own classes, and search results. Each request runs on a background thread through
 * SyncHttpUtil and posts the raw JSON reply to mHandler, whose message codes (0, 1, 3 to 6) decide
 * on the main thread which list to replace, extend or show. The adapter always reads the field
 * list, which is pointed at listAll, listMine or a parsed search result according to isAllOrMine.
 * Each tab keeps its own page counter: addData raises it before requesting, and pageBack lowers it
 * again when the page is not used. Tapping a row opens TrainingInfoActivity with that row's model,
 * the tab and the row index.
 */
package com.mx.torvazo.ngt.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.mx.torvazo.component.XListView;
import com.mx.torvazo.component.XListView.IXListViewListener;
import com.mx.torvazo.http.SyncHttpUtil;
import com.mx.torvazo.model.TrainInfoMoel;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 培训
 * 
 */
public class TrainingActivity extends BaseActivity implements IXListViewListener, OnClickListener{
	private Context mContext;
	private Bitmap defaultPic;
	private Button searchNmBt;
	private ImageView back,allRedLine,mineRedLine;
	private TextView backText,trainAll,trainMine;
	/**
	 * Not used for loading; it is only passed on to the detail screen with each tapped row.
	 */
	private String modelCode;//模块code
	private LinearLayout trainAllLiner,trainMineLiner,backll;
	//接口参数
	private String URL = "https://training.example/interface/queryClass.action";
	private String URL_PARAMS = "";
	private String JID = "";
	private String searchStr = "";//搜索条件
	/**
	 * Picks which page counter, request parameters and list a load-more uses; it becomes 3 only
	 * after a search reply arrives.
	 */
	private int isAllOrMine ;//(1 全部   2 本人    3 搜索)
	private int count = 10;//获取数据条数
	/**
	 * Each counter holds the last page requested for its tab; onCreate sets all three to 1.
	 */
	private int pageAll;
	private int pageMine;
	private int pageSearch;
	/**
	 * True when the load came from onRefresh and false when it came from onLoadMore; case 1 of
	 * mHandler branches on it.
	 */
	private boolean addDataFromTop;
	/**
	 * The adapter reads this reference, so pointing it at listAll or listMine switches the view,
	 * and appending to whichever list it points at also changes what is shown.
	 */
	private List<TrainInfoMoel> list = new ArrayList<TrainInfoMoel>();	/*所装载数据*/
	private List<TrainInfoMoel> listAll = new ArrayList<TrainInfoMoel>();	/*所装载数据*/
	/**
	 * Static so the static ghandler can reach it; as a static field it outlives a single instance
	 * of this activity.
	 */
	private static List<TrainInfoMoel> listMine = new ArrayList<TrainInfoMoel>();	/*所装载数据*/
	/**
	 * Holds the most recently parsed page before it is merged into a tab's list.
	 */
	private List<TrainInfoMoel> newlist = new ArrayList<TrainInfoMoel>();	/*所装载数据*/
	private myAdapter madp;/*适配器*/
	private LayoutInflater inflater;/*布局对象*/
	private XListView mlv;/*ListView控件*/
	public static final int MAX_CAPACITY = 20;
	/**
	 * 外部通知本人列表中某项已报名
	 */
	public static Handler ghandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				listMine.get(msg.arg1).setStatus(1);
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_training);
		
		mContext=TrainingActivity.this;
		isAllOrMine = 1;
		pageAll = 1;
		pageMine = 1;
		pageSearch = 1;
		// This value is sent as jid in every request and is also sent as classUsercode to filter
		// the Mine tab.
		JID = PreferencesUtils.getSharePreStr(TrainingActivity.this, "USER_NAME");
		// The first request is page 1 of the All tab.
		URL_PARAMS = "jid="+JID+"&page="+pageAll+"&count="+count;
		modelCode = getIntent().getStringExtra("moduleCode");//得到模块code
		BitmapDrawable bitmapDrawable = (BitmapDrawable) this.getResources()
				.getDrawable(R.drawable.add_format_down);
		defaultPic = bitmapDrawable.getBitmap();
		
		searchNmBt = (Button) findViewById(R.id.train_searchNm);
		back = (ImageView) findViewById(R.id.train_back);
		backText = (TextView) findViewById(R.id.train_backText);
		String title = getIntent().getStringExtra("moduleName");//得到模块name
		backText.setText(title);
		
		mineRedLine = (ImageView) findViewById(R.id.mine_redLine);
		// The screen starts on the All tab: its text is red, and the Mine underline is hidden.
		mineRedLine.setVisibility(View.INVISIBLE);
		allRedLine = (ImageView) findViewById(R.id.all_redLine);
		trainAll = (TextView) findViewById(R.id.train_all);
		trainAll.setTextColor(mContext.getResources().getColor(R.color.train_red));
		trainMine = (TextView) findViewById(R.id.train_mine);
		trainAllLiner = (LinearLayout) findViewById(R.id.train_allLiner);
		trainMineLiner = (LinearLayout) findViewById(R.id.train_mineLiner);
		backll = (LinearLayout) findViewById(R.id.train_backll);
		
		searchNmBt.setOnClickListener(this);
		back.setOnClickListener(this);
		backText.setOnClickListener(this);
		trainAllLiner.setOnClickListener(this);
		trainMineLiner.setOnClickListener(this);
		backll.setOnClickListener(this);
		
		//初始化XListView
		mlv = (XListView) findViewById(R.id.train_list);
		//禁用下拉刷新
		mlv.setPullRefreshEnable(false);
		//设置XListView监听触发接口
		mlv.setXListViewListener(this);
		//设置可上滑加载更多
		mlv.setPullLoadEnable(true);
		mlv.setDividerHeight(0);
		// 获取适配器
		madp = new myAdapter(mContext);
		mlv.setAdapter(madp);
		//设置item点击事件
		mlv.setOnItemClickListener(new mlvOnItemClickListener());
		
		// list is still the empty list created with the field at this point, so this first load
		// runs each time the activity is created.
		if(list.size()<=0){
			new Thread() {
				public void run() {
					SyncHttpUtil shu = new SyncHttpUtil();
					// The request runs off the main thread. The reply goes with its own message
					// (obj), and message 0 is posted only for a non-null response, so the
					// handler updates views on the main thread.
					String result = shu.httpGet(URL, URL_PARAMS);
					if (result != null) {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				}
			}.start();
		}
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * 加载更多
	 */
	public void addData() {
		// Captured so that mHandler can tell whether the user changed tabs while this page was in
		// flight.
		final int tab = isAllOrMine;// 发起时的标签, 这一页只归它
		new Thread() {
			public void run() {
				// This local shadows the field, so a load-more never changes the parameters kept
				// for the initial request.
				String URL_PARAMS = "";
				SyncHttpUtil shu = new SyncHttpUtil();
				if(tab == 1){//全部
					// The counter is raised before the request. For example, pageAll 1 becomes 2
					// and page 2 is requested; if the page is not used, pageBack returns the
					// counter to 1.
					pageAll++;
					URL_PARAMS = "jid="+JID+"&page="+pageAll+"&count="+count;
				}else if(tab == 2){//本人
					pageMine++;
					URL_PARAMS = "jid="+JID+"&page="+pageMine+"&count="+count+"&classUsercode="+JID;
				}else if(tab == 3){//搜索
					pageSearch++;
					URL_PARAMS = "jid="+JID+"&page="+pageSearch+"&count="+count+"&class_name="+searchStr;
				}
				// Unlike the other loaders, this posts its message even when result is null, so
				// mHandler still stops the loading footer.
				String result = shu.httpGet(URL, URL_PARAMS);
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = tab;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/** 这一页没有放进列表: 该标签下次加载更多再取这一页 */
	private void pageBack(int tab) {
		if(tab == 1){
			pageAll--;
		}else if(tab == 2){
			pageMine--;
		}else if(tab == 3){
			pageSearch--;
		}
	}

	/**
	 * 解析服务器请求消息
	 */
	 public  List<TrainInfoMoel> parseJsonToTrainInfoMoel(String json){
		 try {
			 System.out.println("json:"+json);
				JSONObject jsonObject = new JSONObject(json);
				String ret = PreferencesUtils.isNull(jsonObject, "ret");
				List<TrainInfoMoel> list = new ArrayList<TrainInfoMoel>();
				if ("true".equals(ret)) {// 请求成功
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for(int j=0;j<jsonArray.length();j++){
						TrainInfoMoel tim = new TrainInfoMoel();
						tim.setTitle(PreferencesUtils.isNull(jsonArray.getJSONObject(j), "name"));//名称
						tim.setSchoolName(PreferencesUtils.isNull(jsonArray.getJSONObject(j), "orgname"));//学校
						tim.setKeci(PreferencesUtils.isNull(jsonArray.getJSONObject(j), "course_num"));//课次
						tim.setKeshi(PreferencesUtils.isNull(jsonArray.getJSONObject(j), "course_hour"));//课时
						tim.setJianje(PreferencesUtils.isNull(jsonArray.getJSONObject(j), "remark"));//简介
						tim.setStartTime(PreferencesUtils.isNull(jsonArray.getJSONObject(j), "start_time"));//开始时间
						tim.setEndTime(PreferencesUtils.isNull(jsonArray.getJSONObject(j), "end_time"));//结束时间
						tim.setTeacherName(PreferencesUtils.isNull(jsonArray.getJSONObject(j), "manager"));//老师名称
						tim.setClassCode(PreferencesUtils.isNull(jsonArray.getJSONObject(j), "code"));//班级code
						tim.setStatus(Integer.parseInt(PreferencesUtils.isNull(jsonArray.getJSONObject(j), "status")));//是否已报名
						tim.setStudentNum(Integer.parseInt(PreferencesUtils.isNull(jsonArray.getJSONObject(j), "number")));//报名人数
						list.add(tim);
					}
					return list;
				}else{
					return list;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		// When parsing throws, this returns a new empty list.
		return new ArrayList<TrainInfoMoel>();
	}
	/**
	 * 监听回调函数
	 */
	private  Handler mHandler = new Handler(){
		 public void handleMessage(android.os.Message msg) { 
			 switch (msg.what) {
			case 0://初始化全部列表数据
				// Replaces the All cache with page 1 and shows it.
				listAll = parseJsonToTrainInfoMoel((String) msg.obj);
				list = listAll;
				madp.notifyDataSetChanged();
				mlv.stopRefresh();
				break;
			case 1://加载更多
				// For example, the user loads more on All (pageAll goes from 1 to 2) and then
				// switches to Mine before the reply arrives. arg1 is 1 and the tab is 2, so
				// pageAll returns to 1 and the next All load asks for page 2 again.
				if(msg.arg1 != isAllOrMine){//翻页途中换了标签: 这一页不放进别的列表, 下次再取
					pageBack(msg.arg1);
					mlv.stopRefresh();
					mlv.stopLoadMore();
					break;
				}
				// Refresh path: the fetched page is placed first and the current entries are
				// copied after it.
				if(addDataFromTop){
					newlist = parseJsonToTrainInfoMoel((String) msg.obj);
					for(int i=0;i<list.size();i++){
						if(isAllOrMine == 1){
							newlist.add(listAll.get(i));
						}else if(isAllOrMine == 2){
							
						}else if(isAllOrMine == 3){
							newlist.add(list.get(i));
						}
					}
					if(isAllOrMine == 1){
						listAll = newlist;
						list = listAll;
					}else if(isAllOrMine == 2){
						list = listMine;
					}else if(isAllOrMine == 3){
						list = newlist;
					}
					madp.notifyDataSetChanged();
					mlv.stopRefresh();
					break;
				}else{
				newlist = parseJsonToTrainInfoMoel((String) msg.obj);
				if((newlist !=null)&&(newlist.size()>0)){
					mlv.stopLoadMore();
					for (int i = 0; i < newlist.size(); i++) {
						// Appends to the current tab's list. For tabs 2 and 3 the shown list
						// reflects this only while list refers to that same object.
						if(isAllOrMine == 1){
							listAll.add(newlist.get(i));
						}else if(isAllOrMine == 2){
							listMine.add(newlist.get(i));
						}else if(isAllOrMine == 3){
							list.add(newlist.get(i));
						}
					}
					if(isAllOrMine == 1){
						list = listAll;
					}
					madp.notifyDataSetChanged();
				}else{//没有取到(含请求失败)
					// An empty page, whether from a failed request or the end of the data, lowers
					// the counter. For example, pageMine 3 becomes 2, so the same page is
					// requested next time.
					pageBack(isAllOrMine);
				}
				mlv.stopLoadMore();
				break;
			}
			// Cases 3 and 4 switch between cached lists without any network call.
			case 3://切换至全部
				list = listAll;
				madp.notifyDataSetChanged();
				mlv.stopRefresh();
				break;
			case 4://切换至本人
				list = listMine;
				madp.notifyDataSetChanged();
				mlv.stopRefresh();
				break;
			case 5://加载本人
				// Replaces the static Mine cache, so later ghandler indexes refer to this new
				// list.
				listMine = parseJsonToTrainInfoMoel((String) msg.obj);
				list = listMine;
				madp.notifyDataSetChanged();	
				mlv.stopRefresh();
				break;
			case 6://搜索
				// Search results are kept only in list, so switching to All or Mine drops them,
				// and a new search must fetch them again. Both tab highlights are cleared to show
				// that neither tab is active.
				list = parseJsonToTrainInfoMoel((String) msg.obj);
				madp.notifyDataSetChanged();
				mlv.stopRefresh();
				trainAll.setTextColor(mContext.getResources().getColor(R.color.train_black));
				trainMine.setTextColor(mContext.getResources().getColor(R.color.train_black));
				allRedLine.setVisibility(View.INVISIBLE);
				mineRedLine.setVisibility(View.INVISIBLE);
				break;
			}
		 }
	};
	/**
	 * 下拉刷新回调函数
	 */
	@Override
	public void onRefresh() {
		addDataFromTop = true;
		addData();
	}
	/**
	 * 加载更多回调函数
	 */
	@Override
	public void onLoadMore() {
		addDataFromTop = false;
		addData();
	}
	
	@Override
	public void onClick(View v) {
		int clickId = v.getId();
		switch(clickId){
		// Request code 300 is matched in onActivityResult to run the search.
		case R.id.train_searchNm://搜索
			Intent intent2 = new Intent();
		    intent2.putExtra("class", "TeacherLibrary");
			intent2.setClass(TrainingActivity.this, com.mx.torvazo.ngt.activity.MyQuestionSearchActivity.class);
			this.startActivityForResult(intent2, 300);
			break;
		case R.id.train_backll://返回
		case R.id.train_back:
		case R.id.train_backText:
		   	finish();
			break;	
		case R.id.train_allLiner://全部
			isAllOrMine = 1;
			trainAll.setTextColor(mContext.getResources().getColor(R.color.train_red));
			trainMine.setTextColor(mContext.getResources().getColor(R.color.train_black));
			allRedLine.setVisibility(View.VISIBLE);
			mineRedLine.setVisibility(View.INVISIBLE);
			// The server is contacted only while the All cache is empty. This fetch hard-codes
			// page 1 and leaves pageAll unchanged.
			if(listAll.size()<=0){
			new Thread() {
				public void run() {
					SyncHttpUtil shu = new SyncHttpUtil();
					String URL_PARAMS = "jid="+JID+"&page=1&count="+count;
					String result = shu.httpGet(URL, URL_PARAMS);
					if (result != null) {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				}
			}.start();
			}else{
				Message msg = new Message();
				msg.what = 3;
				mHandler.sendMessage(msg);
			}
			break;
		case R.id.train_mineLiner://本人
			isAllOrMine = 2;
			trainAll.setTextColor(mContext.getResources().getColor(R.color.train_black));
			trainMine.setTextColor(mContext.getResources().getColor(R.color.train_red));
			allRedLine.setVisibility(View.INVISIBLE);
			mineRedLine.setVisibility(View.VISIBLE);
			// Same as for All, with classUsercode added so the server returns only this user's
			// classes.
			if(listMine.size()<=0){
				new Thread() {
					public void run() {
						SyncHttpUtil shu = new SyncHttpUtil();
						String URL_PARAMS = "jid="+JID+"&page=1&count="+count+"&classUsercode="+JID;
						String result = shu.httpGet(URL, URL_PARAMS);
						if (result != null) {
							Message msg = new Message();
							msg.what = 5;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					}
				}.start();
			}else{
				Message msg = new Message();
				msg.what = 4;
				mHandler.sendMessage(msg);
			}
			break;	
		}
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// The search term comes back in the "jid" extra; a missing or empty term triggers no
		// request.
		if(requestCode == 300 && data != null && data.getExtras() != null){//返回搜索
	         final String search = data.getExtras().getString("jid");
	         if(search != null && !search.equals("")){
	         new Thread(){
	         	public void run(){
	         		// pageSearch is reset to 1 so that the next load-more asks for page 2. The tab
	         		// becomes 3 only when a reply arrives, so a failed search leaves the current
	         		// tab in place.
	         		searchStr = search;//搜索条件
	 			    SyncHttpUtil shu = new SyncHttpUtil();
	 			    pageSearch = 1;
	 			    String result = shu.httpGet(URL, "jid="+JID+"&page="+pageSearch+"&count="+count+"&class_name="+search);
	 				if(result != null){
	 					isAllOrMine = 3;
	 					Message msg = new Message();
	 					msg.what = 6;
	 					msg.obj = result;
	 					mHandler.sendMessage(msg);
	 				}	
	         	}
	         }.start();
	         }
		}
         super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * item点击事件
	 *
	 */
	class mlvOnItemClickListener implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
				Intent in = new Intent(TrainingActivity.this,
						TrainingInfoActivity.class);
				
				// The click position is lowered by one before it indexes list, and positions past
				// the end are ignored.
				int newposition = position - 1;
				if (newposition < list.size()) {
					TrainInfoMoel tim = list.get(newposition);
					in.putExtra("tim", tim);
					in.putExtra("modelCode", modelCode);
					in.putExtra("classCode", tim.getClassCode());
					// The tab and the index are passed as strings, not as ints.
					in.putExtra("isALl", isAllOrMine+"");
					in.putExtra("index", newposition+"");
					startActivity(in);
				}
		}	
	}
	
	/**
	 * Holds a row's text views, stored as the view's tag, so a recycled row skips findViewById.
	 */
	static class ViewCache {
		private TextView name;// 培训名称
		private TextView je;// 讲师
		private TextView time;// 培训时间
	}
	
	class myAdapter extends BaseAdapter {
		public myAdapter(Context context) {
			// Sets the activity's inflater field, which getView uses to create new rows.
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads list at call time, so reassigning list and then calling notifyDataSetChanged
			// is enough to switch what is shown.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewCache vc = null;
			if(convertView ==null){
				convertView = inflater.inflate(R.layout.list_train_item, null);
				vc = new ViewCache();
				convertView.setTag(vc);
				vc.name = (TextView) convertView.findViewById(R.id.trainName_text);
				vc.je = (TextView) convertView.findViewById(R.id.trainJe_text);
				vc.time =(TextView) convertView.findViewById(R.id.trainTime_text);
			}else{
				vc = (ViewCache) convertView.getTag();
			}
			TrainInfoMoel tim = list.get(position);
			vc.name.setText(""+tim.getTitle());
			vc.je.setText(""+tim.getTeacherName());
			// The time is shown as start~end; the string concatenation prints "null" for a missing
			// value.
			vc.time.setText("时间:"+tim.getStartTime()+"~"+tim.getEndTime());
			return convertView;
		}
	}
	
	}
