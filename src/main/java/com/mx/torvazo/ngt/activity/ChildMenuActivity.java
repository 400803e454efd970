/*
 * Shows a second-level menu as a grid of square tiles for the module code passed in the launching
 * Intent. The tiles come from the local business database, plus subscription entries rebuilt from
 * preferences. A click dispatches on the item's module_type to a launcher, mostly in
 * FirstActivity. Three types first require a complete profile; otherwise a dialog leads to
 * PerfectNameAreaActivity, and a PerfectOwnerInfo event delivered through EventBus later resumes
 * the stored action. Tile posters are tracked in njdyId; missing paths are fetched from the
 * server, and missing files are downloaded by AsyncTaskTest on a pool of three threads, each
 * finished download refreshing the adapter.
 */
package com.mx.torvazo.ngt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.TextView;

import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.lidroid.xutils.bitmap.core.BitmapDecoder;
import com.mx.torvazo.Interceptor.PerfectOwnerInfo;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.group.ClusterActivity;
import com.mx.torvazo.http.HttpDownloader;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.BusinessItem;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.serversubscription.NongYeResource;
import com.mx.torvazo.utils.ImageTools;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.utils.Tools;
import com.mx.torvazo.utils.Utils;

import de.greenrobot.event.EventBus;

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
 * 第二层菜单界面
 *
 */
public class ChildMenuActivity extends Activity implements View.OnClickListener{
	private TextView tv_menu_name;
	private GridView data_gridview;    //中间主显示界面

	/**
	 * Items shown in the grid. The adapter, the click handler and refreshMySub all read this same
	 * list, which is changed in place so notifyDataSetChanged sees the current contents.
	 */
	private List<BusinessItem> mDataList=new ArrayList<BusinessItem>();

	/**
	 * Maps module_code to a poster path, taken from module_icon at load time or from the server's
	 * haibao field. A missing entry makes getView ask the server for it.
	 */
	private Map<String, String> njdyId = new HashMap<String, String>();

	private static ExecutorService limitedTaskExecutor = null;
	private int gWidth;   //每个图标的长宽(根据屏幕大小)

	/**
	 * Poster paths whose download task has been started and not yet finished; used to avoid
	 * starting a second task for the same path.
	 */
	private List<String> mTaskList = new ArrayList<String>();
	private BusiAdapter mBusiAdapter;

