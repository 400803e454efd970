/*
 * Stand-in for the app's backend servers (every *.example HTTP host), for tests and the start command only.
 * The JVM reaches it through -Dhttp.proxyHost/-Dhttp.proxyPort, so each request arrives with its absolute URI and
 * is answered by its path. State lives in memory, starts from stubs/server/seed.json, and every reply is computed
 * from the request and that state.
 */
package com.mx.torvazo.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubHttpServer {
	/** Computes the reply body of one path from the request's parameters. */
	public interface Route {
		String reply(Map<String, String> params) throws Exception;
	}

	private static HttpServer server;
	private static final Map<String, Route> routes = new HashMap<String, Route>();
	/** The state: the seed, changed by the requests. */
	public static JSONObject state;
	/** token -> username of logged-in users. */
	public static final Map<String, String> tokens = new HashMap<String, String>();
	/** devices reported through regphone.action, by usercode. */
	public static final Map<String, Map<String, String>> devices = new HashMap<String, Map<String, String>>();

	/** Starts the server once per JVM (port from stub.http.port, default 18080) and resets its state to the seed. */
	public static synchronized void start() throws Exception {
		state = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()),
				StandardCharsets.UTF_8));
		tokens.clear();
		devices.clear();
		if (server != null)
			return;
		routes.put("/HttpIServiceMgr", StubHttpServer::serviceMgr);
		routes.put("/getMySubList.action", StubHttpServer::mySubList);
		routes.put("/regphone.action", StubHttpServer::regPhone);
		routes.put("/get_userinfo.action", StubHttpServer::userInfo);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1",
				Integer.getInteger("stub.http.port", 18080)), 0);
		server.createContext("/", StubHttpServer::handle);
		server.start();
	}

	private static void handle(HttpExchange ex) throws IOException {
		byte[] out;
		int status = 200;
		try {
			Map<String, String> params = new LinkedHashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
			Route route = routes.get(ex.getRequestURI().getPath());
			if (route == null) {
				status = 404;
				out = "not found".getBytes(StandardCharsets.UTF_8);
			} else {
				out = route.reply(params).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	private static void parseForm(String form, Map<String, String> params) throws Exception {
		if (form == null || form.length() == 0)
			return;
		for (String pair : form.split("&")) {
			int i = pair.indexOf('=');
			String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			params.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	public static String md5Upper(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032X", new BigInteger(1, d));
	}

	public static JSONObject findUser(String username) throws Exception {
		JSONArray users = state.getJSONArray("users");
		for (int i = 0; i < users.length(); i++)
			if (users.getJSONObject(i).getString("username").equals(username))
				return users.getJSONObject(i);
		return null;
	}

	/** POST HttpIServiceMgr, form field data = {command, ..., data:{...}}. */
	private static String serviceMgr(Map<String, String> params) throws Exception {
		JSONObject req = new JSONObject(params.get("data"));
		String command = req.optString("command");
		JSONObject data = req.optJSONObject("data");
		JSONObject reply = new JSONObject();
		JSONObject out = new JSONObject();
		reply.put("data", out);
		if ("clientLogin".equals(command)) {
			JSONObject user = findUser(data.optString("username"));
			if (user == null || !md5Upper(user.getString("password")).equals(data.optString("password"))) {
				out.put("resultFlag", "1");
				out.put("resultInfo", "用户名或密码错误");
				return reply.toString();
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, user.getString("username"));
			reply.put("encodeStr", token);
			out.put("resultFlag", "0");
			for (String key : new String[] { "unitcode", "rolename", "truename", "username", "mobilenum", "areacode",
					"usertype" })
				out.put(key, user.getString(key));
			out.put("modify_limited", "0");
			JSONObject upgrade = state.getJSONObject("upgrade");
			for (String key : new String[] { "upgradeflag", "upgradeurl", "upgradedesc" })
				out.put(key, upgrade.getString(key));
			out.put("menulist", state.getJSONArray("menulist").toString());
			return reply.toString();
		}
		String user = tokens.get(req.optString("encodeStr"));
		if (user == null) {
			out.put("resultFlag", "-1");
			out.put("resultInfo", "token expired");
		} else {
			out.put("resultFlag", "1");
			out.put("resultInfo", "unknown command " + command);
		}
		return reply.toString();
	}

	/** getMySubList.action {usercode, token}. */
	private static String mySubList(Map<String, String> params) throws Exception {
		JSONObject reply = new JSONObject();
		String usercode = params.get("usercode");
		JSONArray subs = state.getJSONObject("subscriptions").optJSONArray(usercode);
		reply.put("jsonData", usercode != null && usercode.equals(tokens.get(params.get("token"))) && subs != null
				? subs : new JSONArray());
		return reply.toString();
	}

	/** regphone.action?phone.*=...: records the reporting device. */
	private static String regPhone(Map<String, String> params) throws Exception {
		Map<String, String> device = new HashMap<String, String>();
		for (Map.Entry<String, String> e : params.entrySet())
			if (e.getKey().startsWith("phone."))
				device.put(e.getKey().substring(6), e.getValue());
		devices.put(String.valueOf(params.get("phone.usercode")), device);
		return new JSONObject().put("ret", "true").toString();
	}

	/** get_userinfo.action {jid, token}: {ret, info:{...}}. */
	private static String userInfo(Map<String, String> params) throws Exception {
		JSONObject user = findUser(String.valueOf(params.get("jid")));
		JSONObject reply = new JSONObject();
		if (user == null) {
			reply.put("ret", "false");
			return reply.toString();
		}
		JSONObject info = new JSONObject();
		info.put("jid", user.getString("username"));
		info.put("nickname", user.getString("truename"));
		info.put("role", user.getString("rolename"));
		info.put("phone", user.getString("mobilenum"));
		for (String key : new String[] { "himg", "sex", "bday", "local", "signature", "note", "orgname", "idcard_pic",
				"cert_pic" })
			info.put(key, user.getString(key));
		reply.put("ret", "true");
		reply.put("info", info.toString());
		return reply.toString();
	}
}
