/*
 * Two Android helpers: a connectivity check based on the active network, and a launcher that
 * places a phone call at once.
 */
package com.mx.torvazo.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * 网络与电话
 */
public class NetwokUtils {

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Returns false when no network is active, or when the active one is not yet connected.
		return info != null && info.isConnected();
	}

	// 拨打电话
	public static void call(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		// NEW_TASK lets a non-Activity context start the call. ACTION_CALL dials without
		// confirmation and needs the CALL_PHONE permission, otherwise a SecurityException is
		// thrown.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
