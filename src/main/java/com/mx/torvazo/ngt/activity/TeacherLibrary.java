/*
 * Shows a paged, searchable list of teachers from a remote search endpoint. Requests run on plain
 * worker threads that store the response body in the shared result field and post a message to
 * mHandler, which parses it on the main thread into list and refreshes the adapter. Pull-refresh
 * and load-more both go through addData, which advances page and builds parameters from
 * seacherType. The category and jid searches in onActivityResult restart at page 1. Rows load
 * photos from a two-level memory cache, then files under PATH, then AsyncImageLoader, and a tap
 * opens TeacherLibraryInfo.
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
import com.mx.torvazo.component.AsyncImageLoader;
import com.mx.torvazo.component.XListView;
import com.mx.torvazo.component.XListView.IXListViewListener;
import com.mx.torvazo.http.SyncHttpUtil;
import com.mx.torvazo.model.TeacherInfoModel;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.PreferencesUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherLibrary extends BaseActivity implements
		IXListViewListener, OnClickListener {
	private String TEACHER_URL="https://teachers.example/search_teacher.action";
	private String TEACHER_URL_PARAMS="";
	private String TOKEN="";
	private String JID="";
	private String AREA="";
	private XListView mlv;
	private Button searchDyBt;
	private Button searchNmBt;
	private myAdapter madp;
	/**
	 * count is the page size sent with every request; page is the last page requested, and addData
	 * pre-increments it.
	 */
	private int count=10;
	private int page=1;
	private ImageView back;
	private TextView backText;
	private LinearLayout backll;
	/**
	 * Tells handler case 1 whether the fetched page goes before the current rows (refresh) or
	 * after them (load more).
	 */
	private boolean addDataFromTop;
	/**
	 * Backing data of the adapter; case 0 replaces it outright, case 1 extends it.
	 */
	private List<TeacherInfoModel> list=new ArrayList<TeacherInfoModel>();
	private List<TeacherInfoModel> newlist=new ArrayList<TeacherInfoModel>();
	public static String PATH=Environment.getExternalStorageDirectory()+"/amis/";
	private Context mContext;
	/**
	 * Raw body of the latest response; each worker writes it before posting its message, and the
	 * handler parses whatever it holds when the message runs.
	 */
	private String result;
	private Bitmap defaultPic;
    private Map<String, SoftReference<Bitmap>> secondCache;
	/**
	 * Size limit of firstLevelCache; past it, the least recently used bitmap is moved into
	 * secondCache as a SoftReference.
	 */
	public static final int MAX_CAPACITY = 20;
	private LinkedHashMap<String, Bitmap> firstLevelCache;
	private int seacherType=1;//1是类别 2是地区 3是jid
	private String fenleicode = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_teachlib);
		mContext=this;
		TOKEN=PreferencesUtils.getSharePreStr(this, "EncodeStr");
		// Parameters for the first page; later pages rebuild this string in addData.
		TEACHER_URL_PARAMS="token="+TOKEN+"&page="+page+"&count="+count;
		BitmapDrawable bd=(BitmapDrawable)this.getResources().getDrawable(R.drawable.nx_icons00);
		defaultPic=bd.getBitmap();
		searchDyBt=(Button)findViewById(R.id.searchDq);
		searchNmBt=(Button)findViewById(R.id.searchNm);
		back=(ImageView)findViewById(R.id.teacher_back);
		backText=(TextView)findViewById(R.id.teacher_backText);
		Intent it = getIntent();
		String moduleName = it.getStringExtra("moduleName");
		backText.setText(moduleName);
		backll=(LinearLayout)findViewById(R.id.teacher_backll);
		searchDyBt.setOnClickListener(this);
		searchNmBt.setOnClickListener(this);
		back.setOnClickListener(this);
		backText.setOnClickListener(this);
		backll.setOnClickListener(this);
		mlv=(XListView)findViewById(R.id.teachlib_list);
		// Pull-to-refresh is disabled, so only the load-more footer triggers addData from the
		// list.
		mlv.setPullRefreshEnable(false);
		mlv.setXListViewListener(this);
		mlv.setPullLoadEnable(true);
		mlv.setDividerHeight(0);
		madp=new myAdapter(mContext);
		mlv.setAdapter(madp);
		mlv.setOnItemClickListener(new mlvOnItemClickListener());
		
		// list is a new empty list on a fresh instance, so the first page is always requested
		// here; a message is posted only for a non-null response.
		if(list.size()<=0)
		{
			new Thread(){
				public void run(){
					SyncHttpUtil shu=new SyncHttpUtil();
					result=shu.httpGet(TEACHER_URL,TEACHER_URL_PARAMS);
					if(result!=null)
					{
						Message msg=new Message();
						msg.what = 0;
						mHandler.sendMessage(msg);
					}
				}
			}.start();
		}
		secondCache = new HashMap<String, SoftReference<Bitmap>>();
		// The third argument true makes the map access-ordered, so each get moves an entry to the
		// tail and the eldest entry is the least recently used one. Once a put makes the size 21,
		// that entry is demoted to secondCache and removed.
		firstLevelCache = new LinkedHashMap<String, Bitmap>(10, 0.75f, true) {

			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(
					Map.Entry<String, Bitmap> eldest) {
				if (size() > MAX_CAPACITY) {
					secondCache.put(eldest.getKey(),
							new SoftReference<Bitmap>(eldest.getValue()));
					return true;
				} else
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
	private Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 0:
				// Case 0 replaces the whole list, which is used for the first page and for new
				// searches.
				list=parseJsonToTeacherInfoModel(result);
				madp.notifyDataSetChanged();
				break;
			case 1:
				// On refresh the fetched rows are placed before the existing ones, e.g. list [A,B]
				// and response [C] give [C,A,B].
				if(addDataFromTop){
					newlist=parseJsonToTeacherInfoModel(result);
					for(int i=0;i<list.size();i++)
					{
						newlist.add(list.get(i));
					}
					list=newlist;
					madp.notifyDataSetChanged();
					mlv.stopRefresh();
				}
				else{
					newlist=parseJsonToTeacherInfoModel(result);
					if(newlist == null || newlist.size()<=0){
						// Because addData pre-increments, stepping back makes the next load retry
						// the same number, e.g. page 3 fails, page returns to 2, and the next load
						// asks for 3 again.
						page--;//没有取到(含请求失败): 下次加载更多再取这一页
					}
					else{
						for(int i=0;i<newlist.size();i++)
						{
							list.add(newlist.get(i));
						}
						madp.notifyDataSetChanged();
					}
					// stopLoadMore runs whether or not rows arrived, so the footer always leaves
					// its loading state.
					mlv.stopLoadMore();
				}
				break;
			}
		}
		
	};
	public  void  addData()
	{
		new Thread(){
			public void run(){
				SyncHttpUtil shu=new SyncHttpUtil();
				// page is advanced on the worker thread before the request, e.g. from page 1 the
				// request asks for page 2.
				TEACHER_URL_PARAMS="token="+TOKEN+"&page="+(++page)+"&count="+count;
				String URL="";
				// Type 1 appends fenleicode, type 2 prefixes areaid, type 3 prefixes jid; any
				// other type sends empty parameters.
				if(seacherType==1)
				{
					URL=TEACHER_URL_PARAMS+"&fenleicode="+fenleicode;
				}
				else if(seacherType==2)
				{
					URL="areaid="+AREA+"&"+TEACHER_URL_PARAMS;
				}
				else if(seacherType==3)
				{
					URL="jid="+JID+"&"+TEACHER_URL_PARAMS;
				}
				// Unlike the other fetches, the message is posted even for a null result; parsing
				// null throws inside the parser's try block and yields an empty list, so load-more
				// then takes the page-rollback branch.
				result=shu.httpGet(TEACHER_URL,URL);
				Message msg=new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Returns an empty list when "ret" is not "true" or when parsing throws, and never returns
	 * null. Each element of "list" maps to one TeacherInfoModel, in response order.
	 */
	public List<TeacherInfoModel> parseJsonToTeacherInfoModel(String json){
		try {
			JSONObject jsonObject = new JSONObject(json);
			String ret = PreferencesUtils.isNull(jsonObject, "ret");
			List<TeacherInfoModel> teachers=new ArrayList<TeacherInfoModel>();
			if("true".equals(ret)){
				JSONArray temp = jsonObject.getJSONArray("list");
				int j;
				for (j = 0; j < temp.length(); j++) {

					TeacherInfoModel tc=new TeacherInfoModel();
					tc.setName(PreferencesUtils.isNull(temp.getJSONObject(j),"nickname"));
					tc.setZhicheng(PreferencesUtils.isNull(temp.getJSONObject(j),"vchar1"));
					tc.setExperience(PreferencesUtils.isNull(temp.getJSONObject(j),"job_history"));
					tc.setZhuanye(PreferencesUtils.isNull(temp.getJSONObject(j),"vchar2"));
					tc.setPhone(PreferencesUtils.isNull(temp.getJSONObject(j),"phone"));
					tc.setDiqu(PreferencesUtils.isNull(temp.getJSONObject(j),"local"));
					tc.setImg(PreferencesUtils.isNull(temp.getJSONObject(j),"himg"));
					tc.setDanwei(PreferencesUtils.isNull(temp.getJSONObject(j),"vchar3"));
					tc.setJianjie(PreferencesUtils.isNull(temp.getJSONObject(j),"note"));
					tc.setJid(PreferencesUtils.isNull(temp.getJSONObject(j),"jid"));
					teachers.add(tc);
				}
				return teachers;
			} else {
				return teachers;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<TeacherInfoModel>();
		}
	}

	@Override
	public void onRefresh() {
		// Both list callbacks set the direction flag before addData, because the handler reads it
		// only when the response arrives.
		addDataFromTop=true;
		addData();
	}

	@Override
	public void onLoadMore() {
		addDataFromTop=false;
		addData();
	}
	@Override
	public void onClick(View view) {
		switch(view.getId())
		{
		// The two search buttons open pickers with request codes 300 (category) and 308 (jid);
		// onActivityResult handles their results.
		case R.id.searchDq:
			Intent in=new Intent();
			in.putExtra("subType", "1");
			in.setClass(this, MyQuestionTypeSearchActivity.class);
			startActivityForResult(in, 300);
			break;
		case R.id.searchNm:
			Intent in2=new Intent();
			in2.putExtra("class", "TeacherLibrary");
			in2.setClass(this, MyQuestionSearchActivity.class);
			startActivityForResult(in2, 308);
			break;
		case R.id.teacher_backll:
		case R.id.teacher_back:
		case R.id.teacher_backText:
			finish();
			break;
		}
	}

	class myAdapter extends BaseAdapter {

		private AsyncImageLoader asyncImageLoader;
		public myAdapter(Context context)
		{
			inflater=LayoutInflater.from(context);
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

		@Override
		public View getView(int position, View cv, ViewGroup parent)
		{
			ViewCache vc; 
			
			if (cv == null) { 
				// A new row caches its text views in a ViewCache tag, so recycled rows skip the
				// findViewById calls.
				cv = inflater.inflate(R.layout.list_tl_item, null);   
				vc = new ViewCache();       
				cv.setTag(vc);
				vc.name=(TextView) cv.findViewById(R.id.name_text);
				vc.zc=(TextView) cv.findViewById(R.id.zc_text);
				vc.zy=(TextView) cv.findViewById(R.id.zy_text);
				vc.dw=(TextView) cv.findViewById(R.id.dw_text);
			} else {
				vc = (ViewCache) cv.getTag(); 
			}  
			ImageView imgTx;
			imgTx=(ImageView) cv.findViewById(R.id.teacher_photo);
			// Resetting to the default icon keeps a recycled row from briefly showing the previous
			// teacher's photo.
			imgTx.setImageResource(R.drawable.nx_icons00);
			final TeacherInfoModel tim=list.get(position);
			vc.name.setText(" "+tim.getName());
			vc.zc.setText(" "+tim.getZhicheng());
			vc.zy.setText(" "+tim.getZhuanye());
			vc.dw.setText(" "+tim.getDanwei());
			imgTx.setTag(tim.getImg());
			final String strImage = tim.getImg();
			// The image URL is the view's tag so the async callback can find this row with
			// findViewWithTag; if the row has been recycled for another URL, the lookup fails and
			// the loaded image is dropped.
			imgTx.setTag(strImage);
			String[] sts = strImage.split("/");
			String temp = "";
			if (sts.length >= 1) {
				temp = sts[sts.length - 1];
			}
			final String iconname = temp;
			final File file = new File(PATH, iconname);
			if (firstLevelCache != null&& firstLevelCache.get(iconname) != null) {
				imgTx.setImageBitmap(firstLevelCache.get(iconname));
			} else if (firstLevelCache.get(iconname) == null&& secondCache.get(iconname) != null&& secondCache.get(iconname).get() != null) {
				imgTx.setImageBitmap(secondCache.get(iconname).get());
			} else {
				if (file.exists()) {
					try {
						imgTx.setImageURI(Uri.fromFile(file));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					Drawable cachedImage = asyncImageLoader.loadDrawable(tim.getImg(), new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,String imageUrl) {
							ImageView img = (ImageView) mlv.findViewWithTag(imageUrl);
							if (img != null) {
								img.setImageDrawable(imageDrawable);
							}
						}
					});
					// The loader returns a drawable right away only when it already holds one;
					// otherwise the default icon stays until the callback fires.
					if (cachedImage == null) {
						imgTx.setImageResource(R.drawable.nx_icons00);
					} else
						imgTx.setImageDrawable(cachedImage);
				}
			}
			return cv;
		}
	}
	/**
	 * Set in the adapter's constructor, which runs in onCreate before any getView call.
	 */
	private LayoutInflater inflater;
	static class ViewCache {
		private ImageView img;
		private TextView name;
		private TextView zc;
		private TextView zy;
		private TextView dw;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if(requestCode==308 && intent!=null)
		{
			// The jid is replaced only by a non-empty result, so an empty pick keeps the previous
			// jid, or sends no request if none was set.
			if(intent.getExtras().getString("jid").length()>0)
				JID=intent.getExtras().getString("jid");
			if(!JID.equals("")){
				new Thread(){
					public void run(){
						SyncHttpUtil shu=new SyncHttpUtil();
						page=1;
						String url="jid="+JID+"&token="+TOKEN+"&page="+page+"&count="+count;
						result=shu.httpGet(TEACHER_URL,url);
						if(result!=null)
						{
							// seacherType is switched only after a non-null response, so later
							// load-more calls use the same kind of search.
							seacherType=3;
							Message msg=new Message();
							msg.what=0;
							mHandler.sendMessage(msg);
						}
					}
				}.start();
			}
		}
		else if(requestCode==300 && intent!=null)
		{
			fenleicode = intent.getStringExtra("subid");
			// The jid is cleared before a category search, and the request then carries an empty
			// jid parameter with the category code.
			JID="";
			new Thread(){
				public void run(){
					SyncHttpUtil shu=new SyncHttpUtil();
					page=1;
					String url="jid="+JID+"&token="+TOKEN+"&page="+page+"&count="+count+"&fenleicode="+fenleicode;
					result=shu.httpGet(TEACHER_URL,url);
					if(result!=null)
					{
						seacherType=1;
						Message msg=new Message();
						msg.what=0;
						mHandler.sendMessage(msg);
					}
				}
			}.start();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	class mlvOnItemClickListener implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			Intent in=new Intent(TeacherLibrary.this,TeacherLibraryInfo.class);
			//将刷新窗口也视为一个view 造成点击错位 所以 list.clear 之后此处下标会被越界
			int newposition = position - 1;
			if(newposition <list.size()){
				TeacherInfoModel tim=list.get(newposition);
				in.putExtra("tim", tim);
				startActivity(in);
			}
		}
		
	}
}
