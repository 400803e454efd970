/*
 * Registration form that checks its inputs, collects up to two ID card photos, uploads them, and
 * then calls registerAccord on the application's network interface. Local photo paths are kept in
 * idCardPic joined by ";". They arrive from NotifyPicsAdd followed by CameraActivity, from the
 * ImagePagerActivity preview, which returns an edited list, and from IPitcureSelEvent events on
 * EventBus; setPic2View redraws the two photo slots after each change. A background thread uploads
 * each photo, joins the returned URLs with commas into netPic and then registers. A Handler shows
 * and dismisses progress dialogs in response to message codes from that thread and from the
 * register callback.
 */
package com.mx.torvazo.ngt.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.ImagePagerActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.mx.torvazo.Interceptor.IPitcureSelEvent;
import com.mx.torvazo.http.HttpBase;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.notify.NotifyPicsAdd;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAccordActivity extends BaseActivity implements View.OnClickListener {
	EditText phoneEditText,nameEditText,passwordEditText,confirmPasswordEditText,industry_name,industry_unit,industry_scale;
	TextView locationTextView;
	/**
	 * Area id returned by SetLocationActivity; it stays empty until a result supplies a non-empty
	 * id.
	 */
	private String areaid = "";
	private ImageView ivIDCard, ivIDCard1;
	/**
	 * Local photo paths joined by ";", or empty when no photo is chosen.
	 */
	private String idCardPic = "";
	/**
	 * Uploaded photo URLs joined by ","; reset before each upload run.
	 */
	private String netPic = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during view setup is swallowed, and EventBus registration still happens
		// afterwards.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.register_accord_activity);
			phoneEditText = (EditText) findViewById(R.id.phone_num);
			phoneEditText.setOnClickListener(this);
			nameEditText = (EditText) findViewById(R.id.name);
			nameEditText.setOnClickListener(this);
			passwordEditText = (EditText) findViewById(R.id.password);
			passwordEditText.setOnClickListener(this);
			confirmPasswordEditText = (EditText) findViewById(R.id.enter_password);
			confirmPasswordEditText.setOnClickListener(this);
			locationTextView = (TextView) findViewById(R.id.location);
			locationTextView.setOnClickListener(this);
			industry_name = (EditText) findViewById(R.id.industry_name);
			industry_name.setOnClickListener(this);
			industry_scale = (EditText) findViewById(R.id.industry_scale);
			industry_scale.setOnClickListener(this);
			industry_unit = (EditText) findViewById(R.id.industry_unit);
			industry_unit.setOnClickListener(this);
			
			findViewById(R.id.back).setOnClickListener(this);
			findViewById(R.id.check_btn).setOnClickListener(this);

			ivIDCard = (ImageView) findViewById(R.id.iv_idcard);
			ivIDCard.setOnClickListener(this);
			ivIDCard1 = (ImageView) findViewById(R.id.iv_idcard1);
			ivIDCard1.setOnClickListener(this);
		} catch (Exception e) {
		}
		// Needed for onEventMainThread to receive picture events; the matching unregister is in
		// onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onClick(View v) {
		try {
			// Views are compared by reference with the findViewById results.
			if (v == findViewById(R.id.back)) {
				finish();
			} else if (v == phoneEditText || v == nameEditText || v == passwordEditText || v == confirmPasswordEditText) {
			} else if (v == findViewById(R.id.check_btn)) {
				// Checks run in order and the first failure shows its toast and stops. The phone
				// must be exactly 11 characters after trimming, the passwords are compared
				// trimmed, and the location check reads the label text, not areaid.
				if(phoneEditText.getText().toString().trim().length()==0){
					Toast.makeText(this, "请输入手机号！", Toast.LENGTH_SHORT).show();
				}else if(nameEditText.getText().toString().trim().length()==0){
					Toast.makeText(this, "请输入名字！", Toast.LENGTH_SHORT).show();
				}else if(passwordEditText.getText().toString().trim().length()==0){
					Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
				}else if(confirmPasswordEditText.getText().toString().trim().length()==0){
					Toast.makeText(this, "请输入确认密码！", Toast.LENGTH_SHORT).show();
				}else if(phoneEditText.getText().toString().trim().length()!=11){
					Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
				}else if(!confirmPasswordEditText.getText().toString().trim().equals(passwordEditText.getText().toString().trim())){
					Toast.makeText(this, "两次输入的密码不同，请重新输入！", Toast.LENGTH_SHORT).show();
				}else if(locationTextView.getText().toString().trim().length()==0){
					Toast.makeText(this, "请选择您所在的地市！", Toast.LENGTH_SHORT).show();
				} else {
					uploadImgAndRegister();
					
				}
			}else if(v == locationTextView){
				Intent intent = new Intent(this,SetLocationActivity.class);
				startActivityForResult(intent, 100);
			}else if(v == ivIDCard){
				dealIDCardViewClick(0);
				
			}else if(v == ivIDCard1){
				dealIDCardViewClick(1);
			}
		} catch (Exception e) {
		}
	}

	private void dealIDCardViewClick(int index) {
		if (idCardPic != null && idCardPic.length() > 0) {
			String[] localPics = idCardPic.split(";");
			// An index equal to the photo count means that slot holds the add placeholder. With
			// one photo, slot 1 (index 1 equals length 1) opens the picker, and slot 0 opens the
			// preview.
			if (index == localPics.length) {
				intent2Add(index);
			} else {
				intent2PicPreview(index,localPics);
			}
		} else {
			intent2Add(index);
		}
	}
	
	private void intent2PicPreview(int index,String[] localPics){
		Intent intent = new Intent(this,ImagePagerActivity.class);
		Bundle b = new Bundle();
		b.putInt("img_position", index);
		ArrayList<String> pics = new ArrayList<String>();
		for (int i = 0;i< localPics.length;i++) {
			pics.add(localPics[i]);
		}
		
		b.putStringArrayList("imgs", pics);
		b.putInt("type", 1);
		intent.putExtras(b);
		startActivityForResult(intent, 2);
	}
	
	private void intent2Add(int index){
		Intent intent = new Intent(this, NotifyPicsAdd.class);
		// Passes 2 - index as the count extra: 2 from the first slot and 1 from the second.
		intent.putExtra("count", 2-index);
		intent.putExtra("album",1);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		if (requestCode == 100 && data != null) {
			String location = data.getExtras().getString("location");
			areaid = data.getExtras().getString("areaid").length() > 0 ? data
					.getExtras().getString("areaid") : areaid;
					if(location.length()>0){
						locationTextView.setText(location);
					}
		} else if (requestCode == 1 && resultCode == 1) {
			Intent intent = new Intent();
			intent.setClass(this, CameraActivity.class);
			intent.putExtra("ID", "idcard");
			startActivityForResult(intent, 99);
		} else if (requestCode == 99 && resultCode == RESULT_OK) {
			// The captured path is appended after any existing photos.
			String newPic = data.getStringExtra("path");
			if (idCardPic != null && idCardPic.length() > 0) {
				idCardPic = idCardPic + ";" + newPic;
			} else {
				idCardPic = newPic;
			}
			setPic2View();
		} else if (requestCode ==2 && resultCode == 2) {
			// The preview returns the full remaining list, which replaces idCardPic, e.g.
			// ["a","b"] becomes "a;b", and a null or empty list clears it.
			List<String> list = data.getStringArrayListExtra("path");
			getPics(list);
			setPic2View();
		}
		super.onActivityResult(requestCode, resultCode, data);

	}
	
	private void getPics(List<String> list){
		if (list != null && list.size() > 0) {
			for(int i= 0;i <list.size();i++){
				if (i==0) {
					idCardPic = list.get(0);
				} else {
					idCardPic = idCardPic +";"+list.get(i);
				}
			}
		} else {
			idCardPic = "";
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Only events with flag 1 are used, and their path is appended like a camera result.
	 */
	public void onEventMainThread(IPitcureSelEvent event) {
		if (event != null) {
			if (event.getmFlagShot() == 1) {
				String newPic = event.getPath();
				if (idCardPic != null && idCardPic.length() > 0) {
					idCardPic = idCardPic + ";" + newPic;
				} else {
					idCardPic = newPic;
				}
				setPic2View();
			}
		}
	}

	/**
	 * Only the first two paths are shown. With one photo the second slot shows the add
	 * placeholder, and with none it is hidden.
	 */
	private void setPic2View() {
		if (idCardPic != null && idCardPic.length() > 0) {
			String[] localPics = idCardPic.split(";");
			ivIDCard.setImageBitmap(Utils.getImage(localPics[0]));
			if (localPics.length==1) {
				ivIDCard1.setImageResource(R.drawable.add_pics);
				ivIDCard1.setVisibility(View.VISIBLE);
			}else{
				ivIDCard1.setImageBitmap(Utils.getImage(localPics[1]));
				ivIDCard1.setVisibility(View.VISIBLE);
			}
		} else {
			ivIDCard.setImageResource(R.drawable.add_pics);
			ivIDCard1.setVisibility(View.GONE);
		}
	}
	
	private void uploadImgAndRegister(){
		netPic  = "";
		// The uploads and the register call run on a new thread; UI changes are sent through
		// handler messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (idCardPic != null && idCardPic.length() > 0) {
					// Message 0 shows the upload dialog only when photos exist; with none,
					// registration proceeds directly with an empty netPic.
					handler.sendEmptyMessage(0);
					String[] localPics = idCardPic.split(";");
					for(int i = 0;i< localPics.length;i++){
					String pitcure = uploadImage(localPics[i]);
						// An empty URL from any upload sends message 1 and returns without
						// registering.
						if (pitcure.length() == 0) {
							handler.sendEmptyMessage(1);
							return ;
						}
						// For example, the URLs u1 and u2 become "u1,u2".
						if (netPic.length() == 0) {
							netPic = pitcure;
						} else {
							netPic = netPic + ","+pitcure;
						}		
					}
					handler.sendEmptyMessage(2);
				}
				registerAccord();
			}
		}).start();
	}
	
	/**
	 * Message codes: 0 shows the upload dialog, 1 dismisses it and reports the upload failure, 2
	 * dismisses, and 3 shows the register dialog, reusing an existing instance when there is one.
	 */
	private Handler handler = new Handler() {
		ProgressDialog progressDialog;
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what == 0) {
				 progressDialog = new ProgressDialog(RegisterAccordActivity.this);
				 progressDialog.setMessage("正在上传身份证照片");
				 progressDialog.setCanceledOnTouchOutside(false);
				 progressDialog.show();
			} else if (what ==1) {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				Toast.makeText(RegisterAccordActivity.this, "身份证照片上传失败", Toast.LENGTH_SHORT).show();
			} else if (what == 2) {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
			} else if (what == 3) {
				if (progressDialog == null) progressDialog = new ProgressDialog(RegisterAccordActivity.this);
				progressDialog.setMessage("正在注册请稍等！");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
			
		}
	};
	
	


