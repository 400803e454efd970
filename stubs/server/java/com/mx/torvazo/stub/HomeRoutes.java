/*
 * Stand-in routes of the home page and the screens its modules open: banners and latest news (main.action), exam
 * status, news categories and lists, class circle, and iphoneServlet.do's posters, resource classifications and
 * subscription resources. Every reply is computed from the request and the seed keys home_* (seed/home.json).
 */
package com.mx.torvazo.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeRoutes {
	public static void register() {
		StubHttpServer.route("/main.action", HomeRoutes::main);
		StubHttpServer.route("/interface/reqCourseStatus.action", p -> examStatus(p, "required", null));
		StubHttpServer.route("/interface/electCourseStatus.action", p -> examStatus(p, "elective", p.get("type")));
		StubHttpServer.route("/interface/get_dictlist.action", HomeRoutes::dictList);
		StubHttpServer.route("/interface/get_newslist.action", HomeRoutes::newsList);
		StubHttpServer.route("/circleList.action", HomeRoutes::circleList);
		StubHttpServer.service("resClassify_one", HomeRoutes::classifyOne);
		StubHttpServer.service("resClassify_nongyetype", HomeRoutes::classifyList);
		StubHttpServer.service("resSearch_nongye", HomeRoutes::resources);
	}

	private static JSONArray seed(String key) {
		return StubHttpServer.state.optJSONArray(key);
	}

	private static String fail(String msg) throws Exception {
		return new JSONObject().put("ret", "false").put("msg", msg).toString();
	}

	/** The items of an array whose field equals the value (an empty value matches all). */
	private static List<JSONObject> where(JSONArray items, String field, String value) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; items != null && i < items.length(); i++)
			if (value == null || value.length() == 0 || value.equals(items.getJSONObject(i).optString(field)))
				out.add(items.getJSONObject(i));
		return out;
	}

	/** One page (1-based) of a list. */
	private static JSONArray page(List<JSONObject> list, String page, String count) {
		int size = Integer.parseInt(count), from = (Integer.parseInt(page) - 1) * size;
		JSONArray out = new JSONArray();
		for (int i = Math.max(from, 0); i < list.size() && i < from + size; i++)
			out.put(list.get(i));
		return out;
	}

	/** main.action {jid, token, type}: type "pic" = the banners of the user's school, "news" = the latest news. */
	static String main(Map<String, String> p) throws Exception {
		String me = StubHttpServer.user(p);
		if (me == null || !me.equals(p.get("jid")))
			return fail("请重新登录");
		List<JSONObject> list;
		if ("pic".equals(p.get("type"))) {
			list = where(seed("home_banners"), "school", StubHttpServer.findUser(me).getString("unitcode"));
		} else {
			list = where(seed("home_news"), "texttype", null);
			Collections.sort(list, (a, b) -> b.optString("time").compareTo(a.optString("time")));
		}
		return new JSONObject().put("ret", "true").put("list", new JSONArray(list)).toString();
	}

	/** reqCourseStatus / electCourseStatus {jid, token[, type]}: the user's exam state of that course. */
	static String examStatus(Map<String, String> p, String kind, String type) throws Exception {
		String me = StubHttpServer.user(p);
		if (me == null || !me.equals(p.get("jid")))
			return fail("请重新登录");
		JSONObject mine = StubHttpServer.state.getJSONObject("home_exams").optJSONObject(me);
		JSONObject state = mine == null ? null : mine.optJSONObject(kind);
		if (state != null && type != null)
			state = state.optJSONObject(type);
		if (state == null)
			return fail("没有找到您的课程");
		Thread.sleep(state.optLong("reply_ms")); // a slow network, where a test sets one
		return new JSONObject().put("ret", "true").put("data", state).toString();
	}

	/** get_dictlist.action {usercode, token, schoolcode, parentcode}: the entries under parentcode, if ours. */
	static String dictList(Map<String, String> p) throws Exception {
		JSONArray list = StubHttpServer.state.getJSONObject("home_dicts").optJSONArray(p.get("parentcode"));
		if (list == null)
			return null;
		return StubHttpServer.user(p) == null ? fail("请重新登录") : new JSONObject().put("ret", "true").put("list", list)
				.toString();
	}

	/** get_newslist.action {usercode, token, schoolcode, texttype, page, pagecount}: that category's news. */
	static String newsList(Map<String, String> p) throws Exception {
		if (StubHttpServer.user(p) == null)
			return fail("请重新登录");
		List<JSONObject> list = where(seed("home_news"), "texttype", p.get("texttype"));
		return new JSONObject().put("ret", "true").put("list", page(list, p.get("page"), p.get("pagecount")))
				.toString();
	}

	/** circleList.action {newstr, startid, num, type, usercode, token}: newest first; newstr 0 = older than startid. */
	static String circleList(Map<String, String> p) throws Exception {
		if (StubHttpServer.user(p) == null)
			return fail("请重新登录");
		List<JSONObject> list = where(seed("home_circles"), "id", null);
		Collections.sort(list, (a, b) -> Integer.parseInt(b.optString("id")) - Integer.parseInt(a.optString("id")));
		int start = Integer.parseInt(p.get("startid"));
		JSONArray out = new JSONArray();
		for (JSONObject c : list)
			if (("1".equals(p.get("newstr")) || Integer.parseInt(c.getString("id")) < start)
					&& out.length() < Integer.parseInt(p.get("num")))
				out.put(c);
		return new JSONObject().put("ret", "true").put("data", out).toString();
	}

	/** resClassify_one {ksId, bookCode, token, ...}: that classification (with its poster), if any. */
	static String classifyOne(Map<String, String> p) throws Exception {
		JSONObject data = new JSONObject(p.get("data"));
		if (StubHttpServer.tokens.get(data.optString("token")) == null)
			return new JSONObject().put("result", "1").toString();
		List<JSONObject> list = where(seed("home_classifys"), "id", data.optString("ksId"));
		return new JSONObject().put("result", "0").put("classifys", new JSONArray(
				data.optString("ksId").length() == 0 ? new ArrayList<JSONObject>() : list)).toString();
	}

	/** resClassify_nongyetype {bookCode, ksId, token}: the classifications under that book and subject. */
	static String classifyList(Map<String, String> p) throws Exception {
		JSONObject data = new JSONObject(p.get("data"));
		if (StubHttpServer.tokens.get(data.optString("token")) == null)
			return new JSONObject().put("result", "1").toString();
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : where(seed("home_classifys"), "bookcode", data.optString("bookCode")))
			if (c.optString("ksid").equals(data.optString("ksId")))
				list.add(c);
		return new JSONObject().put("result", "0").put("classifys", new JSONArray(list)).toString();
	}

	/** resSearch_nongye {classifyId, subId, page, pageCount, token, ...}: the matching resources, paged. */
	static String resources(Map<String, String> p) throws Exception {
		JSONObject data = new JSONObject(p.get("data"));
		if (StubHttpServer.tokens.get(data.optString("token")) == null)
			return new JSONObject().put("result", "1").toString();
		List<JSONObject> list = where(seed("home_resources"), "classifyId", data.optString("classifyId"));
		list = where(new JSONArray(list), "subId", data.optString("subId"));
		return new JSONObject().put("result", "0").put("allCount", String.valueOf(list.size()))
				.put("resources", page(list, data.optString("page"), data.optString("pageCount"))).toString();
	}
}
