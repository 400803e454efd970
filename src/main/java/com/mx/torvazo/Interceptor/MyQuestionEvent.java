/*
 * Immutable pairing of a model item with a string code, both stored as passed; no code value is
 * checked here.
 */
package com.mx.torvazo.Interceptor;

import com.mx.torvazo.model.MyQuestionModel;

/**
 * 预约详情页发给预约列表的事件：
 * "3333" 该条已删除，"6666" 从详情返回（刷新该条）
 */
public class MyQuestionEvent {
	private MyQuestionModel model;
	private String code;

	public MyQuestionEvent(MyQuestionModel model, String code) {
		this.model = model;
		this.code = code;
	}

	public MyQuestionModel getModel() {
		return model;
	}

	public String getCode() {
		return code;
	}
}
