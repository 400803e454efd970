/*
 * Stand-in routes of the main screen and the hand-over login: clientLogin for a login that several accounts share
 * (resultFlag "9" with the account list; seed key main_shared_logins), a login answered by a page that is no JSON
 * (seed key main_down_logins), and the update package named by the upgrade URL of the login reply.
 */
package com.mx.torvazo.stub;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainRoutes {
	public static void register() throws Exception {
		StubHttpServer.command("clientLogin", MainRoutes::sharedLogin);
		StubHttpServer.command("clientLogin", params -> StubHttpServer.state.getJSONObject("main_down_logins")
				.optString(new JSONObject(params.get("data")).optString("username"), null));
		StubHttpServer.route("/download/ngt.apk", params -> {
			JSONObject upgrade = StubHttpServer.state.getJSONObject("upgrade");
			return "1".equals(upgrade.optString("upgradeflag")) ? "APK " + upgrade.optString("upgradedesc") : "";
		});
	}

	/** A shared login whose password fits one of its accounts: {data:{resultFlag:"9", userList:[...]}}, else null. */
	private static String sharedLogin(Map<String, String> params) throws Exception {
		JSONObject data = new JSONObject(params.get("data"));
		JSONArray accounts = StubHttpServer.state.getJSONObject("main_shared_logins")
				.optJSONArray(data.optString("username"));
		if (accounts == null)
			return null;
		JSONArray list = new JSONArray();
		boolean fits = false;
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject user = StubHttpServer.findUser(accounts.getString(i));
			fits |= StubHttpServer.md5Upper(user.getString("password")).equals(data.optString("password"));
			list.put(new JSONObject().put("username", user.getString("username"))
					.put("truename", user.getString("truename")).put("rolename", user.getString("rolename")));
		}
		if (!fits)
			return null;
		return new JSONObject().put("data", new JSONObject().put("resultFlag", "9").put("userList", list)).toString();
	}
}