	/**
	 * Which profile-gated action to resume when a PerfectOwnerInfo event arrives; set only when
	 * the user confirms the dialog.
	 */
	private String mClickItemTag="";
	private int mClickItemPosition=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child_menu);
		// Registration makes onEventMainThread receive PerfectOwnerInfo events; onDestroy
		// unregisters so a destroyed screen receives none.
		EventBus.getDefault().register(this);

		// initView must run first because initData writes to tv_menu_name and data_gridview.
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 获取参数并显示网格数据
	 */
	private void initData(){
		Intent intent = getIntent();
		String module_name = intent.getStringExtra("module_name");
		String module_code=intent.getStringExtra("module_code");

		// Without a module code there is nothing to query, so the screen closes at once.
		if(module_code==null||module_code.length()==0){
			finish();
			return;
		}

		// For example, with a screen width of 1080 and dip2px returning 60, each tile is (1080 -
		// 60) / 3 = 340 pixels square.
		gWidth = (MainTabActivity.gScreenWidth - Utils.dip2px(this, 20)) / 3;   //根据屏幕大小得出每个图标的长宽
		// At most 3 poster downloads run at once. The field is static, and every onCreate replaces
		// it with a new pool; the old one is shut down after its queued downloads.
		if(limitedTaskExecutor != null) limitedTaskExecutor.shutdown();
		limitedTaskExecutor = Executors.newFixedThreadPool(3);

		tv_menu_name.setText(module_name);   //标题
		// The extra SQL fragment keeps items with module_type gerenxiangce out of the list.
		DBManager.Instance(this).getBusinessDb()
				.qureyBusinessList(mDataList, module_code, " and module_type<>'gerenxiangce'");

		// Seeds the poster map from the database icons; if two items share a code, the later one's
		// icon wins.
		for(int i=0;i<mDataList.size();i++){
			BusinessItem businessItem=mDataList.get(i);
			njdyId.put(businessItem.module_code,businessItem.module_icon);
		}

		// mBusiAdapter is still null here, so no refresh is signalled; onResume runs this again
		// right after onCreate, which is harmless because refreshMySub first removes earlier
		// subscription items.
		refreshMySub();

		mBusiAdapter = new BusiAdapter(this);
		data_gridview.setAdapter(mBusiAdapter);
		data_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					BusinessItem businessItem=mDataList.get(position);

					// Types with no matching branch do nothing; a malformed module_data JSON is
					// only logged.
					if(businessItem.module_type.equals("news")) {
						JSONObject jsonObject=new JSONObject(businessItem.module_data);
						String texttype = PreferencesUtils.isNull(jsonObject, "texttype");
						FirstActivity.startNEWS(texttype,businessItem.module_name, ChildMenuActivity.this);

					} else if ("bixiukaoshi".equals(businessItem.module_type) || "xuanxiukaoshi".equals(businessItem.module_type)) {
						FirstActivity.startKaoShi(businessItem, ChildMenuActivity.this);

					} else if (businessItem.module_type.equals("peixunchanye")) {
						FirstActivity.startTraining(businessItem,ChildMenuActivity.this);

					} else if (businessItem.module_type.equals("shiziku")) {
						FirstActivity.startTeacherLib(businessItem,ChildMenuActivity.this);

					} else if (businessItem.module_type.equals("tianjianxuexiao")) {
						FirstActivity.startFarm(businessItem, ChildMenuActivity.this);

					}else if(businessItem.module_type.equals("banjiquan")){
						FirstActivity.intent2BJQ(businessItem.module_name,ChildMenuActivity.this);

					} else if ("resource3".equals(businessItem.module_type) || "resource2".equals(businessItem.module_type) || "resource1".equals(businessItem.module_type)) {
						FirstActivity.startKCZY(businessItem, ChildMenuActivity.this);

					} else if (businessItem.module_type.equals("resource")) {
						JSONObject jsonObject=new JSONObject(businessItem.module_data);
						String bookcode = PreferencesUtils.isNull(jsonObject, "bookcode");
						String ksid = PreferencesUtils.isNull(jsonObject, "ksid");
						FirstActivity.startKJPX(bookcode, ksid, businessItem.module_name, ChildMenuActivity.this);

					}else if (businessItem.module_type.equals("url")) {
						FirstActivity.startBDNW(businessItem.module_data, businessItem.module_name, ChildMenuActivity.this);

					} else if (businessItem.module_type.equals("phone")) {
						FirstActivity.startDH(businessItem.module_data, ChildMenuActivity.this);

					}else if (businessItem.module_type.equals("nongyezhuanjia")) {
						FirstActivity.startNongyeZhuanJia(businessItem.module_name,ChildMenuActivity.this);
					}else if(businessItem.module_type.equals("dingyue")) {
						// When the profile is incomplete, the dialog carries this type as its tag
						// so onEventMainThread can resume the action after the profile is
						// completed.
						if (checkNameAndArea()) { perfectDialog("dingyue"); return; }
						FirstActivity.startSubscripActivity(ChildMenuActivity.this);

					}else if(businessItem.module_type.equals("nongjidingyue")) {
						// The position is saved before the profile check so the event handler
						// knows which subscription to open later.
						mClickItemPosition=position;
						if (checkNameAndArea()) { perfectDialog("nongjidingyue"); return; }
						startAgriculture(position,ChildMenuActivity.this);

					}else if (businessItem.module_type.equals("question")) {
						if (checkNameAndArea()) { perfectDialog("question"); return; }
						FirstActivity.startQuestioner(position,ChildMenuActivity.this);

					}else if (businessItem.module_type.equals("group")) {
						FirstActivity.intent2ChildMenu(businessItem,ChildMenuActivity.this);

					} else if(businessItem.module_type.equals("nongjiqunzu")){
						Intent intent=new Intent();
						intent.setClass(ChildMenuActivity.this,ClusterActivity.class);
						intent.putExtra("cluster_type","0");
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Opens the subscription resource screen for the item, passing its name, code and known poster
	 * path, or an empty string when none is known; any exception is only logged.
	 */
	private void startAgriculture(int position,Context context){
		try
		{
			BusinessItem businessItem=mDataList.get(position);
			Intent intent = new Intent();
			intent.setClass(context, NongYeResource.class);
			intent.putExtra("subname", businessItem.module_name);
			intent.putExtra("subid", businessItem.module_code);
			intent.putExtra("haibao", njdyId.get(businessItem.module_code)==null?"":njdyId.get(businessItem.module_code));
			context.startActivity(intent);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when the profile is incomplete: a null or empty nickname, a null area, or an
	 * area with fewer than two dot-separated parts. "A.B" passes, while "A" and "A." fail, since
	 * split drops trailing empty strings.
	 */
	protected boolean checkNameAndArea() {
		StudyRouster myInfo = KernerHouse.instance().getMyInfo(this);
		if (myInfo.getNickName() == null || "".equals(myInfo.getNickName())
				||myInfo.getLocal()==null||myInfo.getLocal().split("\\.").length < 2) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Stops repeated clicks from stacking dialogs; it is set after show and cleared by the dismiss
	 * listener.
	 */
	private boolean dialogIsShow=false;

	private void perfectDialog(final String clickItemTag) {
		if(!dialogIsShow) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final AlertDialog dialog = builder.create();
			View view = View.inflate(this, R.layout.dialog_confirm_cancel, null);
			TextView title = (TextView) view.findViewById(R.id.tv_title);   //标题
			title.setText("温馨提示");
			TextView msg = (TextView) view.findViewById(R.id.tv_msg);   //内容
			msg.setText("请先完善您的姓名或所属区域信息");
			Button btn_ok = (Button) view.findViewById(R.id.btn_ok);   //确定按钮
			Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);   //取消按钮
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is recorded only on confirm, so cancelling does not arm the event
					// handler.
					mClickItemTag = clickItemTag;
					Intent intent = new Intent(ChildMenuActivity.this, PerfectNameAreaActivity.class);
					startActivity(intent);
					dialog.dismiss();
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialogIsShow = false;
				}
			});

			// The custom layout fills the dialog with no extra padding.
			dialog.setView(view, 0, 0, 0, 0);
			dialog.show();
			dialogIsShow = true;
		}
	}

	/**
	 * EventBus calls this on the main thread for each PerfectOwnerInfo event and replays the
	 * action named by mClickItemTag.
	 */
	public void onEventMainThread(PerfectOwnerInfo event){
		if("dingyue".equals(mClickItemTag)){
			FirstActivity.startSubscripActivity(this);
		}else if("nongjidingyue".equals(mClickItemTag)&&mClickItemPosition!=-1){
			startAgriculture(mClickItemPosition,this);
		}else if("question".equals(mClickItemTag)){
			// The question screen is resumed with position 0, not the position of the original
			// click.
			FirstActivity.startQuestioner(0,this);
		}
	}

	/**
	 * 初始化标题栏
	 */
	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);

		tv_menu_name=(TextView)findViewById(R.id.tv_menu_name);   //网格标题
		data_gridview=(GridView) findViewById(R.id.data_gridview);   //网格
	}

	/**
	 * 子控件监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:   //返回
				finish();
				break;
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Re-reads the subscription list from preferences each time the screen returns to the
		// foreground.
		refreshMySub();
	}

	/**
	 * 联网获取海报图片
	 * @param id 海报图片的id
	 */
	private void getKsImageById(final String id) {
		// Credentials and unit code stored in shared preferences are passed with the poster
		// request.
		String userCode = PreferencesUtils.getSharePreStr(getApplicationContext(), "USER_NAME");
		String token = PreferencesUtils.getSharePreStr(getApplicationContext(), "EncodeStr");
		String userName=PreferencesUtils.getSharePreStr(getApplicationContext(), "TRUENAME");
		String schoolId=PreferencesUtils.getSharePreStr(getApplicationContext(), "UNITCODE");
		MyApplication app = ((MyApplication) this.getApplication());
		app.getNetInterFace().getKsImageById(id, token, userCode, userName, schoolId,
				new HttpGetNetData.HttpGetInterFace() {

					@Override
					public void onStart() {
					}

					@Override
					public void onResult(String result) {
						try {
							JSONObject jsonObject=new JSONObject(result);
							// Any result code other than "0" leaves the tile with its placeholder
							// icon.
							String ret = PreferencesUtils.isNull(jsonObject,"result");
							if (ret == null || !ret.equals("0")) {
								return;
							}

							String subclassifys = PreferencesUtils.isNull(jsonObject,"classifys");
							JSONArray jsonArray2=new JSONArray(subclassifys);

							if (jsonArray2.length() == 0) {
								return;
							}
							// Only the first classify entry is used for the poster.
							JSONObject json2=jsonArray2.getJSONObject(0);

							String haibao = PreferencesUtils.isNull(json2, "haibao");

							// Recording the path here means later getView calls for this code skip
							// the server and go straight to the file or download step.
							njdyId.put(id, haibao);
							// The file name is the poster path URL-encoded twice; getView and
							// AsyncTaskTest build the same name, so all three must stay in step.
							String imgLocalPath = Environment
									.getExternalStorageDirectory()
									.getAbsolutePath() + "/amisNgt/subpic"
									+ "/"+ URLEncoder.encode(URLEncoder.encode(haibao, "UTF-8"),"UTF-8");
							boolean isExists = Tools.fileIsExists(imgLocalPath);
							if (!isExists) {
								// A download starts only if no task for this path is already in
								// mTaskList.
								if (isLoading(haibao).length() == 0) {
									mTaskList.add(haibao);
									AsyncTaskTest task = new AsyncTaskTest(haibao);
									task.executeOnExecutor(limitedTaskExecutor, haibao);
								}
							} else {
								// The file is already on disk, so a redraw lets getView decode it.
								if (mBusiAdapter != null) {
									mBusiAdapter.notifyDataSetChanged();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Returns the matching path when a download for it is pending and an empty string otherwise;
	 * callers test only the length.
	 */
	private String isLoading(String path) {
		for (int i = 0; i < mTaskList.size(); i++) {
			if (path.equals(mTaskList.get(i))) {
				return mTaskList.get(i);
			}
		}
		return "";
	}

	/**
	 * 刷新"我的订阅"数据
	 */
	private void refreshMySub(){
		try{
			if(mDataList==null){
				return;
			}
			// Stored as "code,name" pairs joined by ";", for example "101,Corn;102,Rice" gives two
			// subscription tiles.
			String temp = PreferencesUtils.getSharePreStr(getApplicationContext(), "agriculture_business").trim();
			if(temp==null){
				return;
			}

			//将"我的订阅"子项删除，含有“订阅”资源时后面重新添加
			boolean isContainerDingYue=false;
			// Removing every nongjidingyue item first keeps repeated calls from adding duplicates;
			// the same pass notes whether a dingyue entry exists.
			Iterator<BusinessItem> dataIterator=mDataList.iterator();
			while (dataIterator.hasNext()){
				BusinessItem item=dataIterator.next();
				if(item.module_type.equals("nongjidingyue")){
					dataIterator.remove();
				}
				if ("dingyue".equals(item.module_type)) {
					isContainerDingYue=true;
				}
			}

			if(mBusiAdapter!=null){   //通知adapter更新数据
				mBusiAdapter.notifyDataSetChanged();
			}

			// Subscription tiles are added only when the menu contains a dingyue entry.
			if(!isContainerDingYue){
				return;
			}

			if(temp.length()<=0){
				return;
			}
			String[] strarray=temp.split(";");
			if(strarray.length==0){
				return;
			}

			for(int i=0;i<strarray.length;i++){
				String[] keyAndname=strarray[i].split(",");

				BusinessItem businessItem = new BusinessItem();
				// An entry without a comma makes keyAndname[1] throw; the outer catch logs it, and
				// the entries after it are not added.
				if(keyAndname.length!=0){
					businessItem.module_code=keyAndname[0];
					businessItem.module_name = keyAndname[1];
					businessItem.module_type = "nongjidingyue";
				}
				mDataList.add(businessItem);
			}
			if(mBusiAdapter!=null){   //通知adapter更新数据
				mBusiAdapter.notifyDataSetChanged();
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Downloads one poster into the shared subpic folder under the twice-encoded name, creating
	 * the folder in the constructor if needed.
	 */
	class AsyncTaskTest extends AsyncTask<String, String, Integer> {
		private String mFileName;   //临时下载海报图片文件名
		private String mFilePatth;   //临时下载海报图片文件路径
		private String path;

		public AsyncTaskTest(String path) {
			super();
			try {
				this.path = path;
				mFilePatth = Environment.getExternalStorageDirectory()
						.getAbsolutePath()+"/amisNgt/subpic";
				File file = new File(mFilePatth);
				if (!file.exists()) {
					file.mkdirs();
				}
				mFileName=URLEncoder.encode(URLEncoder.encode(path, "UTF-8"),"UTF-8");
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
			// Stays -1 when the download throws, which onPostExecute treats as failure.
			Integer state = -1;
			try {
				HttpDownloader httpDownloader = new HttpDownloader();
				state = httpDownloader.downFile(params[0], mFilePatth, mFileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return state;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The path is released whether or not the download worked, so a failed poster is tried
			// again on a later getView.
			if (isLoading(path).length() > 0) {
				mTaskList.remove(path);
			}

			// Only a result of 0 counts as success and triggers a redraw, which makes getView
			// decode the new file.
			if ((result != null) && (result == 0)) {
				mBusiAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Draws each item as a square tile with its poster and name, reusing views through a
	 * ViewHolder stored in the view's tag.
	 */
	class BusiAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;  //用于将一个xml布局文件实例化为一个View对象

		public BusiAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int i) {
			return mDataList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.first_caption_item, viewGroup, false);   //网格中的每个子项，背景图片和文字
				holder.imageView = (ImageView) view.findViewById(R.id.image);   //背景图片
				holder.nameTextView = (TextView) view.findViewById(R.id.name);   //子项标题

				view.setTag(holder);   //放到View.setTag
				// New tiles are sized gWidth by gWidth, so three fit across the grid.
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(gWidth, gWidth);   //根据屏幕大小得出每个图标的长宽
				view.setLayoutParams(param);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			//背景图片和文字
			BusinessItem businessItem = mDataList.get(position);

			String path = njdyId.get(businessItem.module_code);
			// The placeholder is set first so a recycled view never shows the previous item's
			// poster.
			holder.imageView.setImageResource(R.drawable.nx_icons00);
			// Code "0" is never looked up on the server.
			if ((path == null) && (!businessItem.module_code.equals("0"))) {
				getKsImageById(businessItem.module_code);
			} else {
				holder.imageView.setTag(path);
				try {
					String file = Environment.getExternalStorageDirectory().getAbsolutePath()
							+ "/amisNgt/subpic"
							+ "/"+ URLEncoder.encode(URLEncoder.encode(path, "UTF-8"),"UTF-8");
					Bitmap bt = BitmapDecoder.decodeFile(file);
					// A missing or undecodable file keeps the placeholder and queues a download
					// unless one for this path is already pending.
					if (bt == null) {
						holder.imageView.setImageResource(R.drawable.nx_icons00);
						if (isLoading(path).length() == 0) {
							mTaskList.add(path);
							AsyncTaskTest task = new AsyncTaskTest(path);
							task.executeOnExecutor(limitedTaskExecutor, path);
						}
					} else {
						// Decoded posters are shown as a rounded-corner copy.
						holder.imageView.setImageBitmap(
								ImageTools.toRoundCorner(bt, 8, 1));
					}
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}
			//初始化界面
			holder.nameTextView.setText(businessItem.module_name);
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int densityDpi = metric.densityDpi;
			// The larger text size applies only to a 1080 x 1920 display at densityDpi 160.
			if (width == 1080 && height == 1920 && densityDpi == 160) {
				holder.nameTextView.setTextSize(30);
			}
			// Badges are never shown on this screen.
			view.findViewById(R.id.badgeView).setVisibility(View.GONE);
			return view;
		}
		private class ViewHolder {
			ImageView imageView;
			TextView nameTextView;
		}
	}
}
