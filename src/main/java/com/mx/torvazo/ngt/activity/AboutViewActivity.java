/*
 * Shows the about screen: the app version, links that open web pages, an update check and a button
 * that calls a service phone number. On creation it loads the number saved under "servicePhone",
 * or a built-in number if none is saved, and starts a network request that may replace it. The
 * getPhoneing flag stays true while that request is pending, and the call button will not dial
 * until a callback through event clears it. The update check logs in with the stored account
 * before AppUpDate looks for a new version.
 */
package com.mx.torvazo.ngt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.WebviewActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.GetInterFace;
import com.campus.conmon.GetNetData;
import com.campus.conmon.Utils;
import com.campus.progress.CashProgress;
import com.campus.update.AppUpDate;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.NetwokUtils;
import com.mx.torvazo.utils.PreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutViewActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView softVersion;
	private CashProgress mProgress;
	private String phoneNum;
	private HttpUtils http = new HttpUtils(10000);
	/**
	 * Starts true because onCreate always calls getPhoneNumb; only event's onSuccess and onFailure
	 * set it to false.
	 */
	private boolean getPhoneing = true;
	
	private AsyEvent event = new AsyEvent(){
		@Override
		public void onStart() {
			
		}
		@Override
		public void onFailure(Object obj) {
			// The message argument is not used. A failure only clears the flag, leaving the saved
			// or built-in number in phoneNum.
			getPhoneing = false;
		}
		@Override
		public void onSuccess(Object obj) {
			// A null or empty result keeps the current number. Only a non-empty one replaces it
			// and is saved under "servicePhone" for the next launch.
			if(obj != null && obj.toString().length() > 0){
				phoneNum = obj.toString();
				PreferencesUtils.putSharePre(AboutViewActivity.this, "servicePhone", AboutViewActivity.this.phoneNum);
			}
			
			getPhoneing = false;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_activity);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.text1).setOnClickListener(this);
		findViewById(R.id.text2).setOnClickListener(this);
		findViewById(R.id.text3).setOnClickListener(this);
		findViewById(R.id.check_btn).setOnClickListener(this);
		findViewById(R.id.download_btn).setOnClickListener(this);
		findViewById(R.id.telphone_btn).setOnClickListener(this);
		softVersion = (TextView)findViewById(R.id.sofeversion);
		softVersion.setText("V" + Utils.getVersion(this));
		String str = PreferencesUtils.getSharePreStr(this, "servicePhone");
		if(str == null || "".equals(str)){
			phoneNum = "13800000000";
		}else{
			phoneNum = str;
		}
		getPhoneNumb();
	}

	@Override
	public void onClick(View v) {
		// Credentials are read from preferences on every click, though only the update check uses
		// them.
		String key = PreferencesUtils.getSharePreStr(this, "account_username");
		String password = PreferencesUtils.getSharePreStr(this, "account_password");
		if(v.getId() == R.id.back){
			finish();
		}else if(v.getId() == R.id.check_btn){
			appUpate(key,password);
		}else if(v == findViewById(R.id.text1)){
			// The remaining buttons are matched by identity against findViewById, which returns
			// the same view instances registered in onCreate.
			startWebViewActivity("http://ngt.example/amis/about.action?type=0","关于我们");
		}else if(v == findViewById(R.id.text2)){
			startWebViewActivity("http://ngt.example/amis/about.action?type=1","免责声明");
		}else if(v == findViewById(R.id.text3)){
			startWebViewActivity("http://ngt.example/amis/about.action?type=2","联系我们");
		}else if(v == findViewById(R.id.download_btn)){
			startWebViewActivity("http://ngt.example/amis/about.action?type=3","下载安装");
		}else if(v == findViewById(R.id.telphone_btn)){	
			// Dialing waits until the phone request has finished either way, so the number used is
			// either the saved or built-in one or a freshly fetched one.
			if(!getPhoneing){
				NetwokUtils.call(this, phoneNum);
			}else{
				Toast.makeText(this, "正在更新客服电话,请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void startWebViewActivity(String url,String title)
	{
		Intent intent = new Intent(this,WebviewActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		startActivity(intent);
	}
	
	private void appUpate(String key,String password){
		try {
			MyApplication myApp = (MyApplication) getApplication();
			GetInterFace getIF = myApp.getNetInterFace();
			getIF.Login(key, password, new GetInterFace.HttpInterface()
			{
				public void onStart()
				{
					// The progress dialog is created here and cleared in onResult on both the OK
					// and the error path.
					mProgress = new CashProgress(AboutViewActivity.this);
					mProgress.showProgress("正在检测...");
				};
				
				@Override
				public void onResult(GetNetData.GETDATA_STATE state, String msg,String data) {
					try {
						// Only a successful login leads to the version check; any other state
						// shows the returned message as a toast.
						if(state == GetNetData.GETDATA_STATE.OK){
							AppUpDate appupdate = new AppUpDate(AboutViewActivity.this,true);
							appupdate.checkUpDate();
						}else{
							Toast.makeText(AboutViewActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
						
						if(mProgress != null){
							mProgress.chanelProgress();
							mProgress = null;
						}
					} catch (Exception e) {
						
					}
				}
			});	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	// =======================获取客服电话===========================
	
	// 获取联系电话
	private void getPhoneNumb() {
		try {
			// When offline, the request is skipped and the failure path runs at once, so the call
			// button becomes usable with the existing number.
			if (!NetwokUtils.isNetworkConnected(this)) {
				event.onFailure("请检查您的网络状态，客服电话更新失败");
			}else{
				RequestParams params = new RequestParams("UTF-8") ;
				params.addBodyParameter("type", "4");
				// Posts type 4 to the about endpoint. The "data" field is taken as the new number
				// only if the response is JSON whose "ret" field reads "true".
				http.send(HttpRequest.HttpMethod.POST, "https://ngt.example/amis/about.action", params, new RequestCallBack<String>(){

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								event.onFailure("客服电话更新失败");
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								String str = arg0.result;
								if(str != null && !"".equals(str)){
									try {
										JSONObject json = new JSONObject(str);
										String result = PreferencesUtils.isNull(json, "ret");
										if(result != null && "true".equals(result)){
											String data = PreferencesUtils.isNull(json, "data");
											event.onSuccess(data);
										}else{
											event.onFailure("客服电话更新失败");
										}
									} catch (JSONException e) {
										event.onFailure("客服电话更新失败");
										e.printStackTrace();
									}
								}else{
									event.onFailure("客服电话更新失败");
								}
							}
				});
			}
		} catch (Exception e) {
			event.onFailure("客服电话更新失败");
			e.printStackTrace();
		}
	}
	
}
