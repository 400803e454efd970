/*
 * On a broadcast, stops the connection adapter's pong-timeout alarm and restarts StudyService,
 * logged as the start of a fresh login.
 */
package com.mx.torvazo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mx.torvazo.kernel.StudyConnectionAdapter;
import com.mx.torvazo.ngt.service.StudyService;

public class PongTimeoutAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("启动连接超时", "*******开始重新登录****");
		// The alarm is stopped only when instance() returns an adapter.
		if (StudyConnectionAdapter.instance() != null) {
			StudyConnectionAdapter.instance().stopPongTimeoutAlarm();
		}
		Intent mIntent = new Intent(context, StudyService.class);
		context.startService(mIntent);
	}
}
