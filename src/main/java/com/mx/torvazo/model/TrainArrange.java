/*
 * Plain bean for one row of a course schedule: a day number plus four strings. It is not
 * Serializable and has no logic beyond its accessors.
 */
package com.mx.torvazo.model;

/**
 * 课程安排Bean（由 querySchedule 返回的一行）
 *
 */
public class TrainArrange {

	/**
	 * num defaults to 0. The strings start as "", but the setters accept null unchanged.
	 */
	private int num;
	//第几天
	private String date = "";
	//日期
	private String teacherName = "";
	//授课老师
	private String lesson = "";
	//课程安排
	private String content = "";
	//内容

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getLesson() {
		return lesson;
	}

	public void setLesson(String lesson) {
		this.lesson = lesson;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
