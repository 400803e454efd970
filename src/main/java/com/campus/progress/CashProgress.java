/*
 * Wraps one lazily created, non-cancelable ProgressDialog per instance. showProgress builds it on
 * first use and afterwards only updates the message, and chanelProgress hides it so it can be
 * shown again.
 */
package com.campus.progress;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待提示框
 */
public class CashProgress {
	private Context mContext;
	private ProgressDialog mDialog;

	public CashProgress(Context context) {
		mContext = context;
	}

	public void showProgress(String msg) {
		try {
			if (mDialog == null) {
				mDialog = new ProgressDialog(mContext);
				mDialog.setCancelable(false);
				mDialog.setCanceledOnTouchOutside(false);
			}
			mDialog.setMessage(msg);
			if (!mDialog.isShowing()) {
				mDialog.show();
			}
		} catch (Exception e) {
			// Any failure while building or showing is printed and ignored, so callers never see
			// an exception.
			e.printStackTrace();
		}
	}

	// 关闭（可重复调用）
	public void chanelProgress() {
		try {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
