/*
 * Stand-in routes of the training classes, for tests only. Seed: stubs/server/seed/train.json (train_classes,
 * train_schedules, train_photos, train_teachers, train_evaluations, train_books, train_courseware). Classes are
 * listed, filtered by member or name and paged; starting a class, saving photos and saving an evaluation change
 * that state, so the next query shows them.
 */
package com.mx.torvazo.stub;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainingRoutes {
	public static void register() {
		StubHttpServer.route("/interface/queryClass.action", TrainingRoutes::queryClass);
		StubHttpServer.route("/interface/startCourse.action", TrainingRoutes::startCourse);
		StubHttpServer.route("/amis/retrieveClassPicture.action", TrainingRoutes::retrievePictures);
		StubHttpServer.route("/amis/saveClassPicture.action", TrainingRoutes::savePictures);
		StubHttpServer.route("/interface/querySchedule.action", p -> perClass(p, "train_schedules"));
		StubHttpServer.route("/interface/queryClassBook.action", p -> perClass(p, "train_books"));
		StubHttpServer.route("/interface/queryClassCourse.action", p -> perClass(p, "train_courseware"));
		StubHttpServer.route("/interface/queryPingjia.action", TrainingRoutes::queryPingjia);
		StubHttpServer.route("/interface/savePingjia.action", TrainingRoutes::savePingjia);
		StubHttpServer.route("/interface/caReport.action", TrainingRoutes::report);
	}

	private static String ok(Object data) throws Exception {
		JSONObject reply = new JSONObject().put("ret", "true");
		return (data == null ? reply : reply.put("data", data)).toString();
	}

	private static String fail(String msg) throws Exception {
		return new JSONObject().put("ret", "false").put("msg", msg).toString();
	}

	private static JSONObject findClass(String code) throws Exception {
		JSONArray all = StubHttpServer.state.getJSONArray("train_classes");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString("code").equals(code))
				return all.getJSONObject(i);
		return null;
	}

	private static boolean member(JSONObject cls, String jid) throws Exception {
		JSONArray members = cls == null ? new JSONArray() : cls.getJSONArray("members");
		for (int i = 0; i < members.length(); i++)
			if (members.getString(i).equals(jid))
				return true;
		return false;
	}

	/** Rows [from page-1 * count, page * count) of the array. */
	private static JSONArray page(JSONArray rows, Map<String, String> p) {
		int count = Integer.parseInt(p.getOrDefault("count", "10"));
		long from = (Long.parseLong(p.getOrDefault("page", "1")) - 1) * count;
		JSONArray out = new JSONArray();
		for (long i = Math.max(from, 0); i < rows.length() && i < from + count; i++)
			out.put(rows.opt((int) i));
		return out;
	}

	/** queryClass {jid, page, count, classUsercode?, class_name?}: the matching classes, one page. */
	private static String queryClass(Map<String, String> p) throws Exception {
		if (StubHttpServer.findUser(String.valueOf(p.get("jid"))) == null)
			return fail("用户不存在");
		JSONArray found = new JSONArray();
		JSONArray all = StubHttpServer.state.getJSONArray("train_classes");
		for (int i = 0; i < all.length(); i++) {
			JSONObject cls = all.getJSONObject(i);
			if ((p.get("classUsercode") == null || member(cls, p.get("classUsercode")))
					&& cls.getString("name").contains(p.getOrDefault("class_name", ""))) {
				JSONObject row = new JSONObject(cls.toString());
				row.remove("members");
				row.put("number", cls.getJSONArray("members").length());
				found.put(row);
			}
		}
		return ok(page(found, p));
	}

	/** startCourse {class_code, jid}: a member starts the class (status 1). */
	private static String startCourse(Map<String, String> p) throws Exception {
		JSONObject cls = findClass(p.get("class_code"));
		if (!member(cls, p.get("jid")))
			return fail("不是本班学员");
		cls.put("status", 1);
		return ok(null);
	}

	/** The member's class, when the token is the usercode's; null otherwise. */
	private static JSONObject ownClass(Map<String, String> p) throws Exception {
		String user = StubHttpServer.user(p);
		JSONObject cls = findClass(p.get("classid"));
		return user != null && user.equals(p.get("usercode")) && member(cls, user) ? cls : null;
	}

	/** retrieveClassPicture {classid, usercode, token}: {imgurls:[{pic_type, resource_img_url}]} of the class. */
	private static String retrievePictures(Map<String, String> p) throws Exception {
		if (ownClass(p) == null)
			return fail("无权查看");
		JSONArray urls = new JSONArray();
		JSONArray all = StubHttpServer.state.getJSONArray("train_photos");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString("classid").equals(p.get("classid")))
				urls.put(all.getJSONObject(i));
		return ok(new JSONObject().put("imgurls", urls));
	}

	/** saveClassPicture {classid, pictype 0..3, usercode, token, picurl a,b,...}: adds the photos of a started class. */
	private static String savePictures(Map<String, String> p) throws Exception {
		JSONObject cls = ownClass(p);
		String type = String.valueOf(p.get("pictype"));
		if (cls == null || cls.getInt("status") != 1 || !type.matches("[0-3]") || p.get("picurl") == null
				|| p.get("picurl").isEmpty())
			return fail("保存失败");
		for (String url : p.get("picurl").split(","))
			StubHttpServer.state.getJSONArray("train_photos").put(new JSONObject().put("classid", p.get("classid"))
					.put("pic_type", type).put("resource_img_url", url).put("usercode", p.get("usercode")));
		return ok(null);
	}

	/** querySchedule / queryClassBook / queryClassCourse {class_id, jid, page, count}: the class's rows, paged. */
	private static String perClass(Map<String, String> p, String key) throws Exception {
		if (!member(findClass(p.get("class_id")), p.get("jid")))
			return fail("不是本班学员");
		JSONArray rows = StubHttpServer.state.getJSONObject(key).optJSONArray(p.get("class_id"));
		return ok(page(rows == null ? new JSONArray() : rows, p));
	}

	/**
	 * queryPingjia {class_id, jid}: the class's teachers and its logistics, rated (and then read-only) as the member
	 * saved them, else unrated and editable.
	 */
	private static String queryPingjia(Map<String, String> p) throws Exception {
		JSONObject cls = findClass(p.get("class_id"));
		if (!member(cls, p.get("jid")))
			return fail("不是本班学员");
		JSONObject saved = StubHttpServer.state.getJSONObject("train_evaluations")
				.optJSONObject(p.get("class_id") + "/" + p.get("jid"));
		JSONArray teachers = new JSONArray();
		JSONArray all = StubHttpServer.state.getJSONObject("train_teachers").optJSONArray(p.get("class_id"));
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject t = new JSONObject(all.getJSONObject(i).toString());
			t.put("excellent", saved == null ? -1 : saved.getJSONObject("teachers").getInt(t.getString("usercode")));
			teachers.put(t.put("readonly", saved == null ? 0 : 1));
		}
		JSONObject classData = new JSONObject().put("name", cls.getString("name"));
		JSONObject c = saved == null ? new JSONObject().put("excellent", -1) : saved.getJSONObject("class");
		for (String k : new String[] { "excellent", "harvest", "suggest" })
			classData.put(k, c.opt(k) == null ? "" : c.opt(k));
		classData.put("readonly", saved == null ? 0 : 1);
		return ok(new JSONObject().put("teacher_data", teachers).put("class_data", classData));
	}

	/** savePingjia (form) {class_id, jid, teacher_data, class_data}: stores a complete rating of a member. */
	private static String savePingjia(Map<String, String> p) throws Exception {
		JSONObject cls = findClass(p.get("class_id"));
		String key = p.get("class_id") + "/" + p.get("jid");
		JSONObject store = StubHttpServer.state.getJSONObject("train_evaluations");
		if (!member(cls, p.get("jid")) || store.has(key))
			return fail("不能评价");
		JSONObject teachers = new JSONObject();
		JSONArray sent = new JSONArray(p.get("teacher_data"));
		for (int i = 0; i < sent.length(); i++)
			teachers.put(sent.getJSONObject(i).getString("usercode"), sent.getJSONObject(i).getInt("excellent"));
		JSONObject c = new JSONObject(p.get("class_data"));
		JSONArray all = StubHttpServer.state.getJSONObject("train_teachers").optJSONArray(p.get("class_id"));
		for (int i = 0; all != null && i < all.length(); i++)
			if (!String.valueOf(teachers.opt(all.getJSONObject(i).getString("usercode"))).matches("[0-2]"))
				return fail("评价不完整");
		if (!String.valueOf(c.opt("excellent")).matches("[0-2]") || c.optString("harvest").isEmpty()
				|| c.optString("suggest").isEmpty())
			return fail("评价不完整");
		store.put(key, new JSONObject().put("teachers", teachers).put("class", c));
		return ok(null);
	}

	/** caReport {class_id, jid}: an HTML page of the class's members, photos and evaluations. */
	private static String report(Map<String, String> p) throws Exception {
		JSONObject cls = findClass(p.get("class_id"));
		if (!member(cls, p.get("jid")))
			return "<html><body>无权查看</body></html>";
		int photos = 0, evaluations = 0;
		JSONArray all = StubHttpServer.state.getJSONArray("train_photos");
		for (int i = 0; i < all.length(); i++)
			photos += all.getJSONObject(i).getString("classid").equals(cls.getString("code")) ? 1 : 0;
		for (java.util.Iterator<String> it = StubHttpServer.state.getJSONObject("train_evaluations").keys(); it.hasNext();)
			evaluations += it.next().startsWith(cls.getString("code") + "/") ? 1 : 0;
		return "<html><body><h3>" + cls.getString("name") + " 验收报告</h3><p>学员 "
				+ cls.getJSONArray("members").length() + " 人，照片 " + photos + " 张，评价 " + evaluations
				+ " 份，" + (cls.getInt("status") == 1 ? "已开课" : "未开课") + "</p></body></html>";
	}
}
