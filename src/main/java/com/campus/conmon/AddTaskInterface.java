package com.campus.conmon;

/**
 * 任务提交结果回调（resultFlag：0 成功，1 服务器提示，2 冲突，-1 凭证过期，-2 网络出错或应答无效）
 */
public interface AddTaskInterface {
	void sendRelut(int resultFlag);
}
