/*
 * View subclass used only as a holder for the "Mine" tab. The constructor inflates the tab layout,
 * points six rows at this listener, and exposes the layout through getView. Each row starts an
 * activity from the given context; logout also tears down the main tab.
 */
package com.mx.torvazo.ngt.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.ngt.R;

/**
 * 第四个标签页“我的”：个人资料、通知公告、服务号、关于、使用说明、退出登录
 */
public class FourthActivity extends View implements View.OnClickListener {
	private Context mContext;
	private View mView;

	public FourthActivity(Context context) {
		super(context);
		mContext = context;
		mView = LayoutInflater.from(context).inflate(R.layout.activity_fourth, null);
		mView.findViewById(R.id.row_person_info).setOnClickListener(this);
		mView.findViewById(R.id.row_notice).setOnClickListener(this);
		mView.findViewById(R.id.row_pubsub).setOnClickListener(this);
		mView.findViewById(R.id.row_about).setOnClickListener(this);
		mView.findViewById(R.id.row_help).setOnClickListener(this);
		mView.findViewById(R.id.row_logout).setOnClickListener(this);
	}

	public View getView() {
		return mView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.row_person_info:
			Intent infoIntent = new Intent(mContext, PersonalInfoActivity.class);
			// Passes the current user's info from KernerHouse under the "router" key.
			infoIntent.putExtra("router", KernerHouse.instance().getMyInfo(mContext));
			mContext.startActivity(infoIntent);
			break;
		case R.id.row_notice:
			mContext.startActivity(new Intent(mContext, NoticeActivity.class));
			break;
		case R.id.row_pubsub:
			Intent pubsubIntent = new Intent(mContext, ContactPubsubActivity.class);
			pubsubIntent.putExtra("nongye_type", "0");
			mContext.startActivity(pubsubIntent);
			break;
		case R.id.row_about:
			mContext.startActivity(new Intent(mContext, AboutViewActivity.class));
			break;
		case R.id.row_help:
			Intent textIntent = new Intent(mContext, TextActivity.class);
			textIntent.putExtra("type", 1);
			mContext.startActivity(textIntent);
			break;
		case R.id.row_logout:
			// MainTabActivity may already be gone, so each call on it is guarded.
			MainTabActivity main = MainTabActivity.getInstance();
			if (main != null) {
				main.loginOut();
			}
			// LoginActivity starts before the main tab finishes, so the task is not left without a
			// screen.
			mContext.startActivity(new Intent(mContext, LoginActivity.class));
			if (main != null) {
				main.finish();
			}
			break;
		}
	}

	/** 本页不订阅事件；主界面销毁时照例调用 */
	public void removeEvent() {
	}
}
