/*
 * Shows one training class passed in the Intent as a TrainInfoMoel and offers action buttons.
 * Which buttons appear depends on module types stored in the local business database under the
 * Intent's model code. Network calls run on plain threads that store the response in the shared
 * result field and post a numbered message to mHandler, which parses it on the main thread. Photo
 * uploads go through a fixed order: bt2 resets the counters and opens a picker; the chosen paths
 * arrive through an EventBus IPitcureSelEvent or a camera result; each path is uploaded by
 * UploadFile and reported to uploadImgEvent; once every picture has reported, sendPicInfo saves
 * the collected URLs. EventBus registration in onCreate is matched by unregistration in onDestroy.
 */
package com.mx.torvazo.ngt.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.WebviewActivity;
import com.campus.progress.CashProgress;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.Interceptor.IPitcureSelEvent;
import com.mx.torvazo.clazzcircle.asyctask.UploadFile;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.http.SyncHttpUtil;
import com.mx.torvazo.model.BusinessItem;
import com.mx.torvazo.model.TrainInfoMoel;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.notify.NotifyPicsAdd;
import com.mx.torvazo.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainingInfoActivity extends BaseActivity implements View.OnClickListener {
	private Button bt1,bt2,bt3,bt4,bt5,bt6,bt7;
	private LinearLayout backll;
	private TextView name,school,studnetNum,keci,keshi,startTime,endTime,teacher,remark;
	/**
	 * Read from preferences in onCreate and sent as the jid/usercode and token query parameters.
	 */
	private String JID,TOKEN;
	private String URL = "https://app.example/interface/startCourse.action";
	/**
	 * Built once in onCreate and used only by the confirm-start request.
	 */
	private String URL_PARAMS = "";
	/**
	 * These two flags are set only when the "isALl" extra is "2" and a matching module type
	 * exists; they decide whether bt1 and bt2 are shown.
	 */
	private boolean isKaiKe = false;
	private boolean isUpdatePic = false;
	/**
	 * Sent back to TrainingActivity.ghandler as arg1 after a successful start.
	 */
	private int index;
	/**
	 * 0 means the class has not been started and 1 means it has; both bt1 and bt2 branch on this
	 * value.
	 */
	private int status = 0;
	/**
	 * Each worker thread assigns this before sending its message, so the handler case that follows
	 * reads that request's response.
	 */
	private String result; 
	private TrainInfoMoel tim;
	/**
	 * Counts finished uploads of either outcome; handler cases 1 and 2 compare it with
	 * mPitcureList.size().
	 */
	private int totalUpate = 0;
	/**
	 * Comma-joined URLs of the uploaded images, with a leading comma that sendPicInfo strips.
	 */
	private String pic = "";
	/**
	 * Four lists indexed by pic_type 0 to 3, filled by parseJsonToLookPic.
	 */
	private List<List<String>> imgs = null;
	private List<String> mPitcureList;
	private CashProgress mProgress;
	/**
	 * Index picked in the type dialog, 0 to 3 in picTypeNames order, sent as pictype.
	 */
	private int picType;
	private String classCode = "";
	/**
	 * The sum of the success and failure counts is compared with the list size to find the last
	 * upload callback.
	 */
	private int uploadImgSuccessCount = 0;
	private int uploadImgFailureCount = 0;
	private String imgcontent = ""; // 多张图片用,分隔
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(com.mx.torvazo.ngt.R.layout.activity_traninginfo);
		EventBus.getDefault().register(this);
		JID = PreferencesUtils.getSharePreStr(this,"USER_NAME");
		TOKEN = PreferencesUtils.getSharePreStr(this, "EncodeStr");
		classCode = this.getIntent().getStringExtra("classCode");
		// For example, classCode "C1" and JID "u" give "class_code=C1&jid=u".
		URL_PARAMS = "class_code="+classCode+"&jid="+JID;
		// The "index" extra must be a decimal string, because parseInt throws otherwise.
		index = Integer.parseInt(this.getIntent().getStringExtra("index"));
		name = (TextView)findViewById(R.id.train_name);
		school = (TextView)findViewById(R.id.train_school);
		studnetNum = (TextView)findViewById(R.id.train_studnetnum);
		keci = (TextView)findViewById(R.id.train_keci);
		keshi = (TextView)findViewById(R.id.train_keshi);
		startTime = (TextView)findViewById(R.id.train_startTime);
		endTime = (TextView)findViewById(R.id.train_endTime);
		teacher = (TextView)findViewById(R.id.train_teacher);
		remark = (TextView)findViewById(R.id.train_remark);
		backll = (LinearLayout)findViewById(R.id.trainfo_backll);
		bt1 = (Button)findViewById(R.id.bt1);
		bt2 = (Button)findViewById(R.id.bt2);
		bt3 = (Button)findViewById(R.id.bt3);
		bt4 = (Button)findViewById(R.id.bt4);
		bt5 = (Button) findViewById(R.id.bt5);
		bt6 = (Button)findViewById(R.id.bt6);
		bt7 = (Button) findViewById(R.id.bt7);
		// Runs before the model is read and does not depend on the "isALl" extra.
		setBtnVisible();
		tim = (TrainInfoMoel)this.getIntent().getSerializableExtra("tim");
		name.setText("名称: "+tim.getTitle());
		school.setText("分校: "+tim.getSchoolName());
		studnetNum.setText("学员数量: "+tim.getStudentNum());
		keci.setText("课次: "+tim.getKeci());
		keshi.setText("课时: "+tim.getKeshi());
		startTime.setText("开始时间: "+tim.getStartTime());
		endTime.setText("结束时间: "+tim.getEndTime());
		teacher.setText("授课教师: "+tim.getTeacherName());
		remark.setText("简介:\n "+tim.getJianje());
		// The "isALl" extra must be present. Unless it equals "2", isKaiKe and isUpdatePic stay
		// false, so bt1 and bt2 are hidden.
		if(this.getIntent().getStringExtra("isALl").equals("2")){
			String modelCode = this.getIntent().getStringExtra("modelCode");
			List<BusinessItem> businessList = new ArrayList<BusinessItem>();
			DBManager.Instance(TrainingInfoActivity.this).getBusinessDb().qureyBusinessList(businessList, modelCode, "");
			for (BusinessItem businessItem : businessList) {
				System.out.println(businessItem.module_type);
				if(businessItem.module_type!=null && businessItem.module_type.equals("querenkaike")){
					isKaiKe = true;
				}
				if(businessItem.module_type!=null && businessItem.module_type.equals("shangchuanzhaopian")){
					isUpdatePic = true;
				}
            }
		}
		status = tim.getStatus();
		// With status 1 the button shows the saved photos; otherwise it confirms the start.
		if(isKaiKe){
			bt1.setVisibility(View.VISIBLE);
			if(status==1){
				bt1.setText("查看照片");
			}else{
				bt1.setText("确认开课");
			}
		}else{
			bt1.setVisibility(View.GONE);
		}
		if(isUpdatePic){
			bt2.setVisibility(View.VISIBLE);
		}else{
			bt2.setVisibility(View.GONE);
		}
		backll.setOnClickListener(this);
		bt1.setOnClickListener(this);
		bt2.setOnClickListener(this);
		bt3.setOnClickListener(this);
		bt4.setOnClickListener(this);
		bt5.setOnClickListener(this);
		bt6.setOnClickListener(this);
		bt7.setOnClickListener(this);
	}

	/**
	 * For each business item of the model code whose type matches, one of bt4 to bt7 is labelled
	 * with module_name and shown; a button with no match keeps its layout visibility.
	 */
	private void setBtnVisible() {
		String modelCode = getIntent().getStringExtra("modelCode");
		List<BusinessItem> businessList = new ArrayList<BusinessItem>();
		DBManager.Instance(TrainingInfoActivity.this).getBusinessDb().qureyBusinessList(businessList, modelCode, "");
		for (BusinessItem businessItem : businessList) {
			System.out.println(businessItem.module_type);
			if(businessItem.module_type!=null && businessItem.module_type.equals("manyidupingjia")){
				bt4.setText(businessItem.module_name);
				bt4.setVisibility(View.VISIBLE);
			}
			if(businessItem.module_type!=null && businessItem.module_type.equals("yanshoubaogao")){
				bt6.setText(businessItem.module_name);
				bt6.setVisibility(View.VISIBLE);
			}
			if(businessItem.module_type!=null && businessItem.module_type.equals("jiaocaimulu")){
				bt5.setText(businessItem.module_name);
				bt5.setVisibility(View.VISIBLE);
			}
			if(businessItem.module_type!=null && businessItem.module_type.equals("peixunkejian")){
				bt7.setText(businessItem.module_name);
				bt7.setVisibility(View.VISIBLE);
			}
        }
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	/**
	 * EventBus calls this on the main thread. Events whose shot flag is not 1 are ignored. A path
	 * such as "a.jpg;b.jpg" becomes two list entries, and both uploads start at once.
	 */
	public void onEventMainThread(IPitcureSelEvent event) {
		if (event == null
				|| event.getmFlagShot() != 1) {
			return;
		}
		mPitcureList = new ArrayList<String>();
		if (event.getPath() != null && event.getPath().length() > 0) {
			String[] picStrings = event.getPath().split(";");
			for (int i = 0; i < picStrings.length; i++) {
				mPitcureList.add(picStrings[i]);
			}
		}
		// The progress dialog is dismissed in handler case 3 after the URLs are saved.
		mProgress = new CashProgress(this);
		mProgress.showProgress("图片处理中...");
		for (int i = 0; i < mPitcureList.size(); i++) {
			new UploadFile(this, uploadImgEvent).asyUploadImg(
					mPitcureList.get(i), true);
		}
	}
	
	@Override
	public void onClick(View arg0) {
		 int id = arg0.getId();
		switch (id) {
		case R.id.trainfo_backll:
			finish();
			break;
		case R.id.bt1:
			if(status==0){
				new Thread(){
					public void run(){
						SyncHttpUtil shu = new SyncHttpUtil();
						result = shu.httpGet(URL, URL_PARAMS);
						// A null response sends no message, so the button and status stay
						// unchanged.
						if(result!=null){
							Message msg = new Message();
							msg.what = 0;
							mHandler.sendMessage(msg);
						}
					}
				}.start();
			}else{
				new Thread(){
					public void run(){
						String url = "https://app.example/amis/retrieveClassPicture.action";
						// Uses the class code from the model, not the Intent's classCode extra.
						String params = "classid="+tim.getClassCode()+"&usercode="+JID+"&token="+TOKEN;
						System.out.println(url);
						SyncHttpUtil shu = new SyncHttpUtil();
						result = shu.httpGet(url, params);
						Message msg = new Message();
						msg.what = 4;
						mHandler.sendMessage(msg);
					}
				}.start();
			}
			break;
		case R.id.bt2:
			if(status==0){
				Toast.makeText(this, "请先确认开课再上传照片",Toast.LENGTH_SHORT).show();
			}else{
				// Clears the previous batch so that its counts and URLs cannot end the new batch
				// early or be sent with it.
				if(mPitcureList!=null){
					mPitcureList.clear();
				}
				totalUpate = uploadImgSuccessCount = uploadImgFailureCount = 0;
				pic = imgcontent = "";
				AlertDialog.Builder builder	 = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle("选择上传的照片类型：");
				final String[] picTypeNames = {"集中培训时期照片","实践培训时期照片","参考观察时期照片","后续服务资料照片"};
				builder.setItems(picTypeNames, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						picType = which;
						Intent albumintent = new Intent(TrainingInfoActivity.this, NotifyPicsAdd.class);
						// Opens the picker with request code 1; a result code of 1 from it leads
						// to the camera in onActivityResult.
						albumintent.putExtra("count", 9);
						albumintent.putExtra("album", 1);
						startActivityForResult(albumintent, 1);
					}
				});
				builder.show();
			}
			
			break;
		case R.id.bt3:
			Intent in = new Intent(this,TrainingClassInfoActivity.class);
			in.putExtra("classCode", classCode);
			in.putExtra("tim", tim);
			startActivity(in);
			break;
		case R.id.bt4:
			//满意度评价
			Intent evaIntent = new Intent(TrainingInfoActivity.this,SatisfactionEvaluationActivity.class);
			evaIntent.putExtra("classCode", classCode);
			evaIntent.putExtra("title", bt4.getText().toString());
			startActivity(evaIntent);
			break;
		case R.id.bt5:
			//教材目录
			Intent bookIntent = new Intent(TrainingInfoActivity.this,TrainingBookListActivity.class);
			bookIntent.putExtra("classCode", classCode);
			bookIntent.putExtra("title", bt5.getText().toString());
			startActivity(bookIntent);
			break;
		case R.id.bt6:
			//验收报告
			Intent acceptanceIntent = new Intent(TrainingInfoActivity.this,WebviewActivity.class);
			acceptanceIntent.putExtra("title", "验收报告");
			// Built from the Intent's classCode and JID and shown in the web view.
			String url = "http://app.example/interface/caReport.action?class_id="+classCode+"&jid="+JID;
			acceptanceIntent.putExtra("url", url);
			startActivity(acceptanceIntent);
			break;
		case R.id.bt7:
			Intent coursewareIntent = new Intent(TrainingInfoActivity.this,TrainingCoursewareActivity.class);
			coursewareIntent.putExtra("classCode", classCode);
			coursewareIntent.putExtra("title", bt7.getText().toString());
			startActivity(coursewareIntent);
			break;
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so these cases can update
	 * views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// When the start succeeds, the status becomes 1, bt1 switches to viewing photos and
			// TrainingActivity's handler gets what 0 with this row's index.
			case 0:
				boolean b = parseJsonToTrainInfo(result);
				System.out.println(b);
				if(b){
					status=1;
					bt1.setText("查看照片");
					Toast.makeText(TrainingInfoActivity.this, "开课成功!", Toast.LENGTH_SHORT).show();
					Message msg2 = new Message();
					msg2.what = 0;
					msg2.arg1 = index;
					TrainingActivity.ghandler.sendMessage(msg2);
				}
				break;
			// Cases 1 and 2 differ only in the toast. Whichever arrives last, sendPicInfo runs
			// once totalUpate reaches the list size; for example, with 3 pictures, 2 successes and
			// 1 failure, it saves the 2 URLs.
			case 1:
				Toast.makeText(TrainingInfoActivity.this, "有一张图片上传失败", Toast.LENGTH_SHORT).show();
				if(totalUpate == mPitcureList.size()){
					sendPicInfo();
				}
				break;
			case 2:
				System.out.println(">>>>>>>>>>case 2");
				System.out.println(mPitcureList.size());
				if(totalUpate == mPitcureList.size()){
					System.out.println(">>>>>>>>case 2>>>>");
					sendPicInfo();
				}
				break;
			// The progress is dismissed whether or not the save succeeded.
			case 3://上传图片信息
				if(parseJsonToTrainInfo(result)){
	        		Toast.makeText(TrainingInfoActivity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
	        	}
				if(mProgress !=null){
					mProgress.chanelProgress();
					mProgress = null;
				}
				break;
			case 4:
				parseJsonToLookPic(result);
				Intent intent = new Intent(TrainingInfoActivity.this,TrainingPicActivity.class);
				// The four lists are passed as extras "list0" to "list3".
				for(int i=0;i<imgs.size();i++){
					intent.putStringArrayListExtra("list"+i, (ArrayList<String>) imgs.get(i));
				}
				startActivity(intent);
				break;
			}
		}
	};
	
	/**
	 * Returns true only when the "ret" value reads as the string "true". Any exception during
	 * parsing, such as malformed text, is caught and yields false.
	 */
	public boolean parseJsonToTrainInfo(String json){
		boolean b = false;
		try{
			JSONObject jsonObject = new JSONObject(json);
			String ret = PreferencesUtils.isNull(jsonObject,"ret");
			if("true".equals(ret)){
				b = true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * Applies the same "ret" test and also logs the raw input.
	 */
	public boolean parseJsonToUpdatePic(String json){
		boolean b = false;
		try{
			System.out.println("json:"+json);
			JSONObject jsonObject = new JSONObject(json);
			String ret = PreferencesUtils.isNull(jsonObject,"ret");
			if("true".equals(ret)){
				b = true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * Resets imgs to four empty lists before parsing, so handler case 4 always finds four lists,
	 * even on failure. The "data" field is itself a JSON string and is parsed again.
	 */
	public boolean parseJsonToLookPic(String json){
		boolean b = false;
		try{
			System.out.println("json:"+json);
			imgs = new ArrayList<List<String>>();
			for(int i=0;i<4;i++){
				List<String> listTemp = new ArrayList<String>();
				imgs.add(listTemp);
			}
			JSONObject jsonObject = new JSONObject(json);
			String ret = PreferencesUtils.isNull(jsonObject,"ret");
			if("true".equals(ret)){
				 JSONObject json2 = new JSONObject(PreferencesUtils.isNull(jsonObject,"data"));
				 JSONArray imgurls = json2.getJSONArray("imgurls");
				 for(int k=0;k<imgurls.length();k++){
					 // For example, {"pic_type":"2","resource_img_url":"u"} adds "u" to imgs[2]. A
					 // type outside 0 to 3 throws; the exception is caught, and the URLs added so
					 // far remain.
					 int type = Integer.parseInt(PreferencesUtils.isNull(imgurls.getJSONObject(k),"pic_type"));
					 System.out.println("type:"+type);
					 String resource_img_url = PreferencesUtils.isNull(imgurls.getJSONObject(k),"resource_img_url");
					 imgs.get(type).add(resource_img_url);
				 }
				 b = true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
	
	//上传图片信息
	public void sendPicInfo(){
		// Runs the save request off the main thread and then posts case 3. For example, a pic of
		// ",a,b" is sent as "a,b".
		new Thread(){
			public void run(){
				System.out.println(">>>>>>>>sendPicInfo>>>>");
				String url = "https://app.example/amis/saveClassPicture.action";
				if(pic.startsWith(",")){
					pic = pic.substring(1,pic.length());
				}
				System.out.println("pic:"+pic);
				String params = "classid="+tim.getClassCode()+"&pictype="+picType+"&usercode="+JID+"&token="+TOKEN+"&picurl="+pic;
				SyncHttpUtil shu = new SyncHttpUtil();
				result = shu.httpGet(url, params);
				Message msg = new Message();
				msg.what = 3;
				mHandler.sendMessage(msg);
			}
		}.start();
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 from the picker means the camera was chosen, so CameraActivity opens with
		// request code 100.
		if (requestCode == 1 && resultCode == 1) {
			// 跳转到CameraActivity拍照
			Intent intent = new Intent();
			intent.setClass(this, CameraActivity.class);
			intent.putExtra("ID", "friendcircle");
			startActivityForResult(intent, 100);
		} else if (requestCode == 100 && resultCode == RESULT_OK) {
			// 拍照返回,上传照片
			String path = data.getStringExtra("path");
			System.out.println("path:"+path);
			// A single-entry list, so the upload callbacks finish the batch after one report.
			mPitcureList = new ArrayList<String>();
			mPitcureList.add(path);
			mProgress = new CashProgress(this);
			mProgress.showProgress("图片处理中...");
			new UploadFile(this, uploadImgEvent).asyUploadImg(path, true);
		}
	}
	
	/**
	 * Each callback counts one finished upload. The callback that brings successes plus failures
	 * up to the list size posts message 1 or 2.
	 */
	private AsyEvent uploadImgEvent = new AsyEvent() { // 多张图片上传
		@Override
		public void onStart() {
		}
		@Override
		public void onFailure(Object object) {
			System.out.println("failure");
			totalUpate++;
			uploadImgFailureCount++;
			if (uploadImgSuccessCount + uploadImgFailureCount == mPitcureList.size()) {
				mHandler.sendEmptyMessage(1);
			}
		}
		@Override
		public void onSuccess(Object object) {
			System.out.println("onSuccess");
			totalUpate++;
			uploadImgSuccessCount++;
			// Only the text before the first ";" is kept. For example, "u1;x" appends ",u1" to
			// imgcontent.
			String imgMsg = object.toString();
			imgcontent += "," + imgMsg.split(";")[0];
			pic = imgcontent;
			if (uploadImgSuccessCount + uploadImgFailureCount == mPitcureList.size()) {
				mHandler.sendEmptyMessage(2);
			}
		}
	};
}
