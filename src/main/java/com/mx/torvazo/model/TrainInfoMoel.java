/*
 * Serializable bean for one training class row, with nine strings and two ints. It has plain
 * accessors and no validation.
 */
package com.mx.torvazo.model;

import java.io.Serializable;

/**
 * 培训班信息Bean（由 queryClass 返回的一行）
 *
 */
public class TrainInfoMoel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * String fields start as "", but the setters store null unchanged; the ints start at 0.
	 */
	private String title = "";
	//名称
	private String schoolName = "";
	//分校
	private String keci = "";
	//课次
	private String keshi = "";
	//课时
	private String jianje = "";
	//简介
	private String startTime = "";
	//开始时间
	private String endTime = "";
	//结束时间
	private String teacherName = "";
	//授课教师
	private String classCode = "";
	//班级code
	private int status;
	//是否已开课 0未开课 1已开课
	private int studentNum;
	//学员数量

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getKeci() {
		return keci;
	}

	public void setKeci(String keci) {
		this.keci = keci;
	}

	public String getKeshi() {
		return keshi;
	}

	public void setKeshi(String keshi) {
		this.keshi = keshi;
	}

	public String getJianje() {
		return jianje;
	}

	public void setJianje(String jianje) {
		this.jianje = jianje;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		// Start and end times are kept as text. Nothing here parses them or checks that the start
		// comes before the end.
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getClassCode() {
		return classCode;
	}

	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		// Any int is accepted. A fresh object reads 0, the not-started value in the field comment,
		// until this is called.
		this.status = status;
	}

	public int getStudentNum() {
		return studentNum;
	}

	public void setStudentNum(int studentNum) {
		// Starts at 0 and is set as given, with no check against negative counts.
		this.studentNum = studentNum;
	}
}
