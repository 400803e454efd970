/*
 * Plain mutable record of one book's id, name, publisher, publication date, purchase quantity and
 * unit price; the constructor sets every text field to empty and the quantity to zero.
 */
package com.mx.torvazo.model;

/**
 * 云教材教材Bean
 *
 */
public class TrainBook {
		
	private String id;
	//ID
	private String name;
	//名称
	private String pressName;
	//出版社
	private String pressDate;
	//出版日期
	private int buyNum;
	//购买数量
	private String unitPrice;
	//单价

	public TrainBook() {
		
		this.id = "";
		this.name = "";
		this.pressName = "";
		this.pressDate = "";
		// The price is kept as text, so nothing here computes a total from buyNum, and any
		// calculation has to parse the text first.
		this.buyNum = 0;
		this.unitPrice = "";
		
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getPressName() {
		return pressName;
	}
	
	public void setPressName(String pressName) {
		this.pressName = pressName;
	}
	
	public String getPressDate() {
		return pressDate;
	}
	
	public void setPressDate(String pressDate) {
		this.pressDate = pressDate;
	}
	
	public int getBuyNum() {
		return buyNum;
	}
	
	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}
	
	public String getUnitPrice() {
		return unitPrice;
	}
	
	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}

}
