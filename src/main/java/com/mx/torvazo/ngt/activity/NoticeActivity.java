/*
 * Shows and toggles the voice and vibration notice switches kept in the locally stored
 * StudySetting record. onCreate loads that record before initWidget, so initData can draw each
 * switch from the loaded values, where 0 is off and any other value is on. Each tap on a row reads
 * the current value from mSetting, flips the switch image, and has updateNotice write the opposite
 * value into mSetting and save the whole record back.
 */
package com.mx.torvazo.ngt.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.campus.activity.BaseActivity;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.model.StudySetting;
import com.mx.torvazo.ngt.R;

/**
 * 设置声音震动
 */
public class NoticeActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout voice,shake;
	private ImageView voice_Image,shake_Image;
	/**
	 * Working copies of the two switch values; the defaults of 1 are overwritten in onCreate
	 * before any view is drawn.
	 */
	private int if_voice=1,if_shake=1;
	StudySetting mSetting ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_notice);
		// Must run before initWidget, because initData draws the switches from if_voice and
		// if_shake set here.
		mSetting = DBManager.Instance(this).getMySettingDb().queryIsLocalDb();
		if_voice = mSetting.getVoice();
		if_shake = mSetting.getShake();
		Log.i(String.valueOf(if_voice), String.valueOf(if_shake));
		initWidget();
	}
	
	private void initWidget(){
		voice = (RelativeLayout) findViewById(R.id.voice);
		shake = (RelativeLayout) findViewById(R.id.shake);
		voice_Image = (ImageView) findViewById(R.id.voice_image);
		shake_Image = (ImageView) findViewById(R.id.shake_image);
		initData();
		voice.setOnClickListener(this);
		shake.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}
	private void initData(){
		Log.i("voice--------", if_voice+"");
		if(if_voice==0){
			voice_Image.setImageResource(R.drawable.campus_closeed_sel);
		}else{
			voice_Image.setImageResource(R.drawable.campus_open_sel);
		}
		Log.i("shake--------", if_shake+"");
		if(if_shake==0){
			shake_Image.setImageResource(R.drawable.campus_closeed_sel);
		}else{
			shake_Image.setImageResource(R.drawable.campus_open_sel);
		}
		
	}
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.voice:
			// Reads from mSetting rather than the cached field, because updateNotice only changes
			// mSetting; repeated taps still alternate, e.g. voice 1, a tap stores 0, and the next
			// tap reads 0 and stores 1.
			if_voice =  mSetting.getVoice();
			if(if_voice == 0){
				voice_Image.setImageResource(R.drawable.campus_open_sel);
				updateNotice(0, 1);
			}else{
				voice_Image.setImageResource(R.drawable.campus_closeed_sel);
				updateNotice(0, 0);
			}
			break;
		case R.id.shake:
			if_shake =  mSetting.getShake();
			if(if_shake == 0){
				shake_Image.setImageResource(R.drawable.campus_open_sel);
				updateNotice(1, 1);
			}else{
				shake_Image.setImageResource(R.drawable.campus_closeed_sel);
				updateNotice(1, 0);
			}
			break;
		}
	}
	/**
	 * 
	 * @param notice_type 0:声音    1：震动
	 * @param if_on 1:打开开关    0：关闭开关
	 */
	public void updateNotice(int notice_type,int if_on){
		// Any notice_type other than 0 is treated as vibration.
		if(notice_type == 0){
			mSetting.setVoice(if_on);
		}else{
			mSetting.setShake(if_on);
		}
		// Saves the whole mSetting record, so both switch values are written on every change.
		DBManager.Instance(this).getMySettingDb().updateMySetting(mSetting);
	}
}
