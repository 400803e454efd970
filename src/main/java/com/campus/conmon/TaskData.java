/*
 * Mutable bean for one schedule or playback task, filled field by field through setters and read
 * back through getters. All text fields, including the times, duration, counts and status, are
 * kept as strings that start empty, so no parsing or range check happens here.
 */
package com.campus.conmon;

/**
 * 日程安排 / 播放任务
 */
public class TaskData {
	private String id = "";
	private String name = "";
	private String type = "";
	private String content = "";
	private String startTime = "";
	private String endTime = "";
	private String timeLong = "";
	private String resType = "";
	private String status = "";
	private String execTimes = "";
	private String date = "";
	/**
	 * Unlike the string fields, dataType and pos start at 0 when never set, and nothing in this
	 * class gives either value a meaning or limits its range.
	 */
	private int dataType;
	private int pos;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getTimeLong() {
		return timeLong;
	}

	public void setTimeLong(String timeLong) {
		this.timeLong = timeLong;
	}

	public String getResType() {
		return resType;
	}

	public void setResType(String resType) {
		this.resType = resType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getExecTimes() {
		return execTimes;
	}

	public void setExecTimes(String execTimes) {
		this.execTimes = execTimes;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

}
