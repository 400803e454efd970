/*
 * Performs a login passed in by another app, which supplies a JSON string extra named data with
 * username, password, name and area. loginIn stops the study service, closes any open login
 * screen, and sends the MD5-hashed password through GetInterFace.Login. A plain success stores the
 * business modules and the subscription list. LoginAsy then checks the same credentials against an
 * XMPP server before opening the main tab screen. When the server answers with several candidate
 * accounts, a bottom popup lists them, and the OK button repeats loginServer with the chosen id.
 * The steps share state through the login, password, userCode and token fields and through shared
 * preferences.
 */
package com.mx.torvazo.ngt.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.adapter.UserSelAdapter;
import com.campus.application.MyApplication;
import com.campus.conmon.GetInterFace;
import com.campus.conmon.GetNetData;
import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.UserSelData;
import com.campus.conmon.Utils;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.model.BusinessItem;
import com.mx.torvazo.model.ServerSubscriptionItem;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.ngt.service.StudyService;
import com.mx.torvazo.utils.MD5Util;
import com.mx.torvazo.utils.PreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartFromOtherApk extends BaseActivity implements View.OnClickListener {
	/**
	 * Built once in the static initializer. It names StudyService by explicit component so loginIn
	 * can stop it directly.
	 */
	private static final Intent SERVICE_INTENT = new Intent();
	static {
		SERVICE_INTENT.setComponent(new ComponentName("com.mx.torvazo.ngt",
				"com.mx.torvazo.ngt.service.StudyService"));
	}

	private PopupWindow popupWindow;
	// 标记网络是否可用
	private boolean mIsNetAvailable;
	// 注册广播（广播里有网络的连接状态）
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// On every connectivity broadcast, the flag is recomputed from the currently active
		// network. A null active network counts as unavailable.
		@Override
		public void onReceive(Context context, Intent intent) {
			// 根据“android.net.conn.CONNECTIVITY_CHANGE”广播监听网络的连接状态
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				// 获取手机的连接服务管理器，这里是连接管理器类
				ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				if (activeNetwork != null && activeNetwork.isAvailable()) {
					mIsNetAvailable = true;
				} else {
					mIsNetAvailable = false;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_start);

		// 注册网络连接广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// This registration is paired with unregisterReceiver in onDestroy. Android reports a
		// leaked receiver if the activity is destroyed while still registered.
		registerReceiver(mReceiver, intentFilter);
		try {
			// A malformed data string raises JSONException and ends the activity after a toast. A
			// missing string is handled inside loginIn itself.
			loginIn();
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, "传入数据有误！", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private String login;
	private String password;
	private String name;
	private String area;
	/**
	 * First clears the running service's flag with setLoginOut2LoginActivity(false), then stops
	 * the service and finishes any existing LoginActivity. Only after that are the caller's
	 * credentials read.
	 */
	public void loginIn() throws JSONException
	{
		if(StudyService.getInstance()!=null)
			StudyService.getInstance().setLoginOut2LoginActivity(false);
		stopService(SERVICE_INTENT);
		if (LoginActivity.getInstance()!=null)
			LoginActivity.getInstance().finish();
		String data=getIntent().getStringExtra("data");
		if(data==null)
		{
			Toast.makeText(this, "没有数据传入！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		JSONObject obj=new JSONObject(data);
		login=PreferencesUtils.isNull(obj, "username");
		password=PreferencesUtils.isNull(obj, "password");
		name=PreferencesUtils.isNull(obj,"name");
		area=PreferencesUtils.isNull(obj, "area");
		// An empty username or password only shows a message. No request is sent, and the activity
		// stays on its layout.
		if (login.length()==0)
		{
			PreferencesUtils.showMsg(this,"用户名不能为空");
		}
		else if (password.length()==0)
		{
			PreferencesUtils.showMsg(this," 密码不能为空" );
		}
		else
		{
			// The hash is uppercased and written back into the password field. Every later step
			// uses this hash instead of the plain text: the popup's repeated loginServer,
			// LoginAsy, and the saved account_password.
			password = MD5Util.MD5(password).toUpperCase();
			loginServer(login);
		}
	}

	/**
	 * The parameter only picks the account. Password, name and area come from the fields, and "10"
	 * is passed as given.
	 */
	private void loginServer(String login)
	{
		try
		{
			new GetInterFace(this).Login(login, password, "10", name, area, new GetInterFace.HttpInterface()
			{
				@Override
				public void onStart()
				{
					// 设置campus_business=""
					PreferencesUtils.putSharePre(StartFromOtherApk.this,"campus_business", "");
					// These preferences are written before any answer arrives. campus_business is
					// emptied so a failed login does not leave the previous account's module JSON
					// in place.
					PreferencesUtils.putSharePre(StartFromOtherApk.this,"account_username",StartFromOtherApk.this.login);
					PreferencesUtils.putSharePre(StartFromOtherApk.this,"account_login", StartFromOtherApk.this.login);
				}

				@Override
				public void onResult(GetNetData.GETDATA_STATE code, String msg,String json)
				{
					if (code==GetNetData.GETDATA_STATE.OK)
					{
						PreferencesUtils.putSharePre(StartFromOtherApk.this, "campus_business", json);
						PreferencesUtils.putSharePre(StartFromOtherApk.this,"account_username", msg);
						// On OK, msg holds the account name the server settled on. It replaces the
						// login field, so getMySub and LoginAsy use the server's name, not the
						// caller's.
						parseJson(json);
						StartFromOtherApk.this.login=msg;
						userCode=PreferencesUtils.getSharePreStr(StartFromOtherApk.this, "USER_NAME");
						token=PreferencesUtils.getSharePreStr(StartFromOtherApk.this, "EncodeStr");
						getMySub();//获取用户订阅信息并保存
					}
					else if(code==GetNetData.GETDATA_STATE.EXTERN)
					{
						if(LoadingActivity.getInstance()!=null)
							LoadingActivity.getInstance().finish();
						// The popup must be shown before parseLogin. The adapter is created in
						// popEvent, and parseLogin calls notifyDataSetChanged on it.
						showPopupWindow();
						parseLogin(msg);
					}
					else
					{
						if(LoadingActivity.getInstance()!=null)
							LoadingActivity.getInstance().finish();
						Toast.makeText(StartFromOtherApk.this, msg, Toast.LENGTH_SHORT).show();
						finish();
						// Any other state shows the server message and then ends the whole
						// process, not just this activity.
						System.exit(0);
					}
				}
			});
		}
		catch (Exception e)
		{
			// Exceptions while starting the request are only printed, and the activity stays open.
			e.printStackTrace();
		}
	}
	private void popEvent(View view) {
		try {
			view.findViewById(R.id.btn_ok).setOnClickListener(this);
			view.findViewById(R.id.btn_chenal).setOnClickListener(this);
			ListView lv = (ListView) view.findViewById(R.id.list_users);
			userSelAdapter = new UserSelAdapter(this, userDatas,
					new UserSelAdapter.SetUserId() {
						@Override
						public void setUid(String uid) {
							// The adapter reports the picked account here. onClick reads selId
							// when OK is pressed.
							selId = uid;
						}
					});
			lv.setAdapter(userSelAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@SuppressWarnings("deprecation")
	public void showPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.campus_users, null);
		popEvent(view);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);

		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popupWindow.update();
		// Shown across the full width at the bottom of the window, positioned through the view
		// with id login_btn in activity_start. setFocusable lets the popup take key input.
		popupWindow.showAtLocation((View) findViewById(R.id.login_btn),
				Gravity.BOTTOM, 0, 0);

	}

	private ArrayList<UserSelData> userDatas = new ArrayList<UserSelData>();
	private UserSelAdapter userSelAdapter;

	private void parseLogin(String data) {
		try {
			// The array is parsed before the list is cleared. An unparseable msg leaves the
			// previous list untouched, while a valid one replaces it instead of appending.
			JSONArray array = new JSONArray(data);
			userDatas.clear();
			for (int i = 0; i < array.length(); i++) {
				UserSelData obj = new UserSelData();
				JSONObject json = array.getJSONObject(i);

				obj.setId(Utils.isNull(json, "username"));
				obj.setName(Utils.isNull(json, "truename"));
				obj.setRoles(Utils.isNull(json, "rolename"));
				userDatas.add(obj);
			}
			userSelAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private  String userCode = "";
	private  String token = "";

	/**
	 * 获取订阅学校，之后登录消息服务器
	 */
	private void getMySub() {
		MyApplication application = (MyApplication) getApplication();
		application.getNetInterFace().getMySub(userCode, token,
				new HttpGetNetData.HttpGetInterFace() {

					@Override
					public void onStart() {
					}

					@Override
					public void onResult(String result) {
						try {
							// A null or empty result skips the preference write but still falls
							// through to the XMPP login below.
							if (result != null && result.length() > 0) {
								JSONObject jsonObject = new JSONObject(result);
								JSONArray subIdArray = jsonObject
										.getJSONArray("jsonData");
								String string = "";

								// 循环遍历获取学校信息
								for (int i = 0; i < subIdArray.length(); i++) {

									String subid = PreferencesUtils.isNull(
											subIdArray.getJSONObject(i), "team");
									String subname = PreferencesUtils.isNull(
											subIdArray.getJSONObject(i),
											"teamname");
									String subcode = PreferencesUtils.isNull(
											subIdArray.getJSONObject(i), "grade");
									String subForgename = PreferencesUtils
											.isNull(subIdArray.getJSONObject(i),
													"gradename");

									ServerSubscriptionItem items = new ServerSubscriptionItem();
									items.setSubId(subcode);// 年级Id
									items.setSubName(subForgename);// 年级名
									items.setPareId(subid);// 学校id
									items.setPareName(subname);// 学校名
									items.setIsSubscription("1");// 已订阅
									// Entries without a grade are skipped, and both branches
									// append the same text. For example, grades 3 "G3" and 4 "G4"
									// produce "3,G3;4,G4;" stored as agriculture_business.
									if (subcode != null && subcode.length() > 0) {
										if (string.length() > 0) {
											string += subcode
													+ ","
													+ subForgename
													+ ";";
										} else {
											string += subcode
													+ ","
													+ subForgename
													+ ";";
										}
									}
								}
								PreferencesUtils.putSharePre(StartFromOtherApk.this,
										"agriculture_business", string);
							}
							// 登录消息服务器
							new LoginAsy(login, password).execute("");
						} catch (Exception e) {
							e.printStackTrace();
							// A malformed subscription response still starts the XMPP login, so
							// that login runs on every path through onResult.
							new LoginAsy(login, password).execute("");
						}
					}
				});
	}

	/**
	 * Turns the module array from the login answer into BusinessItem rows. Each JSON key is copied
	 * to the field of the same name.
	 */
	private void parseJson(String data)
	{
		try
		{
			JSONArray array=new JSONArray(data);
			 List<BusinessItem>list=new ArrayList<BusinessItem>();
			for (int i = 0; i < array.length(); i++)
			{
				BusinessItem item=new BusinessItem();
				String module_index=PreferencesUtils.isNull(array.getJSONObject(i), "module_index");
				String  module_icon=PreferencesUtils.isNull(array.getJSONObject(i), "module_icon");
				String  module_type=PreferencesUtils.isNull(array.getJSONObject(i), "module_type");
				String  module_name=PreferencesUtils.isNull(array.getJSONObject(i), "module_name");
				String  module_code=PreferencesUtils.isNull(array.getJSONObject(i), "module_code");
				String  module_data=PreferencesUtils.isNull(array.getJSONObject(i), "module_data");
				String  local_path=PreferencesUtils.isNull(array.getJSONObject(i), "local_path");
				item.module_index=module_index;
				item.module_icon=module_icon;
				item.module_type=module_type;
				item.module_name=module_name;
				item.module_code=module_code;
				item.module_data=module_data;
				item.local_path=local_path;
				item.parent_code=PreferencesUtils.isNull(array.getJSONObject(i), "parent_code");
				list.add(item);
			}
			// The table is emptied and refilled only after the whole array parsed. A parse error
			// jumps to the catch before deleteAll, so the old rows stay.
			DBManager.Instance(this).getBusinessDb().deletAll();
			DBManager.Instance(this).getBusinessDb().insertList(list);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 登录消息服务器：0 连接失败，1 登录成功，2 登录失败
	 */
	public class LoginAsy extends AsyncTask<String, Void, Integer> {
		/**
		 * Copies of the credentials taken at construction. Later changes to the activity's fields
		 * do not affect a task that is already running.
		 */
		private String login;
		private String password;

		public LoginAsy(String login, String password) {
			super();
			this.login = login;
			this.password = password;

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(String... params) {
			// 5222 is the standard XMPP client port.
			ConnectionConfiguration connectionConfiguration = new ConnectionConfiguration(
					"im.example", 5222);
			XMPPConnection xMPPConnection = new XMPPConnection(connectionConfiguration);
			// Stays 2 unless login succeeds. Only a failed connect returns 0 early.
			int result = 2;
			try {
				xMPPConnection.connect();

			} catch (XMPPException e) {
				e.printStackTrace();
				return 0;
			}
			try {
				xMPPConnection.login(login, password);
				result = 1;
			} catch (XMPPException e1) {
			}
			// The connection only checks the credentials. It is closed before returning, whatever
			// the login outcome.
			if (xMPPConnection.isConnected()) {
				xMPPConnection.disconnect();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Every outcome saves the task's login as account_username and closes any
			// LoadingActivity. Only result 1 also saves the hashed password, finishes
			// LoginActivity, and opens MainTabActivity.
			if (result == 0) {
				PreferencesUtils.putSharePre(StartFromOtherApk.this, "account_username",
						login);
				PreferencesUtils.showMsg(StartFromOtherApk.this, "与服务器连接失败");
				if (LoadingActivity.getInstance() != null)
					LoadingActivity.getInstance().finish();

			} else if (result == 1) {
				// 登录成功，保存用户名和密码
				PreferencesUtils.putSharePre(StartFromOtherApk.this, "account_username",
						login);
				PreferencesUtils.putSharePre(StartFromOtherApk.this, "account_password",
						password);

				if (LoadingActivity.getInstance() != null) {
					LoadingActivity.getInstance().finish();
				}

				if (LoginActivity.getInstance() != null) {
					LoginActivity.getInstance().finish();
				}
				Intent intent = new Intent(StartFromOtherApk.this,
						MainTabActivity.class);
				// 清空页面
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainTabActivity in
				// the task instead of stacking a second one. This activity then finishes itself.
				startActivity(intent);
				finish();
			} else {
				PreferencesUtils.putSharePre(StartFromOtherApk.this, "account_username",
						login);
				PreferencesUtils.showMsg(StartFromOtherApk.this, " 登陆失败,请检查用户名和密码");
				if (LoadingActivity.getInstance() != null)
					LoadingActivity.getInstance().finish();
			}
		}
	}

	/**
	 * Routes on the saved account after a one-second delay. With both name and password it removes
	 * the "sec" folder and opens MainTabActivity. With only a name it opens LoginActivity.
	 * Otherwise it removes the "amisNgt" folder and opens PresentActivity.
	 */
	public void login() {
		String loginName = PreferencesUtils.getSharePreStr(this,"account_username").trim();
		String password = PreferencesUtils.getSharePreStr(this,"account_password").trim();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if ((password != null && password.length() > 0)
						&& (loginName != null && loginName.length() > 0)) {
					String path = Environment.getExternalStorageDirectory()
							+ "/sec";
					delete(path);
					Intent i = new Intent(StartFromOtherApk.this,
							MainTabActivity.class);
					startActivity(i);
					finish();
				} else if (loginName != null && loginName.length() > 0) {
					Intent i = new Intent(StartFromOtherApk.this,
							LoginActivity.class);
					startActivity(i);
					finish();
				} else {
					String path = Environment.getExternalStorageDirectory()
							+ "/amisNgt";
					delete(path);
					Intent i = new Intent(StartFromOtherApk.this,
							PresentActivity.class);
					startActivity(i);
					finish();
				}
			}

		}, 1000);

	}

	/**
	 * Deletes depth first: a file directly, a directory only after all its children. A path that
	 * is neither file nor directory, such as one that does not exist, is left alone.
	 */
	public void delete(String filePath) {

		if (filePath == null || filePath.length() == 0) {
			return;
		}
		File file = new File(filePath);
		if (file.isFile()) {
			file.delete();
			return;
		} else {
			if (file.isDirectory()) {
				File[] childFile = file.listFiles();
				// listFiles returns null when the directory cannot be read. In that case only the
				// directory itself is attempted.
				if (childFile == null || childFile.length == 0) {
					file.delete();
					return;
				}
				for (int i = 0; i < childFile.length; i++) {
					delete(childFile[i].getAbsolutePath());
				}
				file.delete();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered before the superclass tears the activity down.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private String selId;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			if(selId!=null&&selId.length()>0)
			{
				// OK is disabled so a second tap cannot send another login. The popup stays open
				// while the request runs.
				v.setEnabled(false);
				loginServer(selId);
			}
			else
			{
				Toast.makeText(this, "请选择账号！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_chenal:
			try {
				// Dismiss errors are ignored, so closing the popup never ends the activity.
				if (popupWindow != null)
					popupWindow.dismiss();
			} catch (Exception e) {
			}
			break;
		}
	}


    }
