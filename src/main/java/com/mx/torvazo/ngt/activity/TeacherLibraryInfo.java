/*
 * Shows one teacher's profile, taken from the launching intent as a TeacherInfoModel under "tim":
 * photo, labelled text fields, a teaching-experience list and a biography. onCreate binds every
 * view, fills it from the model and stores the phone number. onClick then acts on those stored
 * values. The phone button dials that number, the message button opens ChatActivity for the
 * teacher, and any of three back controls closes the screen.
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
import com.mx.torvazo.model.TeacherInfoModel;
import com.mx.torvazo.ngt.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TeacherLibraryInfo extends BaseActivity implements View.OnClickListener
{
    private ImageView img,back;
    private TextView infoname,infozc,infozy,infodw,infodz,infolx,infojk,backText,infojj;
    private Button phoneBt,sendmsgBt;
    private LinearLayout backll;
    private TeacherInfoModel tim;
    private String phone;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_teachlibinfo);
        img = (ImageView) this.findViewById(R.id.teacherinfo_photo);
        infoname = (TextView) this.findViewById(R.id.infoname_text);
        infozc = (TextView) this.findViewById(R.id.infozc_text);
        infozy = (TextView) this.findViewById(R.id.infozy_text);
        infodw = (TextView) this.findViewById(R.id.infodw_text);
        infodz = (TextView) this.findViewById(R.id.infodz_text);
        infolx = (TextView) this.findViewById(R.id.infolx_text);
        infojk = (TextView) this.findViewById(R.id.infojk_text);
        phoneBt = (Button) this.findViewById(R.id.teacher_phone);
        sendmsgBt = (Button) this.findViewById(R.id.info_sendmsg);
        back = (ImageView) this.findViewById(R.id.teacherinfo_back);
    	backText = (TextView)this.findViewById(R.id.teacherinfo_backText);
        backll = (LinearLayout)this.findViewById(R.id.teacherinfo_bakcll);
        infojj = (TextView) this.findViewById(R.id.infojj_text);
        // The launcher must put the model under "tim"; every line below reads it without a null
        // check.
        tim = (TeacherInfoModel) this.getIntent().getSerializableExtra("tim");
        String sts[] = tim.getImg().split("/");
        String iconname = "";
    	if(sts.length >= 1){
    		iconname = sts[sts.length - 1];
    	}
    	if(!iconname.equals("")){
    		ImageLoader.getInstance().displayImage(tim.getImg(), img);
    	}
        infoname.setText("姓名: " + tim.getName());
        infozc.setText("职称: " + tim.getZhicheng());
        infozy.setText("专业: " + tim.getZhuanye());
        infodw.setText("单位: " + tim.getDanwei());
        infodz.setText("地址: " + tim.getDiqu());
        infolx.setText("联系方式: " + tim.getPhone());
        phone = tim.getPhone();
        // Experience entries are ';'-separated, and each one gets its own line, so "A;B" becomes
        // "A\nB\n" under the heading.
        String exps[] = tim.getExperience().split(";");
        String exp = "";
        for (int i = 0;exps!=null&&i<exps.length;i++){
        	exp = exp+exps[i]+"\n";
        }
        infojk.setText("讲课经历:\n\n"+exp);
        infojj.setText("个人简介:\n\n"+tim.getJianjie());
        phoneBt.setOnClickListener(this);
        sendmsgBt.setOnClickListener(this);
        back.setOnClickListener(this);
		backText.setOnClickListener(this);
        backll.setOnClickListener(this);
    }
    @Override
    public void onClick(View arg0)
    {
    	switch (arg0.getId())
        {
		// The back arrow, its label and the surrounding layout all close the screen the same way.
		case  R.id.teacherinfo_back :
		case  R.id.teacherinfo_backText :
		case  R.id.teacherinfo_bakcll :
            finish();
            break;
    	case  R.id.teacher_phone :
            // ACTION_CALL places the call directly rather than opening the dialer, which on
            // Android needs the CALL_PHONE permission.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            startActivity(intent);
    		break;
    	case R.id.info_sendmsg:
			// ChatActivity is given the teacher's jid as "ID", plus the name and image URL for its
			// header.
			Intent intent1 = new Intent(this, ChatActivity.class);
			intent1.putExtra("ID", tim.getJid());
			intent1.putExtra("name", tim.getName());
			intent1.putExtra("headUrl", tim.getImg());
			startActivity(intent1);
			break;
    	}
    }
    
}
