/*
 * Welcome screen with one enter button; tapping it starts LoginActivity and finishes this
 * activity, so back from the login screen does not return here.
 */
package com.mx.torvazo.ngt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.mx.torvazo.ngt.R;

/**
 * 欢迎界面：第一次使用（没有保存的帐号）时显示，点击进入登录界面
 */
public class PresentActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_present);
		findViewById(R.id.btn_enter).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_enter) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}
}
