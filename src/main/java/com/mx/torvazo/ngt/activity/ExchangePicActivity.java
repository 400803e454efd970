/*
 * Shows a picture read from the "picpath" file path, downsampled and sized to the screen width,
 * and returns a result to the caller. The delte_Image button finishes with result code 101,
 * exchangepic finishes with 102, and back finishes without setting a result.
 */
package com.mx.torvazo.ngt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.mx.torvazo.ngt.R;

public class ExchangePicActivity extends Activity implements View.OnClickListener {
	private ImageView imgContent;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exchangepic);
		imgContent = (ImageView) findViewById(R.id.img_content);
		findViewById(R.id.delte_Image).setOnClickListener(this);
		findViewById(R.id.exchangepic).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);

		String picpathString = getIntent().getStringExtra("picpath");
		ViewGroup.LayoutParams layoutParams = imgContent.getLayoutParams();
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// The first decode reads only the image dimensions into newOpts and returns no bitmap.
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picpathString, newOpts);
		// 此时返回的bitmap为空
		newOpts.inJustDecodeBounds = false;
		int bitmapHeight = newOpts.outHeight;
		int bitmapWidth = newOpts.outWidth;
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Integer downsampling factor. A 2160-wide image on a 1080-wide screen gives 2; an image
		// narrower than the screen gives 0, which max raises to 1.
		newOpts.inSampleSize = Math.max(1, bitmapWidth / screenWidth);
		imgContent.setImageBitmap(BitmapFactory.decodeFile(picpathString, newOpts));
		// A landscape image fills the screen width, so 2000x1000 on a 1080 screen becomes
		// 1080x540. Other images take 60% of the width, so 1000x2000 becomes 648x1296.
		if (bitmapWidth > bitmapHeight) {
			layoutParams.width = screenWidth;
			layoutParams.height = (int) (screenWidth * 1.0 / bitmapWidth * bitmapHeight);
		} else {
			layoutParams.width = (int) (screenWidth * 0.6);
			layoutParams.height = (int) (screenWidth * 0.6 / bitmapWidth * bitmapHeight);
		}

		imgContent.setLayoutParams(layoutParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.delte_Image:
			setResult(101);
			finish();
			break;
		case R.id.exchangepic:
			setResult(102);
			finish();
			break;
		default:
			break;
		}
	}
}
