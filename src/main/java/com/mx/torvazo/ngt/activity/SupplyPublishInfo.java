/*
 * This activity shows one supply or demand listing in one of three modes, chosen by the "type"
 * intent extra. Mode "1" is a blank publish form, "2" is a read-only view of an existing listing,
 * and "3" edits an existing listing and shows a delete button. onCreate reads the credentials,
 * fills the category spinner from the serialized "listfl" list and, in modes 2 and 3, copies the
 * "sm" SupplyModel into the views. Shared fields (sdflag, areaid, fenleiId, pic) collect the form
 * state that the send button checks and posts on a background thread, and mHandler reports the
 * result on the main thread. Pictures arrive as an EventBus event and are uploaded one file at a
 * time, and the upload callbacks rebuild pic.
 */
package com.mx.torvazo.ngt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.ImagePagerActivity;
import com.campus.progress.CashProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.Interceptor.IPitcureSelEvent;
import com.mx.torvazo.adapter.GridViewAdapter;
import com.mx.torvazo.clazzcircle.asyctask.UploadFile;
import com.mx.torvazo.component.MyGridView;
import com.mx.torvazo.http.SyncHttpUtil;
import com.mx.torvazo.model.SupplyFenleiModel;
import com.mx.torvazo.model.SupplyModel;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.notify.NotifyPicsAdd;
import com.mx.torvazo.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SupplyPublishInfo extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{

	/**
	 * Endpoint for new listings. Send uses it unless type is "3", in which case it posts to the
	 * update endpoint instead.
	 */
	private String URL = "https://supply.example/saveDemand.action";
	
	/**
	 * CODE and TOKEN are loaded from preferences in onCreate and sent as usercode and token with
	 * every request.
	 */
	private String CODE = "";
	private String TOKEN = "";
	/**
	 * Mode string from the intent. It is compared with "1", "2" and "3" in onCreate, and again in
	 * the send thread to choose update or save.
	 */
	private String type = "";
	
	private TextView title,price,fenlei,area,phone,contract,desc,jubao,liulan;
	private EditText titleInput,priceInput1,priceInput2,phoneInput,descInput,contractInput;
	private Spinner spinner;
	private RadioGroup radiog;
	private RadioButton gong,qiu;
	
	private Button callphone,send,picupdate,delete;
	
	private MyGridView viewPic;
	/**
	 * Comma-separated image names sent as picurls. It is often built with a leading comma, which
	 * loadImgToViewPage strips before splitting.
	 */
	private String pic = "";
	private String fenleiId = "";
	/**
	 * 1 means the gong button is checked and 0 means qiu; -1 means neither is chosen yet, and send
	 * refuses to post while it is -1.
	 */
	private int sdflag = -1;
	private int sdid = -1;
	/**
	 * Stays empty until SetLocationActivity returns an area or mode 3 prefills it; send refuses to
	 * post while it is empty.
	 */
	private String areaid = "";
	/**
	 * Written by the send thread and read by handler case 3. If the request throws, it keeps its
	 * earlier value, so a first failure parses "" and shows the failure toast.
	 */
	private String result = "";
	private List<SupplyFenleiModel> listfl;
	private GridViewAdapter gviewadapter;
	private ImageView back;
	private TextView backText;
	private LinearLayout backll,jbll;
	private Context mContext;
	private String id = "";
	private TextView priceP;
	private CashProgress mProgress;
	private List<String> mPitcureList;
	/**
	 * Number of finished uploads, successes and failures together. The handler compares it with
	 * mPitcureList.size() to close the progress dialog, then resets it to 0.
	 */
	private int totalUpate=0;
	private String[] imgs = {
			
	};
	private LinearLayout supply_areall;
	private String phoneStr = "";
	/**
	 * These counters and imgcontent are reset by the picture button, so each new batch replaces
	 * the previous pictures.
	 */
	private int uploadImgSuccessCount = 0;
	private int uploadImgFailureCount = 0;
	private String imgcontent = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_supplypublishinfo);
		mContext = this;
		// Registration lets onEventMainThread receive picture selections; onDestroy unregisters.
		EventBus.getDefault().register(this);
		type = getIntent().getStringExtra("type");
		
		TOKEN = PreferencesUtils.getSharePreStr(this, "EncodeStr");
		CODE = PreferencesUtils.getSharePreStr(this, "USER_NAME");
		
		radiog = (RadioGroup)findViewById(R.id.supply_gendergroup);
		gong = (RadioButton)findViewById(R.id.supply_gong);
		qiu = (RadioButton)findViewById(R.id.supply_qiu);
		
		title = (TextView)findViewById(R.id.supply_title);
		price = (TextView)findViewById(R.id.supply_price);
		fenlei = (TextView)findViewById(R.id.supply_fenlei);
		area = (TextView)findViewById(R.id.supply_area);
		phone = (TextView)findViewById(R.id.supply_phone);
		contract = (TextView)findViewById(R.id.supply_contract);
		desc = (TextView)findViewById(R.id.supply_desc);
		jubao = (TextView)findViewById(R.id.supply_jhbao);
		liulan = (TextView)findViewById(R.id.supply_num);
		

		titleInput = (EditText)findViewById(R.id.supply_titleinput);
		priceInput1 = (EditText)findViewById(R.id.supply_price1);
		priceInput2 = (EditText)findViewById(R.id.supply_price2);
		phoneInput = (EditText)findViewById(R.id.supply_phoneinput);
		descInput = (EditText)findViewById(R.id.supply_descinput);
		contractInput = (EditText)findViewById(R.id.supply_contractinput);

		spinner = (Spinner)findViewById(R.id.supply_spinner);
		callphone = (Button)findViewById(R.id.supply_callphone);
		send = (Button)findViewById(R.id.supply_sendaa);
		picupdate = (Button)findViewById(R.id.supply_picupdate);
		viewPic = (MyGridView)findViewById(R.id.supply_list);
		jbll = (LinearLayout)findViewById(R.id.supply_jbll);
		back = (ImageView)findViewById(R.id.supplyinfo_back);
		backText = (TextView)findViewById(R.id.supplyinfo_backText);
		backll = (LinearLayout)findViewById(R.id.supplyinfo_backll);
		
		priceP = (TextView)findViewById(R.id.supply_p);
		
		supply_areall = (LinearLayout)findViewById(R.id.supply_areall);
		delete = (Button)findViewById(R.id.supply_delete);
		
		back.setOnClickListener(this);
		backText.setOnClickListener(this);
		backll.setOnClickListener(this);
		
		delete.setOnClickListener(this);
		
		// The first category's code becomes the default fenleiId, so a publish that never touches
		// the spinner still sends a category. An empty list leaves fenleiId as "".
		listfl = (ArrayList<SupplyFenleiModel>)getIntent().getSerializableExtra("listfl");
		
		String[] fenleiNames = new String[listfl.size()];
		for (int i = 0; i < listfl.size(); i++) {
			if(i==0){
				fenleiId = listfl.get(0).getCode();
			}
			fenleiNames[i] = listfl.get(i).getName();
		}

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, fenleiNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		spinner.setVisibility(View.VISIBLE);
		
		// Mode 1 shows the editable form without delete.
		if(type.equals("1")){
			this.switchShow(true);
			delete.setVisibility(View.INVISIBLE);
		}else if(type.equals("2")){
			// Mode 2 shows the read-only views plus the report and call controls.
			this.switchShow(false);
			
			delete.setVisibility(View.INVISIBLE);
			SupplyModel sm = (SupplyModel)getIntent().getSerializableExtra("sm");
			id = sm.getId();
			// 1代表供应
			if(sm.getSdflag()==1){
				title.setText("【供应】 "+sm.getTitle());	
			}else{
				title.setText("【求购】 "+sm.getTitle());	
			}
			
			price.setText(sm.getPrice());
			
			// The shown category name comes from matching codes. If several match, the last one
			// wins; if none match, the label keeps its layout text.
			for (int i = 0; i < listfl.size(); i++) {
				String code = listfl.get(i).getCode();
				if(code.equals(sm.getFenleiId())){
					fenlei.setText(listfl.get(i).getName());	
				}
			}
			contract.setText(sm.getContract());
			phone.setText(sm.getPhone());
			phoneStr=sm.getPhone();
			area.setText(sm.getArea());
			desc.setText(sm.getDesc());
			liulan.setText("浏览"+sm.getViewNum()+"次");
			// The images are rebuilt with a leading comma, e.g. {"a","b"} becomes ",a,b", which
			// loadImgToViewPage turns into "a,b".
			pic = "";
			for (int i = 0; i < sm.getImgs().length; i++) {
				pic = pic + "," + sm.getImgs()[i];
			}
			this.loadImgToViewPage();
			jubao.setOnClickListener(this);
			// Raises the view count on a background thread; the reply is only printed.
			new Thread(){
				public void run() {
					SyncHttpUtil shu = new SyncHttpUtil();
					String url = "https://supply.example/addDemandViewNum.action";
					String params = "usercode=" + CODE +"&token="+TOKEN +"&sdid="+id;
					String json = shu.httpGet(url, params);
					System.out.println(json);
				};
			}.start();
		}else if(type.equals("3")){// 跟新界面
			this.switchShow(true);
			delete.setVisibility(View.VISIBLE);
			SupplyModel sm = (SupplyModel)getIntent().getSerializableExtra("sm");
			id = sm.getId();
			// Prefilling sdflag lets send pass its check without the user touching the radio group
			// again.
			sdflag = sm.getSdflag();
			if(sm.getSdflag()==1){
				gong.setChecked(true);
			}else{
				qiu.setChecked(true);
			}
			areaid = sm.getAreaId();
			for (int i = 0; i < listfl.size(); i++) {
				// The spinner listener may fire later for this position and sets the same code
				// again.
				if(listfl.get(i).getCode().equals(sm.getFenleiId())){ spinner.setSelection(i); fenleiId = sm.getFenleiId(); }
			}
			titleInput.setText(sm.getTitle());
			priceInput1.setText(sm.getPrice()+"");
			priceInput2.setText(sm.getPrice2()+"");
			contractInput.setText(sm.getContract());
			phoneInput.setText(sm.getPhone());
			phoneStr=sm.getPhone();
			area.setText(sm.getArea());
			descInput.setText(sm.getDesc());
			pic="";
			for (int i = 0; i < sm.getImgs().length; i++) {
				pic = pic + "," + sm.getImgs()[i];
			}
			this.loadImgToViewPage();
		}
	}
	
	/**
	 * true shows the input views and attaches listeners for send, picture upload, the radio group
	 * and the area picker. false shows the read-only text, the report row and the call button.
	 * Each listener is attached only in the branch that shows its view.
	 */
	public void switchShow(boolean b){
		if(b){
			
			title.setVisibility(View.INVISIBLE);
			price.setVisibility(View.INVISIBLE);
			fenlei.setVisibility(View.INVISIBLE);
			callphone.setVisibility(View.INVISIBLE);
			contract.setVisibility(View.INVISIBLE);
			phone.setVisibility(View.INVISIBLE);
			desc.setVisibility(View.INVISIBLE);
			
			radiog.setVisibility(View.VISIBLE);
			area.setVisibility(View.VISIBLE);

			titleInput.setVisibility(View.VISIBLE);
			priceInput1.setVisibility(View.VISIBLE);
			
			phoneInput.setVisibility(View.VISIBLE);
			spinner.setVisibility(View.VISIBLE);
			send.setVisibility(View.VISIBLE);
			picupdate.setVisibility(View.VISIBLE);
			descInput.setVisibility(View.VISIBLE);
			contractInput.setVisibility(View.VISIBLE);
			jbll.setVisibility(View.GONE);
			
			send.setOnClickListener(this);
			picupdate.setOnClickListener(this);
			radiog.setOnCheckedChangeListener(this);
			area.setOnClickListener(this);
			supply_areall.setOnClickListener(this);
		}else{
			title.setVisibility(View.VISIBLE);
			price.setVisibility(View.VISIBLE);
			fenlei.setVisibility(View.VISIBLE);
			callphone.setVisibility(View.VISIBLE);
			contract.setVisibility(View.VISIBLE);
			phone.setVisibility(View.VISIBLE);
			desc.setVisibility(View.VISIBLE);
			area.setVisibility(View.VISIBLE);
			priceP.setVisibility(View.INVISIBLE);
			
			radiog.setVisibility(View.INVISIBLE);

			titleInput.setVisibility(View.INVISIBLE);
			priceInput1.setVisibility(View.INVISIBLE);
			priceInput2.setVisibility(View.INVISIBLE);
			
			phoneInput.setVisibility(View.INVISIBLE);
			spinner.setVisibility(View.INVISIBLE);
			send.setVisibility(View.INVISIBLE);
			picupdate.setVisibility(View.INVISIBLE);
			descInput.setVisibility(View.INVISIBLE);
			contractInput.setVisibility(View.INVISIBLE);
			jbll.setVisibility(View.VISIBLE);
			
			callphone.setOnClickListener(this);
		}
	}
	
	/**
	 * Strips one leading comma, splits pic into imgs and binds them to the grid. Tapping a cell
	 * opens ImagePagerActivity at that position with the full list. An empty pic splits into one
	 * empty-string entry.
	 */
	public void loadImgToViewPage() {
		if(pic.startsWith(",")){
			pic = pic.substring(1, pic.length());
		}
		imgs = pic.split(",");
		
			List<String> listPic = new ArrayList<String>();
			for (int i = 0; i < imgs.length; i++) {
				listPic.add(imgs[i]);
				System.out.println(">>>>>>>:" + imgs[i]);
			}
			viewPic.setAdapter(new GridViewAdapter(SupplyPublishInfo.this,0,imgs,viewPic));
			viewPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long rowId) {
					Intent intent = new Intent(SupplyPublishInfo.this, ImagePagerActivity.class);
					Bundle b = new Bundle();
					b.putInt("img_position", position);
					b.putStringArrayList("imgs", (ArrayList<String>) listPic);
					b.putInt("type", 0);
					intent.putExtras(b);
					startActivity(intent);
				}
			});
	}
	
	@Override
	public void onClick(View v) {
		// Back controls finish the activity. The other ids start requests, pickers or a phone
		// call.
		int cid = v.getId();
		switch (cid) {
		case R.id.supplyinfo_back:
		case R.id.supplyinfo_backText:
		case R.id.supplyinfo_backll:
			this.finish();
			break;
			
		case R.id.supply_delete:
			// Delete runs a GET off the main thread. Only a reply whose ret is "true" shows the
			// toast and returns to SupplyPublish; any other reply does nothing visible.
			new Thread(){
				public void run() {
					SyncHttpUtil shu = new SyncHttpUtil();
					String url = "https://supply.example/delDemand.action";
					String params = "usercode=" + CODE +"&token="+TOKEN +"&sdid="+id;
					String json = shu.httpGet(url, params);
					boolean b = parseJsonToUpdatePic(json);
					if(b){
						// UI work must run on the main thread
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(SupplyPublishInfo.this, "删除成功", Toast.LENGTH_LONG).show();
								Intent intent = new Intent(SupplyPublishInfo.this, SupplyPublish.class);
								startActivity(intent);
								finish();
							}
						});
					}
				};
			}.start();
			break;
			
		case R.id.supply_areall:
		case R.id.supply_area:
			// Request code 200 is the one onActivityResult handles for the area picker.
			Intent intent = new Intent(this,SetLocationActivity.class);
			startActivityForResult(intent, 200);
			break;
			
		case R.id.supply_sendaa:
			// The checks run in order: flag, area, title, price, phone. The first one that fails
			// shows its toast and leaves the switch before any request is built.
			if(sdflag==-1){
				Toast.makeText(this, "请选择供应还是求购", Toast.LENGTH_SHORT).show();
				break;
			}
			if(areaid.equals("")){
				Toast.makeText(this, "请选择地区", Toast.LENGTH_SHORT).show();
				break;
			}
			String title = titleInput.getText().toString();
			if(title.equals("")){
				Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
				break;
			}
			String price = priceInput1.getText().toString();
			if(price==null || price.length()==0 ){
				Toast.makeText(this, "请输入价格", Toast.LENGTH_SHORT).show();
				break;
			}
			String linkman = contractInput.getText().toString();
			String phone = phoneInput.getText().toString();
			// The phone must be at most 13 characters and digits only. An empty phone passes both
			// checks, since [0-9]* matches "". "138-0000" fails isNumeric.
			if(phone.length()>13){
				Toast.makeText(this, "电话号码过长", Toast.LENGTH_SHORT).show();
				break;
			}
			if(!isNumeric(phone)){
				Toast.makeText(this, "请输入正确的电话", Toast.LENGTH_SHORT).show();
				break;
			}
			String desc = descInput.getText().toString();
			// The params are built on the main thread and declared final so the thread can use
			// them. price1 and price2 are always sent as "0", and only priceInput1 is read.
			final RequestParams params = new RequestParams("UTF-8");
			params.addBodyParameter("usercode", CODE);
			params.addBodyParameter("token", TOKEN);
			params.addBodyParameter("sdflag", sdflag+"");
			params.addBodyParameter("typecode", fenleiId);
			params.addBodyParameter("areaid", areaid);
			params.addBodyParameter("title", title);
			params.addBodyParameter("picurls", pic);
			params.addBodyParameter("ngtSupplyDemand.price", price);
			params.addBodyParameter("ngtSupplyDemand.price1", "0");
			params.addBodyParameter("ngtSupplyDemand.price2", "0");
			params.addBodyParameter("ngtSupplyDemand.linkman", linkman);
			params.addBodyParameter("ngtSupplyDemand.phone", phone);
			params.addBodyParameter("ngtSupplyDemand.description", desc);
			
			new Thread(){
				public void run() {
					// The timeout argument is in milliseconds, 1000*10 = 10000.
					HttpUtils httpUtils = new HttpUtils(1000*10); 
					try {
						// Edit mode adds sdid so the update endpoint knows which listing to
						// change.
						if(type.equals("3")){
							String url = "https://supply.example/updateDemand.action";
							params.addBodyParameter("sdid", id);
							ResponseStream sendSync = httpUtils.sendSync(HttpRequest.HttpMethod.POST, url, params);
							result = sendSync.readString();
						}else{
							ResponseStream sendSync = httpUtils.sendSync(HttpRequest.HttpMethod.POST, URL, params);
							result = sendSync.readString();
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Message 3 is sent even after an exception, so the handler always reports
					// success or failure.
					Message msg = new Message();
					msg.what=3;
					mHandler.sendMessage(msg);
				};
			}.start();
			
			break;
			
		case R.id.supply_picupdate:
			// Clearing pic and the counters before opening the picker makes the next upload batch
			// start from an empty list.
			pic = imgcontent = "";
			uploadImgSuccessCount = uploadImgFailureCount = 0;
			Intent intent2 = new Intent(SupplyPublishInfo.this,NotifyPicsAdd.class);
			intent2.putExtra("count",9);
			intent2.putExtra("album", 1);
			startActivity(intent2);
			break;
			
		case R.id.supply_callphone:
			// ACTION_CALL dials phoneStr, which onCreate sets from the listing.
			Intent intentP = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phoneStr));
			startActivity(intentP);
			break;
			
		case R.id.supply_jhbao:
			// Sends a report with the fixed description "a" for this listing; the reply is only
			// printed.
			new Thread(){
				public void run() {
					SyncHttpUtil shu = new SyncHttpUtil();
					String url = "https://supply.example/saveDemandReport.action";
					String params = "usercode=" + CODE +"&token="+TOKEN +"&description=a&sdid="+id;
					String json = shu.httpGet(url, params);
					System.out.println(json);
				};
			}.start();
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * Returns true for empty or all-digit strings: "123" gives true, "12a" gives false.
	 */
	public boolean isNumeric(String str){ 
		Pattern pattern = Pattern.compile("[0-9]*"); 
		return pattern.matcher(str).matches();    
	} 

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the checked button to sdflag; any other id leaves it unchanged.
		if(checkedId==gong.getId()){
			sdflag = 1;
		}else if(checkedId==qiu.getId()){
			sdflag = 0;
		}
	}

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
			// Keeps fenleiId in step with the spinner by reading the code at the same index in
			// listfl as the names array.
			fenleiId = listfl.get(pos).getCode();
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	private ArrayAdapter<String> adapter;

	/**
	 * The handler is created with the activity, so its messages run on the main thread, where the
	 * Toasts and the new activity can be started.
	 */
	private Handler mHandler = new Handler() {  
		@Override  
		public void handleMessage(Message msg) {  
			switch (msg.what) {  	
			case 3:
				// Success means ret is "true": the activity shows a toast, opens SupplyPublish and
				// finishes itself; anything else shows the failure toast.
				boolean b = parseJsonToUpdatePic(result);
				if(b){
					Toast.makeText(mContext, "发布成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(mContext, SupplyPublish.class);
					mContext.startActivity(intent);
					((Activity)mContext).finish();
				}else{
					Toast.makeText(mContext, "发布失败", Toast.LENGTH_SHORT).show();
				}
				break;
				
			// onFailure sends this only when successes plus failures equal the batch size.
			case 1:
				Toast.makeText(SupplyPublishInfo.this, "有一张图片上传失败", Toast.LENGTH_SHORT).show();
				// Closes the progress dialog and redraws the grid only after the whole batch has
				// finished. With 3 pictures, totalUpate reaches 3 on the last callback.
				if(totalUpate==mPitcureList.size() && mProgress!=null){
					totalUpate = 0;
					mProgress.chanelProgress();
					mProgress = null;
					loadImgToViewPage();
				}
				break;
				
			// Sent after every success, but it closes the dialog only on the last one. Example:
			// success, success, failure gives messages 2, 2, 1, and only the third closes the
			// dialog.
			case 2:
				if(totalUpate==mPitcureList.size() && mProgress!=null){
					totalUpate = 0;
					mProgress.chanelProgress();
					mProgress = null;
					loadImgToViewPage();
				}
				break;
				
			default:
				break;
			}  
		}  
	};
	// 异步上传图片 成功后回调
		private AsyEvent uploadImgEvent = new AsyEvent() {
			public void onStart() {

			};

			public void onFailure(Object error) {
				totalUpate++;
				uploadImgFailureCount++;
				if (uploadImgSuccessCount + uploadImgFailureCount == mPitcureList
						.size()) {
					mHandler.sendEmptyMessage(1);
				}
			};

			public void onSuccess(Object obj) {
				totalUpate++;
				uploadImgSuccessCount++;
				String imgMsg = obj.toString();
				// Keeps the text before the first semicolon of the reply, so "x.jpg;y" appends
				// ",x.jpg", and pic mirrors imgcontent after each success.
				imgcontent += "," + imgMsg.split(";")[0];
				pic = imgcontent;
				mHandler.sendEmptyMessage(2);
			};
		};
	
	/**
	 * EventBus calls this on the main thread. Only events whose flag is 1 are used: the path is
	 * split on ";" into mPitcureList, the progress dialog opens, and each file gets its own
	 * UploadFile with the shared callback.
	 */
	public void onEventMainThread(IPitcureSelEvent obj) {
		if (obj != null) {
			if (obj.getmFlagShot() == 1) {
				mPitcureList = new ArrayList<String>();
				if (obj.getPath() != null && obj.getPath().length() > 0) {
					String[] picStrings = obj.getPath().split(";");
					for (int i = 0; i < picStrings.length; i++) {
						mPitcureList.add(picStrings[i]);
					}
				}
				mProgress = new CashProgress(this);
				mProgress.showProgress("图片处理中...");
				for (int i = 0; i < mPitcureList.size(); i++) {
					new UploadFile(this, uploadImgEvent).asyUploadImg(
							mPitcureList.get(i), true);
				}
			}
		}
	};

	/**
	 * Returns true only when the reply parses as JSON and its "ret" field, read through
	 * PreferencesUtils.isNull, equals "true". A null reply, bad JSON or any exception gives false.
	 */
	public boolean parseJsonToUpdatePic(String json) {
		boolean b = false;
		try {
			System.out.println("json:"+json);
			JSONObject js = new JSONObject(json);
			String ret = PreferencesUtils.isNull(js, "ret");
			if("true".equals(ret)){
				b=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case 200:
			if(data == null) break; // 没有返回结果
			String location = data.getExtras().getString("location");
			// An empty location resets the label to the prompt and keeps the old areaid. Otherwise
			// areaid changes only when the returned areaid is non-empty.
			if(location==null || location.equals("")){
				location = "请选择地区";
			}else{
				if(data.getExtras().getString("areaid").length()>0){
					areaid = data.getExtras().getString("areaid");
				}
			}
			area.setText(location);
			break;
			
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering stops EventBus from delivering events to a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
