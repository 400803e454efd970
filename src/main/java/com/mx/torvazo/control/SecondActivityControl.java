/*
 * Forwards chat, message and roster events from the default EventBus to SecondActivity.onUiChange
 * on the main thread. The constructor registers the instance, so removeEvent must be called to
 * stop delivery to the activity.
 */
package com.mx.torvazo.control;

import com.mx.torvazo.Interceptor.IChatEvent;
import com.mx.torvazo.Interceptor.IMessageEvent;
import com.mx.torvazo.Interceptor.IRosterEvent;
import com.mx.torvazo.ngt.activity.SecondActivity;

import de.greenrobot.event.EventBus;

public class SecondActivityControl {
	private SecondActivity mActivity;

	public SecondActivityControl(SecondActivity activity) {
		mActivity = activity;

		EventBus.getDefault().register(this);
	}

	public void removeEvent() {
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(IChatEvent event) {
		mActivity.onUiChange(event);
	}

	public void onEventMainThread(IMessageEvent event) {
		mActivity.onUiChange(event);
	}

	public void onEventMainThread(IRosterEvent event) {
		mActivity.onUiChange(event);
	}
}
