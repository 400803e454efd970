/*
 * Holds the given context and offers no behaviour beyond that.
 */
package com.campus.view;

import android.content.Context;

/**
 * 手势锁屏的配置
 */
public class LockPatternUtils {
	private Context mContext;

	public LockPatternUtils(Context context) {
		mContext = context;
	}
}
