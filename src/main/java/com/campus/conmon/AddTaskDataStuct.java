package com.campus.conmon;

/**
 * 要提交的任务内容
 */
public class AddTaskDataStuct {
	int mTTypeInt; // 资源类型 0 文本
	int mTlen; // 时长
	String mTUuidString; // 任务ID
	String mTContentString; // 内容（文本、地址或本地文件）
	String mTAreaString; // 播放区域
	String mUpTaskTypeString; // 任务类型
	String mTStartTimeString; // 开始时间
	String mResIdString; // 资源ID
	String mExcueCount; // 执行次数
	String mTNameString; // 任务名称
}
