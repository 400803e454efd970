/*
 * Plain holder of local preferences with int on/off switches and two null-guarded strings. It does
 * no loading or saving of its own.
 */
package com.mx.torvazo.model;

/**
 * 本机设置：新消息声音、震动，通讯录版本号，个人主页背景图
 */
public class StudySetting {
	/** 1 表示新消息响铃 */
	private int voice = 1;
	/** 1 表示新消息震动 */
	private int shake = 1;
	private String rousterVer = "";
	private String wall = "";

	public int getVoice() {
		return voice;
	}

	public void setVoice(int voice) {
		// Stored as given, with no check that the value is 0 or 1.
		this.voice = voice;
	}

	public int getShake() {
		return shake;
	}

	public void setShake(int shake) {
		this.shake = shake;
	}

	public String getRousterVer() {
		return rousterVer;
	}

	public void setRousterVer(String rousterVer) {
		this.rousterVer = rousterVer == null ? "" : rousterVer;
	}

	public String getWall() {
		return wall;
	}

	public void setWall(String wall) {
		this.wall = wall == null ? "" : wall;
	}
}
