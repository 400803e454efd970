/*
 * Stand-in routes of the pickers and the registration screens: the area tree (getAreaJson.action) and
 * self-registration (registUser.action, which also creates the XMPP account on the local prosody). The profile save
 * (modify_userinfo.action) is served by ContactRoutes. State: the seed key "pick_areas" and the shared "users".
 */
package com.mx.torvazo.stub;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONArray;
import org.json.JSONObject;

public class PickerRoutes {
	/** The XMPP domain of the app's accounts (StudyApplication.HOST). */
	static final String XMPP_HOST = "ngt.app.example";

	public static void register() {
		StubHttpServer.route("/amis/getAreaJson.action", PickerRoutes::areas);
		StubHttpServer.route("/registUser.action", PickerRoutes::registUser);
	}

	/** getAreaJson.action: {ret, data:[{id, name, children:[...]}]} from the seed areas. */
	static String areas(Map<String, String> params) throws Exception {
		return new JSONObject().put("ret", "true").put("data", StubHttpServer.state.getJSONArray("pick_areas"))
				.toString();
	}

	/** The area names from the province down to the given id joined with ".", or "" if the id is unknown. */
	static String areaPath(JSONArray areas, String id) throws Exception {
		if (areas == null)
			return "";
		for (int i = 0; i < areas.length(); i++) {
			JSONObject area = areas.getJSONObject(i);
			if (area.getString("id").equals(id))
				return area.getString("name");
			String below = areaPath(area.optJSONArray("children"), id);
			if (below.length() > 0)
				return area.getString("name") + "." + below;
		}
		return "";
	}

	/**
	 * registUser.action, data = {phone, username, area, password (upper-case MD5), vchar7?, vchar8?, vchar3?,
	 * idcard_pic?}: a new user in the state and its XMPP account (password = the MD5, as the login sends it).
	 */
	static String registUser(Map<String, String> params) throws Exception {
		JSONObject data = new JSONObject(params.get("data"));
		String phone = data.optString("phone");
		JSONObject reply = new JSONObject();
		if (phone.length() == 0 || data.optString("password").length() == 0)
			return reply.put("ret", "false").put("msg", "参数错误").toString();
		if (StubHttpServer.findUser(phone) != null)
			return reply.put("ret", "false").put("msg", "手机号已被注册，请更换").toString();
		XMPPConnection xmpp = new XMPPConnection(new ConnectionConfiguration(XMPP_HOST, 5222));
		try {
			xmpp.connect();
			Map<String, String> attributes = new HashMap<String, String>();
			attributes.put("name", data.optString("username"));
			xmpp.getAccountManager().createAccount(phone, data.getString("password"), attributes);
		} catch (Exception e) {
			return reply.put("ret", "false").put("msg", "注册失败: " + e.getMessage()).toString();
		} finally {
			xmpp.disconnect();
		}
		String area = data.optString("area");
		JSONObject user = new JSONObject().put("username", phone).put("password_md5", data.getString("password"))
				.put("truename", data.optString("username")).put("rolename", "学员").put("unitcode", "")
				.put("mobilenum", phone).put("areacode", area).put("usertype", "1").put("sex", "").put("bday", "")
				.put("local", areaPath(StubHttpServer.state.getJSONArray("pick_areas"), area))
				.put("signature", "").put("orgname", data.optString("vchar3")).put("himg", "")
				.put("idcard_pic", data.optString("idcard_pic")).put("cert_pic", "").put("note", "")
				.put("industry_name", data.optString("vchar7")).put("industry_scale", data.optString("vchar8"));
		StubHttpServer.state.getJSONArray("users").put(user);
		return reply.put("ret", "true").toString();
	}
}
