/*
 * Stand-in routes of the course resources (books, chapter and knowledge trees, resource lists and name search),
 * for tests only. Seed: stubs/server/seed/course.json (course_books, course_chapters, course_knowledge,
 * course_resources). get_userbooks.action and iphoneServlet.do (resSearch_book, knowledge_res, resClassify_public,
 * knowledge) on any host; every reply is filtered and paged from that state.
 */
package com.mx.torvazo.stub;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseRoutes {
	public static void register() {
		StubHttpServer.route("/get_userbooks.action", CourseRoutes::books);
		StubHttpServer.service("resSearch_book", CourseRoutes::resources);
		StubHttpServer.service("knowledge_res", CourseRoutes::resources);
		StubHttpServer.service("resClassify_public", CourseRoutes::tree);
		StubHttpServer.service("knowledge", CourseRoutes::tree);
	}

	/** get_userbooks.action {type, jid, token}: the books of that type the user (the token's) takes. */
	private static String books(Map<String, String> params) throws Exception {
		String jid = params.get("jid");
		if (jid == null || !jid.equals(StubHttpServer.user(params)))
			return new JSONObject().put("ret", false).put("msg", "token invalid").toString();
		JSONArray out = new JSONArray();
		JSONArray all = StubHttpServer.state.getJSONArray("course_books");
		for (int i = 0; i < all.length(); i++) {
			JSONObject book = all.getJSONObject(i);
			if (book.getString("type").equals(params.get("type")) && has(book.getJSONArray("jids"), jid)) {
				JSONObject b = new JSONObject(book.toString());
				b.remove("jids");
				out.put(b);
			}
		}
		return new JSONObject().put("ret", true).put("data", out).toString();
	}

	/**
	 * resSearch_book {bookCode, classifyId|ksId} or knowledge_res {subId (course), classifyId}, optional resName,
	 * page, pageCount: one page of the matching resources and their count.
	 */
	private static String resources(Map<String, String> params) throws Exception {
		JSONObject req = new JSONObject(params.get("data"));
		if (StubHttpServer.tokens.get(req.optString("token")) == null)
			return new JSONObject().put("result", "1").toString();
		boolean byBook = "resSearch_book".equals(req.getString("serviceCode"));
		String kid = req.optString("classifyId", req.optString("ksId"));
		String name = req.optString("resName");
		JSONArray found = new JSONArray();
		JSONArray all = StubHttpServer.state.getJSONArray("course_resources");
		for (int i = 0; i < all.length(); i++) {
			JSONObject r = all.getJSONObject(i);
			boolean inScope = byBook ? r.getString("book").equals(req.optString("bookCode"))
					: req.optString("subId").equals(courseOf(r.getString("book")));
			JSONArray path = r.getJSONArray(byBook ? "chapter" : "knowledge");
			if (inScope && (kid.isEmpty() || has(path, kid)) && r.getString("resName").contains(name)
					&& (byBook || path.length() > 0))
				found.put(r);
		}
		int size = req.optInt("pageCount", 10), from = (req.optInt("page", 1) - 1) * size;
		JSONArray page = new JSONArray();
		for (int i = from; i < Math.min(from + size, found.length()); i++) {
			JSONObject r = found.getJSONObject(i);
			String id = r.getString("resId");
			page.put(new JSONObject().put("resId", id).put("resName", r.getString("resName"))
					.put("resDesc", r.optString("resDesc")).put("resUrl", "/res/" + id + ".html")
					.put("resImg", "/img/" + id + ".jpg").put("resCollection", r.optInt("fav"))
					.put("resRelay", r.optInt("share")).put("resPraise", r.has("praise") ? r.get("praise") : 0)
					.put("typeName", "视频").put("classifyId", path(r, "chapter")).put("subId", courseOf(r.getString("book"))));
		}
		return new JSONObject().put("result", "0").put("allCount", found.length()).put("resources", page).toString();
	}

	/** resClassify_public {classifyId = book code} or knowledge {subId = course}: the tree, nextSub on every node. */
	private static String tree(Map<String, String> params) throws Exception {
		JSONObject req = new JSONObject(params.get("data"));
		boolean chapters = "resClassify_public".equals(req.getString("serviceCode"));
		JSONObject trees = StubHttpServer.state.getJSONObject(chapters ? "course_chapters" : "course_knowledge");
		JSONArray tree = trees.optJSONArray(req.optString(chapters ? "classifyId" : "subId"));
		return new JSONObject().put("result", "0").put("classifys", withPids(tree == null ? new JSONArray() : tree, ""))
				.toString();
	}

	private static JSONArray withPids(JSONArray nodes, String pid) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < nodes.length(); i++) {
			JSONObject n = nodes.getJSONObject(i);
			out.put(new JSONObject().put("subId", n.getString("subId")).put("subName", n.getString("subName"))
					.put("pid", pid).put("subDesc", "").put("subType", "").put("haibao", "")
					.put("nextSub", withPids(n.optJSONArray("nextSub") == null ? new JSONArray()
							: n.getJSONArray("nextSub"), n.getString("subId"))));
		}
		return out;
	}

	private static String courseOf(String bookCode) throws Exception {
		JSONArray books = StubHttpServer.state.getJSONArray("course_books");
		for (int i = 0; i < books.length(); i++)
			if (books.getJSONObject(i).getString("code").equals(bookCode))
				return books.getJSONObject(i).getString("course");
		return "";
	}

	private static String path(JSONObject r, String key) throws Exception {
		JSONArray p = r.getJSONArray(key);
		return p.length() == 0 ? "" : p.getString(p.length() - 1);
	}

	private static boolean has(JSONArray a, String v) throws Exception {
		for (int i = 0; i < a.length(); i++)
			if (a.getString(i).equals(v))
				return true;
		return false;
	}
}
