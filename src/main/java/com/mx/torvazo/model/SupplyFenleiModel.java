/*
 * Serializable category entry of id, name and code strings. Each starts as "", and the setters
 * store values unchanged, null included.
 */
package com.mx.torvazo.model;

import java.io.Serializable;

public class SupplyFenleiModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id = "";
	private String name = "";
	private String code = "";

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}


}
