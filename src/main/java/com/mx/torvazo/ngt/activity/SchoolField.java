/*
 * Shows a paged list of school fields fetched from a remote endpoint, with extra searches by area
 * and by name. Worker threads call SyncHttpUtil.httpGet, store the response body in the shared
 * result field and post a message to mHandler. Message 0 replaces the whole list, and message 1
 * merges one more page either before or after the current rows. page, searchType, AREA and FNAME
 * are shared between the search callbacks and addData, so loading more pages continues whichever
 * query last succeeded. myAdapter draws list, taking each picture from the in-memory map, then
 * from a file under PATH, then from AsyncImageLoader; tapping a row opens SchoolFieldInfo with
 * that row's model.
 */
package com.mx.torvazo.ngt.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.mx.torvazo.component.AsyncImageLoader;
import com.mx.torvazo.component.XListView;
import com.mx.torvazo.http.SyncHttpUtil;
import com.mx.torvazo.model.SchoolFieldModel;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.PreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolField extends BaseActivity implements XListView.IXListViewListener,View.OnClickListener{
	private String TEACHER_URL = "https://api.example/retrieveFieldSchool.action"; // Url
	/**
	 * Holds the user code, token, page and page size; addData rebuilds it each time because page
	 * changes.
	 */
	private String TEACHER_URL_PARAMS = ""; // Url 参数 token userCode
	/**
	 * Directory in which the adapter looks for an already downloaded picture, by the last path
	 * segment of its URL.
	 */
	public static String PATH = Environment.getExternalStorageDirectory() + "/amis/";
	/**
	 * Raw body of the latest response; a worker thread writes it just before posting a message,
	 * and mHandler parses it when that message arrives.
	 */
	private String result;
	private String TOKEN = "",JID = "",AREA = "",FNAME = "";
	/**
	 * page starts at 1, each search resets it to 1, and addData increments it before each request;
	 * count is the page size sent as pageNum.
	 */
	private int page = 1,count = 10,searchType = 1; // searchType 1默认查询，2地区查询，3名称查询
	/**
	 * Set by onRefresh (new page goes ahead of the current rows) or by onLoadMore (new page is
	 * appended).
	 */
	private boolean addDataFromTop;
	
	private XListView mlv;
	private myAdapter madp;
	/**
	 * Data behind myAdapter; mHandler either replaces it or merges into it.
	 */
	private List<SchoolFieldModel> list = new ArrayList<SchoolFieldModel>();
	private List<SchoolFieldModel> newlist = new ArrayList<SchoolFieldModel>();
	private LayoutInflater inflater;
	private Context mContext;
	private LinkedHashMap<String, Bitmap> firstLevelCache; //一级缓存
    public static final int MAX_CAPACITY = 20; //一级缓存中最大容纳数量
    private Bitmap defaultPic;
    
	private LinearLayout bakcll;
	private ImageView back;
	private TextView backText;
	private Button searchDyBt,searchNmBt;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_school);
		
		 this.mContext = SchoolField.this;
		 TOKEN = PreferencesUtils.getSharePreStr(SchoolField.this, "EncodeStr");
		 JID = PreferencesUtils.getSharePreStr(SchoolField.this, "USER_NAME");
		 // With page 1 and count 10 the query ends in curPage=1&pageNum=10.
		 TEACHER_URL_PARAMS = "usercode="+JID+"&token="+TOKEN+"&curPage="+page+"&pageNum="+count;
		 
		 BitmapDrawable bd = (BitmapDrawable)getResources().getDrawable(R.drawable.nx_icons00);
		 defaultPic = bd.getBitmap();
		 
		 searchDyBt = (Button)findViewById(R.id.searchDq);
		 searchNmBt = (Button)findViewById(R.id.searchNm);
		 back = (ImageView) findViewById(R.id.school_back);
		 backText = (TextView) findViewById(R.id.school_backText);
		 String title = getIntent().getStringExtra("moduleName");
		 backText.setText(title);
		 bakcll = (LinearLayout) findViewById(R.id.school_backll);
		 searchDyBt.setOnClickListener(this);
		 searchNmBt.setOnClickListener(this);
		 back.setOnClickListener(this);
		 backText.setOnClickListener(this);
		 bakcll.setOnClickListener(this);
		 
		 mlv = (XListView) findViewById(R.id.teachlib_list);
		 // Pull-down refresh is switched off here, so new pages come from the footer's load-more.
		 mlv.setPullRefreshEnable(false);
		 mlv.setXListViewListener(this);
		 mlv.setPullLoadEnable(true);
		 mlv.setDividerHeight(0);
		 madp = new myAdapter(mContext);
		 mlv.setAdapter(madp);
		 mlv.setOnItemClickListener(new mlvOnItemClickListener());
		
		 // list is still the empty list from its field initializer at this point, so the initial
		 // load always starts.
		 if(0<list.size()){
			//do nothing
		 }else{
		 new Thread(){
				@Override
				public void run(){
					SyncHttpUtil shu = new SyncHttpUtil();
					result = shu.httpGet(TEACHER_URL, TEACHER_URL_PARAMS);
					// A null response posts no message, so the list stays empty.
					if(result==null){
					}else{
						// Send Message
						Message msg = new Message();
						msg.what = 0;
						mHandler.sendMessage(msg);
					}
				}
			}.start();
		 }
		
		  //初始化一级缓存
		  firstLevelCache = new LinkedHashMap<String, Bitmap>(10, 0.75f, true) {
	            private static final long serialVersionUID = 1L;
	            @Override
	            protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
	                // The map is built in access order, so this drops the least recently read
	                // bitmap once a put makes the size exceed 20, e.g. the 21st distinct entry
	                // evicts the oldest one.
	                if (size() > MAX_CAPACITY) {
	                    return true;
	                }
	                return false;
	            }
	        };
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}

	

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	// add Items
	public void addData() {
		new Thread() {
			@Override
			public void run() {
				SyncHttpUtil shu = new SyncHttpUtil();
				String URL = "";
				// Incremented before the request, so the first load-more asks for page 2.
				page++; // 页码递增
				TEACHER_URL_PARAMS = "usercode="+JID+"&token="+TOKEN+"&curPage="+page+"&pageNum="+count;
				// The prefix repeats the last successful search, e.g. an area search sends
				// areaid=AREA&usercode=…&curPage=2&pageNum=10.
				if(searchType == 1){ // 默认查询
					URL = TEACHER_URL_PARAMS;
				}else if(searchType == 2){ // 地区查询
					URL = "areaid="+AREA+"&"+TEACHER_URL_PARAMS;
				}else if(searchType == 3){ // 名称查询
					URL = "fsname="+FNAME+"&"+TEACHER_URL_PARAMS;
				}
				// The message is posted even for a null result; a failed parse hands back list
				// itself, and the handler recognises that.
				result = shu.httpGet(TEACHER_URL, URL);
				// Send Message
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	// parse function; on a parse error the current list is returned
	public List<SchoolFieldModel> parseJsonToSchoolFieldModel(String json){
		List<SchoolFieldModel> mlist ;
		try{
			JSONObject jsonObject = new JSONObject(json);						
			String ret = PreferencesUtils.isNull(jsonObject, "ret");
			mlist = new ArrayList<SchoolFieldModel>();
			// Any ret other than "true" yields an empty list rather than the current one.
			if("true".equals(ret)){
				JSONArray jsonArray = jsonObject.getJSONArray("lists");
				for(int j=0; j < jsonArray.length(); j++)
				{
					SchoolFieldModel sfm = new SchoolFieldModel();
	                sfm.setName(PreferencesUtils.isNull(jsonArray.getJSONObject(j), "fs_name"));
	                sfm.setDiqu(PreferencesUtils.isNull(jsonArray.getJSONObject(j), "areafullname"));
	                sfm.setGuimo(PreferencesUtils.isNull(jsonArray.getJSONObject(j), "scale"));
	                sfm.setImg(PreferencesUtils.isNull(jsonArray.getJSONObject(j), "pic_url"));
	                sfm.setJianjie(PreferencesUtils.isNull(jsonArray.getJSONObject(j), "description"));
	                sfm.setJiedaiPower(PreferencesUtils.isNull(jsonArray.getJSONObject(j), "reception"));
	                sfm.setPhone(PreferencesUtils.isNull(jsonArray.getJSONObject(j), "phone"));
	                sfm.setContacts(PreferencesUtils.isNull(jsonArray.getJSONObject(j), "linkman"));
	                sfm.setTese(PreferencesUtils.isNull(jsonArray.getJSONObject(j), "characteristic"));
					mlist.add(sfm);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			// Returning the very same object lets callers detect failure by reference comparison.
			mlist = list;
		}
		return mlist;
	}
	
	/**
	 * Created in a field initializer on the activity's thread, so handleMessage runs where the
	 * adapter and list view may be touched.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//Part One--normal loading
			case 0:
				// On a parse failure the list is unchanged, because the parse returns list itself.
				list = parseJsonToSchoolFieldModel(result);
				madp.notifyDataSetChanged();
				break;
			//Part Two-Pull Refresh
			case 1:
				// data from the top
				if(addDataFromTop){
					newlist = parseJsonToSchoolFieldModel(result);
					// On failure newlist is list, so the merge is skipped and the rows are not
					// doubled; otherwise 10 new rows followed by 20 old ones give 30 rows with the
					// new ones on top.
					if(newlist != list){
						for(int i=0;i < list.size();i++){
							newlist.add(list.get(i));
						}
						list = newlist;
					}
					madp.notifyDataSetChanged();
					mlv.stopRefresh();
				}else{
					// data from the foot
					newlist = parseJsonToSchoolFieldModel(result);
					// An empty page or a failed parse leaves the rows untouched.
					if(newlist == null||newlist.size()<=0||newlist == list){
						//do nothing
					}else{
						for(int i = 0;i<newlist.size();i++){
							list.add(newlist.get(i));
						}
						madp.notifyDataSetChanged();
					}
					 // Called on every path so the footer leaves its loading state.
					 mlv.stopLoadMore();
				}
				break;
			}
		}
	};
	
	// Inner Class--XListView
	@Override
	public void onRefresh() { // 刷新
		addDataFromTop = true;
		addData();

	}
	@Override
	public void onLoadMore() { // 加载更多
		addDataFromTop = false;
		addData();
		
	}
	
	/**
	 * Stored as the row's tag so that recycled rows skip findViewById for the two text views.
	 */
	static class ViewCache {
		private ImageView img;
		private TextView name,jianjie;
	}
	
	class myAdapter extends BaseAdapter {
		public myAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			asyncImageLoader = new AsyncImageLoader();
		}
		
		@Override
		public int getCount() {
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
		private AsyncImageLoader asyncImageLoader;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			ViewCache vc = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_sf_item, null);
				vc = new ViewCache();
				convertView.setTag(vc);
				vc.name = (TextView) convertView.findViewById(R.id.sfname_text);
				vc.jianjie = (TextView) convertView.findViewById(R.id.sdjianjie_text);
			
			}else{
				vc = (ViewCache) convertView.getTag();
			}
			
			// The picture view is looked up on every call instead of being held in ViewCache.
			final ImageView img = (ImageView) convertView.findViewById(R.id.sf_photo);
			
			SchoolFieldModel sfm= list.get(position);
			// The URL tag lets the async callback find this row with findViewWithTag; if the row
			// has been recycled for another URL, no view matches and the late image is dropped.
			img.setTag(sfm.getImg());
			vc.name.setText(" "+sfm.getName());
			vc.jianjie.setText(" "+sfm.getTese());
			
			// For a URL ending in /x/pic.png the name is pic.png; an empty URL gives an empty
			// name.
			String[] sts = sfm.getImg().split("/");
			String iconname = "";
			if(sts.length>=1){
				iconname = sts[sts.length-1];
			}
			System.out.println(">>IMG name:"+iconname);
			File file = new File(PATH,iconname);
			System.out.println("File:"+file.getAbsolutePath());
			//从一级缓存中读取 
			if(firstLevelCache!=null&&firstLevelCache.get(iconname)!= null){
				img.setImageBitmap(firstLevelCache.get(iconname));
			}else if(file.exists()){
				try {
					// 文件存在..
					img.setImageURI(Uri.fromFile(file));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				//异步加载图片
				Drawable cachedImage = asyncImageLoader.loadDrawable(
						sfm.getImg(), new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) mlv.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									
									imageViewByTag
									.setImageDrawable(imageDrawable);
									
								}
							}
						});
	  	    	// A null return means the download is still running, so the placeholder shows
	  	    	// until the callback replaces it.
	  	    	if(cachedImage==null){
	  	    		img.setImageResource(R.drawable.nx_icons00);
	  	    		
	  	    	}else{
	  	    		img.setImageDrawable(cachedImage);
	  	    		
	  	    	}
	        }
        
			return convertView;
		}
	}
	
	class mlvOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent in = new Intent(SchoolField.this, SchoolFieldInfo.class);
			// XListView counts its header as position 0, so position 1 is list item 0; a footer
			// click gives list.size(), which the check rejects.
			int newposition = position - 1; // 减去刷新头部
			if(newposition<list.size()){
				SchoolFieldModel sfm = list.get(newposition);
				// SchoolFieldInfo reads this back with getSerializableExtra under the same key.
				in.putExtra("sfm", sfm);
				startActivity(in);
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		switch(id){
		case R.id.searchDq:{
			Intent intent = new Intent(SchoolField.this,SetLocationActivity.class);
			intent.putExtra("from", "ExpertListActivity");
			// Request code 200 marks the area picker's reply and 300 the name search's reply in
			// onActivityResult.
			startActivityForResult(intent, 200);
			break;
		}
		case R.id.searchNm:{
			Intent intent = new Intent();
			intent.putExtra("class", "TeacherLibrary");
			intent.setClass(this, MyQuestionSearchActivity.class);
			startActivityForResult(intent, 300);
			break;
		}
		case R.id.school_backll: case R.id.school_back: case R.id.school_backText:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 200 && data != null){ // 地区选择返回的值	
			// An empty areaid keeps the previous area.
			AREA = data.getExtras().getString("areaid").length()>0?data.getExtras().getString("areaid"):AREA;
			System.out.println("AREA:"+AREA);
			new Thread(){
				@Override
				public void run(){
					SyncHttpUtil shu = new SyncHttpUtil();
					page = 1; // 查询时初始化 page:1 加载更多时再递增
					// "-1" is sent as an empty areaid.
					if(AREA.equals("-1")){
						AREA = "";
					}
					result = shu.httpGet(TEACHER_URL, ("areaid="+AREA+"&"+"usercode="+JID+"&token="+TOKEN+"&curPage="+page+"&pageNum="+count));
					if(result==null){
					}else{
						// Send Message
						searchType = 2; // 地区查询 
						Message msg = new Message();
						msg.what = 0;
						mHandler.sendMessage(msg);
					}
				}
			}.start();
		}else if(requestCode == 300 && data != null){ // 名称查询，返回值放在 jid 中
			FNAME = data.getExtras().getString("jid").length()>0?data.getExtras().getString("jid"):FNAME;
			// With an empty name, whether from the start or kept from the reply, no request is
			// made.
			if(!FNAME.equals("")){
				new Thread(){
					@Override
					public void run(){
						SyncHttpUtil shu = new SyncHttpUtil();
						page = 1; // 查询时初始化 page:1 加载更多时再递增
						result = shu.httpGet(TEACHER_URL, ("fsname="+FNAME+"&"+"usercode="+JID+"&token="+TOKEN+"&curPage="+page+"&pageNum="+count));
						if(result==null){
						}else{
							// Send Message
							searchType = 3; // 名称查询 
							Message msg = new Message();
							msg.what = 0;
							mHandler.sendMessage(msg);
						}
					}
				}.start();
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
