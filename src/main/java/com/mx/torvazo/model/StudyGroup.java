/*
 * Serializable contact group made of id, name, code and ver strings, null-guarded like the other
 * models, plus the member list it owns. Callers fill that list with addRouster and empty it with
 * clearRouster.
 */
package com.mx.torvazo.model;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 联系人分组（"wdhy" 我的好友，"psub" 服务号，其它为公共通讯录分组）
 */
public class StudyGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id = "";
	private String name = "";
	private String code = "";
	private String ver = "";
	/** 后台线程写入、界面读取，故用写时复制的列表 */
	private List<StudyRouster> rousterList = new CopyOnWriteArrayList<StudyRouster>();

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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code == null ? "" : code;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver == null ? "" : ver;
	}

	public List<StudyRouster> getRousterList() {
		// Returns the live list, not a copy. Iterating it sees a snapshot, so a reader is not
		// disturbed by a concurrent clearRouster followed by an addRouster refill.
		return rousterList;
	}

	public void addRouster(StudyRouster r) {
		rousterList.add(r);
	}

	public void clearRouster() {
		rousterList.clear();
	}
}
