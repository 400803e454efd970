/*
 * Progress dialog built in code: a spinner plus text on a dark translucent panel. showTitle sets
 * the text and shows the dialog if it is hidden; close dismisses it if it is shown and may toast a
 * message. Both can be called repeatedly.
 */
package com.mx.torvazo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 加载中提示框
 */
public class Loading extends Dialog {
	private TextView mTitle;

	public Loading(Context context, int theme) {
		super(context, theme);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// 16 dp in pixels, used for the panel padding and the gap before the text.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackgroundColor(0xee333333);
		ProgressBar bar = new ProgressBar(context);
		layout.addView(bar);
		mTitle = new TextView(context);
		mTitle.setTextColor(0xffffffff);
		mTitle.setTextSize(15);
		mTitle.setPadding(pad, 0, 0, 0);
		layout.addView(mTitle);
		setContentView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The back key cancels the dialog, but touches outside it do not.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	// 显示并设置提示文字
	public void showTitle(String title) {
		mTitle.setText(title);
		// show can throw once the owning window is no longer valid; the error is printed and
		// ignored.
		try {
			if (!isShowing()) {
				show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 关闭，msg 不为空时提示
	public void close(String msg) {
		try {
			if (isShowing()) {
				dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The toast appears even when the dialog was not showing.
		if (msg != null && msg.length() > 0) {
			Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}
}
