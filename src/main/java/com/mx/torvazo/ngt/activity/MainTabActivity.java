/*
 * Hosts a four-tab main screen whose tab contents are views built by four page objects, switched
 * through custom clickable layouts and a sliding indicator image. onCreate builds the pages,
 * registers the tabs with this activity as content factory, wires badges and click handlers, then
 * starts a background service. It also logs in again to check for updates and reload home modules,
 * reports device details, and starts profile and news loads. mCursel remembers the chosen tab so
 * onResume can reapply it, and setCurSel keeps icons, indicator and TabHost in step. A static
 * reference exposes the live instance until onDestroy clears it.
 */
package com.mx.torvazo.ngt.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.campus.conmon.GetInterFace;
import com.campus.conmon.GetNetData;
import com.campus.conmon.PhoneInfo;
import com.campus.conmon.Utils;
import com.campus.pattern.UnlockGesturePasswordActivity;
import com.campus.update.AppUpDate;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.asynctask.GetLastNews;
import com.mx.torvazo.asynctask.GetNewsPic;
import com.mx.torvazo.asynctask.GetPersonInfo;
import com.mx.torvazo.control.MainTabControl;
import com.mx.torvazo.http.NetworkControl;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.kernel.StudyConnectionAdapter;
import com.mx.torvazo.model.BusinessItem;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.view.BadgeView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

