/*
 * Login screen. The typed password is hashed to an upper-case MD5 and sent with the account
 * through GetInterFace.Login. On success the returned module list is cached and replaces the
 * business-module table, then the user's subscriptions are fetched. Afterwards the user code and
 * hash are saved and MainTabActivity opens. The account name is stored as soon as the request
 * starts, so it is prefilled next time.
 */
package com.mx.torvazo.ngt.activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.campus.activity.BaseActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.GetInterFace;
import com.campus.conmon.GetNetData;
import com.campus.conmon.HttpGetNetData;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.model.BusinessItem;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.MD5Util;
import com.mx.torvazo.utils.PreferencesUtils;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static handle to the live screen; onDestroy clears it only if it still refers to this
	 * instance.
	 */
	private static LoginActivity mInstance;
	private EditText mAccount;
	private EditText mPassword;
	private String login;
	private String password;

	public static LoginActivity getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		setContentView(R.layout.activity_login);
		mAccount = (EditText) findViewById(R.id.account);
		mPassword = (EditText) findViewById(R.id.password);
		mAccount.setText(PreferencesUtils.getSharePreStr(this, "account_login"));
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.register_accord).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		if (mInstance == this)
			mInstance = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			login = mAccount.getText().toString().trim();
			String pwd = mPassword.getText().toString().trim();
			if (login.length() == 0) {
				PreferencesUtils.showMsg(this, "用户名不能为空");
			} else if (pwd.length() == 0) {
				PreferencesUtils.showMsg(this, "密码不能为空");
			} else {
				// The field keeps the hash, not the typed text; getMySub later stores it as
				// account_password.
				password = MD5Util.MD5(pwd).toUpperCase();
				loginServer();
			}
			break;
		case R.id.register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.register_accord:
			startActivity(new Intent(this, RegisterAccordActivity.class));
			break;
		}
	}

	private void loginServer() {
		new GetInterFace(this).Login(login, password, new GetInterFace.HttpInterface() {
			@Override
			public void onStart() {
				// Saved when the request starts, whether or not login succeeds.
				PreferencesUtils.putSharePre(LoginActivity.this, "account_login", login);
			}

			@Override
			public void onResult(GetNetData.GETDATA_STATE code, String msg, String json) {
				if (code == GetNetData.GETDATA_STATE.OK) {
					// The raw JSON is cached even if parsing it fails below.
					PreferencesUtils.putSharePre(LoginActivity.this, "campus_business", json);
					try {
						// A parse failure is only printed, so login still proceeds to the
						// subscription request.
						parseModule(new JSONArray(json), new ArrayList<BusinessItem>());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// On success msg carries the user code, which getMySub uses and stores as
					// account_username.
					getMySub(msg);
				} else {
					PreferencesUtils.showMsg(LoginActivity.this, msg);
				}
			}
		});
	}

	/**
	 * 获取订阅信息，之后进入主页面
	 */
	private void getMySub(final String userCode) {
		MyApplication application = (MyApplication) getApplication();
		application.getNetInterFace().getMySub(userCode,
				PreferencesUtils.getSharePreStr(this, "EncodeStr"),
				new HttpGetNetData.HttpGetInterFace() {
					@Override
					public void onStart() {
					}

					@Override
					public void onResult(String result) {
						try {
							// Built as "grade,gradename;" pairs: grades g1/A and g2/B give
							// "g1,A;g2,B;". Entries with an empty grade are skipped.
							String string = "";
							JSONArray subIdArray = new JSONObject(result).getJSONArray("jsonData");
							for (int i = 0; i < subIdArray.length(); i++) {
								JSONObject obj = subIdArray.getJSONObject(i);
								String subcode = PreferencesUtils.isNull(obj, "grade");
								if (subcode.length() > 0)
									string += subcode + "," + PreferencesUtils.isNull(obj, "gradename") + ";";
							}
							PreferencesUtils.putSharePre(LoginActivity.this, "agriculture_business", string);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs even when parsing failed, so MainTabActivity opens once the
						// subscription call returns.
						PreferencesUtils.putSharePre(LoginActivity.this, "account_username", userCode);
						PreferencesUtils.putSharePre(LoginActivity.this, "account_password", password);
						Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
						// CLEAR_TOP removes any activities above an existing MainTabActivity in
						// the task.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				});
	}

	/**
	 * 解析模块列表并替换业务模块表
	 */
	public static void parseModule(JSONArray array, List<BusinessItem> list) throws Exception {
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			BusinessItem item = new BusinessItem();
			item.module_index = PreferencesUtils.isNull(obj, "module_index");
			item.module_icon = PreferencesUtils.isNull(obj, "module_icon");
			item.module_type = PreferencesUtils.isNull(obj, "module_type");
			item.module_name = PreferencesUtils.isNull(obj, "module_name");
			item.module_code = PreferencesUtils.isNull(obj, "module_code");
			item.module_data = PreferencesUtils.isNull(obj, "module_data");
			item.local_path = PreferencesUtils.isNull(obj, "local_path");
			item.parent_code = PreferencesUtils.isNull(obj, "parent_code");
			list.add(item);
		}
		// Every item is parsed before the delete, so a bad entry throws and leaves the old table
		// intact. An empty array leaves the table empty.
		DBManager.Instance(MyApplication.getInstance()).getBusinessDb().deletAll();
		DBManager.Instance(MyApplication.getInstance()).getBusinessDb().insertList(list);
	}
}
