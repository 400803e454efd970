/*
 * Forwards roster events from the default EventBus to ThirdActivity.onUiChange on the main thread;
 * the constructor registers the instance and removeEvent unregisters it.
 */
package com.mx.torvazo.control;

import com.mx.torvazo.Interceptor.IRosterEvent;
import com.mx.torvazo.ngt.activity.ThirdActivity;

import de.greenrobot.event.EventBus;

public class ThirdActivityControl {
	private ThirdActivity mActivity;

	public ThirdActivityControl(ThirdActivity activity) {
		mActivity = activity;

		EventBus.getDefault().register(this);
	}

	public void removeEvent() {
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(IRosterEvent event) {
		mActivity.onUiChange(event);

	}
}
