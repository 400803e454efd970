/*
 * Stand-in routes of the settings area (about page and service phone, task submit with its file upload, play-log
 * upload), for tests only. Seed: stubs/server/seed/settings.json (settings_about, settings_tasks,
 * settings_resources, settings_news_logs, settings_rms_logs). Every reply is computed from the request and that state.
 */
package com.mx.torvazo.stub;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsRoutes {
	public static void register() throws Exception {
		StubHttpServer.route("/amis/about.action", SettingsRoutes::about);
		StubHttpServer.route("/rms/servlet/RrmUploadServlet", SettingsRoutes::upload);
		StubHttpServer.route("/updateBrowsingTime.action", SettingsRoutes::newsLogs);
		StubHttpServer.service("browsingTime", SettingsRoutes::rmsLogs);
		StubHttpServer.command("mTaskUpload", SettingsRoutes::taskUpload);
	}

	private static JSONObject state(String key) throws Exception {
		return StubHttpServer.state.getJSONObject(key);
	}

	/** about.action {type}: 4 = the service phone {ret, data}; 0..3 = the info page (HTML); else ret false. */
	private static String about(Map<String, String> params) throws Exception {
		String type = String.valueOf(params.get("type"));
		JSONObject about = state("settings_about");
		if (type.equals("4"))
			return new JSONObject().put("ret", "true").put("data", about.getString("phone")).toString();
		JSONArray pages = about.getJSONArray("pages");
		if (type.matches("\\d") && Integer.parseInt(type) < pages.length())
			return pages.getString(Integer.parseInt(type));
		return new JSONObject().put("ret", "false").toString();
	}

	private static String result(String flag, String info) throws Exception {
		return new JSONObject().put("data", new JSONObject().put("resultFlag", flag).put("resultInfo", info))
				.toString();
	}

	/**
	 * mTaskUpload: -1 without a valid token; 1 for a text task without content or a resource task whose resid is
	 * unknown; 2 when another task has the same output and start time (unless commDesc is FORCE, which replaces
	 * it); else the task is stored (replacing one with its taskid) and 0. While the state has
	 * settings_maintenance, that page is the reply.
	 */
	private static String taskUpload(Map<String, String> params) throws Exception {
		if (StubHttpServer.state.has("settings_maintenance"))
			return StubHttpServer.state.getString("settings_maintenance");
		String user = StubHttpServer.user(params);
		if (user == null)
			return result("-1", "登录已过期");
		JSONObject task = new JSONObject(params.get("data"));
		if (task.optInt("restype") == 0 ? task.optString("taskcontent").isEmpty()
				: find(StubHttpServer.state.getJSONArray("settings_resources"), "rmsCode", task.optString("resid")) < 0)
			return result("1", task.optInt("restype") == 0 ? "任务内容不能为空" : "资源不存在");
		JSONArray tasks = StubHttpServer.state.getJSONArray("settings_tasks");
		for (int i = tasks.length() - 1; i >= 0; i--) {
			JSONObject t = tasks.getJSONObject(i);
			boolean clash = t.optString("outputid").equals(task.optString("outputid"))
					&& t.optString("pstarttime").equals(task.optString("pstarttime"));
			if (clash && !t.optString("taskid").equals(task.optString("taskid"))
					&& !"FORCE".equals(params.get("commDesc")))
				return result("2", "与任务“" + t.optString("taskname") + "”时间冲突");
			if (clash || t.optString("taskid").equals(task.optString("taskid")))
				tasks.remove(i);
		}
		tasks.put(task.put("creater", user));
		return result("0", "提交成功");
	}

	private static int find(JSONArray array, String key, String value) throws Exception {
		for (int i = 0; i < array.length(); i++)
			if (array.getJSONObject(i).optString(key).equals(value))
				return i;
		return -1;
	}

	/** RrmUploadServlet (multipart: usercode, username, schoolCode, timelength, one file): stores the resource. */
	private static String upload(Map<String, String> params) throws Exception {
		String file = null;
		for (Map.Entry<String, String> e : params.entrySet())
			if (e.getKey().startsWith("file:"))
				file = e.getKey();
		if (file == null || StubHttpServer.findUser(String.valueOf(params.get("usercode"))) == null)
			return new JSONObject().put("type", "0")
					.put("msg", URLEncoder.encode(file == null ? "没有上传文件" : "用户不存在", "UTF-8")).toString();
		JSONArray resources = StubHttpServer.state.getJSONArray("settings_resources");
		String code = String.format("RMS%04d", resources.length() + 1);
		resources.put(new JSONObject().put("rmsCode", code).put("name", file.substring(5))
				.put("url", params.get(file)).put("usercode", params.get("usercode"))
				.put("username", URLDecoder.decode(String.valueOf(params.get("username")), "UTF-8"))
				.put("schoolCode", params.get("schoolCode")).put("timelength", params.get("timelength")));
		return new JSONObject().put("type", "1").put("rmsCode", code).toString();
	}

	/** updateBrowsingTime.action {jid, token, data = [{newsid, timeLong, playTime}]}: stores them for jid. */
	private static String newsLogs(Map<String, String> params) throws Exception {
		String user = StubHttpServer.user(params);
		if (user == null || !user.equals(params.get("jid")))
			return new JSONObject().put("ret", "false").toString();
		store("settings_news_logs", user, new JSONArray(params.get("data")));
		return new JSONObject().put("ret", "true").toString();
	}

	/** iphoneServlet browsingTime {userCode, token, logs = [{resId, timeLong, playTime}]}: result 0, else 1. */
	private static String rmsLogs(Map<String, String> params) throws Exception {
		JSONObject req = new JSONObject(params.get("data"));
		String user = StubHttpServer.tokens.get(req.optString("token"));
		if (user == null || !user.equals(req.optString("userCode")))
			return new JSONObject().put("result", "1").toString();
		store("settings_rms_logs", user, req.getJSONArray("logs"));
		return new JSONObject().put("result", "0").toString();
	}

	private static void store(String key, String user, JSONArray logs) throws Exception {
		JSONArray all = StubHttpServer.state.getJSONArray(key);
		for (int i = 0; i < logs.length(); i++)
			all.put(logs.getJSONObject(i).put("user", user));
	}
}
