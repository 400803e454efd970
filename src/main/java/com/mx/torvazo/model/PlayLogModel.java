/*
 * One local playback record waiting to be uploaded: row id, content kind, content id, seconds
 * played and start time as text. The fields have no initial values, so strings start as null and
 * numbers as 0.
 */
package com.mx.torvazo.model;

/**
 * 播放（浏览）日志：一次观看或阅读的时长记录，等待上传
 * type "0" 资源圈的资源，"1" 资讯类
 */
public class PlayLogModel {
	private int id;				// 本地表的行号
	private String type;		// "0" 资源圈  "1" 资讯
	private String resId;		// 资源或资讯的编号
	private int timeLong;		// 播放时长（秒）
	private String playTime;	// 开始播放的时间 yyyy-MM-dd HH:mm:ss

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public int getTimeLong() {
		return timeLong;
	}

	public void setTimeLong(int timeLong) {
		this.timeLong = timeLong;
	}

	public String getPlayTime() {
		return playTime;
	}

	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}
}
