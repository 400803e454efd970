/*
 * Decides from three stored preferences whether to offer an update, then downloads the package
 * with the xUtils HttpUtils client and opens the system installer. checkUpDate reads the stored
 * values, and only a confirmed dialog leads to downloadApk. The download's callbacks drive a
 * horizontal progress dialog and end in installApk or a failure toast. The mProgressDialog field
 * is shared between those callbacks and closeProgress.
 */
package com.campus.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.campus.conmon.CampusApplication;
import com.campus.conmon.PreferencesUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 版本更新：登录时服务器回的升级标志、地址和说明（GetLoginClass 存入配置）决定是否提示更新
 * Upgradeflag 为 "1" 时弹框显示 upgradedesc，确定后从 APP_UP_URL 下载安装包并打开安装界面
 * 手动检查（isManual=true）时，没有新版本也提示一句
 */
public class AppUpDate {
	/**
	 * Relative to the external storage root; every download overwrites the same file name.
	 */
	private static final String APK_DIR = "/amisNgt/update";
	private static final String APK_NAME = "ngt.apk";

	private Context mContext;
	private boolean isManual;
	private ProgressDialog mProgressDialog;

	public AppUpDate(Context context, boolean isManual) {
		this.mContext = context;
		this.isManual = isManual;
	}

	/**
	 * 检查更新
	 */
	public void checkUpDate() {
		String flag = PreferencesUtils.getSharePreStr(mContext, CampusApplication.Upgradeflag);
		final String url = PreferencesUtils.getSharePreStr(mContext, CampusApplication.APP_UP_URL);
		String desc = PreferencesUtils.getSharePreStr(mContext, CampusApplication.UPGRADEDESC);
		// Flag and URL are trimmed, so " 1 " counts as set, while a blank URL means no update;
		// only a manual check tells the user.
		if (!"1".equals(flag.trim()) || url.trim().length() == 0) {
			if (isManual) {
				Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		if (desc.trim().length() == 0) {
			desc = "发现新版本，是否更新？";
		}
		new AlertDialog.Builder(mContext)
				.setTitle("版本更新")
				.setMessage(desc)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The trimmed URL is captured as final because the listener runs later,
						// after checkUpDate has returned.
						downloadApk(url.trim());
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	/**
	 * 下载安装包到外部存储，完成后打开安装界面
	 */
	private void downloadApk(String url) {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + APK_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		final File apk = new File(dir, APK_NAME);
		new HttpUtils().download(url, apk.getAbsolutePath(), new RequestCallBack<File>() {
			@Override
			public void onStart() {
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setTitle("正在下载新版本");
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMax(100);
				mProgressDialog.show();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (total > 0 && mProgressDialog != null) {
					// Progress is a percentage of the 0 to 100 range: 500000 of 2000000 bytes
					// gives 25. A total of 0 or less leaves the bar unchanged.
					mProgressDialog.setProgress((int) (current * 100 / total));
				}
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				closeProgress();
				// responseInfo.result is the downloaded file as saved at the target path.
				installApk(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				closeProgress();
				Toast.makeText(mContext, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void closeProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Clearing the field lets closeProgress run twice without dismissing twice.
			mProgressDialog = null;
		}
	}

	private void installApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK is needed to start an activity from a context that is not an activity, such as
		// the application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(mContext, "无法打开安装程序", Toast.LENGTH_SHORT).show();
		}
	}
}
