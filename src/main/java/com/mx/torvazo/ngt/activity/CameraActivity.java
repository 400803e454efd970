/*
 * Activity that exists only to run one capture. onCreate picks the output file and starts the
 * camera, onSaveInstanceState keeps the path across recreation, and onActivityResult checks the
 * file and finishes with the result.
 */
package com.mx.torvazo.ngt.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.mx.torvazo.utils.Tools;

import java.io.File;

/**
 * 拍照：调用系统相机，照片写到应用目录下 "ID" 子目录中的 <时间戳>.jpg。
 * 拍好后返回 RESULT_OK，"path" 为照片的本地路径；取消或失败返回 RESULT_CANCELED。
 */
public class CameraActivity extends Activity {
	private static final int REQUEST_CAPTURE = 1;
	private static final String KEY_PATH = "camera_path";

	private String mPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// 相机返回前本界面被回收过，照片路径从这里恢复
			mPath = savedInstanceState.getString(KEY_PATH);
			// Returning here avoids starting a second capture when the screen is recreated; the
			// pending reply still reaches onActivityResult.
			return;
		}
		String id = getIntent().getStringExtra("ID");
		if (id == null || id.length() == 0) {
			// A missing or empty ID extra puts the photo in a "camera" subdirectory.
			id = "camera";
		}
		File dir = new File(Tools.getExternDir(), id);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File photo = new File(dir, System.currentTimeMillis() + ".jpg");
		mPath = photo.getAbsolutePath();

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full picture to this file, so the returned data
		// intent is not read.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		try {
			startActivityForResult(intent, REQUEST_CAPTURE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_PATH, mPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAPTURE) {
			return;
		}
		File photo = mPath == null ? null : new File(mPath);
		// RESULT_OK alone is not enough: the file must exist and be non-empty, otherwise the shot
		// counts as cancelled.
		if (resultCode == RESULT_OK && photo != null && photo.exists() && photo.length() > 0) {
			Intent result = new Intent();
			result.putExtra("path", mPath);
			setResult(RESULT_OK, result);
		} else {
			if (photo != null && photo.exists()) {
				// Removes an empty or unwanted file so cancelled shots do not pile up in the
				// directory.
				photo.delete();
			}
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
