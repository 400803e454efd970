package com.campus.conmon;

/**
 * 任务提交结果回调（resultFlag：0 成功，1 服务器提示，2 冲突，-1 凭证过期）
 */
public interface AddTaskInterface {
	void sendRelut(int resultFlag);
}
