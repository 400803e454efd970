/*
 * Only a static flag lives here, shared by every instance and starting false.
 */
package com.campus.pattern;

import android.app.Activity;

/**
 * 手势密码解锁界面。主界面显示时置 isOnScreen=true，用来判断是否进入手势规则页面。
 */
public class UnlockGesturePasswordActivity extends Activity {
	public static boolean isOnScreen = false;
}
