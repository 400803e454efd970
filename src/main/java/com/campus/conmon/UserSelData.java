/*
 * Bean for one candidate account: id, name and roles, all strings that start empty and are stored
 * as given.
 */
package com.campus.conmon;

/**
 * 登录匹配到多个账号时供选择的账号
 */
public class UserSelData {
	private String id = "";
	private String name = "";
	private String roles = "";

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

	public String getRoles() {
		return roles;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}

}
