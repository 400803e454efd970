/*
 * One output channel from the output query. Fields start as empty strings rather than null.
 */
package com.campus.conmon;

/**
 * 喊话输出设备（输出通道）
 */
public class HanHuaData {
	private String outputid = "";
	private String outputname = "";
	private String status = "";

	public String getOutputid() {
		return outputid;
	}

	public void setOutputid(String outputid) {
		this.outputid = outputid;
	}

	public String getOutputname() {
		return outputname;
	}

	public void setOutputname(String outputname) {
		this.outputname = outputname;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
