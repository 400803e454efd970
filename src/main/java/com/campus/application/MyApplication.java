/*
 * Builds the app's shared services once at startup and hands them out through static and instance
 * getters. onCreate creates the network interface helper, publishes the instance, creates the lock
 * pattern helper, sets up the global image loader, installs the crash handler and then sets up
 * video recording. Both static instance fields end up holding the same object, so getInstance and
 * getIns return the same value once onCreate has run, and both return null before that.
 */
package com.campus.application;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.view.WindowManager;

import com.campus.conmon.GetInterFace;
import com.campus.view.LockPatternUtils;
import com.mx.torvazo.clazzcircle.mediarecorder.DeviceUtils;
import com.mx.torvazo.clazzcircle.mediarecorder.VCamera;
import com.mx.torvazo.ngt.activity.CrashHandler;
import com.mx.torvazo.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

public class MyApplication extends Application{
    private  GetInterFace mGetInterFace;
    private  static  MyApplication mInstance;
    private  LockPatternUtils mLockPatternUtils;
    private static MyApplication ins;
    /**
     * One LayoutParams object is made per application and returned by reference, so every caller
     * of getMywmParams edits the same instance.
     */
    private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
    public WindowManager.LayoutParams getMywmParams() {
        return wmParams;
    }
    public static MyApplication getInstance(){
        return mInstance;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // GetInterFace receives this before mInstance is assigned, so getInstance still returns
        // null while its constructor runs.
        mGetInterFace=new GetInterFace(this);
        mInstance  = this;
        mLockPatternUtils = new LockPatternUtils(this);
        initImageLoader(this);
        //注册App异常崩溃处理器
        CrashHandler.getInstance().init(getApplicationContext());
        ins = this;
        initVideoRecorder();
    }
  //初始化视频控件
    private void initVideoRecorder() {
		// The video cache always sits under the public DCIM directory. For example, a DCIM path of
		// /sdcard/DCIM gives /sdcard/DCIM/Camera/amisNgt/clazzvideo, and the path is set in every
		// branch before VCamera.initialize runs.
		File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		if (DeviceUtils.isZte()) {
			if (file.exists()) {
                VCamera.setVideoCachePath(file + "/Camera/amisNgt/clazzvideo");
			} else {
                // When the DeviceUtils check passes but DCIM does not exist, the path is moved to
                // the external card: /sdcard/DCIM becomes /sdcard-ext/DCIM. A path without
                // "/sdcard/" is left unchanged.
                VCamera.setVideoCachePath(file.getPath().replace("/sdcard/","/sdcard-ext/") + "/Camera/amisNgt/clazzvideo");
			}
		} else {
            VCamera.setVideoCachePath(file+ "/Camera/amisNgt/clazzvideo");
		}
		// 初始化拍摄sdk，必须
        VCamera.initialize(this);
	}
    public GetInterFace getNetInterFace(){
        return  mGetInterFace;
    }
    public LockPatternUtils getLockPatternUtils(){
        return mLockPatternUtils;
    }
    public static void initImageLoader(Context context) {
        File cacheDir = DiskCacheUtils.getDiskCacheDir(context,1, "ImgLoaderCache");
        // Priority NORM_PRIORITY - 2 is 3. Only one decoded size per image is kept in memory, disk
        // files are named by the MD5 of the URI, LIFO loads the most recently queued image first,
        // and the disk cache has no size limit.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCache(new UnlimitedDiscCache(cacheDir)).build();
        ImageLoader.getInstance().init(config);
    }
    public static MyApplication getIns() {
        return ins;
    }
}
