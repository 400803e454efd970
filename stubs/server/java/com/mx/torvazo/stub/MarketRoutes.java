/*
 * Stand-in routes of the teachers, experts, reservations, supply/demand market and field schools (seed: market.json).
 * Every reply is computed from the request and StubHttpServer.state.
 */
package com.mx.torvazo.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;


public class MarketRoutes {
	public static void register() throws Exception {
		StubHttpServer.route("/search_teacher.action", MarketRoutes::teachers);
		StubHttpServer.route("/interface/get_dictlist.action", MarketRoutes::dict);
		StubHttpServer.route("/amis/interface/get_dictlist.action", MarketRoutes::dict);
		StubHttpServer.route("/search_user.action", MarketRoutes::experts);
		StubHttpServer.route("/get_userinfo.action", MarketRoutes::expertInfo);
		StubHttpServer.route("/appointList.action", MarketRoutes::reservations);
		StubHttpServer.route("/delAppoint.action", MarketRoutes::delReservation);
		StubHttpServer.route("/getDemandList.action", MarketRoutes::posts);
		StubHttpServer.route("/saveDemand.action", p -> savePost(p, false));
		StubHttpServer.route("/updateDemand.action", p -> savePost(p, true));
		StubHttpServer.route("/delDemand.action", MarketRoutes::delPost);
		StubHttpServer.route("/addDemandViewNum.action", MarketRoutes::viewPost);
		StubHttpServer.route("/saveDemandReport.action", MarketRoutes::reportPost);
		StubHttpServer.route("/retrieveFieldSchool.action", MarketRoutes::schools);
	}

	private static final String FAIL = "{\"ret\":\"false\"}";

	private static List<JSONObject> all(String key) throws Exception {
		JSONArray a = StubHttpServer.state.getJSONArray(key);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			out.add(a.getJSONObject(i));
		return out;
	}

	private static String p(Map<String, String> p, String k) {
		return p.get(k) == null ? "" : p.get(k).trim();
	}

	private static int num(Map<String, String> p, String k, int def) {
		return p(p, k).matches("\\d+") ? Integer.parseInt(p(p, k)) : def;
	}

