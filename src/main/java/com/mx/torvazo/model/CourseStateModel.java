/*
 * Holds one learning and exam status record as strings: the learning and paper status, the paper
 * address, the set and studied durations, and the score. Every field defaults to "", so callers
 * must parse numbers themselves, and an unset value reads as "".
 */
package com.mx.torvazo.model;

/**
 * 考试状态：学习是否完成、考试是否完成、试卷地址、设定时长、已学时长、考试分数
 */
public class CourseStateModel {
	private String learn_status = "";
	private String learn_timelong = "";
	private String timelong = "";
	private String paper_status = "";
	private String paper_url = "";
	private String paper_score = "";

	public String getLearn_status() {
		return learn_status;
	}

	public void setLearn_status(String learn_status) {
		this.learn_status = learn_status;
	}

	public String getLearn_timelong() {
		return learn_timelong;
	}

	public void setLearn_timelong(String learn_timelong) {
		this.learn_timelong = learn_timelong;
	}

	public String getTimelong() {
		return timelong;
	}

	public void setTimelong(String timelong) {
		this.timelong = timelong;
	}

	public String getPaper_status() {
		return paper_status;
	}

	public void setPaper_status(String paper_status) {
		this.paper_status = paper_status;
	}

	public String getPaper_url() {
		return paper_url;
	}

	public void setPaper_url(String paper_url) {
		this.paper_url = paper_url;
	}

	public String getPaper_score() {
		return paper_score;
	}

	public void setPaper_score(String paper_score) {
		this.paper_score = paper_score;
	}
}
