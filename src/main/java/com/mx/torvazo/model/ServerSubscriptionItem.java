/*
 * Serializable value object for one subscription row. Each setter replaces null with the field's
 * initial value, so a row filled from sparse data still reads "" or "0" instead of null.
 */
package com.mx.torvazo.model;

import java.io.Serializable;

/**
 * 订阅项：年级（subId/subName）及其所属学校（pareId/pareName）
 */
public class ServerSubscriptionItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String subId = "";
	private String subName = "";
	private String pareId = "";
	private String pareName = "";
	/** "1" 已订阅，"0" 未订阅 */
	private String isSubscription = "0";

	public String getSubId() {
		return subId;
	}

	public void setSubId(String subId) {
		this.subId = subId == null ? "" : subId;
	}

	public String getSubName() {
		return subName;
	}

	public void setSubName(String subName) {
		this.subName = subName == null ? "" : subName;
	}

	public String getPareId() {
		return pareId;
	}

	public void setPareId(String pareId) {
		this.pareId = pareId == null ? "" : pareId;
	}

	public String getPareName() {
		return pareName;
	}

	public void setPareName(String pareName) {
		this.pareName = pareName == null ? "" : pareName;
	}

	public String getIsSubscription() {
		return isSubscription;
	}

	public void setIsSubscription(String isSubscription) {
		// Null falls back to "0", so a missing flag reads as not subscribed; any other string,
		// e.g. "2", is kept unchanged.
		this.isSubscription = isSubscription == null ? "0" : isSubscription;
	}
}
