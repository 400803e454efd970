/*
 * Serializable data for one appointment question, used both for a list row and for the detail
 * screen. String fields default to "", resourceType defaults to 1 and the image list starts empty.
 */
package com.mx.torvazo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 预约（问题）条目：预约列表的一行，也是预约详情页的数据
 */
public class MyQuestionModel implements Serializable {
	/**
	 * Checked when a serialized instance is read back; keep it when fields change compatibly.
	 */
	private static final long serialVersionUID = 1L;
	private String prob_id = "";
	private String headphotoUrl = "";
	private String createUserName = "";
	private String createUserAccount = "";
	/** 预约状态 0 预约中 1 预约成功 2 预约失败 */
	private String reservationState = "";
	private String prob_type = "";
	private String expert_name = "";
	private String content = "";
	/** 创建时间（毫秒） */
	private long createTimeLong = 0;
	/** 服务器当前时间（毫秒），用来算“多久以前” */
	private long cur_time_long = 0;
	/** 1 只有文字 2、4 文字加图片 */
	private int resourceType = 1;
	/**
	 * Image addresses for the entry; starts as an empty list.
	 */
	private ArrayList<String> imgcontentList = new ArrayList<String>();

	public String getProb_id() {
		return prob_id;
	}

	public void setProb_id(String prob_id) {
		this.prob_id = prob_id;
	}

	public String getHeadphotoUrl() {
		return headphotoUrl;
	}

	public void setHeadphotoUrl(String headphotoUrl) {
		this.headphotoUrl = headphotoUrl;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public String getCreateUserAccount() {
		return createUserAccount;
	}

	public void setCreateUserAccount(String createUserAccount) {
		this.createUserAccount = createUserAccount;
	}

	public String getReservationState() {
		return reservationState;
	}

	public void setReservationState(String reservationState) {
		this.reservationState = reservationState;
	}

	public String getProb_type() {
		return prob_type;
	}

	public void setProb_type(String prob_type) {
		this.prob_type = prob_type;
	}

	public String getExpert_name() {
		return expert_name;
	}

	public void setExpert_name(String expert_name) {
		this.expert_name = expert_name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTimeLong() {
		return createTimeLong;
	}

	public void setCreateTimeLong(long createTimeLong) {
		this.createTimeLong = createTimeLong;
	}

	/**
	 * Subtract createTimeLong from this to get the age on the server's clock: 1,000,000 minus
	 * 940,000 gives 60,000 ms, which is one minute.
	 */
	public long getCur_time_long() {
		return cur_time_long;
	}

	public void setCur_time_long(long cur_time_long) {
		this.cur_time_long = cur_time_long;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	/**
	 * Returns the stored list itself, so additions change this object; after
	 * setImgcontentList(null) it returns null.
	 */
	public List<String> getImgcontentList() {
		return imgcontentList;
	}

	public void setImgcontentList(ArrayList<String> imgcontentList) {
		this.imgcontentList = imgcontentList;
	}
}
