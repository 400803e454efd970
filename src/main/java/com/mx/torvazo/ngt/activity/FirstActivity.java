/*
 * Builds the home screen as a View: a three-column grid of business modules read from the local
 * database, and above it an auto-advancing image banner in a ViewPager that wraps around. A grid
 * tap is routed by module_type to a static helper that starts the matching screen through an
 * Intent. Three types first need the user's name and area; when those are missing a dialog opens,
 * and the pending tag and position are stored so a later PerfectOwnerInfo event can reopen the
 * item. Icons come from njdyId (module_code to icon URL) and are cached as files on external
 * storage. Missing icons are downloaded on a shared three-thread pool, mTaskList stops the same
 * URL being queued twice, and each finished download refreshes the grid. EventBus events reload
 * the banner or reopen gated items, and the refresh methods rebuild the grid list.
 */
package com.mx.torvazo.ngt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.campus.activity.ResourceExplorerActivity;
import com.campus.activity.WebviewActivity;
import com.campus.application.MyApplication;
import com.lidroid.xutils.bitmap.core.BitmapDecoder;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.Interceptor.IHomepageEvent;
import com.mx.torvazo.Interceptor.PerfectOwnerInfo;
import com.mx.torvazo.asynctask.CourseResource;
import com.mx.torvazo.clazzcircle.activity.ClazzCircleActivity;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.http.HttpDownloader;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.BusinessItem;
import com.mx.torvazo.model.CourseStateModel;
import com.mx.torvazo.model.StudyNews;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.news.News;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.serversubscription.NongYeResource;
import com.mx.torvazo.serversubscription.ServerSubscriptionActivity;
import com.mx.torvazo.utils.ImageTools;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.utils.Tools;
import com.mx.torvazo.view.BadgeView;
import com.mx.torvazo.view.Loading;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts get the inflated layout through getView(); this object is not drawn itself. It stays
 * registered with EventBus from construction until removeEvent() is called.
 */
public class FirstActivity extends View {
	private LayoutInflater mInflater;
	private View mView;
	public ScrollView mScrollView;
	private GridView topGridView;
	private ImageView mImageView;
	private BusinessAdapter businessAdapter;
	private int gWidth;
	private ViewPager mViewPager;
	private ImagePagerAdapter imagePagerAdapter;
	private MyPageChangeListener pageChangeListener;
	/**
	 * Six indicator dots under the banner. The selected dot shows adbackgroud and the others show
	 * andr_news_picdots; dots beyond the banner count are hidden.
	 */
	private ImageView[] imageViews = new ImageView[6];
	/**
	 * Banner entries loaded from the news database; each carries a base64 image and an optional
	 * content URL opened on tap.
	 */
	private List<StudyNews> bindersList=new ArrayList<StudyNews>();
	private RelativeLayout mRelativeLayout;  
	private String userCode = "", token = "",userName="",schoolId="";
    /**
     * Grid entries in display order: a grid position is an index into this list, so every change
     * to it must be followed by notifyDataSetChanged and setGridHeight.
     */
    private List<BusinessItem> businessList=new ArrayList<BusinessItem>();
	/**
	 * Icon URLs whose download is queued or running; isLoading checks it before a new task is
	 * queued and onPostExecute removes the entry again.
	 */
	private List<String> mTaskList=new ArrayList<String>();
	public DisplayImageOptions options;
	/**
	 * Static, so one pool is shared by every instance; the constructor replaces it.
	 */
	private static ExecutorService limitedTaskExecutor=null;
	static Context mContext;
	/**
	 * module_code to icon URL, seeded from module_icon and filled in later from the server's
	 * haibao field. A missing key makes getView ask the server.
	 */
	private Map<String, String> njdyId=new HashMap<String, String>();
	/**
	 * Tag and grid position of a gated item whose launch waits until the user has completed name
	 * and area; both are reset on every grid tap.
	 */
	private String mClickItemTag="";
	private int mClickItemPosition=-1;
	
