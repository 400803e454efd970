/*
 * One node of a chapter or knowledge-point tree; every string field starts as "", and children are
 * attached through getSubChapterList.
 */
package com.mx.torvazo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节或知识点树的一个节点，子节点在 subChapterList 中(解析时直接往里添加)。
 */
public class CourseBookChapterModel {
	private String haibao = "";
	private String pid = "";
	private String subDesc = "";
	private String subId = "";
	private String subName = "";
	private String subType = "";
	/** 子节点，预先创建，解析器直接往里添加 */
	private List<CourseBookChapterModel> subChapterList = new ArrayList<CourseBookChapterModel>();

	/**
	 * Returns the live list, which is never null because it is created with the object and has no
	 * setter; adding to it attaches a child.
	 */
	public List<CourseBookChapterModel> getSubChapterList() {
		return subChapterList;
	}

	public void setHaibao(String haibao) {
		this.haibao = haibao;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setSubDesc(String subDesc) {
		this.subDesc = subDesc;
	}

	public String getSubId() {
		return subId;
	}

	public void setSubId(String subId) {
		this.subId = subId;
	}

	public String getSubName() {
		return subName;
	}

	public void setSubName(String subName) {
		this.subName = subName;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}
}
