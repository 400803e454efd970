/*
 * Shows and edits the signed-in user's profile: head photo, nickname, sex, signature, age,
 * location, phone, planted acreage, and up to two ID-card and two qualification-certificate
 * pictures. onCreate reads the profile from the "router" extra and several preference strings,
 * initWidget binds views and listeners, and initData fills them. Clicks start child screens under
 * request codes 100, 200, 1, 2, 3 and 99, and onActivityResult routes each result back into a text
 * view or a picture string. The field currentType (0 head, 1 ID card, 2 certificate) is shared
 * state: each picture click sets it before the chooser dialog, handler message or picker runs, and
 * later results and EventBus events read it to pick the slot they update. Picture lists are kept
 * as ";"-joined path or URL strings, and each change is pushed to the control object.
 */
package com.mx.torvazo.ngt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.ImagePagerActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.campus.pattern.UnlockGesturePasswordActivity;
import com.mx.torvazo.Interceptor.IPitcureSelEvent;
import com.mx.torvazo.control.PersonalInfoActivtyControl;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.group.ImageAsy;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.model.StudySetting;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.notify.NotifyPicsAdd;
import com.mx.torvazo.utils.ImageTools;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.utils.Tools;
import com.mx.torvazo.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人资料界面的显示和编辑界面
 */
public class PersonalInfoActivity extends Activity implements View.OnClickListener
{
	/**
	 * Request codes for the gallery or multi-picker, the camera or picture preview, and the crop
	 * screen. Each result comes back to onActivityResult under one of these values.
	 */
	private static final int					IMAGE_REQUEST_CODE		= 1;
	private static final int					CAMERA_REQUEST_CODE		= 2;
	private static final int					RESULT_REQUEST_CODE		= 3;
	private RelativeLayout						user_NameButton;
	private RelativeLayout						user_SexButton;
	private RelativeLayout						user_SignButton;
	private RelativeLayout						user_Photo;
	private RelativeLayout						user_bg_image;
	private RelativeLayout						user_AgeButton;
	private RelativeLayout						user_LocationButton;
	private TextView							user_sex_text;
	private TextView							user_name_text;
	private TextView							user_sign_text;
	private TextView							user_nongye_text;
	private TextView							user_role_tex;
	private TextView							user_tel_text;
	private TextView							user_age_text;
	private TextView							user_jid_text;
	private TextView							user_location_text;
	private ImageView							userImage;
	private StudyRouster						myRouster;
	/**
	 * Fixed "head.jpg" file under the user's directory. The head camera writes into it, and the
	 * cropped head photo is saved over it.
	 */
	private File								headFile;

	private StudySetting						mSetting;
	private String								userCode				= "";
	private String								token					= "";

	PersonalInfoActivtyControl					mPersonalInfoActivtyControl;
	private String								saveDir;

	/**
	 * Receives what 100 (camera) and 101 (album) from the chooser dialog, with the slot index in
	 * obj.
	 */
	private final Handler						mHandler				= new MainHandler();
	private Bitmap								mBitmap;
	private ImageAsy							mAsy;
	private DisplayImageOptions					options;
	private int currentType = 0;   //0:头像，1：身份证，2:资格证
	
	private RelativeLayout rlIDCard;
	private ImageView ivIDCard;
	private ImageView ivIDCard1;
	private RelativeLayout rlZiGeZheng;
	private ImageView ivZGZ;
	private ImageView ivZGZ1;
	private TextView tvZGZLine;
	private String idCardUrl = "";   //多个用;隔开
	private String zgzUrl = "";    //多个用;隔开
	
