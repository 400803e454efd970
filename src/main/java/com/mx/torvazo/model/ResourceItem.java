/*
 * Data for one resource package shown in a list: display text, addresses, and the favourite, share
 * and like counts. Strings default to "" and counts to 0.
 */
package com.mx.torvazo.model;

/**
 * 一个资源包：标题、简介、地址、缩略图，以及收藏/分享/点赞数。
 */
public class ResourceItem {
	private String title = "";
	private String resDesc = "";
	private String url = "";
	private String imageUrl = "";
	private int favorityCount = 0;
	private int shareCount = 0;
	private int supportCount = 0;
	private String resId = "";
	private String typeName = "";
	private String classifyId = "";
	private String subId = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getResDesc() {
		return resDesc;
	}

	public void setResDesc(String resDesc) {
		this.resDesc = resDesc;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/** 收藏数 */
	public int getFavorityCount() {
		return favorityCount;
	}

	/**
	 * Stores the value that getFavorityCount returns.
	 */
	public void setFavority(int favorityCount) {
		this.favorityCount = favorityCount;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public int getSupportCount() {
		return supportCount;
	}

	public void setSupportCount(int supportCount) {
		this.supportCount = supportCount;
	}

	/** 资源id (作为 "resid" 传给浏览页) */
	public String getResIdl() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public void setClassifyId(String classifyId) {
		this.classifyId = classifyId;
	}

	public void setSubId(String subId) {
		this.subId = subId;
	}
}