private void registerAccord() {
	String phone = phoneEditText.getText().toString().trim();
	String name = nameEditText.getText().toString().trim();
	String pass = passwordEditText.getText().toString().trim();
	String industryName = industry_name.getText().toString().trim();
	String industryScale = industry_scale.getText().toString().trim();
	String industryUnit = industry_unit.getText().toString().trim();
	MyApplication myApplication = (MyApplication) this.getApplication();
	// Sends the area id, the trimmed form fields and the comma-joined photo URLs.
	myApplication.getNetInterFace().registerAccord(areaid, phone, name, pass,industryName,industryScale,industryUnit,netPic, new HttpGetNetData.HttpGetInterFace() {
		@Override
		public void onStart() {
			handler.sendEmptyMessage(3);
		}
		@Override
		public void onResult(String result) {
			try {
				// The dialog is dismissed before the result is examined, whatever the outcome.
				handler.sendEmptyMessage(2);
				if (result.length() == 0) {
					Toast.makeText(RegisterAccordActivity.this, "注册失败请重新注册！", Toast.LENGTH_SHORT).show();
				} else {
					JSONObject jsonObject = new JSONObject(result);
					// ret "true" means success; otherwise msg is matched against the exact
					// duplicate-phone text, and anything else gets the generic failure toast.
					if (PreferencesUtils.isNull(jsonObject, "ret").equals("true")) {
						Toast.makeText(RegisterAccordActivity.this, "注册成功！", Toast.LENGTH_SHORT).show();
						finish();
						
						} else {
						if (PreferencesUtils.isNull(jsonObject, "msg").equals("手机号已被注册，请更换")) {
							Toast.makeText(RegisterAccordActivity.this, "手机号已被注册，请更换", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(RegisterAccordActivity.this, "注册失败请重新注册！", Toast.LENGTH_SHORT).show();
						}
					}
				}
			} catch (Exception e) {
			} 
		} 
	});
}

/**
 * Returns an empty string for an empty path, a null response, a ret other than "true" or a JSON
 * parse failure; uploadImgAndRegister treats that empty string as a failed upload.
 */
public String uploadImage(String localFile) {
	String picUrl = "";
	if (localFile.length() == 0) {
		return picUrl;
	}
	HttpBase http = new HttpBase(this);
	String imgRet = http.uploadFile(localFile,
			"https://ngt.example:5236/api/message?q=addfile");
	if (imgRet != null) {
		try {
			JSONObject jsonObject = new JSONObject(imgRet);
			String ret = PreferencesUtils.isNull(jsonObject, "ret");
			if (ret != null && ret.equals("true")) {
				picUrl = PreferencesUtils.isNull(jsonObject, "url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
	}
	return picUrl;
}}
