/*
 * Data for one home-page or submenu module, filled by setting its public fields directly.
 */
package com.mx.torvazo.model;

/**
 * 业务模块（首页及子菜单的功能项）
 */
public class BusinessItem {
	public String module_index;
	public String module_icon;
	public String module_type;
	public String module_name;
	public String module_code;
	public String module_data;
	public String local_path;
	/** 上级模块的 module_code，首页模块为空 */
	public String parent_code;
}
