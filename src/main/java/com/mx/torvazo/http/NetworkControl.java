/*
 * Reports the active network only when it is connected, so callers test connectivity with a null
 * check.
 */
package com.mx.torvazo.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkControl {

	// 当前连接的网络，没有网络时返回 null
	public static NetworkInfo getNetType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService can return null, which is treated as having no network.
		if (manager == null) {
			return null;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A network that exists but is not yet connected also counts as none.
		if (info == null || !info.isConnected()) {
			return null;
		}
		return info;
	}
}
