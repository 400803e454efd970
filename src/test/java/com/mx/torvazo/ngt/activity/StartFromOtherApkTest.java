/*
 * Robolectric tests of StartFromOtherApk, the screen another app starts with an account in a JSON
 * "data" extra. handOver starts StubHttpServer and builds the screen with that JSON, and
 * nextScreen polls until the screen starts its next activity. The first test checks the login:
 * MainTabActivity opens with CLEAR_TOP, the account and business are saved, and the module table
 * matches the server seed, which seedNames rebuilds from StubHttpServer.state. The other tests
 * cover a start without data and a login shared by two users, where a popup lets the user choose.
 */
package com.mx.torvazo.ngt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mx.torvazo.TestSupport;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.model.BusinessItem;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.stub.StubHttpServer;
import com.mx.torvazo.utils.PreferencesUtils;

@RunWith(RobolectricTestRunner.class)
public class StartFromOtherApkTest {
	/** Started by the other app with its account in "data"; waits until it opens the next screen. */
	private static StartFromOtherApk handOver(String user, String password) throws Exception {
		StubHttpServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartFromOtherApk.class);
		intent.putExtra("data", new JSONObject().put("username", user).put("password", password).put("name", "张农")
				.put("area", "370101").toString());
		return Robolectric.buildActivity(StartFromOtherApk.class, intent).setup().get();
	}

	private static Intent nextScreen(final StartFromOtherApk start) throws Exception {
		final Intent[] next = new Intent[1];
		// The assignment inside the condition keeps the intent found, because
		// getNextStartedActivity removes it from Robolectric's queue and a second call would
		// return null.
		TestSupport.waitFor(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void theHandedOverAccountLogsInAndOpensTheTabs() throws Exception {
		StartFromOtherApk start = handOver("13800000001", "123456");
		Intent next = nextScreen(start);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		// CLEAR_TOP must be set so that opening the tabs drops any screens already stacked above
		// them.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(start.isFinishing());
		assertEquals("13800000001", PreferencesUtils.getSharePreStr(start, "account_username"));
		// The password is stored as an uppercase MD5 digest, computed here with the server's own
		// helper so both sides agree.
		assertEquals(StubHttpServer.md5Upper("123456"), PreferencesUtils.getSharePreStr(start, "account_password"));
		assertEquals("G01,蔬菜种植;", PreferencesUtils.getSharePreStr(start, "agriculture_business"));
		List<BusinessItem> modules = new ArrayList<BusinessItem>();
		// An empty parent code lists the top-level modules; the second query with "M01" lists that
		// module's children.
		DBManager.Instance(start).getBusinessDb().qureyBusinessList(modules, "", "");
		assertEquals(seedNames(""), names(modules));
		modules.clear();
		DBManager.Instance(start).getBusinessDb().qureyBusinessList(modules, "M01", "");
		assertEquals(seedNames("M01"), names(modules));
	}

	private static String names(List<BusinessItem> modules) {
		List<String> names = new ArrayList<String>();
		for (BusinessItem m : modules)
			names.add(m.module_name);
		// Names come out in the same bracketed form as seedNames, so the two lists compare as
		// plain strings.
		return names.toString();
	}

	/** The names of the seed's modules under a parent, in the order of their index. */
	private static String seedNames(String parent) throws Exception {
		JSONArray menu = StubHttpServer.state.getJSONArray("menulist");
		List<JSONObject> under = new ArrayList<JSONObject>();
		// optString returns "" for a missing parent_code, so a seed entry without one counts as
		// top level.
		for (int i = 0; i < menu.length(); i++)
			if (menu.getJSONObject(i).optString("parent_code").equals(parent))
				under.add(menu.getJSONObject(i));
		// The seed is sorted by module_index as numbers, the order the test expects the business
		// table to return. parseInt throws if an index is missing or not numeric.
		under.sort((a, b) -> Integer.parseInt(a.optString("module_index")) - Integer.parseInt(b.optString("module_index")));
		List<String> names = new ArrayList<String>();
		for (JSONObject m : under)
			names.add(m.optString("module_name"));
		return names.toString();
	}

	@Test
	public void withoutDataItSaysSoAndCloses() throws Exception {
		StartFromOtherApk start = Robolectric.buildActivity(StartFromOtherApk.class).setup().get();
		// With no "data" extra the screen shows this toast and finishes without starting anything.
		assertEquals("没有数据传入！", ShadowToast.getTextOfLatestToast());
		assertTrue(start.isFinishing());
	}

	@Test
	public void aSharedLoginLetsTheUserChooseTheAccount() throws Exception {
		// This account's login is shared by two users, so instead of opening the tabs the screen
		// shows a popup to pick one.
		StartFromOtherApk start = handOver("13900000001", "123456");
		TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.list_users);
		// The user list fills after the server answers, so the popup can be showing with fewer
		// rows than the two checked next.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("[张农, 学员]", TestSupport.texts(list.getAdapter().getView(0, null, list)).toString());
		assertEquals("[李教, 教师]", TestSupport.texts(list.getAdapter().getView(1, null, list)).toString());
		popup.getContentView().findViewById(R.id.btn_ok).performClick();
		// Pressing OK before choosing only shows a toast; no next screen is started.
		assertEquals("请选择账号！", ShadowToast.getTextOfLatestToast());
		list.getAdapter().getView(0, null, list).performClick();
		popup.getContentView().findViewById(R.id.btn_ok).performClick();
		assertEquals(MainTabActivity.class.getName(), nextScreen(start).getComponent().getClassName());
		// Choosing the first row logs in that user's account, which is the phone number saved here
		// rather than the one handed over.
		assertEquals("13800000001", PreferencesUtils.getSharePreStr(start, "account_username"));
	}
}
