/*
 * Serializable bean holding nine string fields for one school record. It has no behaviour beyond
 * getters and setters, and no field depends on another.
 */
package com.mx.torvazo.model;

import java.io.Serializable;

public class SchoolFieldModel implements Serializable {
	/**
	 * Explicit version id, so Java serialization uses this value instead of one computed from the
	 * class layout.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Every field starts as "", but these setters store their argument as is, so after
	 * setName(null) getName returns null.
	 */
	private String name = "";
	private String diqu = "";
	private String guimo = "";
	private String img = "";
	private String jianjie = "";
	private String jiedaiPower = "";
	private String phone = "";
	private String contacts = "";
	private String tese = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDiqu() {
		return diqu;
	}

	public void setDiqu(String diqu) {
		this.diqu = diqu;
	}

	public String getGuimo() {
		return guimo;
	}

	public void setGuimo(String guimo) {
		this.guimo = guimo;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getJianjie() {
		return jianjie;
	}

	public void setJianjie(String jianjie) {
		this.jianjie = jianjie;
	}

	public String getJiedaiPower() {
		return jiedaiPower;
	}

	public void setJiedaiPower(String jiedaiPower) {
		this.jiedaiPower = jiedaiPower;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getContacts() {
		return contacts;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public String getTese() {
		return tese;
	}

	public void setTese(String tese) {
		this.tese = tese;
	}


}
