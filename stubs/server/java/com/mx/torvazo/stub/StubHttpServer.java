/*
 * Stand-in for the app's backend servers (every *.example HTTP host), for tests and the start command only.
 * The JVM reaches it through -Dhttp.proxyHost/-Dhttp.proxyPort, so each request arrives with its absolute URI and
 * is answered by its path (HttpIServiceMgr by its command, iphoneServlet.do by its serviceCode, /api/message by its
 * q). State lives in memory, starts from the seed files stubs/server/seed/*.json (their top-level keys merged), and
 * every reply is computed from the request and that state. Each area of the app adds its routes in a class of its
 * own beside this one (see AREAS). Like the backend, it answers the API (every routed path but PAGES) over TLS only:
 * https requests come through -Dhttps.proxyHost/-Dhttps.proxyPort as CONNECT tunnels to its TLS side, whose
 * certificate (made with keytool at start) this JVM is set to trust; plain http serves stored files, pictures and
 * the web pages of PAGES alone.
 */
package com.mx.torvazo.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

public class StubHttpServer {
	/** Computes the reply body of one path from the request's parameters. */
	public interface Route {
		String reply(Map<String, String> params) throws Exception;
	}

	/** The route classes of the app's areas: each has a static register() that calls route/command/service. */
	private static final String[] AREAS = { "MainRoutes", "HomeRoutes", "MessageRoutes", "ContactRoutes", "TrainingRoutes",
			"MarketRoutes", "PickerRoutes", "CourseRoutes",
			"SettingsRoutes" };

