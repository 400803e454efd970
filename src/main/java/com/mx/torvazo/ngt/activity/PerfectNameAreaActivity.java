/*
 * Lets the user complete the nickname and area on their own roster entry and submit them to the
 * server. init loads the roster from KernerHouse and shows its jid, location and nickname. The
 * name and location rows open editors for a result (codes 100 and 200), and onActivityResult
 * copies the returned values into myRouster, the labels and areaid. Commit checks the values on
 * myRouster and then runs updateMyinfo, which calls updateRouster off the UI thread behind a
 * progress dialog, posts PerfectOwnerInfo on EventBus and closes the page on success.
 */
package com.mx.torvazo.ngt.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.torvazo.Interceptor.PerfectOwnerInfo;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.kernel.StudyConnectionAdapter;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

/**
 * 完善用户信息功能页面
 */
public class PerfectNameAreaActivity extends Activity implements  View.OnClickListener{
	private TextView user_jid_text, user_name_text, user_location_text;
	private RelativeLayout user_NameButton, user_LocationButton;
	private StudyRouster myRouster;
	/**
	 * Stays empty until a location result supplies a non-empty area id, and is sent along with the
	 * roster update.
	 */
	private String areaid = "";
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_perfect_owner_msg);
		init();
	}

	private void init() {
		user_jid_text = (TextView) findViewById(R.id.jid);
		user_name_text = (TextView) findViewById(R.id.user_name_text);
		user_NameButton = (RelativeLayout) findViewById(R.id.user_name);
		user_LocationButton = (RelativeLayout) findViewById(R.id.user_location);
		user_location_text = (TextView) findViewById(R.id.location);

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.commit_btn).setOnClickListener(this);

		user_NameButton.setOnClickListener(this);
		user_LocationButton.setOnClickListener(this);
		
		// Later edits are applied to this object, and the commit check reads it rather than the
		// text views.
		myRouster  = KernerHouse.instance().getMyInfo(this);
		user_jid_text.setText(myRouster.getJid());
		user_location_text.setText(myRouster.getLocal());
		user_name_text.setText(myRouster.getNickName());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.user_name:
			String name = user_name_text.getText().toString();
			Intent nameIntent = new Intent();
			nameIntent.putExtra("contents", name);
			nameIntent.putExtra("type", 0);
			nameIntent.setClass(PerfectNameAreaActivity.this,
					ChangeTextViewContents.class);
			startActivityForResult(nameIntent, 100);
			break;
		case R.id.user_location:
			Intent locationIntent = new Intent(PerfectNameAreaActivity.this,
					SetLocationActivity.class);
			startActivityForResult(locationIntent, 200);
			break;
		case R.id.commit_btn:
			// The location must hold at least two dot-separated parts: "A.B" passes, "A" is
			// rejected. The dot is escaped because split takes a regular expression.
			if (myRouster.getNickName() ==null||"".equals(myRouster.getNickName()) || myRouster.getLocal() ==null||myRouster.getLocal().split("\\.").length < 2) {
				Toast.makeText(this, "请完善您的姓名或所属区域信息", Toast.LENGTH_SHORT).show();
				return;
			}
			// 跟新服务器信息
			updateMyinfo2Server();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A name is accepted only with result code 101; an empty name leaves the previous one in
		// place.
		if (requestCode == 100 && resultCode == 101) {
			String nameStr = data.getStringExtra("name");
			if(nameStr!=null&&nameStr.length()>0){
				myRouster.setNickName(nameStr);
				user_name_text.setText(nameStr);
			}
			
		}
		// A location result is used whenever data is present, whatever the result code; an empty
		// area id keeps the previous areaid, and an empty location leaves the label unchanged.
		if (requestCode == 200 && data != null) {
			String location = data.getExtras().getString("location");
			areaid = data.getExtras().getString("areaid").length() > 0 ? data
					.getExtras().getString("areaid") : areaid;
			if(location.length()>0){
				myRouster.setLocal(location);
				user_location_text.setText(location);
			}
		}
	}

	/**
	 * 更新用户信息至服务器，并跟新LoginUser信息至本地
	 */
	private void updateMyinfo2Server() {
		// Checks the app-wide network flag first; when offline, a message is shown and no task is
		// started.
		if (!StudyApplication.mIsNetConnect) {
			PreferencesUtils.showMsg(this, "网络错误");
			return;
		}
		new updateMyinfo().execute("");
	}

	public class updateMyinfo extends AsyncTask<String, Void, Integer> {
		/**
		 * Captured when the task is created, so it is the myRouster reference as edited on this
		 * page.
		 */
		StudyRouster rouster = myRouster;
		@Override
		protected Integer doInBackground(String... params) {
			// Runs on a background thread and reduces the update outcome to 1 or 0 for
			// onPostExecute.
			if (StudyConnectionAdapter.instance().getRosterAbility().updateRouster(rouster,areaid)) {
				return 1;
			} else {
				return 0;
			}
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(Integer result) {
			cancleProgressDialog();
			if (result == 1) {
				StudyRouster rouster = KernerHouse.instance().getMyInfo(PerfectNameAreaActivity.this);
				rouster.setNickName(rouster.getNickName());
				rouster.setLocal(rouster.getLocal());
				// Notifies EventBus subscribers that the profile was completed before the page
				// closes.
				EventBus.getDefault().post(new PerfectOwnerInfo());
				finish();
			} else {
				PreferencesUtils.showMsg(PerfectNameAreaActivity.this, "个人信息更新失败，请重试");
			}
			
		}
	}
	/**
	 * The dialog is created lazily; because cancleProgressDialog sets it to null, each update
	 * builds a new one.
	 */
	public  void showProgressDialog(){
		if(mProgressDialog ==null){
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("正在更新...");
		}
		// Keeps a tap outside the dialog from dismissing it while the request runs.
		mProgressDialog.setCanceledOnTouchOutside(false);
		if(mProgressDialog != null){
			mProgressDialog.show();
		}
    	
    }
    
    public  void cancleProgressDialog(){
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
    }
}
