/*
 * Returns true when Build.MANUFACTURER, lowercased, contains a fixed vendor substring; a null
 * manufacturer gives false.
 */
package com.mx.torvazo.clazzcircle.mediarecorder;

import android.os.Build;

/**
 * 设备信息
 */
public class DeviceUtils {

	// 是否中兴手机
	public static boolean isZte() {
		String manufacturer = Build.MANUFACTURER;
		return manufacturer != null && manufacturer.toLowerCase().contains("zte");
	}
}
