/*
 * Uses the default NetResultHandler flow unchanged: resultFlag 0 means success, nothing extra is
 * stored and nothing is cached.
 */
package com.campus.conmon;

import android.content.Context;

/**
 * 修改密码（userInfoUpdate）应答处理：resultFlag 0 为成功，回调 (状态, resultFlag, resultInfo)
 */
public class GetChpwdClass extends NetResultHandler {
	public GetChpwdClass(Context context, GetInterFace.HttpInterface face) {
		super(context, face);
	}
}
