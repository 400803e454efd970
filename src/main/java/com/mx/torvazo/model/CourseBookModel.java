/*
 * Serializable data for one textbook from get_userbooks.action, passed between screens inside an
 * Intent. Every field starts as "", so a getter returns null only if a setter stored null.
 */
package com.mx.torvazo.model;

import java.io.Serializable;

/**
 * 课本(教材)：get_userbooks.action 返回的一本书，属于某门课程(course)。经 Intent 传递，故可序列化。
 */
public class CourseBookModel implements Serializable {
	/**
	 * Java serialization checks this id when the Intent extra is read back; keep it when fields
	 * change compatibly.
	 */
	private static final long serialVersionUID = 1L;
	private String code = "";
	private String fullname = "";
	private String name = "";
	private String grade = "";
	private String gradename = "";
	private String team = "";
	private String teamname = "";
	private String course = "";
	private String coursename = "";
	private String version = "";
	private String versionname = "";
	private String required = "";
	private String requiredname = "";
	private String jianpin = "";
	private String spelling = "";
	private String headphoto = "";
	private String type = "";
	private String orgid = "";
	private String createtime = "";
	private String remark = "";
	private String author = "";

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setGradename(String gradename) {
		this.gradename = gradename;
	}

	public void setTeam(String team) {
		this.team = team;
	}

	public void setTeamname(String teamname) {
		this.teamname = teamname;
	}

	public String getCourse() {
		return course;
	}

	public void setCourse(String course) {
		this.course = course;
	}

	public String getCoursename() {
		return coursename;
	}

	public void setCoursename(String coursename) {
		this.coursename = coursename;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}

	public void setRequired(String required) {
		this.required = required;
	}

	public void setRequiredname(String requiredname) {
		this.requiredname = requiredname;
	}

	public void setJianpin(String jianpin) {
		this.jianpin = jianpin;
	}

	public void setSpelling(String spelling) {
		this.spelling = spelling;
	}

	public void setHeadphoto(String headphoto) {
		this.headphoto = headphoto;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}
}
