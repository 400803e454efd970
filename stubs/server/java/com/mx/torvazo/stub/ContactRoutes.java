/*
 * Stand-in routes of the contacts area: friends and class groups (user_friends_ngt), service accounts and their
 * subscriptions (get_new_pubsub, search_pubsub, add/del member), people search, profile edit, group creation and the
 * home page's grade subscriptions. State: the "contacts_*" keys of seed/contacts.json, the users of login.json and
 * its "subscriptions".
 */
package com.mx.torvazo.stub;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactRoutes {
	public static void register() {
		StubHttpServer.route("/user_friends_ngt.action", ContactRoutes::friends);
		StubHttpServer.route("/get_new_pubsub.action", ContactRoutes::myPubsub);
		StubHttpServer.route("/add_user_friends.action", p -> friend(p, true));
		StubHttpServer.route("/del_user_friends.action", p -> friend(p, false));
		StubHttpServer.route("/search_user.action", ContactRoutes::searchUser);
		StubHttpServer.route("/modify_userinfo.action", ContactRoutes::modifyUser);
		StubHttpServer.route("/search_pubsub.action", ContactRoutes::searchPubsub);
		StubHttpServer.route("/add_membertopubsub.action", p -> subscribe(p, true));
		StubHttpServer.route("/del_memberfrompubsub.action", p -> subscribe(p, false));
		StubHttpServer.route("/create_usergroup.action", ContactRoutes::createGroup);
		StubHttpServer.route("/saveOrUpdateMySub.action", ContactRoutes::saveMySub);
		StubHttpServer.route("/deleteMySub.action", ContactRoutes::deleteMySub);
		StubHttpServer.service("resClassify_nongyetype", ContactRoutes::grades);
	}

	private static JSONObject st() {
		return StubHttpServer.state;
	}

	private static String ret(boolean ok, String msg) throws Exception {
		return new JSONObject().put("ret", ok ? "true" : "false").put("msg", msg).toString();
	}

	/** The roster item of a login user or of a directory person, or null. */
	private static JSONObject person(String jid) throws Exception {
		JSONObject u = StubHttpServer.findUser(jid);
		if (u != null) {
			JSONObject r = new JSONObject().put("jid", jid).put("nickname", u.getString("truename"))
					.put("sex", "男".equals(u.getString("sex")) ? "Y" : "N").put("phone", u.getString("mobilenum"))
					.put("role", u.getString("rolename"));
			for (String k : new String[] { "himg", "bday", "local", "signature", "note", "orgname" })
				r.put(k, u.getString(k));
			return r;
		}
		JSONArray people = st().getJSONArray("contacts_people");
		for (int i = 0; i < people.length(); i++)
			if (people.getJSONObject(i).getString("jid").equals(jid))
				return people.getJSONObject(i);
		return null;
	}

	/** A service account as a roster item: its category goes in "bday", where the app reads it. */
	private static JSONObject pubsub(JSONObject p) throws Exception {
		return new JSONObject(p.toString()).put("bday", p.getString("publictype"));
	}

	private static JSONArray list(JSONObject map, String key) throws Exception {
		if (!map.has(key))
			map.put(key, new JSONArray());
		return map.getJSONArray(key);
	}

	private static int indexOf(JSONArray a, String s) throws Exception {
		for (int i = 0; i < a.length(); i++)
			if (a.getString(i).equals(s))
				return i;
		return -1;
	}

	private static JSONObject items(JSONArray jids) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < jids.length(); i++) {
			JSONObject r = person(jids.getString(i));
			if (r != null)
				out.put(r);
		}
		return new JSONObject().put("list", out);
	}

	/** {token, jid, ver}: "personal" = the user and the friends, then the user's class groups. */
	private static String friends(Map<String, String> p) throws Exception {
		String me = StubHttpServer.user(p);
		if (me == null || !me.equals(p.get("jid")))
			return ret(false, "token");
		JSONArray mine = new JSONArray().put(me);
		JSONArray fr = list(st().getJSONObject("contacts_friends"), me);
		for (int i = 0; i < fr.length(); i++)
			mine.put(fr.getString(i));
		JSONArray groups = new JSONArray().put(items(mine).put("name", "personal").put("code", ""));
		JSONArray classes = st().getJSONArray("contacts_classes");
		for (int i = 0; i < classes.length(); i++) {
			JSONObject c = classes.getJSONObject(i);
			if (indexOf(c.getJSONArray("members"), me) >= 0)
				groups.put(items(c.getJSONArray("members")).put("name", c.getString("name")).put("code",
						c.getString("code")));
		}
		return new JSONObject().put("ver", String.valueOf(groups.toString().hashCode())).put("groups", groups)
				.toString();
	}

	/** {token, jid, type, ver}: the service accounts the user subscribes to. */
	private static String myPubsub(Map<String, String> p) throws Exception {
		String me = StubHttpServer.user(p);
		if (me == null || !me.equals(p.get("jid")))
			return ret(false, "token");
		JSONArray subs = list(st().getJSONObject("contacts_subscribed"), me);
		JSONArray all = st().getJSONArray("contacts_pubsub");
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++)
			if (indexOf(subs, all.getJSONObject(i).getString("jid")) >= 0)
				out.put(pubsub(all.getJSONObject(i)));
		JSONArray groups = new JSONArray().put(new JSONObject().put("list", out));
		return new JSONObject().put("ret", "true").put("ver", String.valueOf(groups.toString().hashCode()))
				.put("groups", groups).toString();
	}

	/** {token, jid, friendjid}: adds or removes a friendship on both sides. */
	private static String friend(Map<String, String> p, boolean add) throws Exception {
		String me = StubHttpServer.user(p);
		String other = p.get("friendjid");
		if (me == null || !me.equals(p.get("jid")))
			return ret(false, "登录已过期");
		if (person(other) == null || other.equals(me))
			return ret(false, "没有这个用户");
		JSONObject all = st().getJSONObject("contacts_friends");
		JSONArray mine = list(all, me);
		if (add == indexOf(mine, other) >= 0)
			return ret(false, add ? "已是好友" : "不是好友");
		for (String[] pair : new String[][] { { me, other }, { other, me } }) {
			JSONArray a = list(all, pair[0]);
			if (add)
				a.put(pair[1]);
			else
				a.remove(indexOf(a, pair[1]));
		}
		return ret(true, "");
	}

	/** {token, jid = text, page, count}: people whose account or name contains the text. */
	private static String searchUser(Map<String, String> p) throws Exception {
		if (StubHttpServer.user(p) == null)
			return ret(false, "登录已过期");
		String text = p.get("jid") == null ? "" : p.get("jid");
		JSONArray jids = new JSONArray();
		JSONArray users = st().getJSONArray("users");
		for (int i = 0; i < users.length(); i++)
			jids.put(users.getJSONObject(i).getString("username"));
		JSONArray people = st().getJSONArray("contacts_people");
		for (int i = 0; i < people.length(); i++)
			jids.put(people.getJSONObject(i).getString("jid"));
		JSONArray out = new JSONArray();
		int count = Integer.parseInt(p.getOrDefault("count", "100"));
		int skip = (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * count;
		for (int i = 0; i < jids.length(); i++) {
			JSONObject r = person(jids.getString(i));
			if ((r.getString("jid").contains(text) || r.getString("nickname").contains(text)) && skip-- <= 0
					&& out.length() < count)
				out.put(r);
		}
		return new JSONObject().put("ret", "true").put("list", out).toString();
	}

	/** {token, jid, nickname, signature, himg?, sex?, age?, areaid?, idcard_pic?, cert_pic?}: own profile. */
	private static String modifyUser(Map<String, String> p) throws Exception {
		String me = StubHttpServer.user(p);
		JSONObject u = StubHttpServer.findUser(String.valueOf(p.get("jid")));
		if (me == null || u == null || !me.equals(p.get("jid")))
			return ret(false, "登录已过期");
		String[][] keys = { { "nickname", "truename" }, { "signature", "signature" }, { "himg", "himg" },
				{ "age", "bday" }, { "idcard_pic", "idcard_pic" }, { "cert_pic", "cert_pic" } };
		for (String[] k : keys)
			if (p.containsKey(k[0]))
				u.put(k[1], p.get(k[0]).trim());
		String area = p.getOrDefault("areaid", "").trim();
		if (!area.isEmpty())
			u.put("areacode", area).put("local", PickerRoutes.areaPath(st().getJSONArray("pick_areas"), area));
		if (p.containsKey("sex"))
			u.put("sex", "Y".equals(p.get("sex")) ? "男" : "女");
		return ret(true, "");
	}

	/** {channelid, jid, title, pageIndex}: the service accounts of a category ("0" = all), 10 a page. */
	private static String searchPubsub(Map<String, String> p) throws Exception {
		String channel = p.getOrDefault("channelid", "0");
		String title = p.getOrDefault("title", "");
		int skip = (Integer.parseInt(p.getOrDefault("pageIndex", "1")) - 1) * 10;
		JSONArray all = st().getJSONArray("contacts_pubsub");
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.getJSONObject(i);
			if (("0".equals(channel) || a.getString("publictype").equals(channel))
					&& a.getString("nickname").contains(title) && skip-- <= 0 && out.length() < 10)
				out.put(pubsub(a));
		}
		return new JSONObject().put("ret", "true").put("list", out).toString();
	}

	/** {jid, token, node}: subscribes to or leaves a service account. */
	private static String subscribe(Map<String, String> p, boolean add) throws Exception {
		String me = StubHttpServer.user(p);
		if (me == null || !me.equals(p.get("jid")))
			return ret(false, "登录已过期");
		JSONArray all = st().getJSONArray("contacts_pubsub");
		boolean known = false;
		for (int i = 0; i < all.length(); i++)
			known |= all.getJSONObject(i).getString("jid").equals(p.get("node"));
		JSONArray subs = list(st().getJSONObject("contacts_subscribed"), me);
		int at = indexOf(subs, p.get("node"));
		if (!known || add == at >= 0)
			return ret(false, add ? "已订阅" : "未订阅");
		if (add)
			subs.put(p.get("node"));
		else
			subs.remove(at);
		return ret(true, "");
	}

	/** {jid, name, headphoto, remark, password, token, usercode?}: a new group of the user and the members. */
	private static String createGroup(Map<String, String> p) throws Exception {
		String me = StubHttpServer.user(p);
		if (me == null || !me.equals(p.get("jid")))
			return ret(false, "登录已过期");
		String name = p.getOrDefault("name", "").trim();
		JSONArray groups = st().getJSONArray("contacts_clusters");
		for (int i = 0; i < groups.length(); i++)
			if (groups.getJSONObject(i).getString("name").equals(name))
				return ret(false, "群组名称已存在");
		JSONArray members = new JSONArray().put(me);
		for (String m : p.getOrDefault("usercode", "").split(","))
			if (m.length() > 0)
				members.put(m);
		String code = "G" + (1000 + groups.length() + 1);
		groups.put(new JSONObject().put("code", code).put("name", name).put("headphoto", p.get("headphoto"))
				.put("remark", p.get("remark")).put("manager", me).put("members", members));
		return new JSONObject().put("ret", "true").put("code", code).toString();
	}

	/** {courseset.coursename: [{grade, token, gradename, team, teamname, course, orgid}]}. */
	private static String saveMySub(Map<String, String> p) throws Exception {
		JSONArray in = new JSONArray(p.get("courseset.coursename"));
		for (int i = 0; i < in.length(); i++) {
			JSONObject s = in.getJSONObject(i);
			String me = StubHttpServer.tokens.get(s.optString("token"));
			if (me == null)
				return ret(false, "登录已过期");
			JSONArray subs = list(st().getJSONObject("subscriptions"), me);
			for (int j = subs.length() - 1; j >= 0; j--)
				if (subs.getJSONObject(j).getString("grade").equals(s.getString("grade")))
					subs.remove(j);
			subs.put(new JSONObject().put("grade", s.getString("grade")).put("gradename", s.getString("gradename"))
					.put("team", s.optString("team")).put("teamname", s.optString("teamname")));
		}
		return ret(true, "");
	}

	/** {subid, usercode}. */
	private static String deleteMySub(Map<String, String> p) throws Exception {
		JSONArray subs = st().getJSONObject("subscriptions").optJSONArray(String.valueOf(p.get("usercode")));
		for (int j = subs == null ? -1 : subs.length() - 1; j >= 0; j--)
			if (subs.getJSONObject(j).getString("grade").equals(p.get("subid"))) {
				subs.remove(j);
				return ret(true, "");
			}
		return ret(false, "未订阅");
	}

	/** iphoneServlet resClassify_nongyetype, lever "2": the grades one can subscribe to (other levers: HomeRoutes). */
	private static String grades(Map<String, String> p) throws Exception {
		JSONObject d = new JSONObject(p.get("data"));
		if (!"2".equals(d.optString("lever")))
			return null;
		if (StubHttpServer.tokens.get(d.optString("token")) == null)
			return new JSONObject().put("result", "1").toString();
		return new JSONObject().put("result", "0").put("classifys", st().getJSONArray("contacts_grades")).toString();
	}
}
