/*
 * Static information screen that chooses one of three text blocks from the intent's int extra
 * "type". A value of 0 shows text1, 1 shows text2, and any other value shows text3; the title text
 * is changed to match. Every step catches and drops exceptions, so a failure leaves the screen
 * only partly set up instead of crashing.
 */
package com.mx.torvazo.ngt.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.mx.torvazo.ngt.R;

public class TextActivity extends BaseActivity implements View.OnClickListener {
	
	private int type = 0;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.text_activity);
			// A missing extra reads as 0, which selects the first block.
			type = getIntent().getIntExtra("type", 0);
			initView();
		} catch (Exception e) {
		}
	}

	private void initView(){
		try {
			if(type ==0){
				findViewById(R.id.text1).setVisibility(View.VISIBLE);
				findViewById(R.id.text2).setVisibility(View.GONE);
				findViewById(R.id.text3).setVisibility(View.GONE);
				((TextView) findViewById(R.id.content_info)).setText("关于我们");
			}else if(type ==1){
				findViewById(R.id.text1).setVisibility(View.GONE);
				findViewById(R.id.text2).setVisibility(View.VISIBLE);
				findViewById(R.id.text3).setVisibility(View.GONE);
				((TextView) findViewById(R.id.content_info)).setText("免责声明");
			}else{
				findViewById(R.id.text1).setVisibility(View.GONE);
				findViewById(R.id.text2).setVisibility(View.GONE);
				findViewById(R.id.text3).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.content_info)).setText("联系我们");
			}
			findViewById(R.id.back).setOnClickListener(this);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// Identity comparison against the back view; taps on other views do nothing.
			if(v == findViewById(R.id.back)){
				finish();
			}
		} catch (Exception e) {
		}
	}
}
