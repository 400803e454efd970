/*
 * Adds no code of its own: all reply handling comes from NetResultHandler, built with the given
 * context and callback.
 */
package com.campus.conmon;

import android.content.Context;

/**
 * 切换天气模式（changeWeatherModel）应答处理：resultFlag 0 为成功，回调 (状态, resultFlag, resultInfo)
 */
public class SetMoudle extends NetResultHandler {
	public SetMoudle(Context context, GetInterFace.HttpInterface face) {
		super(context, face);
	}
}
