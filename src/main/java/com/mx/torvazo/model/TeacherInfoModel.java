/*
 * Serializable profile of one teacher made of ten strings. It carries data only, with getters and
 * setters and no checks.
 */
package com.mx.torvazo.model;

import java.io.Serializable;

public class TeacherInfoModel implements Serializable {
	/**
	 * Explicit version id, so Java serialization does not compute one from the class layout.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * All fields start as "", but the setters store their argument as is, so passing null replaces
	 * the empty default and later reads return null.
	 */
	private String name = "";
	private String zhicheng = "";
	private String experience = "";
	private String zhuanye = "";
	private String phone = "";
	private String diqu = "";
	private String img = "";
	private String danwei = "";
	private String jianjie = "";
	/**
	 * jid is held like the display fields; nothing here checks its format or that it is non-empty.
	 */
	private String jid = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getZhicheng() {
		return zhicheng;
	}

	public void setZhicheng(String zhicheng) {
		this.zhicheng = zhicheng;
	}

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public String getZhuanye() {
		return zhuanye;
	}

	public void setZhuanye(String zhuanye) {
		this.zhuanye = zhuanye;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDiqu() {
		return diqu;
	}

	public void setDiqu(String diqu) {
		this.diqu = diqu;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getDanwei() {
		return danwei;
	}

	public void setDanwei(String danwei) {
		this.danwei = danwei;
	}

	public String getJianjie() {
		return jianjie;
	}

	public void setJianjie(String jianjie) {
		this.jianjie = jianjie;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}


}
