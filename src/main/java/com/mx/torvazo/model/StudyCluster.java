/*
 * Serializable description of one group chat. Setters turn null into the initial value, "" for
 * text fields and "0" for the count and the type, so callers can use the getters without null
 * checks.
 */
package com.mx.torvazo.model;

import java.io.Serializable;

/**
 * 群组
 */
public class StudyCluster implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id = "";
	private String name = "";
	private String headPhoto = "";
	private String remark = "";
	private String manager = "";
	/**
	 * The member count is held as a string. A fresh or null-set value reads "0", while any
	 * non-numeric text given to the setter is stored unchanged.
	 */
	private String groupMemberCount = "0";
	private String type = "0";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id == null ? "" : id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	/** 本地路径（上传前）或服务器地址（上传后） */
	public String getHeadPhoto() {
		return headPhoto;
	}

	public void setHeadPhoto(String headPhoto) {
		this.headPhoto = headPhoto == null ? "" : headPhoto;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark == null ? "" : remark;
	}

	/** 创建人 jid */
	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = manager == null ? "" : manager;
	}

	public String getGroupMemberCount() {
		return groupMemberCount;
	}

	public void setGroupMemberCount(String groupMemberCount) {
		this.groupMemberCount = groupMemberCount == null ? "0" : groupMemberCount;
	}

	/** 群组类别（cluster_type） */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type == null ? "0" : type;
	}
}