public class MainTabActivity extends TabActivity implements View.OnClickListener,
		TabHost.TabContentFactory {
	/**
	 * Explicit package and class name; startService in onCreate and stopService in loginOut use
	 * this same intent, so both reach one component.
	 */
	private static final Intent SERVICE_INTENT = new Intent();
	/**
	 * Selected tab index, 0 to 3; set only by onClick and reapplied on every onResume.
	 */
	private int mCursel = 0;
	static {
		SERVICE_INTENT.setComponent(new ComponentName("com.mx.torvazo.ngt",
				"com.mx.torvazo.ngt.service.StudyService"));
	}
	/**
	 * Display size read in onCreate; width is split into quarters to size and slide the tab
	 * indicator.
	 */
	private int width;
	private int height;
	private ImageView mTabImg;
	private ImageView img_first;
	private ImageView img_second;
	private ImageView img_third;
	private ImageView img_fourth;
	private RadioGroup mainTab;

	private TabHost tabhost;
	private View First;
	private View Second;
	private View Third;
	private View Fourth;

	private FirstActivity firstPage;
	private SecondActivity secondPage;
	private ThirdActivity thirdPage;
	private FourthActivity fourthPage;
	/**
	 * Assigned in onCreate and cleared in onDestroy only if it still points at the instance being
	 * destroyed.
	 */
	public static MainTabActivity mActivity = null;
	/**
	 * Filled by getScreenWidth and later sent in the device report as the resolution string.
	 */
	public static int gScreenWidth;// 屏幕宽度
	public static int gScreenHigh;// 屏幕高度
	// 彩色小图标
	private BadgeView mFirstBadgeView;
	private BadgeView mSecondBadgeView;

	private MainTabControl mainTabControl;

	public static MainTabActivity getInstance() {
		// Null until onCreate has run, and again after onDestroy.
		return mActivity;
	}

	/**
	 * Handler created with no looper argument binds to the thread that constructs the activity.
	 * what 101 drives the first tab's badge and 102 the second; the "count" string "0" hides it,
	 * and any other value is shown as-is, without the 99+ cap that updateBadge applies.
	 */
	private Handler badgeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:// 首页彩色小图标
				String countFirst = msg.getData().getString("count");
				if (countFirst.equals("0")) {
					mFirstBadgeView.hide();
				} else {
					mFirstBadgeView.setText(countFirst);
					mFirstBadgeView.show();
				}
				break;
			case 102:// 第二个标签的彩色小图标
				String countSecond = msg.getData().getString("count");
				if (countSecond.equals("0")) {
					mSecondBadgeView.hide();
				} else {
					mSecondBadgeView.setText(countSecond);
					mSecondBadgeView.show();
				}
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// From here getInstance returns this activity, before any views or tasks exist.
		mActivity = this;
		
		// Must run before reportDevciesInfoToServe, which reads the static width and height.
		getScreenWidth();
		// Must run before the tabs are added, because createTabContent returns the First to Fourth
		// views filled here.
		initView();

		// addTab order fixes the indices 0 to 3 used by setCurSel, and the tags must match the
		// strings createTabContent checks.
		tabhost = this.getTabHost();
		tabhost.addTab(tabhost
				.newTabSpec("first")
				.setIndicator(getResources().getString(R.string.main_home), null)
				.setContent(this));
		tabhost.addTab(tabhost
				.newTabSpec("second")
				.setIndicator(getResources().getString(R.string.main_news), null)
				.setContent(this));
		tabhost.addTab(tabhost
				.newTabSpec("third")
				.setIndicator(getResources().getString(R.string.main_my_info),
						null).setContent(this));
		tabhost.addTab(tabhost
				.newTabSpec("fourth")
				.setIndicator(getResources().getString(R.string.menu_search), null)
				.setContent(this));

		// width must be set before initWidget, whose initTabImage divides it by four.
		Display currDisplay = this.getWindowManager().getDefaultDisplay();
		width = currDisplay.getWidth();
		height = currDisplay.getHeight();
		initWidget();

		// Badges sit on the same layouts that act as the first two tab buttons.
		LinearLayout mFirstLayout = (LinearLayout) findViewById(R.id.tab_first);
		mFirstBadgeView = new BadgeView(this, mFirstLayout);
		mFirstBadgeView.setTextSize(12);
		mFirstBadgeView.setBadgePosition(2);

		LinearLayout mSecondLayout = (LinearLayout) findViewById(R.id.tab_second);
		mSecondBadgeView = new BadgeView(this, mSecondLayout);
		mSecondBadgeView.setTextSize(12);
		mSecondBadgeView.setBadgePosition(2);

		mainTabControl = new MainTabControl(this);

		// Service stays running until loginOut stops it.
		startService(SERVICE_INTENT);
		// 用于判断是否进入手势规则页面
		UnlockGesturePasswordActivity.isOnScreen = true;
		// Reset to false in onDestroy.
		StudyApplication.mIsUiShow = true;
		// Logs in again with the stored credentials; on success it checks for an app update and
		// reloads the home modules.
		upDate();

		reportDevciesInfoToServe();

		KernerHouse.instance().setChatFromJid("");

		// After 60000 ms the runnable asks the roster ability to updateContanct(2), running on the
		// thread that created this Handler.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				StudyConnectionAdapter.instance().getRosterAbility()
						.updateContanct(2);
			}
		}, 60000);

		// The trimmed stored username is the one id passed to the profile loader and both news
		// loaders.
		String studyId = PreferencesUtils.getSharePreStr(this,
				"account_username").trim();
		new GetPersonInfo(this).asyExcue(studyId);

		// 获取首页的新闻图片
		GetNewsPic newsPic = new GetNewsPic(studyId, this, true);
		newsPic.excueThread();
		// 获取首页的新闻新闻内容
		GetLastNews lastNews = new GetLastNews(studyId, this, true);
		lastNews.excueThread();
	}

	/** 得到新的UUID */
	private String getMyUUID() {
		// Built from the device id, SIM serial and ANDROID_ID. Concatenating with "" turns null
		// results into the text "null", so they still hash. Any exception, such as a missing
		// permission, returns "".
		final String tmDevice, tmSerial, androidId;
		String uuid = "";
		try {
			final TelephonyManager tm = (TelephonyManager) getBaseContext()
					.getSystemService(TELEPHONY_SERVICE);

			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();

			androidId = ""
					+ Settings.Secure.getString(
							getContentResolver(),
							Settings.Secure.ANDROID_ID);

			// High 64 bits hold the ANDROID_ID hash; the low 64 hold the device-id hash shifted up
			// 32 bits, ORed with the serial hash.
			UUID deviceUuid = new UUID(androidId.hashCode(),
					((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
			uuid = deviceUuid.toString();

			Log.d("debug", "uuid=" + uuid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uuid;
	}

	/** 得到新的UUID */
	private String getCMyUUID() {
		// A random UUID is generated once and stored under "MYUUID"; later calls return the stored
		// value. A null or empty entry triggers a new one.
		String strUUid = PreferencesUtils.getSharePreStr(this, "MYUUID");
		if (strUUid == null || strUUid.length() <= 0) {
			UUID uuid = UUID.randomUUID();
			strUUid = uuid.toString();
			Log.d("debug", "----->UUID" + uuid);
			PreferencesUtils.putSharePre(this, "MYUUID", strUUid);
		}
		return strUUid;
	}

	/** 上报服务器设备信息 */
	private void reportDevciesInfoToServe() {
		// Any exception while gathering fields or sending prints a stack trace and skips the
		// report.
		try {
			PhoneInfo phoneInfo = new PhoneInfo();
			phoneInfo.setUsercode(PreferencesUtils.getSharePreStr(this,
					"account_username"));// 用户id号
			phoneInfo.setSystem(Build.MODEL);// 系统型号
			phoneInfo.setSystemversion(Build.VERSION.SDK + ","
					+ Build.VERSION.RELEASE);// 系统版本
			phoneInfo.setSoftvesion("AV" + Utils.getVersion(this));// 软件版本号
			phoneInfo.setUuid(getCMyUUID());// 客户端的识别码
			phoneInfo.setMachinecode(getMyUUID());// 序列号
			phoneInfo.setNetwork(NetworkControl
					.getNetType(MainTabActivity.this).getTypeName());// 网络
			// Example: 1080 by 1920 becomes "1080_1920".
			phoneInfo.setResolution(gScreenWidth + "_" + gScreenHigh);// 分辨率
			// 上报
			((MyApplication) getApplication()).getNetInterFace()
					.reportSeverDevicesInfo(phoneInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void upDate() {
		String userName = PreferencesUtils.getSharePreStr(this,
				"account_username");
		String password = PreferencesUtils.getSharePreStr(this,
				"account_password");
		appUpate(userName, password);
	}

	/**
	 * Only the OK state triggers the update check and module parse; other states are ignored, and
	 * exceptions inside the callback are caught there.
	 */
	private void appUpate(String userName, String password) {
		try {
			((MyApplication) getApplication()).getNetInterFace().Login(
					userName,// 用户名
					password,// 密码
					new GetInterFace.HttpInterface() {

						@Override
						public void onStart() {

						}

						@Override
						public void onResult(GetNetData.GETDATA_STATE state,
								String getData, String info) {
							try {
								if (state == GetNetData.GETDATA_STATE.OK) {
									// 检测更新
									new AppUpDate(MainTabActivity.this, false)
											.checkUpDate();
									// 加载首页功能
									parseJson(info);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 服务端解析 */
	private void parseJson(String json) {
		try {
			// info must be a JSON array; a parse failure skips the first page refresh.
			JSONArray jsonArray = new JSONArray(json);
			List<BusinessItem> itemList = new ArrayList<BusinessItem>();
			// LoginActivity.parseModule fills itemList from the array before the first page
			// refreshes its business modules.
			LoginActivity.parseModule(jsonArray, itemList);
			// 刷新首页的业务模块
			firstPage.refreshMyBusiness();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 屏幕适配
	 */
	private void getScreenWidth() {
		try {
			// 获取屏幕的 宽高
			gScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
			gScreenHigh = getWindowManager().getDefaultDisplay().getHeight();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登录退出
	 */
	public void loginOut() {
		// Writes false to LOCK_IS_OPEN through the campus PreferencesUtils, a different class from
		// the imported one. The activity itself stays open.
		stopService(SERVICE_INTENT);
		com.campus.conmon.PreferencesUtils.putSharePre(this, "LOCK_IS_OPEN", Boolean.valueOf(false));
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Reapplies the remembered tab, so returning to tab 0 also refreshes the first page.
		setCurSel(mCursel);
	}

	private void initView() {
		// Each page object is kept for refresh and removeEvent calls, and its view for
		// createTabContent.
		firstPage = new FirstActivity(this);
		First = firstPage.getView();
		secondPage = new SecondActivity(this);
		Second = secondPage.getView();
		thirdPage = new ThirdActivity(this);
		Third = thirdPage.getView();
		fourthPage = new FourthActivity(this);
		Fourth = fourthPage.getView();
	}

	public void initTabImage() {
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mTabImg.getLayoutParams();
		// Indicator spans one quarter of the screen, e.g. 1080 / 4 = 270 px.
		param.width = width / 4;
		param.bottomMargin = 3;
		mTabImg.setLayoutParams(param);
	}

	/**
	 * The four custom layouts route taps to onClick. initTabImage needs mTabImg, so it runs last.
	 */
	public void initWidget() {
		findViewById(R.id.tab_first).setOnClickListener(this);
		findViewById(R.id.tab_second).setOnClickListener(this);
		findViewById(R.id.tab_third).setOnClickListener(this);
		findViewById(R.id.tab_fourth).setOnClickListener(this);
		mTabImg = (ImageView) findViewById(R.id.img_tab_now);
		img_first = (ImageView) findViewById(R.id.img_first);
		img_second = (ImageView) findViewById(R.id.img_second);
		img_third = (ImageView) findViewById(R.id.img_third);
		img_fourth = (ImageView) findViewById(R.id.img_fourth);
		initTabImage();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items.
		return true;
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void setCurSel(int sel) {
		// Icons and indicator update before the TabHost switches; only tab 0 also refreshes its
		// subscriptions.
		setImgBk(sel);
		tabhost.setCurrentTab(sel);
		if (sel == 0) {
			firstPage.refreshMySub();
		}
	}

	public void setImgBk(int sel) {
		Animation animation = null;
		// sel must be 0 to 3, since any other value leaves animation null. Each case marks one
		// icon pressed and slides the indicator from a fixed start to the selected quarter,
		// whatever tab was shown before. With width 1080, case 2 moves from 270 to 540 and case 3
		// from 540 to 810.
		switch (sel) {
		case 0:
			img_first.setImageResource(R.drawable.tab_first_pressed);
			img_second.setImageResource(R.drawable.tab_second_normal);
			img_third.setImageResource(R.drawable.tab_third_normal);
			img_fourth.setImageResource(R.drawable.tab_fourth_normal);
			animation = new TranslateAnimation(0, 0, 0, 0);
			break;
		case 1:
			img_first.setImageResource(R.drawable.tab_first_normal);
			img_second.setImageResource(R.drawable.tab_second_pressed);
			img_third.setImageResource(R.drawable.tab_third_normal);
			img_fourth.setImageResource(R.drawable.tab_fourth_normal);
			animation = new TranslateAnimation(0, width / 4, 0, 0);
			break;
		case 2:
			img_first.setImageResource(R.drawable.tab_first_normal);
			img_second.setImageResource(R.drawable.tab_second_normal);
			img_third.setImageResource(R.drawable.tab_third_pressed);
			img_fourth.setImageResource(R.drawable.tab_fourth_normal);
			animation = new TranslateAnimation(width / 4, width / 2, 0, 0);
			break;
		case 3:
			img_first.setImageResource(R.drawable.tab_first_normal);
			img_second.setImageResource(R.drawable.tab_second_normal);
			img_third.setImageResource(R.drawable.tab_third_normal);
			img_fourth.setImageResource(R.drawable.tab_fourth_pressed);
			animation = new TranslateAnimation(width / 2, width * 3 / 4, 0, 0);
			break;
		}
		// Fill-after keeps the indicator at its end offset once the animation finishes.
		animation.setFillAfter(true);
		mTabImg.startAnimation(animation);
	}

	@Override
	public void onClick(View view) {
		// Read on every tap; the value compared below marks the mode the code treats as a visitor
		// account.
		String USER_NAME = PreferencesUtils.getSharePreStr(MainTabActivity.this,
				"USER_NAME");
		switch (view.getId()) {
		// Tapping the first tab, even when it is already shown, reloads the news pictures and news
		// content.
		case R.id.tab_first:
			mCursel = 0;
			setCurSel(mCursel);
			// 获取首页的新闻图片
			String studyId1 = PreferencesUtils.getSharePreStr(this,
					"account_username").trim();
			GetNewsPic newsPic = new GetNewsPic(studyId1, MainTabActivity.this,
					true);
			newsPic.excueThread();
			// 获取首页的新闻内容
			GetLastNews lastNews = new GetLastNews(studyId1,
					MainTabActivity.this, true);
			lastNews.excueThread();
			break;
		case R.id.tab_second:
			// 游客模式：让其注册
			if (USER_NAME.equals("217124")) {
				Toast.makeText(MainTabActivity.this, "请先注册",
						Toast.LENGTH_LONG).show();
			} else {
				mCursel = 1;
				setCurSel(mCursel);
			}
			break;
		case R.id.tab_third:
			if (USER_NAME.equals("217124")) {
				Toast.makeText(MainTabActivity.this, "请先注册",
						Toast.LENGTH_LONG).show();
			} else {
				mCursel = 2;
				setCurSel(mCursel);
			}
			break;
		case R.id.tab_fourth:
			mCursel = 3;
			setCurSel(mCursel);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys pass straight to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public View createTabContent(String tag) {
		// Any unknown tag falls back to the first page's view.
		return tag.equals("first") ? First : tag.equals("second") ? Second : tag
				.equals("third") ? Third : tag.equals("fourth") ? Fourth : First;
	}

	@Override
	protected void onDestroy() {
		// Clears the UI flag and instance reference, then removes event registrations from the
		// controller and all four pages.
		super.onDestroy();
		StudyApplication.mIsUiShow = false;
		if (mActivity == this)
			mActivity = null;
		mainTabControl.removeEvent();
		firstPage.removeEvent();
		secondPage.removeEvent();
		thirdPage.removeEvent();
		fourthPage.removeEvent();
	}

	/** 显示或隐藏彩色小图标，数量超过99时显示99+ */
	public void updateBadge(int tabType, String mCount) {
		// tabType 1 targets the first badge and 2 the second; other values do nothing. The count
		// must be numeric text, or Integer.valueOf throws. Example: "150" shows "99+", and "42"
		// shows "42".
		if(tabType == 1){
			if(mCount.equals("0")){
				mFirstBadgeView.hide();
			}else{
				String varCount = "";
				int count = Integer.valueOf(mCount);
				if (count > 99) {
					varCount = "99+";
				} else {
					varCount = mCount;
				}
				mFirstBadgeView.setText(varCount);
				mFirstBadgeView.show();
			}
		}else if(tabType == 2){
			if(mCount.equals("0")){
				mSecondBadgeView.hide();
			}else{
				String varCount = "";
				int count = Integer.valueOf(mCount);
				if (count > 99) {
					varCount = "99+";
				} else {
					varCount = mCount;
				}
				mSecondBadgeView.setText(varCount);
				mSecondBadgeView.show();
			}
		}
	}
}