	/** {"ret":"true", key: the page (1-based) of the rows, each passed through fill}. */
	private static String page(List<JSONObject> rows, int page, int size, String key, Fill fill) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * size; i >= 0 && i < rows.size() && i < page * size; i++)
			out.put(fill.fill(new JSONObject(rows.get(i).toString())));
		return new JSONObject().put("ret", "true").put(key, out).toString();
	}

	interface Fill {
		JSONObject fill(JSONObject row) throws Exception;
	}

	/** The full name "省.市.区" of an area id, from the area tree of the pickers' seed. */
	private static String areaName(String id) throws Exception {
		String name = areaName(StubHttpServer.state.optJSONArray("pick_areas"), id, "");
		return name == null ? "" : name;
	}

	private static String areaName(JSONArray tree, String id, String prefix) throws Exception {
		for (int i = 0; tree != null && i < tree.length(); i++) {
			JSONObject a = tree.getJSONObject(i);
			String name = prefix + a.getString("name");
			if (a.getString("id").equals(id))
				return name;
			String sub = areaName(a.optJSONArray("children"), id, name + ".");
			if (sub != null)
				return sub;
		}
		return null;
	}

	/** search_teacher.action {jid(name part), fenleicode, areaid, token, page, count}. */
	private static String teachers(Map<String, String> p) throws Exception {
		if (StubHttpServer.user(p) == null)
			return FAIL;
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject t : all("market_teachers"))
			if (t.getString("nickname").contains(p(p, "jid")) && t.getString("fenleicode").startsWith(p(p, "fenleicode"))
					&& t.getString("areaid").startsWith(p(p, "areaid")))
				rows.add(t);
		return page(rows, num(p, "page", 1), num(p, "count", 10), "list",
				t -> t.put("local", areaName(t.getString("areaid"))));
	}

	/** get_dictlist.action {parentcode}: the dictionary market_dict_<parentcode>, if ours. */
	private static String dict(Map<String, String> p) throws Exception {
		JSONArray list = StubHttpServer.state.optJSONArray("market_dict_" + p(p, "parentcode"));
		return list == null ? null : new JSONObject().put("ret", "true").put("list", list).toString();
	}

	/** search_user.action with role 3 (experts) {jid(name part), page, count}; other roles are not ours. */
	private static String experts(Map<String, String> p) throws Exception {
		if (!"3".equals(p.get("role")))
			return null;
		if (StubHttpServer.user(p) == null)
			return FAIL;
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject e : all("market_experts"))
			if (e.getString("nickname").contains(p(p, "jid")) || e.getString("jid").equals(p(p, "jid")))
				rows.add(e);
		return page(rows, num(p, "page", 1), num(p, "count", 10), "list", e -> e.put("role", "3"));
	}

	/** get_userinfo.action {jid}: an expert's full profile; other users are not ours. */
	private static String expertInfo(Map<String, String> p) throws Exception {
		for (JSONObject e : all("market_experts"))
			if (e.getString("jid").equals(p.get("jid")))
				return new JSONObject().put("ret", "true").put("info", e.put("role", "3").toString()).toString();
		return null;
	}

	private static long id(JSONObject row) {
		return Long.parseLong(row.optString("id"));
	}

	/** appointList.action {newstr, startid, num, status?, appcontent?, usercode, token}: the user's, newest first. */
	private static String reservations(Map<String, String> p) throws Exception {
		String user = StubHttpServer.user(p);
		if (user == null)
			return FAIL;
		long start = "1".equals(p.get("newstr")) || p(p, "startid").isEmpty() ? Long.MAX_VALUE
				: Long.parseLong(p(p, "startid"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : all("market_reservations"))
			if (r.getString("create_user_account").equals(user) && id(r) < start
					&& r.getString("status").startsWith(p(p, "status")) && r.getString("content").contains(p(p, "appcontent")))
				rows.add(r);
		rows.sort((a, b) -> Long.compare(id(b), id(a)));
		final long now = System.currentTimeMillis();
		return page(rows, 1, num(p, "num", 10), "list", r -> r.put("cur_time", now));
	}

	/** Removes the row of the id from the list if the test holds; true if it did. */
	private static boolean remove(String key, String id, Cond cond) throws Exception {
		JSONArray a = StubHttpServer.state.getJSONArray(key);
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).optString("id").equals(id) && cond.ok(a.getJSONObject(i))) {
				a.remove(i);
				return true;
			}
		return false;
	}

	interface Cond {
		boolean ok(JSONObject row) throws Exception;
	}

	private static String ret(boolean ok) {
		return ok ? "{\"ret\":\"true\"}" : FAIL;
	}

	/** delAppoint.action {appid, usercode, token}: the creator deletes it. */
	private static String delReservation(Map<String, String> p) throws Exception {
		String user = StubHttpServer.user(p);
		return ret(user != null && remove("market_reservations", p(p, "appid"),
				r -> r.getString("create_user_account").equals(user)));
	}

	private static JSONObject post(String id) throws Exception {
		for (JSONObject s : all("market_posts"))
			if (s.getString("id").equals(id))
				return s;
		return null;
	}

	/** getDemandList.action {sdflag (1 supply, 0 demand, 2 mine), typecode?, curPage, pageNum}: newest first. */
	private static String posts(Map<String, String> p) throws Exception {
		String user = StubHttpServer.user(p);
		if (user == null)
			return FAIL;
		String flag = p(p, "sdflag");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject s : all("market_posts"))
			if (("2".equals(flag) ? s.getString("owner").equals(user) : String.valueOf(s.getInt("sd_flag")).equals(flag))
					&& s.getString("type_code").startsWith(p(p, "typecode")))
				rows.add(s);
		rows.sort((a, b) -> Long.compare(id(b), id(a)));
		return page(rows, num(p, "curPage", 1), num(p, "pageNum", 10), "data", s -> s
				.put("areaname", areaName(s.getString("area_id"))).put("price1", s.optDouble("price1", 0))
				.put("price2", s.optDouble("price2", 0)));
	}

	/** saveDemand.action / updateDemand.action (+sdid, the owner only): the form of SupplyPublishInfo. */
	private static String savePost(Map<String, String> p, boolean update) throws Exception {
		String user = StubHttpServer.user(p);
		JSONObject s = update ? post(p(p, "sdid")) : new JSONObject();
		if (user == null || s == null || update && !s.getString("owner").equals(user) || p(p, "title").isEmpty()
				|| !p(p, "sdflag").matches("[01]"))
			return FAIL;
		if (!update) {
			long max = 0;
			for (JSONObject o : all("market_posts"))
				max = Math.max(max, id(o));
			s.put("id", String.valueOf(max + 1)).put("owner", user).put("view_num", 0);
			StubHttpServer.state.getJSONArray("market_posts").put(s);
		}
		s.put("sd_flag", Integer.parseInt(p(p, "sdflag"))).put("type_code", p(p, "typecode")).put("area_id", p(p, "areaid"))
				.put("title", p(p, "title")).put("picurls", p(p, "picurls"));
		for (String k : new String[] { "price", "price1", "price2", "linkman", "phone", "description" })
			s.put(k, p(p, "ngtSupplyDemand." + k));
		return ret(true);
	}

	/** delDemand.action {sdid}: the owner deletes it. */
	private static String delPost(Map<String, String> p) throws Exception {
		String user = StubHttpServer.user(p);
		return ret(user != null && remove("market_posts", p(p, "sdid"), s -> s.getString("owner").equals(user)));
	}

	/** addDemandViewNum.action {sdid}: counts a view. */
	private static String viewPost(Map<String, String> p) throws Exception {
		JSONObject s = post(p(p, "sdid"));
		if (StubHttpServer.user(p) == null || s == null)
			return FAIL;
		s.put("view_num", s.getInt("view_num") + 1);
		return ret(true);
	}

	/** saveDemandReport.action {sdid, description}: keeps the report. */
	private static String reportPost(Map<String, String> p) throws Exception {
		String user = StubHttpServer.user(p);
		if (user == null || post(p(p, "sdid")) == null)
			return FAIL;
		StubHttpServer.state.getJSONArray("market_reports").put(new JSONObject().put("sdid", p(p, "sdid"))
				.put("description", p(p, "description")).put("user", user));
		return ret(true);
	}

	/** retrieveFieldSchool.action {areaid?, fsname?, usercode, token, curPage, pageNum}: key "lists". */
	private static String schools(Map<String, String> p) throws Exception {
		if (StubHttpServer.user(p) == null)
			return FAIL;
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject s : all("market_schools"))
			if (s.getString("area_id").startsWith(p(p, "areaid")) && s.getString("fs_name").contains(p(p, "fsname")))
				rows.add(s);
		return page(rows, num(p, "curPage", 1), num(p, "pageNum", 10), "lists",
				s -> s.put("areafullname", areaName(s.getString("area_id"))));
	}
}
