/*
 * Serializable bean for one supply listing: strings for text, place and contact data, int and
 * double fields for flags, counts and prices, and an image array. It has no logic beyond its
 * accessors.
 */
package com.mx.torvazo.model;

import java.io.Serializable;

public class SupplyModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id = "";
	private String title = "";
	private String price = "";
	private String area = "";
	private String areaId = "";
	private String contract = "";
	private String desc = "";
	private String fenleiId = "";
	private String phone = "";
	/**
	 * Starts at -1 rather than 0, so an object whose setSdflag was never called can be told apart
	 * from one set to 0.
	 */
	private int sdflag = -1;
	/**
	 * The numeric prices live beside the string price, and nothing here derives one from the
	 * other.
	 */
	private double price1 = 0;
	private double price2 = 0;
	private int viewNum = 0;
	/**
	 * Starts as an empty array, so a fresh object can be looped over without a null check. setImgs
	 * keeps the caller's array itself, so later edits to that array show through getImgs.
	 */
	private String[] imgs = new String[0];

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getContract() {
		return contract;
	}

	public void setContract(String contract) {
		this.contract = contract;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getFenleiId() {
		return fenleiId;
	}

	public void setFenleiId(String fenleiId) {
		this.fenleiId = fenleiId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getSdflag() {
		return sdflag;
	}

	public void setSdflag(int sdflag) {
		this.sdflag = sdflag;
	}

	public void setPrice1(double price1) {
		this.price1 = price1;
	}

	public double getPrice2() {
		return price2;
	}

	public void setPrice2(double price2) {
		this.price2 = price2;
	}

	public int getViewNum() {
		return viewNum;
	}

	public void setViewNum(int viewNum) {
		this.viewNum = viewNum;
	}

	public String[] getImgs() {
		return imgs;
	}

	public void setImgs(String[] imgs) {
		this.imgs = imgs;
	}


}