	/**
	 * Construction order matters: the grid list and adapter come first, then the banner views, and
	 * initData runs last because it uses the pager adapter, the indicator dots and the handler.
	 */
	public FirstActivity(Context context) {
		super(context);
		try {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			mView = mInflater.inflate(R.layout.activity_first, null);
			// Side of one square grid cell: screen width minus 20dp, split across three columns.
			// Example: a 1080px screen at density 3 gives (1080 - 60) / 3 = 340px.
			gWidth = (MainTabActivity.gScreenWidth - dip2px(20)) / 3;
			mScrollView = (ScrollView) mView.findViewById(R.id.scroll);
			mImageView = (ImageView) mView.findViewById(R.id.title_image);
			mRelativeLayout = (RelativeLayout) mView.findViewById(R.id.relativelayout);
            mView.findViewById(R.id.title).requestFocus();
            mView.findViewById(R.id.title).requestFocusFromTouch();
			
			businessAdapter = new BusinessAdapter();
			
			//查询列表
			DBManager.Instance(mContext).getBusinessDb().qureyBusinessList(businessList, "", " and module_type<>'gerenxiangce'");
			// Seeds the icon map, so getView can look up a cached file before it asks the server.
			for (int i = 0; i < businessList.size(); i++) {

				BusinessItem businessItem = businessList.get(i);
				njdyId.put(businessItem.module_code, businessItem.module_icon);//获取module_code跟icon的值，icon是各个地址
			}
			topGridView = (GridView) mView.findViewById(R.id.top_gridview);
			topGridView.setAdapter(businessAdapter);
			// Needs businessList already loaded, because the height is worked out from the number
			// of items.
			setGridHeight(topGridView);
			topGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					try {
						// Cleared first, so a gated item left from an earlier tap cannot be
						// reopened by a later PerfectOwnerInfo event.
						mClickItemTag="";
						mClickItemPosition=-1;
						
						BusinessItem businessItem = businessList.get(position);
						System.out.println(businessItem.module_type);
						if (businessItem.module_type.equals("news")) {// 最新新闻
							// module_data holds JSON; if parsing fails, control goes to the
							// JSONException catch and no screen opens.
							JSONObject jsonObject = new JSONObject(businessItem.module_data);
							String valuse = PreferencesUtils.isNull(jsonObject, "texttype");
							startNEWS(valuse, businessItem.module_name, mContext);
						}else if ("bixiukaoshi".equals(businessItem.module_type)||"xuanxiukaoshi".equals(businessItem.module_type)) {
							startKaoShi(businessItem, mContext);
						} else if (businessItem.module_type.equals("peixunchanye")) {// 培训产业
							startTraining(businessItem, mContext);
						} else if (businessItem.module_type.equals("shiziku")) {// 师资库
							startTeacherLib(businessItem, mContext);
						} else if (businessItem.module_type.equals("gongqiufabu")) {
							startSupply(businessItem, mContext);// 供求
						} else if (businessItem.module_type.equals("tianjianxuexiao")) {
							startFarm(businessItem, mContext);// 田间学校
						}else if(businessItem.module_type.equals("banjiquan")){
							intent2BJQ(businessItem.module_name,mContext);
						} else if ("resource1".equals(businessItem.module_type)|| "resource2".equals(businessItem.module_type)|| "resource3".equals(businessItem.module_type)) {//课件资源
							startKCZY(businessItem, mContext);
						}
						// 休闲学习
						else if (businessItem.module_type.equals("resource")) {
							JSONObject jsonObject = new JSONObject(businessItem.module_data);
							String bookcode = PreferencesUtils.isNull(jsonObject, "bookcode");
							String ksid = PreferencesUtils.isNull(jsonObject, "ksid");
							startKJPX(bookcode, ksid, businessItem.module_name, mContext);
							// 本地浏览器
						} else if (businessItem.module_type.equals("url")) {
							startBDNW(businessItem.module_data, businessItem.module_name, mContext);
							// 点击拨号
						} else if (businessItem.module_type.equals("phone")) {
							startDH(businessItem.module_data, mContext);
						} else if (businessItem.module_type.equals("nongyezhuanjia")) {
							startNongyeZhuanJia(businessItem.module_name, mContext);
						} else if (businessItem.module_type.equals("dingyue")) {
							// Gated item: if name or area is missing, only the dialog opens. The
							// screen itself is started later from
							// onEventMainThread(PerfectOwnerInfo), after the user confirms and
							// fills in the profile.
							if (checkNameAndArea()) { perfectDialog("dingyue"); return; }
							startSubscripActivity(mContext);
						} else if (businessItem.module_type.equals("nongjidingyue")) {
							// Stored before the check so startAgriculture can find the same item
							// again when the profile event arrives.
							mClickItemPosition=position;
							if (checkNameAndArea()) { perfectDialog("nongjidingyue"); return; }
							startAgriculture(position,mContext);
						} else if (businessItem.module_type.equals("question")) {
							if (checkNameAndArea()) { perfectDialog("question"); return; }
							startQuestioner(position,mContext);
						}
						/**
						 * 下级菜单
						 * */
						else if (businessItem.module_type.equals("group")) {
							intent2ChildMenu(businessItem,mContext);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			mViewPager = (ViewPager) mView.findViewById(R.id.pager);
			imagePagerAdapter = new ImagePagerAdapter();
			mViewPager.setAdapter(imagePagerAdapter);
			
			pageChangeListener = new MyPageChangeListener();
			mViewPager.setOnPageChangeListener(pageChangeListener);
	  
			imageViews[0] = (ImageView) mView.findViewById(R.id.image0);
			imageViews[1] = (ImageView) mView.findViewById(R.id.image1);
			imageViews[2] = (ImageView) mView.findViewById(R.id.image2);
			imageViews[3] = (ImageView) mView.findViewById(R.id.image3);
			imageViews[4] = (ImageView) mView.findViewById(R.id.image4);
			imageViews[5] = (ImageView) mView.findViewById(R.id.image5);
			// The first dot starts out selected, matching the page set in initData.
			imageViews[0].setImageResource(R.drawable.adbackgroud);
			
			// Universal Image Loader options: nx_icons00 stands in while loading, for an empty URI
			// and on failure; results are cached in memory and on disk.
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.nx_icons00)
			.showImageForEmptyUri(R.drawable.nx_icons00)
			.showImageOnFail(R.drawable.nx_icons00)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
			initData(); 
			mScrollView.smoothScrollTo(0, 0);
			// From here on, onEventMainThread methods receive IHomepageEvent and PerfectOwnerInfo
			// posts on the main thread.
			de.greenrobot.event.EventBus.getDefault().register(this);
			// Icon downloads run at most three at a time on this pool; the one of an earlier home view is
			// shut down after its queued downloads.
			if(limitedTaskExecutor!=null) limitedTaskExecutor.shutdown();
			limitedTaskExecutor=Executors.newFixedThreadPool(3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//数据
	public void initData(){
		
		// 首页图片
		DBManager.Instance(mContext).getNewsDb().queryHomemain(bindersList);
		if (bindersList.size() > 0) {
			// Any pending tick is removed before a new one is sent, so only one three-second
			// auto-advance chain runs.
			if(handler!=null){
				 handler.removeMessages(1);
				 handler.sendEmptyMessageDelayed(1, 3000);
			}   	
				// Once at least one banner exists, the static title image gives way to the banner
				// container.
				mImageView.setVisibility(View.GONE);
            	mRelativeLayout.setVisibility(View.VISIBLE);
		}
    	
    	//隐藏多余的指示器
    	if(bindersList.size()<6){
    		for(int i=bindersList.size();i<6;i++){
        		 imageViews[i].setVisibility(View.GONE);
        	} 
    	}
    	//如果数组有图片,就设置指示器可见
    	for(int i=0;i<bindersList.size();i++){
			  imageViews[i].setVisibility(View.VISIBLE);
    	}
    	// The adapter returns POSITION_NONE, so this rebuilds every page from the current list.
    	imagePagerAdapter.notifyDataSetChanged();
    	if(bindersList.size()>0)
		mViewPager.setCurrentItem(1, false);
        // These values are sent along with each getKsImageById request.
        userCode =PreferencesUtils.getSharePreStr(mContext, "USER_NAME");
        token = PreferencesUtils.getSharePreStr(mContext, "EncodeStr");
        userName=PreferencesUtils.getSharePreStr(mContext, "TRUENAME");//接收真实姓名
        schoolId=PreferencesUtils.getSharePreStr(mContext, "UNITCODE");//接收unitcode
	}
	
	/**
	 * Returns true when the profile is incomplete: the nickname is null or empty, or local is null
	 * or splits on dots into fewer than two parts. Example: "a.b" passes; "a" is incomplete.
	 */
	protected boolean checkNameAndArea() {
		StudyRouster myInfo = KernerHouse.instance().getMyInfo(mContext);
		if (myInfo.getNickName() == null || "".equals(myInfo.getNickName())
				|| myInfo.getLocal() == null || myInfo.getLocal().split("\\.").length < 2) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Keeps repeated taps from stacking dialogs; the dismiss listener sets it back to false.
	 */
	private boolean dialogIsShow = false;
	private void perfectDialog(final String clickItemTag) {
		if (!dialogIsShow) {
			 AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			   final AlertDialog dialog = builder.create();
			   View view=View.inflate(mContext, R.layout.dialog_confirm_cancel, null);
			   Button btn_ok=(Button) view.findViewById(R.id.btn_ok);
			   Button btn_cancel=(Button) view.findViewById(R.id.btn_cancel);
			   ((TextView) view.findViewById(R.id.tv_title)).setText("温馨提示");
			   ((TextView) view.findViewById(R.id.tv_msg)).setText("请先完善您的姓名或所属区域信息");
			   btn_cancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			   });
			   btn_ok.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The tag is stored only when the user agrees to edit the profile; cancelling
					// leaves it empty, so no screen is started afterwards.
					mClickItemTag=clickItemTag;
					Intent intent=new Intent(mContext,PerfectNameAreaActivity.class);
					mContext.startActivity(intent);
					dialog.dismiss();
				}
			   });
			   dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface arg0) {
					dialogIsShow = false;
				}
			});
			   // Zero spacing, so the custom layout fills the dialog frame.
			   dialog.setView(view, 0, 0, 0, 0);
			   dialog.show();
			   dialogIsShow = true;
		}
	}

	/**
	 * Converts dp to px and rounds to the nearest pixel by adding 0.5 before truncating. Example:
	 * 5dp at density 1.5 gives 7.5 + 0.5 = 8px.
	 */
	public int dip2px(int dipValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	public View getView() {
		return mView;
	}

	/** Called when the hosting screen is destroyed: drops the event registration and stops the banner ticks. */
	public void removeEvent() {
		de.greenrobot.event.EventBus.getDefault().unregister(this);
		handler.removeMessages(1);
	}

	/**
	 * Gives the grid a fixed height covering every row, since it sits inside the ScrollView. The
	 * row count is the item count divided by three, rounded up, and the height is rows × gWidth
	 * plus 5dp per gap (rows + 1 gaps). Example: 7 items, gWidth 340 and density 3 give 3 rows:
	 * 1020 + 15 × 4 = 1080px.
	 */
	public void setGridHeight(GridView gridview) {
		if (businessAdapter != null) {
			int totalHeight = 0;
			int rowCount = 0;
			int itemHeight = 0;
			itemHeight = gWidth;
			if (businessList.size() % 3 == 0) {
				rowCount = businessList.size() / 3;
			} else {
				rowCount = businessList.size() / 3 + 1;
			}
			totalHeight = itemHeight * rowCount;
			ViewGroup.LayoutParams params = gridview.getLayoutParams();
			params.height = totalHeight + (dip2px(5) * (rowCount + 1));
			gridview.setLayoutParams(params);
		}
	}

	/**
	 * Draws each grid cell: a rounded icon taken from the file cache, a download or server lookup
	 * when the icon is missing, and the module name.
	 */
	private class BusinessAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return businessList.size();
		}

		@Override
		public Object getItem(int position) {
			return businessList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only newly inflated cells get the square gWidth × gWidth layout; recycled cells keep
			// theirs.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.first_caption_item,null);
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(gWidth, gWidth);
				convertView.setLayoutParams(param);
			}
			
			ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
			// Resets the icon, so a recycled cell never shows the previous item's picture while
			// this one loads.
			imageView.setImageResource(R.drawable.nx_icons00);
			TextView nameTextView = (TextView) convertView.findViewById(R.id.name);
			
			WindowManager  wm = (WindowManager) getContext().getSystemService(getContext().WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();
			DisplayMetrics metric = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metric);
			int densityDpi = metric.densityDpi; 
			
			// The larger text applies only to an exact 1080×1920 display at 160 dpi.
			if(width==1080&&height==1920&&densityDpi==160){
				nameTextView.setTextSize(30);
			}
			
			BusinessItem businessItem = businessList.get(position);
			
			String path=njdyId.get(businessItem.module_code);
			// With no URL known, the server is asked for this module's icon; its reply stores the
			// URL in njdyId and refreshes the grid. Code "0" is skipped.
			if(path==null){
				if(!businessItem.module_code.equals("0")){
					imageView.setImageResource(R.drawable.nx_icons00);
					getKsImageById(businessItem.module_code);//休闲菜单img
					
				}
			}else{
				imageView.setTag(path);
				try {
					Bitmap bitmap=BitmapDecoder.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath()+"/amisNgt/subpic/"+URLEncoder.encode(URLEncoder.encode(path, "UTF-8"), "UTF-8"));
					// A null bitmap, meaning no usable file, queues one download unless the URL is
					// already in flight. A successful download refreshes the adapter, and this
					// branch then decodes the file.
					if(bitmap==null){
						if(isLoading(path).length()==0){
							mTaskList.add(path);
							AsyncTaskTest ka=new AsyncTaskTest(path);
							ka.executeOnExecutor(limitedTaskExecutor, path);
						}
					}else{	
						//直接设置图片
						imageView.setImageBitmap(ImageTools.toRoundCorner(bitmap, 8, 1)); 
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			nameTextView.setText(businessItem.module_name);
			BadgeView badgeView = (BadgeView) convertView.findViewById(R.id.badgeView);
			// The badge is hidden in every cell.
			badgeView.setVisibility(View.GONE);
			return convertView;
		}
	}
	
	/**
	 * Banner adapter with wraparound. For n > 1 items there are n + 2 pages: page 0 copies the
	 * last item and page n + 1 copies the first. A single item gets one page and no loop; an empty
	 * list gets none. Example: 3 banners give 5 pages.
	 */
	class ImagePagerAdapter extends PagerAdapter {  
		@Override
		public int getCount() {//图片的轮播个数
			int count=0;
			if(bindersList.size()>1){
				count=bindersList.size()+2;
			}else if(bindersList.size()==1){
				count=1;
			}else{
				return 0;
			}
		    return count;  
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {   
			  container.removeView((View)object);  
		}  
		   
		@Override
		public void destroyItem(View container, int position, Object object) {  
			super.destroyItem(container, position, object);
		}  
		   
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public int getItemPosition(Object object) {
			 // Makes notifyDataSetChanged rebuild every page, so a reloaded bindersList appears at
			 // once.
			 return POSITION_NONE;
		}

		@Override
		public Parcelable saveState() {
			 return null;
		}
		  
		@Override
		public Object instantiateItem(ViewGroup container, int position) {   
		  // Maps a page to an item: page 0 goes to the last item, page n + 1 to the first, any
		  // other page p to p - 1. Example with n = 3: pages 0 to 4 map to items 2, 0, 1, 2, 0.
		  final int index;
		  if(position==0){
			  index=bindersList.size()-1;
		  }else if(position==bindersList.size()+1){
			  index=0;
		  }else{
			  index=position-1;
		  }
		  // With a single banner there is nothing to page through, so all dots are hidden.
		  if(bindersList.size()==1){
				for(int i=0;i<6;i++){
					imageViews[i].setVisibility(View.GONE);
				}
		  }
			int devicewidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();  
		    int deviceheight = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight();  
		    ImageView imageView = new ImageView(mContext);
		    imageView.setAdjustViewBounds(true);
		    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		    // Height is capped at 390px and width at the screen's shorter side, so the image fits
		    // in either orientation.
		    imageView.setMaxHeight(390);
		    if(deviceheight>devicewidth){
		    	imageView.setMaxWidth(devicewidth);
		    }else{
		    	imageView.setMaxWidth(deviceheight);
		    }
		    
		    final StudyNews binders=bindersList.get(index);
		    // The stored image is base64 text; it is decoded once for the bytes and again for
		    // their length.
		    imageView.setImageBitmap(BitmapFactory.decodeByteArray(
		    		Base64.decode(binders.getImageBmp(),
							Base64.DEFAULT), 0,
					Base64.decode(binders.getImageBmp(),
							Base64.DEFAULT).length));
		    // Only item 0 sets the pager height: the image's height-to-width ratio times the
		    // screen's shorter side. Example: a 640×320 image on a 1080px-wide portrait screen
		    // gives 540px.
		    if(index==0){//获取原有图片的大小
		    	imageView.measure(0, 0);
		    	if(deviceheight>devicewidth)
		    		mViewPager.getLayoutParams().height =(int) (((1.0*imageView.getMeasuredHeight()/imageView.getMeasuredWidth()))*devicewidth);
		    	else{
		    		mViewPager.getLayoutParams().height =(int) (((1.0*imageView.getMeasuredHeight()/imageView.getMeasuredWidth()))*deviceheight);
		    	}
		    }
  
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap opens the detail web view only when the content URL is non-blank after
					// trimming.
					if(binders.getContentUrl().trim().length()>0){
				    	Intent intent = new Intent(mContext,
								WebviewActivity.class);
				    	intent.putExtra("title", "详 情");
						intent.putExtra("url",binders.getContentUrl());
						mContext.startActivity(intent);
				    }
				}
			});
			   
		    container.addView(imageView,0);
		    return imageView;  
		}  
		   
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) { 
		    return arg0.equals(arg1);  
		}
	}
	  
	   /**
	    * Hides the wraparound. When scrolling stops on a copy page, the pager jumps without
	    * animation to the real page with the same content. Example with n = 3: resting on page 4
	    * jumps to page 1, and resting on page 0 jumps to page 3.
	    */
	   public class MyPageChangeListener implements ViewPager.OnPageChangeListener {  
		   boolean isScrolled = false;
		   @Override  
		   public void onPageScrollStateChanged(int status) {  
		      switch (status) {
		      case ViewPager.SCROLL_STATE_IDLE:
			    if(mViewPager.getCurrentItem()==bindersList.size()+1){
			    	mViewPager.setCurrentItem(1,false);
			    }else if(mViewPager.getCurrentItem() == 0){
			    	mViewPager.setCurrentItem(bindersList.size(),false);
			    }
		        break;  
		      case ViewPager.SCROLL_STATE_DRAGGING:
		    	break;
		      case ViewPager.SCROLL_STATE_SETTLING:
		       break;  
		      }
		   }  
		   
		   @Override  
		   public void onPageScrolled(int arg0, float arg1, int arg2) {  
		   }  
		   @Override  
		   public void onPageSelected(int position) {  
	        // Uses the same page-to-item mapping as instantiateItem, so the highlighted dot
	        // matches the image shown.
	        final int index ;
	        if(position==0){
	        	index=bindersList.size()-1;
	        }else if(position==bindersList.size()+1){
	        	index=0;
	        }else{
	        	index=position-1;
	        }
	        for(int i=0;i<6;i++){
				if(i==index)
	        	  imageViews[i].setImageResource(R.drawable.adbackgroud);
	        	else
	        	  imageViews[i].setImageResource(R.drawable.andr_news_picdots);
	        }
		   }
		}  
	   
	   /**
	    * Each message 1 advances the banner and then schedules the next one three seconds later,
	    * so a single send starts an endless chain that only removeMessages(1) ends. From the
	    * trailing copy page it jumps without animation to page 1; otherwise it animates to the
	    * next page.
	    */
	   Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==1){
			    if(mViewPager.getCurrentItem()==bindersList.size()+1){
			    	mViewPager.setCurrentItem(1,false);
			    }else {
			    	mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1,true);
			    }
		        handler.sendEmptyMessageDelayed(1, 3000);  
			}
		};
	   };
	   
	   /**
	    * Downloads one icon URL into the subpic folder under the double-encoded file name that
	    * getView later decodes.
	    */
	   class AsyncTaskTest extends AsyncTask<String,String,Integer>{
			 private String mFileName,mFilePatth;
			 private String path;
			 public AsyncTaskTest(String path){
				 try {
					 this.path=path;
					 mFilePatth=Environment.getExternalStorageDirectory().getAbsolutePath()+"/amisNgt/subpic";
					 File file=new File(mFilePatth);
					 // Creates the cache folder the first time it is needed.
					 if(!file.exists())
						 file.mkdirs();
					 mFileName=URLEncoder.encode(URLEncoder.encode(path, "UTF-8"), "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			 }
		  @Override
		  protected void onPreExecute() {
		  }
		  
		  @Override
		  protected void onCancelled() {
			  super.onCancelled();
		  }
		  
		  @Override
		  protected Integer doInBackground(String... params) {
			  // Stays -1 when the download throws; onPostExecute treats only 0 as success.
			  Integer result=-1;
			  try {
				  HttpDownloader ht=new HttpDownloader();
				  result=ht.downFile(params[0],mFilePatth,mFileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		  }
		  
		  @Override
		  protected void onPostExecute(Integer result) {
			  // The URL leaves the in-flight list whatever the result, so a failed download can be
			  // queued again the next time the cell is drawn.
			  if(isLoading(path).length()>0){
				   mTaskList.remove(path);
			  }
			  
			 if(result!=null&&result==0){
				// A redraw lets getView find and decode the newly written file.
				businessAdapter.notifyDataSetChanged();
			 }
		  }
	   }
	   
	   /**
	    * Returns the matching URL when it is in flight, otherwise an empty string; callers check
	    * only the length.
	    */
	   private String isLoading(String path){
		   for(int i=0;i<mTaskList.size();i++){
			   if(path.equals(mTaskList.get(i))){
				   return mTaskList.get(i);
			   }
		   }
		   return "";
	   }
	   
	   //请求课程图片
	   private void getKsImageById(final String id) {
		   ((MyApplication) ((Activity) mContext).getApplication()).getNetInterFace().getKsImageById(id, token, userCode, userName, schoolId, new com.campus.conmon.HttpGetNetData.HttpGetInterFace() {
					@Override
    		        public void onStart() {  
    		        }  
    		        
    		        @Override  
    		        public void onResult(String result){
    		        	try {
							JSONObject jsonObject=new JSONObject(result);
							String ret=PreferencesUtils.isNull(jsonObject, "result");
							// Any result other than "0", or a reply that cannot be parsed, is
							// ignored and the placeholder icon stays.
							if(ret!=null&&ret.equals("0")){
								String subclassifys=PreferencesUtils.isNull(jsonObject, "classifys");
								JSONArray jsonArray2=new JSONArray(subclassifys);
								if(jsonArray2.length()==0)
									return;
								jsonObject=jsonArray2.getJSONObject(0);
								String haibao=PreferencesUtils.isNull(jsonObject, "haibao");
								njdyId.put(id, haibao);
								String imgLocalPath = Environment.getExternalStorageDirectory()
                                                                   .getAbsolutePath()
								                    + "/amisNgt/subpic" + "/"
						                            + URLEncoder.encode(URLEncoder.encode(haibao, "UTF-8"), "UTF-8");
						        boolean fileIsExists=Tools.fileIsExists(imgLocalPath);
						        if(!fileIsExists){//不存在则下载图片
						             // Inside the anonymous callback, the outer instance's
						             // in-flight list and pool are reached through
						             // FirstActivity.this.
						             if(FirstActivity.this.isLoading(haibao).length()==0){
						            	mTaskList.add(haibao);
										AsyncTaskTest ka=new AsyncTaskTest(haibao);
										ka.executeOnExecutor(limitedTaskExecutor, haibao);
									}
						        }else{
						        	if(FirstActivity.this.businessAdapter!=null)	
						        		FirstActivity.this.businessAdapter.notifyDataSetChanged();
						        }
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
    		        }
    		  });
	   }
	   
	   /**
	    * These static launchers need only a Context, so they can be called without a FirstActivity
	    * instance.
	    */
	   public static void intent2BJQ(String title,Context context){
		    	Intent intent=new Intent(context,ClazzCircleActivity.class);
				intent.putExtra("title", title);
				context.startActivity(intent);
	   }
	    /*
	     * 点击休闲学习菜单项->显示下级菜单
	     */
	   public static void intent2ChildMenu(BusinessItem businessItem,Context context){
		    	Intent i = new Intent(context, ChildMenuActivity.class);
			    i.putExtra("module_name", businessItem.module_name);
				i.putExtra("module_code", businessItem.module_code);
				context.startActivity(i);
	   }
	   
    /**
	   * "推送订阅"-->"dingyue"
	   * 
	   * */
	   public  static void startSubscripActivity(Context context) {
					Intent intent = new Intent();
					intent.setClass(context, ServerSubscriptionActivity.class);
					// type "0" goes along in the Intent to the subscription screen.
					intent.putExtra("type", "0");
					context.startActivity(intent);
		}
	   /**
	    * "农机订阅、推送资源"-->"nongjidingyue"
		* @param id	点击的位置
		* */
		private void startAgriculture(int id,Context context) {
			try {
				BusinessItem businessItem = businessList.get(id);
				Intent intent = new Intent();
				intent.setClass(context, NongYeResource.class);
				intent.putExtra("subname", businessItem.module_name);
				intent.putExtra("subid", businessItem.module_code);
				intent.putExtra("haibao", njdyId.get(businessItem.module_code)==null?"":njdyId.get(businessItem.module_code));
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		  * 在线咨询-->"question"
		  * 
		  */
		public static void startQuestioner(int id,Context context) {
			try {
				Intent intent = new Intent();
				intent.setClass(context, MyQuestionListActivity.class);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * 农业专家 --> "nongyezhuanjia"
		 * 
		 * */
		 public static void startNongyeZhuanJia(String title,Context context){
			 Intent intent = new Intent();
				intent.setClass(context, ExpertListActivity.class);
				context.startActivity(intent);
		 }
	     
		 /**
		  * "休闲考试","必修考试"-->"xuanxiukaoshi","bixiukaoshi"
		  * */
		 public static void startKaoShi(BusinessItem businessItem,Context context) {
		    int courseType = -1;
		    if ("bixiukaoshi".equals(businessItem.module_type)) {
		    	courseType = 1;
			} else if ("xuanxiukaoshi".equals(businessItem.module_type)) {
				courseType = 0;
			}
		    String texttype = "";
			try {
				texttype = PreferencesUtils.isNull(new JSONObject(businessItem.module_data), "texttype");
			} catch (Exception e) {
			}
		    final String module_name = businessItem.module_name;
		    final Context ctx=context;
			CourseResource.getCourseState(context.getApplicationContext(),courseType, texttype,new AsyEvent() {
						
						private Loading mLoading=new Loading(ctx,R.style.alertdialog_theme);
						
						@Override
						public void onSuccess(Object object) {
							mLoading.close(null);
							CourseStateModel model=(CourseStateModel) object;
							parseState(model, ctx, module_name);
						}
						
						@Override
						public void onStart() {
							mLoading.showTitle("考试状态获取中……");
						}
						
						@Override
						public void onFailure(Object object) {
							mLoading.close(object.toString());
						}
						
						// Learning finished (learn_status "1") with no exam yet (paper_status "0")
						// opens the exam page directly. Learning finished with any other paper
						// status shows the retake prompt (type 1). Unfinished learning shows the
						// time-not-reached notice (type 0).
						private void parseState(CourseStateModel model,Context context,String module_name) {
							 if ("1".equals(model.getLearn_status())) {//已经学习完成
							    	if("0".equals(model.getPaper_status())){//未考试
							    		Intent intent = new Intent(context, WebviewActivity.class);
							    		intent.putExtra("url", model.getPaper_url());
										intent.putExtra("title", module_name);
										context.startActivity(intent);
							    	}else{//完成考试
							    		showTipDialog(model,1,context);
							    	}
							    }else{
							    	showTipDialog(model,0,context);
							    } 
						}
						  /**
			             * 0:学习时长尚未达到；1:已经通过了考试，是否重新考试？
			             */
						private void showTipDialog(final CourseStateModel model,final int stateType,final Context context) {
							 // Type 0 hides the cancel button and its spacing, so OK only closes
							 // the notice. Type 1 keeps cancel and makes OK open the exam page
							 // again.
							 AlertDialog.Builder builder = new AlertDialog.Builder(context);
							   final AlertDialog dialog = builder.create();
							   // mContext is static, so this uses the context of the most recently
							   // built FirstActivity.
							   View view=View.inflate(mContext, R.layout.dialog_confirm_cancel, null);
							   Button btn_ok=(Button) view.findViewById(R.id.btn_ok);
							   ((TextView) view.findViewById(R.id.tv_title)).setText("温馨提示");
							   if(stateType==0){
								   ((TextView) view.findViewById(R.id.tv_msg)).setText
								   ("学习时长尚未到达设定值，无法进行考试"+"\n设定时长:"+model.getTimelong()+"分钟；   学习时长:"+model.getLearn_timelong()+"分钟");
								   view.findViewById(R.id.tv_btn_padding).setVisibility(View.GONE);
								   view.findViewById(R.id.ll_cancel_container).setVisibility(View.GONE);
							   }else{
								   ((TextView) view.findViewById(R.id.tv_msg)).setText
								   ("您已经通过了考试，是否重新考试？"+"\n考试分数:"+model.getPaper_score());
								   Button btn_cancel=(Button) view.findViewById(R.id.btn_cancel);
								   btn_cancel.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										dialog.dismiss();
									}
								   });
							   }
							   btn_ok.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										if(stateType==1){
											Intent intent = new Intent(context, WebviewActivity.class);
								    		intent.putExtra("url", model.getPaper_url());
											intent.putExtra("title",module_name);
											context.startActivity(intent);
										}
										dialog.dismiss();
									}
							   });
							   dialog.setView(view, 0, 0, 0, 0);
							   dialog.setCancelable(true);
							   dialog.setCanceledOnTouchOutside(true);
							   dialog.show();
			             }
				});
		 }
		 
		/**
		 * "师资库"-->"shiziku"
		 * */
		 public static void startTeacherLib(BusinessItem item,Context context){
			 Intent intent = new Intent();
				intent.setClass(context, TeacherLibrary.class);
				intent.putExtra("moduleName", item.module_name);
				context.startActivity(intent);
		 }
		 
		/**
		 * "田间学校"-->"tianjianxuexiao"
		 * */
		 public static void startFarm(BusinessItem item,Context context){
			 Intent intent = new Intent();
				intent.setClass(context, SchoolField.class);
				intent.putExtra("moduleName", item.module_name);
				context.startActivity(intent);
		 }
		 
		/**
		 * "培训-产业"-->"peixunchanye"
		 * */
		 public  static void startTraining(BusinessItem item,Context context){
			    Intent intent = new Intent();
				intent.setClass(context, TrainingActivity.class);
				intent.putExtra("moduleCode", item.module_code);
				intent.putExtra("moduleName", item.module_name);
				context.startActivity(intent);
		 }
		 
		 /**
		  * "供求发布"-->"gongqiufabu"
		  * */
		 public static void startSupply(BusinessItem item,Context context){
			  Intent intent = new Intent();
				intent.setClass(context, SupplyPublish.class);
				intent.putExtra("moduleCode", item.module_code);
				intent.putExtra("moduleName", item.module_name);
			    context.startActivity(intent);
		 }
		 
		 /**
		  * 点击拨号 --> "phone"
		  * */
		 public static void startDH(String tel,Context context){
			 // ACTION_CALL places the call directly instead of opening the dialer, which on
			 // Android needs the CALL_PHONE permission.
			 Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + tel)); 
			 context.startActivity(phoneIntent);
		 }
		 /**
		  * 本地浏览器 --> "url"
		  * */
		   public static void startBDNW(String url,String title,Context context){
			   Intent intent = new Intent();
				intent.setClass(context, WebviewActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("url", url);
				context.startActivity(intent);
		   }
		   
		 /**
		  * 课件资源 -->"resource3"
		  * */
		 public static void startKCZY(BusinessItem businessItem,Context context){
			  Intent intent = new Intent();
				intent.setClass(context, CourseResourceActivity.class);
				intent.putExtra("title", businessItem.module_name);
				intent.putExtra("type", businessItem.module_type);
				String texttype = "";
				try {
					JSONObject object=new JSONObject(businessItem.module_data);
					texttype = object.getString("texttype");
				} catch (Exception e) {
					
				}
				intent.putExtra("texttype", texttype);
				context.startActivity(intent);
		   }
		 /**
		  *  休闲学习 -->"resource"
		  * */
		 public static void startKJPX(String bookcode,String ksid,String title,Context context){
			 Intent intent = new Intent();
				intent.setClass(context, ResourceExplorerActivity.class);
				intent.putExtra("bookcode", bookcode);
				intent.putExtra("ksid", ksid);
				intent.putExtra("title", title);
				context.startActivity(intent);
		 }
		 /**
		  *  最新新闻 -->"news"
		  * */
		   public static void startNEWS(String valuse,String title,Context context){
			   Intent intent = new Intent();
				intent.setClass(context, News.class); // 最新新闻
				intent.putExtra("texttype", valuse);
				intent.putExtra("title", title);
				context.startActivity(intent);
		   }
	   
	   /**
	    * Only picture updates are handled: the banner list is cleared and reloaded, then the tick,
	    * visibility, dots, pages and start page are reset as in initData.
	    */
	   public void onEventMainThread(IHomepageEvent event) {
			if (event.getNewsType() == IHomepageEvent.eNews.eNewsPic) {// 图片更新了
				bindersList.clear();
				DBManager.Instance(mContext).getNewsDb().queryHomemain(bindersList);
		    	if(bindersList.size()>0){
		    		if(handler!=null){
						  handler.removeMessages(1);
		        		  handler.sendEmptyMessageDelayed(1, 3000); 
					}
					mImageView.setVisibility(View.GONE);
	            	mRelativeLayout.setVisibility(View.VISIBLE);
		    	}
		    	//隐藏多余的指示器
		    	if(bindersList.size()<6){
		    		for(int i=bindersList.size();i<6;i++){
		        		 imageViews[i].setVisibility(View.GONE);
		        	} 
		    	}
				
		    	for(int i=0;i<bindersList.size();i++){
					  imageViews[i].setVisibility(View.VISIBLE);
		    	}
		    	imagePagerAdapter.notifyDataSetChanged();
				if(bindersList.size()>0){
					mViewPager.setCurrentItem(1, false);
				}
			}
		}
	   
	   /**
	    * Reopens the gated item stored by perfectDialog once the profile has been completed. An
	    * agriculture item also needs a saved position other than -1.
	    */
	   public void onEventMainThread(PerfectOwnerInfo event){
			if("dingyue".equals(mClickItemTag)){//业务-->推送订阅
				startSubscripActivity(mContext);
			}else if("nongjidingyue".equals(mClickItemTag)&&mClickItemPosition!=-1){
				startAgriculture(mClickItemPosition,mContext);
			}else if("question".equals(mClickItemTag)){
				startQuestioner(0,mContext);
			}
		}
	   
	   /**
	    * Rebuilds the grid from the database while keeping the current nongjidingyue entries,
	    * which are added again at the end. Example: [A, S1, B] with S1 a nongjidingyue item
	    * becomes the fresh database list followed by S1. The icon map, adapter and grid height are
	    * updated afterwards.
	    */
	   public void refreshMyBusiness() {
			try {
				List<BusinessItem> list = new ArrayList<BusinessItem>();
				for(int i=0;i<businessList.size();i++){
					if(businessList.get(i).module_type.equals("nongjidingyue")){
						list.add(businessList.get(i));
					}
				}
				businessList.clear();
				DBManager.Instance(mContext).getBusinessDb().qureyBusinessList(businessList, "", " and module_type<>'gerenxiangce'");
				for (int i = 0; i < businessList.size(); i++) {
					BusinessItem businessItem = businessList.get(i);
					njdyId.put(businessItem.module_code, businessItem.module_icon);
				}
				for(int i=0;i<list.size();i++){
					BusinessItem businessItem = list.get(i);
					businessList.add(businessItem);
				}
				businessAdapter.notifyDataSetChanged();
				setGridHeight(topGridView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	   /**
		 * 刷新首页我的订阅……
		 * */
		public void refreshMySub() {
			try {
				String temp = PreferencesUtils.getSharePreStr(mContext, "agriculture_business");
				temp=temp.trim();
				if(temp==null)
					return;
				//remove
				boolean isContainerDingYue=false;
				// The iterator's own remove is used, so entries can be dropped during the loop
				// without a ConcurrentModificationException.
				Iterator<BusinessItem> dataIterator = businessList.iterator();
				while (dataIterator.hasNext()) {
					BusinessItem value = dataIterator.next();
					if(value.module_type.equals("nongjidingyue")){
						dataIterator.remove();
					}
					if("dingyue".equals(value.module_type)){
						isContainerDingYue=true;
					}
				 }

				businessAdapter.notifyDataSetChanged();
				setGridHeight(topGridView);
				if(isContainerDingYue&&temp.length()>0){
					String[] strarray = temp.split(";");
					if (strarray.length == 0)
						return;
					for (int i = 0; i < strarray.length; i++) {
						String[] keyAndname = strarray[i].split(",");
						BusinessItem businessItem = new BusinessItem();
						if (keyAndname.length != 0) {
							businessItem.module_code = keyAndname[0];
							businessItem.module_name = keyAndname[1];
							businessItem.module_type = "nongjidingyue";
						}
						businessList.add(businessItem);
					}
					businessAdapter.notifyDataSetChanged();
					setGridHeight(topGridView);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
}