	/**
	 * Area id returned by the location screen. It stays empty until a result with a non-empty id
	 * arrives, and is sent with saveUpdateMyinfo on commit.
	 */
	private String areaid = "";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_personal_info);
        // Paired with unregister in onDestroy. While registered, onEventMainThread receives
        // picture selections.
        EventBus.getDefault().register(this);  //接收图片选择
        // May be null. initData then returns early and the views keep their layout defaults.
        myRouster = (StudyRouster) getIntent().getSerializableExtra("router");
    	userCode = PreferencesUtils.getSharePreStr(this, "USER_NAME");
    	token = PreferencesUtils.getSharePreStr(this, "EncodeStr");
    	idCardUrl = PreferencesUtils.getSharePreStr(this, "idcard_imgurl");
    	idCardUrl = getRealUrl(idCardUrl);
    	zgzUrl = PreferencesUtils.getSharePreStr(this, "zgz_imgurl");
    	zgzUrl = getRealUrl(zgzUrl);
        // The stub, empty-URI and failure images are all head_boy; loads are cached in memory and
        // on disk, and drawn with an 8 px corner radius.
        options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.head_boy)
        .showImageForEmptyUri(R.drawable.head_boy)
        .showImageOnFail(R.drawable.head_boy)
        .cacheInMemory()
        .cacheOnDisc()
        .displayer(new RoundedBitmapDisplayer(8))
        .build();
        mAsy = new ImageAsy(this,options,R.drawable.head_boy);
        initWidget();
    }
    
    /**
     * Strips a leading user code plus one separator character, and turns commas into the ";"
     * separator used everywhere else. For example, with userCode "u1", "u1:a.jpg,b.jpg" becomes
     * "a.jpg;b.jpg". Values that do not start with the user code are returned unchanged. An empty
     * userCode matches every value, so its first character is dropped.
     */
    private String getRealUrl(String url){
    	String realUrl = url;
    	if(url.startsWith(userCode)){
    		realUrl = url.substring(userCode.length()+1).replace(",", ";");
    	}
    	return realUrl;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        UnlockGesturePasswordActivity.isOnScreen = true;
    }
    
    
    /**
     * Requests the user's subscription entries and writes one line per entry, "gradename
     * course亩", into the acreage text view.
     */
    private void getMySub()
    {

       ((MyApplication) getApplication()).getNetInterFace().getMySub(userCode, token, new HttpGetNetData.HttpGetInterFace()
       {
           
           @Override
           public void onStart()
           {

           }
           
           @Override
           public void onResult(String str)
           {
        	   // Any parse error is caught and ignored, so a bad response leaves the view as it
        	   // was.
        	   try{
        		   // A null or empty response leaves the current text in place.
        		   if(str == null || str.length()<=0){
        			   return;
        		   }
		            JSONObject jobject = new JSONObject(str);
		            JSONArray jsonarray = jobject.getJSONArray("jsonData");
		            String result = "";
		           for (int i = 0; i < jsonarray.length(); i++)
		           {
		        	   
		        	   // Only gradename and course from each entry reach the displayed text.
		        	   PreferencesUtils.isNull(jsonarray.getJSONObject(i),"team");
		        	   PreferencesUtils.isNull(jsonarray.getJSONObject(i),"teamname");
		        	   PreferencesUtils.isNull(jsonarray.getJSONObject(i),"grade");
		        	   String grade = PreferencesUtils.isNull(jsonarray.getJSONObject(i),"gradename");
		        	   String course = PreferencesUtils.isNull(jsonarray.getJSONObject(i),"course");
		        	   // Newlines go only between entries, so two entries give "A  5亩\nB  3亩".
		        	   if(result.length() > 0){
		        		   result = result + "\n"+grade+"  "+course+"亩";
		        	   }else{
		        		   result = grade+"  "+course+"亩";
		        	   }
		           }
		           user_nongye_text.setText(result);
        	   }catch(Exception e){
        		   
        	   }
           }
       });

    
    
    }

    /***
     * 初始化界面
     */
    private void initWidget()
    {
        String modify_limited = PreferencesUtils.getSharePreStr(PersonalInfoActivity.this, "modify_limited");

        user_sex_text = (TextView) findViewById(R.id.user_sex_text);
        user_sign_text = (TextView) findViewById(R.id.user_sign_text);
        user_name_text = (TextView) findViewById(R.id.user_name_text);
        user_jid_text = (TextView) findViewById(R.id.jid);
        user_nongye_text = (TextView) findViewById(R.id.nongye_content);
        user_role_tex = (TextView) findViewById(R.id.zhiwei);
        user_NameButton = (RelativeLayout) findViewById(R.id.user_name);
        user_SexButton = (RelativeLayout) findViewById(R.id.user_sex);
        user_SignButton = (RelativeLayout) findViewById(R.id.user_sign);
        user_Photo = (RelativeLayout) findViewById(R.id.user_photo);
        user_bg_image = (RelativeLayout) findViewById(R.id.user_Bg);
        user_AgeButton = (RelativeLayout) findViewById(R.id.user_age);
        user_LocationButton = (RelativeLayout) findViewById(R.id.user_location);
        user_tel_text = (TextView) findViewById(R.id.tel_num);
        user_age_text = (TextView) findViewById(R.id.age);
        user_location_text = (TextView) findViewById(R.id.location);
        
        rlIDCard = (RelativeLayout) findViewById(R.id.rl_idcard);
        ivIDCard = (ImageView) findViewById(R.id.iv_idcard);
        ivIDCard1 = (ImageView) findViewById(R.id.iv_idcard1);
        rlZiGeZheng = (RelativeLayout) findViewById(R.id.rl_zigezheng);
        ivZGZ = (ImageView) findViewById(R.id.iv_zigezheng);
        ivZGZ1 = (ImageView) findViewById(R.id.iv_zigezheng1);
        tvZGZLine = (TextView) findViewById(R.id.tv_zigezheng_line);
        
        ivIDCard.setOnClickListener(this);
        ivIDCard1.setOnClickListener(this);
        ivZGZ.setOnClickListener(this);
        ivZGZ1.setOnClickListener(this);
        // The certificate row and its divider are shown only when the stored menu list string
        // contains "zigezheng".
        if(PreferencesUtils.getSharePreStr(this, "MENULIST").contains("zigezheng")){
        	rlZiGeZheng.setVisibility(View.VISIBLE);
        	tvZGZLine.setVisibility(View.VISIBLE);
        }else{
        	rlZiGeZheng.setVisibility(View.GONE);
        	tvZGZLine.setVisibility(View.GONE);
        }
        
        findViewById(R.id.back).setOnClickListener(this);
        // Photo and signature stay editable whatever modify_limited holds.
        user_Photo.setOnClickListener(this);
        user_SignButton.setOnClickListener(this);

        // When modify_limited is "1", name, sex, age, location and background get no listeners and their
        // arrows are hidden.
        if (!"1".equals(modify_limited))
        {
            user_NameButton.setOnClickListener(this);
            user_SexButton.setOnClickListener(this);
            user_AgeButton.setOnClickListener(this);
            user_LocationButton.setOnClickListener(this);
            user_bg_image.setOnClickListener(this);
        }
        else
        {
               findViewById(R.id.user_name_arrow).setVisibility(View.INVISIBLE);
               findViewById(R.id.user_sex_arrow2).setVisibility(View.INVISIBLE);
               findViewById(R.id.user_age_arrow).setVisibility(View.INVISIBLE);
               findViewById(R.id.user_location_arrow).setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.commit_btn).setOnClickListener(this);
        userImage = (ImageView) findViewById(R.id.user_photo_image);

        // A rounded default picture is shown first; initData may replace it with the stored head
        // image.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head_boy);
        userImage.setImageBitmap(ImageTools.toRoundCorner(bitmap,8,0));

        mPersonalInfoActivtyControl = new PersonalInfoActivtyControl(this);
        initData();

        // Created at startup so the camera and crop steps have a target. creatImagePath returns
        // null when external storage is not mounted; the camera result checks for that before
        // cropping.
        headFile = creatImagePath("head.jpg");

    }

    /***
     * 初始化页面内容
     */
    public void initData()
    {
    	// Without a profile nothing is filled, including the picture slots.
    	if(myRouster == null){
    		return;
    	}
        if (myRouster != null)
        {
    		byte[] bImage = myRouster.getHeadImage();
    		// Uses the stored head bytes when they decode to a bitmap; otherwise
    		// Utils.setHeadPhoto loads the photo for the profile.
    		if(bImage != null && bImage.length>0 && Utils.Bytes2Bimap(bImage) != null){
    			userImage.setImageBitmap(ImageTools.toRoundCorner(Utils.Bytes2Bimap(bImage),8,0));
    		}else{
    			Utils.setHeadPhoto(this, myRouster, userImage);
    		}
        }

        user_role_tex.setText(myRouster.getROLE());
        user_name_text.setText(myRouster.getNickName());
        // "Y" shows male and "N" shows female. Any other value leaves the text as laid out.
        if (myRouster.getSex().equals("Y"))
        {
            user_sex_text.setText("男");
        }
        else
            if (myRouster.getSex().equals("N"))
            {
                user_sex_text.setText("女");
            }
        user_sign_text.setText(myRouster.getSignature());
        user_jid_text.setText(myRouster.getJid());

        // Kept for updateWall, which writes the wall path back into this same settings row.
        mSetting = DBManager.Instance(this).getMySettingDb().queryIsLocalDb();

        user_age_text.setText(myRouster.getBDAY());
        
        user_location_text.setText(myRouster.getLocal());
        user_tel_text.setText(myRouster.getPhone());
        // Slot type 1 is the ID card and 2 the certificate. Both start from the strings read in
        // onCreate.
        showPics(idCardUrl, 1);
        showPics(zgzUrl, 2);
    }

    /*
     * click事件
     */
    @Override
    public void onClick(View v)
    {
        int _id = v.getId();

        switch (_id)
        {
            case R.id.back:

                finish();

                break;
            // For the head photo, dealImgClick always goes straight to the camera/album chooser.
            case R.id.user_photo:  //修改头像
            	currentType = 0;
            	dealImgClick(0);
                break;
            // The name, signature and age edits all use request code 100 with "type" 0, 1 or 2.
            // The editor answers with result codes 101, 102 or 103, which onActivityResult maps
            // back to the matching view.
            case R.id.user_name:
            {
                String name = user_name_text.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("contents", name);
                intent.putExtra("type", 0);
                intent.setClass(PersonalInfoActivity.this, ChangeTextViewContents.class);
                startActivityForResult(intent, 100);
            }

                break;
            case R.id.user_sign:
            {
                String sign = user_sign_text.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("contents", sign);
                intent.putExtra("type", 1);
                intent.setClass(PersonalInfoActivity.this, ChangeTextViewContents.class);
                startActivityForResult(intent, 100);
            }
                break;

            case R.id.commit_btn:
                // Sends the area id together with the location held in the profile object, not the
                // displayed label. getLocation returns the label.
                mPersonalInfoActivtyControl.saveUpdateMyinfo(areaid,myRouster == null ? null : myRouster.getLocal());
                break;
            case R.id.user_location:
            	Intent location = new Intent(this,SetLocationActivity.class);
            	startActivityForResult(location, 200);
            	break;
            // Toggles sex: a shown "女" sends 0, and any other text, including empty, sends 1.
            case R.id.user_sex:
                String sex = user_sex_text.getText().toString().trim();
                if (sex != null && sex.equals("女"))
                {
                    mPersonalInfoActivtyControl.editUserSex(0);
                }
                else
                {
                    mPersonalInfoActivtyControl.editUserSex(1);
                }
                break;
            // Index 0 is the first slot and 1 the second. dealImgClick decides whether the click
            // views an existing picture or adds a new one.
            case R.id.iv_idcard:
            	currentType = 1;
            	dealImgClick(0);
            	break;
            case R.id.iv_idcard1:
            	currentType = 1;
            	dealImgClick(1);
            	break;
            case R.id.iv_zigezheng:
            	currentType = 2;
            	dealImgClick(0);
            	break;
            case R.id.iv_zigezheng1:
            	currentType = 2;
            	dealImgClick(1);
                break;
            case R.id.user_age:
                String age = user_age_text.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("contents", age);
                intent.putExtra("type", 2);
                intent.setClass(PersonalInfoActivity.this, ChangeTextViewContents.class);
                startActivityForResult(intent, 100);
                break;
        }

    }
    /**
     * 弹出拍照/相册选择对话框
     *
     * @param type 0 头像, 1 身份证, 2 资格证
     * @param index 图片位置
     */
    private void editImage(final int type,final int index){
        // Builds the chooser dialog with a title for the type. "拍照" posts message 100 and "从相册选择"
        // posts 101; each carries the slot index, sets currentType back to the dialog's type, and
        // dismisses the dialog.
        View contentView = getLayoutInflater().inflate(R.layout.item_long_click, null);
        final Dialog dlg = new Dialog(this, R.style.alertdialog_theme);
        dlg.setContentView(contentView);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(true);
        TextView textViewTitle = (TextView) contentView.findViewById(R.id.title);
        TextView textView1 = (TextView) contentView.findViewById(R.id.textView1);
        TextView textView2 = (TextView) contentView.findViewById(R.id.textView2);
        if(type == 0){
        	textViewTitle.setText("设置头像");
        }else if(type == 1){
        	textViewTitle.setText("设置身份证照片");
        }else{
        	textViewTitle.setText("设置资格证照片");
        	
        }
        textView1.setText("拍照");
        textView2.setText("从相册选择");
        textView2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	currentType = type;
                // Posting through mHandler starts the camera or picker from a later main-thread
                // message rather than inside this click.
                Message msg= mHandler.obtainMessage();
                msg.what=101;
                msg.obj = index;
                mHandler.sendMessage(msg);
                dlg.dismiss();
            }
        });
        textView1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	currentType = type;
                Message msg= mHandler.obtainMessage();
                msg.what=100;
                msg.obj = index;
                mHandler.sendMessage(msg);
                dlg.dismiss();
            }
        });

        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dlg.show();
    }

    /**
     * 创建头像文件
     *
     * @param name
     * @return
     */
    public File creatImagePath(String name)
    {
        // Creates the directory <external dir>/<jid> if needed, then an empty file with the given
        // name inside it. When external storage is not mounted it shows a toast and returns null,
        // although the directory step has already run. saveDir set here is what deleDir removes.
        File myCaptureFile = null;
        StudyRouster rouster = KernerHouse.instance().getMyInfo(this);
        saveDir = Tools.getExternDir() + "/" + rouster.getJid();
        File savePath = new File(saveDir);
        if (!savePath.exists())
        {
            savePath.mkdirs();
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {

            myCaptureFile = new File(saveDir, name);
            if (!myCaptureFile.exists())
            {
                try
                {
                    myCaptureFile.createNewFile();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            Toast.makeText(PersonalInfoActivity.this, "sdcard无效或没有插入!", Toast.LENGTH_SHORT).show();
        }

        return myCaptureFile;

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Request 100 comes from the text editor. Only result codes 101 to 103 are acted on, and
    	// this branch does not call super.
    	if(requestCode == 100){
    		
    		if(resultCode == 101){
    			String name = data.getStringExtra("name");
    			setNICKNAME(name);
    		}else if(resultCode == 102){
    			String signature = data.getStringExtra("signature");
    			setsignature(signature);
    		}else if(resultCode == 103){
    			String age = data.getStringExtra("age");
    			setage(age);
    		}
    	}else{
    		// Location result: the area id is replaced only when the returned id is non-empty, and
    		// the label only when the location is non-empty. This runs whenever data is present,
    		// before the result-code checks.
    		if(requestCode == 200 && data != null){
    			String location = data.getExtras().getString("location");
    			areaid = data.getExtras().getString("areaid").length() > 0?data.getExtras().getString("areaid"):areaid;
    			if(location.length() > 0){
    				user_location_text.setText(location);
    			}
    		}
    		if(resultCode != RESULT_CANCELED){
    			// The camera wrote straight into headFile through EXTRA_OUTPUT, so the file, not
    			// the intent data, is sent to the crop screen.
    			if(requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK){    	//照相
    				if (headFile != null && headFile.exists())
    				{
    					startPhotoZoom(Uri.fromFile(headFile));
    				}
    			}
    			else if (requestCode == IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null)
    			{
    				Uri selectedImage = data.getData();
    				String[] filePathColumn = { MediaStore.Images.Media.DATA };

    				String path= "";
    				boolean bFind = false;
    				// Resolves the gallery URI to a file path through the DATA column. If there is
    				// no cursor or the path is empty, the URI's own path is used instead.
    				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);

    				if (cursor != null)
    				{
    					cursor.moveToFirst();
    					int columnIndex = cursor.getColumnIndex(filePathColumn[0]); 
    					path = cursor.getString(columnIndex);
    					cursor.close();

    					if(path != null && path.length()>0){
    						bFind = true;
    					}
    				}

    				if(bFind == false)
    				{
    					Uri uri = data.getData();
    					path = uri.getPath(); 

    				}

    				BitmapFactory.Options options = new BitmapFactory.Options();
    				// A bounds-only decode reads the size without allocating pixels. An image
    				// under 100 px on either side is rejected with a message and never cropped.
    				options.inJustDecodeBounds = true;
    				// 获取这个图片的宽和高
    				BitmapFactory.decodeFile(path,options);
    				if(options.outHeight < 100 || options.outWidth < 100){
    					PreferencesUtils.showMsg(this, "图片太小了!");
    					return;
    				}
    				File f = new File(path);
    				startPhotoZoom(Uri.fromFile(f));

    			}
    			else if (requestCode == RESULT_REQUEST_CODE)
    			{
    				// The crop result carries the bitmap in its extras because startPhotoZoom asks
    				// for return-data.
    				if (data != null)
    				{
    					getImageToView(data);
    				}

    			}
    			else if(requestCode == CAMERA_REQUEST_CODE && resultCode == 2){
    				List<String> list = data.getStringArrayListExtra("path");
    				if(currentType == 1){
    					idCardUrl = getPics(list);
    					showPics(idCardUrl,1);
    					mPersonalInfoActivtyControl.setIDCardImg(idCardUrl);
    				}else if(currentType == 2){
    					zgzUrl = getPics(list);
    					showPics(zgzUrl,2);
    					mPersonalInfoActivtyControl.setZGZImg(zgzUrl);
    				}
    			}else if(requestCode == IMAGE_REQUEST_CODE && resultCode == 1){
    				Intent intent = new Intent();
    				intent.setClass(this, CameraActivity.class);
    				intent.putExtra("ID", "idcard");
    				startActivityForResult(intent, 99);
    			}else if(requestCode == 99 && resultCode == Activity.RESULT_OK){
    				String path = data.getStringExtra("path");
    				setPicsAndShow(path);
    			}
    		}

    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }

    public void updateWall(final String path)
    {
        // Waits 1 second on a Handler tied to the calling thread's looper, then stores the wall
        // path in mSetting and writes it to the settings table.
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                mSetting.setWall(path);
                DBManager.Instance(PersonalInfoActivity.this).getMySettingDb().updateMySetting(mSetting);

            }
        }, 1000);

    }

    public Bitmap getSmallBitmp(String filePath)
    {
        // Samples the image so it decodes to about 80 px tall. The factor is outHeight/80,
        // truncated and at least 1: 400 px gives 5, and 60 px gives 0, which becomes 1. The
        // decoder may round the factor down to a power of two, and RGB_565 uses 2 bytes per pixel.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        int be = (int) (options.outHeight / (float) 80);
        if (be <= 0)
        {
            be = 1;
        }
        options.inSampleSize = be;
        options.inPurgeable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inInputShareable = true;

        return BitmapFactory.decodeFile(filePath, options);
    }

    public void startPhotoZoom(Uri uri)
    {
        // Asks a crop activity for a 1:1 crop scaled to 80×80 and returned inline. The result
        // arrives under RESULT_REQUEST_CODE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 80);
        intent.putExtra("outputY", 80);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * Writes the cropped bitmap as JPEG at quality 80 over headFile, then shows it. The avatar and
     * the path sent to the control change only after the write succeeds; a write failure is only
     * printed.
     */
    private void getImageToView(Intent data)
    {  
        Bundle extras = data.getExtras();
        if (extras != null)
        {
            Bitmap photo = extras.getParcelable("data");

            try
            {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(headFile)); 
                photo.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
                bos.close();
                
                showHeadImg(photo);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

        }
    }
    
    private void showPics(String imgUrls, int type){
    	// Splits on ";". "" gives one empty element and ";" gives none, and both show empty slots.
    	// One path goes to showOne, and two or more go to showTwo, which uses only the first two.
    	String[] pics = imgUrls.split(";");
        if (pics != null && pics.length != 0)
        {
        	if(pics.length == 1){
            	if(imgUrls.length()>0){
                	showOne(pics[0], type);
            	}else{
            		no2Show(type);
            	}
            }else{
            	showTwo(pics,type);
            }
        }
        else
        {
        	no2Show(type);
        }
    }
    
    /**
     * The first slot becomes an add button and the second is hidden.
     */
    private void no2Show(int type){
    	if(type == 1){
    		ivIDCard.setImageResource(R.drawable.add_pics);
    		ivIDCard1.setVisibility(View.GONE);
    	}else if(type == 2){
    		ivZGZ.setImageResource(R.drawable.add_pics);
    		ivZGZ1.setVisibility(View.GONE);
    	}
    }
    
    /**
     * The second slot shows the add button. With one stored picture, dealImgClick then sees index
     * 1 equal to the count and opens the chooser.
     */
    private void showOne(String pic,int type){
    	if(type == 1){
    		showPic(ivIDCard,pic);
    		ivIDCard1.setImageResource(R.drawable.add_pics);
    		ivIDCard1.setVisibility(View.VISIBLE);
    	}else if(type == 2){
    		showPic(ivZGZ,pic);
    		ivZGZ1.setImageResource(R.drawable.add_pics);
    		ivZGZ1.setVisibility(View.VISIBLE);
    	}
    }
    
    private void showTwo(String[] pics,int type){
    	if(type == 1){
    		showPic(ivIDCard,pics[0]);
    		showPic(ivIDCard1,pics[1]);
    	}else if(type == 2){
    		showPic(ivZGZ,pics[0]);
    		showPic(ivZGZ1,pics[1]);
    	}
    }
    
    private void showPic(ImageView imageView,String pic){
    	// Values starting with "http" load asynchronously through mAsy. Anything else is read as a
    	// local file path and shown with rounded corners.
    	if(pic.startsWith("http")){
    		mAsy.showImage(pic, imageView);
    	}else{
    		imageView.setImageBitmap(ImageTools.toRoundCorner(Utils.getImage(pic), 8, 0));
    	}
    	imageView.setVisibility(View.VISIBLE);
    }
    
    private void showHeadImg(Bitmap photo){
    	// Only the head type updates the avatar and sends headFile's absolute path to the control.
    	if(currentType == 0){
            userImage.setImageBitmap(ImageTools.toRoundCorner(photo,8,0));
            mPersonalInfoActivtyControl.setVcardHimg(headFile.getAbsolutePath());
    	}
    }

    /**
     * 设置性别表现型
     *
     * @param txt
     */
    public void setSex(String txt)
    {
        user_sex_text.setText(txt);
    }

    /**
     * 设置昵称
     *
     * @param newNickname
     */
    public void setNICKNAME(String newNickname)
    {
        user_name_text.setText(newNickname);
    }

    /**
     *取的输入的昵称
     */
    public String getNIKENAME()
    {
        return user_name_text.getText().toString();
    }

    /**
     * 获取个性签名
     */
    public String getsignature()
    {
        return user_sign_text.getText().toString();
    }

    /**
     * 设置个性签名
     */
    public void setsignature(String signature)
    {
        user_sign_text.setText(signature);
    }

    /**
     * 设置年龄显示
     *
     * @param age
     */
    public void setage(String age)
    {
        user_age_text.setText(age);
    }

    /**
     * 获取输入的年龄
     */
    public String getage()
    {
        return user_age_text.getText().toString();
    }
    
    public String getLocation(){
    	return user_location_text.getText().toString();
    }
    
    public void deleDir()
    {
        // Removes the whole saveDir tree. Any exception, such as saveDir not yet set, is ignored.
        try
        {
            File savePath = new File(saveDir);
            delete(savePath);
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * 递归删除目录下的所有文件及子目录下所有文件
     * 
     * @param file 将要删除的文件或目录
     */
    public static void delete(File file)
    {
        // 如果是文件,则删除文件.
        if (file.isFile())
        {
        	file.delete();
        }
        // 如果是目录,则递归删除.
        else if (file.isDirectory())
        {
            File[] subfiles = file.listFiles();
            // listFiles gives null when the directory cannot be read. In that case, or when the
            // directory is empty, the directory is deleted directly.
            if (subfiles == null || subfiles.length == 0)
            {
            	file.delete();
            }
            else
            {
                // Children are deleted first, because File.delete fails on a directory that still
                // has contents.
                for (int i = 0; i < subfiles.length; i++)
                {
                    delete(subfiles[i]);
                }
            	file.delete();
            }
        }
    }
    @Override
	protected void onDestroy() {
		super.onDestroy();
        // Unregistering stops EventBus from delivering picture events to the destroyed activity.
        EventBus.getDefault().unregister(this);
        mPersonalInfoActivtyControl.cancleProgressDialog();
        destoryImage();
	}
    private void destoryImage(){
    	  // mBitmap is recycled at most once and then cleared, so repeated calls do nothing.
    	  if(mBitmap!=null&&!mBitmap.isRecycled()){
          	mBitmap.recycle();
          	mBitmap=null;
          }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
    }  
    
    /**
     * Messages 100 and 101 both release the cached bitmap, then start the camera or the album for
     * the slot index in msg.obj. Other codes are ignored.
     */
    private class MainHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 101:
                case 100:
                    destoryImage();
                    intent2Add(msg.what,(Integer)msg.obj);
                    break;

                default:
                    break;
            }
        }
    }
    
    /**
     * EventBus delivers this on the main thread by the method-name convention. The selected path
     * is appended to the slot named by currentType.
     */
    public void onEventMainThread(IPitcureSelEvent event){
        if(event!=null){
        	String path = event.getPath();
        	setPicsAndShow(path);
        }
    }
    
    private void setPicsAndShow(String path){
    	// Appends the path, redraws the slot, then sends the whole joined string to the control.
    	// For type 0 nothing happens.
    	if(currentType == 1){
    		setIDCardAndShow(path);
    		mPersonalInfoActivtyControl.setIDCardImg(idCardUrl);
    	}else if(currentType == 2){
    		setZGZAndShow(path);
    		mPersonalInfoActivtyControl.setZGZImg(zgzUrl);
    	}
    }

    private void setIDCardAndShow(String path){
    	// Appending keeps earlier pictures: "a.jpg" plus "b.jpg" gives "a.jpg;b.jpg".
    	if(idCardUrl != null && idCardUrl.length() != 0){
    		idCardUrl += (";"+path);
    	}else{
    		idCardUrl = path;
    	}
    	showPics(idCardUrl,1);
    }
    
    private void setZGZAndShow(String path){
    	if(zgzUrl != null && zgzUrl.length() != 0){
    		zgzUrl += (";"+path);
    	}else{
    		zgzUrl = path;
    	}
    	showPics(zgzUrl,2);
    }
    
    /**
     * For the ID card or certificate, any click on an empty slot string opens the chooser.
     * Otherwise an index equal to the picture count (the add button) opens it, and any other index
     * opens the preview. With "a.jpg", index 0 previews and 1 adds; with two pictures, both
     * indexes preview.
     */
    private void dealImgClick(int index){
    	if(currentType == 0){ //头像
    		editImage(currentType,index);
    		return;
    	}
    	String[] localPics;
    	String pics = "";
    	if(currentType == 1){
    		pics = idCardUrl;
    	}else{
    		pics = zgzUrl;
    	}
    	if(pics == null || pics.length() <= 0){  //无图片
    		editImage(currentType,index);
    		return;
    	}else{
    		localPics = pics.split(";");
    	}
    	if(index == localPics.length){   //添加图片
    		editImage(currentType,index);
    	}else{                 //查看图片
    		intent2PicPreview(index,localPics);
    	}
    }
    
    private void intent2Add(int code,int index){
    	// Code 100 means the camera button and anything else the album button.
    	if(code == 100){
    		intent2Capture(index);
    	}else{
    		intent2Select(index);
    	}
    }
    
    private void intent2Capture(int index){
    	if(currentType == 0){
    		// The head camera writes into headFile, and its result returns under
    		// CAMERA_REQUEST_CODE for cropping.
    		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    	    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(headFile));
    	    startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE); // 用户点击了从照相机获取
    	}else{    //拍摄图片
    		// For ID and certificate pictures, SendPitcureActivity is started without waiting for
    		// a result here.
    		Intent intent = new Intent();
    		intent.putExtra("type", 1);
    		intent.putExtra("methods", "add");
    		intent.putExtra("ID", "myPic");
    		intent.putExtra("title", "资料照片");
    		intent.setClass(PersonalInfoActivity.this, SendPitcureActivity.class);
    		startActivity(intent);    		
    	}

    }
    
    private void intent2Select(int index){
    	if(currentType == 0){
            Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
    	    intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    	    startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE); // 用户点击了从图库选取
    	}else{
    		Intent intent = new Intent(PersonalInfoActivity.this,NotifyPicsAdd.class);
    		// Limits the picker to the free slots, 2 - index: index 0 allows two pictures and
    		// index 1 allows one. The result comes back under IMAGE_REQUEST_CODE.
    		intent.putExtra("count", (2-index));
    		intent.putExtra("album", 1);        //显示拍照按钮
    		startActivityForResult(intent,IMAGE_REQUEST_CODE);
    	}
    }
    
    private void intent2PicPreview(int index,String[] localPics){
    	// Opens the pager at the clicked index with every path in the slot. A result code of 2
    	// under CAMERA_REQUEST_CODE replaces the slot string with the list it returns.
    	Intent intent = new Intent(this,ImagePagerActivity.class);
  	  Bundle b = new Bundle();
  	  b.putInt("img_position", index);
  	  ArrayList<String> pics = new ArrayList<String>();
  	  for(int i=0;i<localPics.length;i++){
  		  pics.add(localPics[i]);
   	  }
      b.putStringArrayList("imgs", pics);
      b.putInt("type", 1);
      intent.putExtras(b);
      startActivityForResult(intent,CAMERA_REQUEST_CODE);
    }
    
    private String getPics(List<String> list){
    	String pics = "";
    	// A null or empty list gives "", which showPics renders as empty slots.
    	if(list == null||list.size()<=0){
    		return pics;
    	}
    	// Joins with ";" and no trailing separator, so ["a","b","c"] gives "a;b;c".
    	for(int i=0;i<list.size();i++){
    		if(i==0){
    			pics = list.get(0);
    		}else{
    			pics = pics+";"+list.get(i);
    		}
    	}
    	return pics;
    }
}
