/*
 * Waiting screen that publishes itself in a static field, so login code can close it through
 * getInstance. onDestroy clears the field only if it still refers to this instance.
 */
package com.mx.torvazo.ngt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.mx.torvazo.ngt.R;

/**
 * 登录等待界面：登录流程结束时通过 getInstance().finish() 关闭
 */
public class LoadingActivity extends Activity {
	private static LoadingActivity mInstance = null;

	public static LoadingActivity getInstance() {
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_loading);
		mInstance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mInstance == this) {
			mInstance = null;
		}
	}
}
