/*
 * Shows the details of one school field from the SchoolFieldModel that SchoolField passes under
 * "sfm", fills labelled text views from its getters and loads its picture through ImageLoader; the
 * back controls close the screen and the call button phones the stored number.
 */
package com.mx.torvazo.ngt.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.mx.torvazo.model.SchoolFieldModel;
import com.mx.torvazo.ngt.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SchoolFieldInfo extends BaseActivity implements View.OnClickListener{
	private TextView name,diqu,contacts,phone,tes,guim,jdnl,remark;
	private ImageView img,back;
	private LinearLayout backll;
	private Button callPhone;
	private TextView backText;
	private String phoneStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_schoolinfo);
		
		name = (TextView) findViewById(R.id.shcool_name);
		diqu = (TextView) findViewById(R.id.school_diqu);
		contacts = (TextView) findViewById(R.id.school_contacts);
		phone = (TextView) findViewById(R.id.school_phone);
		tes = (TextView) findViewById(R.id.school_tes);
		guim = (TextView) findViewById(R.id.school_guim);
		jdnl = (TextView) findViewById(R.id.school_jdnl);
		remark = (TextView) findViewById(R.id.school_remark);
		img = (ImageView) findViewById(R.id.school_img);
		backll = (LinearLayout) findViewById(R.id.schoolinfo_backll);
		callPhone = (Button) findViewById(R.id.schoolinfo_phonebt);
		
		Intent in = getIntent();
		// The "sfm" extra is required; without it the getters below have nothing to read.
		SchoolFieldModel sfm = (SchoolFieldModel) in.getSerializableExtra("sfm");
		String[] sts = sfm.getImg().split("/");
		String iconname = "";
		if(sts.length>=1){
			iconname = sts[sts.length-1];
		}
		
		// If the URL's last segment is empty, no load is started and the view keeps its layout
		// image.
		if(!iconname.equals("")){
			ImageLoader.getInstance().displayImage(sfm.getImg(), img);
		}
		
		name.setText("学校名称: "+sfm.getName());
		diqu.setText("地区: "+sfm.getDiqu());
		contacts.setText("联系人: "+sfm.getContacts());
		phone.setText("联系电话: "+sfm.getPhone());
		// Kept in a field so the call button can use it after onCreate returns.
		phoneStr = sfm.getPhone();
		tes.setText("特色: "+sfm.getTese());
		guim.setText("规模: "+sfm.getGuimo());
		jdnl.setText("接待能力: "+sfm.getJiedaiPower());
		remark.setText("简介: \n"+sfm.getJianjie());
		
		back = (ImageView) findViewById(R.id.schoolinfo_back);
		backText = (TextView) findViewById(R.id.schoolinfo_backText);
		
		back.setOnClickListener(this);
		backText.setOnClickListener(this);
		backll.setOnClickListener(this);
		callPhone.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		switch(id){
		case R.id.schoolinfo_backll: case R.id.schoolinfo_back: case R.id.schoolinfo_backText:
			finish();
			break;
		case R.id.schoolinfo_phonebt:
			// ACTION_CALL places the call directly instead of opening the dialer, which Android
			// allows only with the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneStr));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
