/*
 * Plain bean for one courseware row: an id, a name, a detail address and an image address, all
 * strings with accessors only.
 */
package com.mx.torvazo.model;

/**
 * 培训课件Bean（由 queryClassCourse 返回的一行）
 *
 */
public class TrainingCourseware {

	/**
	 * Each field starts as "", yet the setters store null as given, so the getters may return
	 * null.
	 */
	private String id = "";
	//ID
	private String name = "";
	//课件名称
	private String detailUrl = "";
	//课件地址
	private String imgUrl = "";
	//课件图片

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

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
