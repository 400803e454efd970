/*
 * Drives a two-step photo flow with no layout of its own. takePhoto starts CameraActivity, and the
 * "path" it returns goes to ExchangePicActivity for review. onActivityResult ends the flow by
 * deleting the photo, retaking it, or announcing it on EventBus. mPath is saved in the instance
 * state, so a recreated activity can still handle the pending review result without restarting the
 * camera.
 */
package com.mx.torvazo.ngt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mx.torvazo.Interceptor.IPitcureSelEvent;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 拍照并确认：先用 CameraActivity 拍照，再在 ExchangePicActivity 中查看。
 * 查看页返回 101 删除照片并结束，102 删除后重拍，直接返回则保留照片，
 * 以 IPitcureSelEvent(1, 路径) 发出。启动方用 startActivity，不读结果。
 * 附加参数："ID" 照片子目录，"title" 标题。
 */
public class SendPitcureActivity extends Activity {
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_CHECK = 2;
	/**
	 * Bundle key that keeps mPath across recreation.
	 */
	private static final String KEY_PATH = "send_path";

	private String mId;
	private String mPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mId = getIntent().getStringExtra("ID");
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			setTitle(title);
		}
		if (savedInstanceState != null) {
			mPath = savedInstanceState.getString(KEY_PATH);
			// Returning here avoids launching a second camera when the system recreates this
			// activity while CameraActivity or ExchangePicActivity is on top; their results still
			// reach onActivityResult.
			return;
		}
		takePhoto();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_PATH, mPath);
	}

	private void takePhoto() {
		Intent intent = new Intent(this, CameraActivity.class);
		intent.putExtra("ID", mId);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA) {
			// A non-OK result or missing data ends the flow without posting any event.
			if (resultCode == RESULT_OK && data != null) {
				mPath = data.getStringExtra("path");
				Intent intent = new Intent(this, ExchangePicActivity.class);
				intent.putExtra("picpath", mPath);
				startActivityForResult(intent, REQUEST_CHECK);
			} else {
				// 没拍照
				finish();
			}
		} else if (requestCode == REQUEST_CHECK) {
			if (resultCode == 101) { // 删除
				deletePhoto();
				finish();
			} else if (resultCode == 102) { // 重拍
				deletePhoto();
				takePhoto();
			} else { // 保留
				// Subscribers get mPath as it stands, which is null if the camera result carried
				// no "path".
				EventBus.getDefault().post(new IPitcureSelEvent(1, mPath));
				finish();
			}
		}
	}

	private void deletePhoto() {
		if (mPath != null) {
			// The delete result is ignored; clearing mPath makes a second call do nothing.
			new File(mPath).delete();
			mPath = null;
		}
	}
}