	/** The routed web pages that the app's own lines open by plain http in its WebView: served over http as well. */
	private static final java.util.List<String> PAGES = java.util.Arrays.asList("/amis/about.action",
			"/interface/caReport.action");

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
		state = new JSONObject();
		File[] seeds = new File("stubs/server/seed").listFiles();
		java.util.Arrays.sort(seeds);
		for (File seed : seeds) {
			JSONObject part = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
			for (java.util.Iterator<String> it = part.keys(); it.hasNext();) {
				String key = it.next();
				state.put(key, part.get(key));
			}
		}
		tokens.clear();
		devices.clear();
		files.clear();
		if (server != null)
			return;
		route("/HttpIServiceMgr", StubHttpServer::serviceMgr);
		route("/iphoneServlet.do", StubHttpServer::iphoneServlet);
		route("/getMySubList.action", StubHttpServer::mySubList);
		route("/regphone.action", StubHttpServer::regPhone);
		route("/get_userinfo.action", StubHttpServer::userInfo);
		route("/api/message?q=addfile", StubHttpServer::addFile);
		command("clientLogin", StubHttpServer::clientLogin);
		for (String area : AREAS) {
			try {
				Class.forName("com.mx.torvazo.stub." + area).getMethod("register").invoke(null);
			} catch (ClassNotFoundException e) {
				// that area adds no routes
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1",
				Integer.getInteger("stub.http.port", 18080)), 0);
		server.createContext("/", StubHttpServer::handle);
		server.start();
		startTls();
	}

	/** The backend's host names, for the TLS certificate. */
	private static final String[] HOSTS = { "ngt.app.example", "roster.example", "api.example", "upload.example",
			"ngt.server.example", "app.example", "supply.example", "training.example", "teachers.example",
			"resources.example", "ngt.example", "server.example", "rms.cdn.example", "service.example" };

	/** The TLS side: a key and certificate for HOSTS, an HTTPS server, and the CONNECT proxy in front of it. */
	private static void startTls() throws Exception {
		File store = File.createTempFile("stub-tls", ".p12");
		store.delete();
		store.deleteOnExit();
		char[] pass = "stand-in".toCharArray();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "stub", "-keyalg", "EC", "-dname", "CN=stand-in", "-ext",
				"SAN=dns:" + String.join(",dns:", HOSTS), "-validity", "30", "-storetype", "PKCS12", "-keystore",
				store.getPath(), "-storepass", new String(pass)).redirectErrorStream(true).start();
		readAll(keytool.getInputStream());
		if (keytool.waitFor() != 0)
			throw new IOException("keytool failed");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(keys, pass);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
		tmf.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", StubHttpServer::handle);
		https.start();
		final int port = https.getAddress().getPort();
		final ServerSocket proxy = new ServerSocket(Integer.getInteger("stub.https.port", 18443), 50,
				InetAddress.getByName("127.0.0.1"));
		daemon(() -> {
			while (true) {
				Socket client = proxy.accept();
				daemon(() -> tunnel(client, port));
			}
		});
	}

	/** One CONNECT request: answers it, then carries the bytes both ways between the client and the TLS side. */
	private static void tunnel(Socket client, int port) throws Exception {
		InputStream in = client.getInputStream();
		for (int c, ends = 0; ends < 4 && (c = in.read()) >= 0;) // up to the blank line after the headers
			ends = c == (ends % 2 == 0 ? '\r' : '\n') ? ends + 1 : c == '\r' ? 1 : 0;
		client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		final Socket side = new Socket("127.0.0.1", port);
		daemon(() -> copy(side.getInputStream(), client));
		copy(in, side);
	}

	private static void copy(InputStream in, Socket to) throws IOException {
		try {
			in.transferTo(to.getOutputStream());
		} finally {
			to.close();
		}
	}

	private interface Task {
		void run() throws Exception;
	}

	private static void daemon(Task task) {
		Thread t = new Thread(() -> {
			try {
				task.run();
			} catch (Exception e) {
				// the peer closed the connection
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private static void handle(HttpExchange ex) throws IOException {
		byte[] out;
		int status = 200;
		try {
			Map<String, String> params = new LinkedHashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data"))
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params);
			else
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			Route route = routes.get(path + "?q=" + params.get("q"));
			if (route == null)
				route = routes.get(path);
			if (route == null && path.endsWith("/iphoneServlet.do"))
				route = routes.get("/iphoneServlet.do");
			if (route != null && !(ex instanceof HttpsExchange) && !PAGES.contains(path)) {
				status = 403; // the API over TLS only
				route = null;
			}
			String reply = route == null ? null : route.reply(params);
			if (status == 403) {
				out = "https required".getBytes(StandardCharsets.UTF_8);
			} else if (reply != null) {
				out = reply.getBytes(StandardCharsets.UTF_8);
			} else if (files.containsKey(path)) {
				out = files.get(path);
			} else if (path.matches(".*\\.(png|jpg|jpeg|gif)$")) {
				out = image(path);
			} else {
				status = 404;
				out = "not found".getBytes(StandardCharsets.UTF_8);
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

	/**
	 * Adds the route of a path (or of "path?q=value"). Where one is there already, the new route answers first and
	 * hands the request on to it by replying null, so areas can share a path.
	 */
	public static void route(String path, final Route route) {
		final Route before = routes.get(path);
		routes.put(path, before == null ? route : params -> {
			String reply = route.reply(params);
			return reply != null ? reply : before.reply(params);
		});
	}

	/** Adds the route of an HttpIServiceMgr command (shared as route does). */
	public static void command(String name, Route route) {
		route("command:" + name, route);
	}

	/** Adds the route of an iphoneServlet.do serviceCode (shared as route does). */
	public static void service(String code, Route route) {
		route("service:" + code, route);
	}

	/** Files uploaded through /api/message?q=addfile, by path. */
	public static final Map<String, byte[]> files = new HashMap<String, byte[]>();

	/** A picture that the seed names: a small PNG whose colour follows its path. */
	private static byte[] image(String path) throws IOException {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(32, 32,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		int rgb = 0x404040 | (path.hashCode() & 0xBFBFBF);
		for (int y = 0; y < 32; y++)
			for (int x = 0; x < 32; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", bos);
		return bos.toByteArray();
	}

	/** multipart/form-data: text parts go to params, file parts to params as "file:"+name -> stored path. */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> params) throws Exception {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String sep = "--" + boundary;
		for (String part : text.split(java.util.regex.Pattern.quote(sep))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0)
				continue;
			String headers = part.substring(0, head);
			String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!name.find())
				continue;
			java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (file.find()) {
				String stored = "/files/" + (files.size() + 1) + "_" + file.group(1).replaceAll("[^A-Za-z0-9._-]", "");
				files.put(stored, value.getBytes(StandardCharsets.ISO_8859_1));
				params.put("file:" + name.group(1), stored);
			} else {
				params.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	/** /api/message?q=addfile: stores the uploaded file and gives its URL. */
	private static String addFile(Map<String, String> params) throws Exception {
		for (Map.Entry<String, String> e : params.entrySet())
			if (e.getKey().startsWith("file:"))
				return new JSONObject().put("ret", "true").put("url", "http://ngt.app.example" + e.getValue())
						.toString();
		return new JSONObject().put("ret", "false").toString();
	}

	/** The token's user, or null. */
	public static String user(Map<String, String> params) {
		return tokens.get(params.get("token"));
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

	/**
	 * HttpIServiceMgr (POST form field data, or GET ?data=) = {command, encodeStr, ..., data:{...}}: the command's
	 * route gets the params with "data" replaced by the inner data object and "token" set from encodeStr.
	 */
	private static String serviceMgr(Map<String, String> params) throws Exception {
		JSONObject req = new JSONObject(params.get("data"));
		String command = req.optString("command");
		Route route = routes.get("command:" + command);
		if (route != null) {
			Map<String, String> inner = new LinkedHashMap<String, String>(params);
			inner.put("data", String.valueOf(req.optJSONObject("data")));
			inner.put("token", req.optString("encodeStr"));
			inner.put("commDesc", req.optString("commDesc"));
			return route.reply(inner);
		}
		JSONObject reply = new JSONObject();
		JSONObject out = new JSONObject();
		reply.put("data", out);
		if (tokens.get(req.optString("encodeStr")) == null) {
			out.put("resultFlag", "-1");
			out.put("resultInfo", "token expired");
		} else {
			out.put("resultFlag", "1");
			out.put("resultInfo", "unknown command " + command);
		}
		return reply.toString();
	}

	/** iphoneServlet.do, form field data = {serviceCode, ...}: the serviceCode's route gets the params. */
	private static String iphoneServlet(Map<String, String> params) throws Exception {
		Route route = routes.get("service:" + new JSONObject(params.get("data")).optString("serviceCode"));
		if (route == null)
			return new JSONObject().put("result", "1").toString();
		return route.reply(params);
	}

	/** clientLogin: data = {username, password (upper-case MD5), ...}. */
	private static String clientLogin(Map<String, String> params) throws Exception {
		JSONObject data = new JSONObject(params.get("data"));
		JSONObject reply = new JSONObject();
		JSONObject out = new JSONObject();
		reply.put("data", out);
		JSONObject user = findUser(data.optString("username"));
		// seed users hold the plain password, users registered through the app only its MD5
		if (user == null || !(user.has("password_md5") ? user.getString("password_md5")
				: md5Upper(user.getString("password"))).equals(data.optString("password"))) {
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
		info.put("sex", "男".equals(user.getString("sex")) ? "Y" : "N");
		for (String key : new String[] { "himg", "bday", "local", "signature", "note", "orgname", "idcard_pic",
				"cert_pic" })
			info.put(key, user.getString(key));
		reply.put("ret", "true");
		reply.put("info", info.toString());
		return reply.toString();
	}
}
