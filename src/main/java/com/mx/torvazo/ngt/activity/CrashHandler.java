/*
 * Process-wide crash hook. init keeps the context and installs the singleton as the default
 * uncaught-exception handler, remembering the previous one. On a crash the device model, SDK level
 * and stack trace are logged and written to a file under the app's files directory. The exception
 * then goes to the previous handler or, if there is none, to the thread's group.
 */
package com.mx.torvazo.ngt.activity;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 程序崩溃处理：把异常写入日志文件，再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler mInstance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return mInstance;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread
				.getDefaultUncaughtExceptionHandler();
		// Without this check, a repeated init would record the singleton as its own previous
		// handler, and uncaughtException would call itself.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			thread.getThreadGroup().uncaughtException(thread, ex);
		}
	}

	// 写入 <files>/crash/crash-时间.log
	private void saveCrashInfo(Throwable ex) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			pw.println("MODEL=" + Build.MODEL + " SDK=" + Build.VERSION.SDK_INT);
			ex.printStackTrace(pw);
			pw.close();
			String info = sw.toString();
			Log.e(TAG, info);
			// If init was never called, the trace is only logged.
			if (mContext == null) {
				return;
			}
			File dir = new File(mContext.getFilesDir(), "crash");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// File names have second resolution, in the form crash-yyyyMMddHHmmss.log.
			String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			FileWriter writer = new FileWriter(new File(dir, "crash-" + time + ".log"));
			writer.write(info);
			writer.close();
		} catch (Exception e) {
			Log.e(TAG, "save crash info failed", e);
		}
	}
}
