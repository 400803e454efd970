/*
 * Holds one home page news entry. The string setters map null to "", so the Base64 image, the
 * detail address and the other fields read as "" when absent.
 */
package com.mx.torvazo.model;

/**
 * 首页新闻：轮播图片（type "homemain"，图片以Base64保存）与最新新闻（type "lastnews"）
 */
public class StudyNews {
	private String id = "";
	private String type = "";
	private String title = "";
	private String imageUrl = "";
	/**
	 * Both imageUrl and imageBmp are kept, and nothing here fills one from the other, so the
	 * caller decides which to use.
	 */
	private String imageBmp = "";
	private String contentUrl = "";
	private String time = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id == null ? "" : id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type == null ? "" : type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title == null ? "" : title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl == null ? "" : imageUrl;
	}

	/** 图片内容，Base64字符串 */
	public String getImageBmp() {
		return imageBmp;
	}

	public void setImageBmp(String imageBmp) {
		this.imageBmp = imageBmp == null ? "" : imageBmp;
	}

	/** 详情地址，没有时为"" */
	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl == null ? "" : contentUrl;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time == null ? "" : time;
	}
}
