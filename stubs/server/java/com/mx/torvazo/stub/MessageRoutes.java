/*
 * Stand-in routes of the messaging area: /api/message?q=addpa (a message to a service account, which the real
 * server relays to the account's members). Person-to-person chat
 * goes over the real XMPP server (prosody), not here; uploads (?q=addfile) are served by StubHttpServer.
 */
package com.mx.torvazo.stub;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageRoutes {
	public static void register() {
		StubHttpServer.route("/api/message?q=addpa", MessageRoutes::addpa);
	}

	private static JSONObject account(String jid) throws Exception {
		JSONArray all = StubHttpServer.state.getJSONArray("msg_service_accounts");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString("jid").equals(jid))
				return all.getJSONObject(i);
		return null;
	}

	private static String fail(String msg) throws Exception {
		return new JSONObject().put("ret", "false").put("msg", msg).toString();
	}

	/** {token, jid, pajid, type, level, title, content, img, fromname}: stores the message; notices need a manager. */
	private static String addpa(Map<String, String> p) throws Exception {
		String user = StubHttpServer.user(p);
		if (user == null || !user.equals(p.get("jid")))
			return fail("未登录");
		JSONObject acc = account(String.valueOf(p.get("pajid")));
		if (acc == null)
			return fail("服务号不存在");
		if (acc.getInt("level") == 1 && !acc.getJSONArray("managers").toString().contains("\"" + user + "\""))
			return fail("无权发布通知");
		if (p.getOrDefault("content", "").isEmpty() && p.getOrDefault("img", "").isEmpty()
				&& p.getOrDefault("title", "").isEmpty())
			return fail("内容为空");
		JSONArray all = StubHttpServer.state.getJSONArray("msg_pa_messages");
		JSONObject m = new JSONObject().put("id", String.valueOf(all.length() + 1)).put("from", user)
				.put("pajid", p.get("pajid"));
		for (String k : new String[] { "type", "level", "title", "content", "img", "fromname" })
			m.put(k, p.getOrDefault(k, ""));
		all.put(m);
		return new JSONObject().put("ret", "true").put("id", m.getString("id")).toString();
	}
}
