/*
 * Plain holder for the device details reported to the server: user code, system and its version,
 * app version, network, uuid, machine code and screen resolution. Every field starts as an empty
 * string, so a getter returns null only if a setter was given null. The class does no checking or
 * formatting of its own.
 */
package com.campus.conmon;

/**
 * 上报服务器的手机信息
 */
public class PhoneInfo {
	private String usercode = "";
	private String systemversion = "";
	private String system = "";
	private String softvesion = "";
	private String network = "";
	private String uuid = "";
	private String machinecode = "";
	private String resolution = "";

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public String getSystemversion() {
		return systemversion;
	}

	public void setSystemversion(String systemversion) {
		this.systemversion = systemversion;
	}

	public String getSystem() {
		return system;
	}

	public void setSystem(String system) {
		this.system = system;
	}

	public String getSoftvesion() {
		return softvesion;
	}

	public void setSoftvesion(String softvesion) {
		this.softvesion = softvesion;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getMachinecode() {
		return machinecode;
	}

	public void setMachinecode(String machinecode) {
		this.machinecode = machinecode;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

}
