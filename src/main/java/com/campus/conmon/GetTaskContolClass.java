package com.campus.conmon;

import android.content.Context;

/**
 * 任务控制（taskControl / taskBatchControl）应答处理：resultFlag 0 为成功，回调 (状态, resultFlag, resultInfo)
 */
public class GetTaskContolClass extends NetResultHandler {
	public GetTaskContolClass(Context context, GetInterFace.HttpInterface face) {
		super(context, face);
	}
}
