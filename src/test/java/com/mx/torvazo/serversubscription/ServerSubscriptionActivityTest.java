/*
 * Robolectric tests of the subscription screen in its two modes: the service accounts of one
 * category, and the grades offered from the home page. Each test builds the activity and waits for
 * its list adapter to fill, because the rows load asynchronously. It reads each row as its first
 * and last text, presses a row's button, then waits until the labels and the stored state (a
 * roster entry or a preference) match.
 */
package com.mx.torvazo.serversubscription;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mx.torvazo.MsgSession;
import com.mx.torvazo.TestSupport;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.ngt.activity.FirstActivity;
import com.mx.torvazo.ngt.activity.MainTabActivity;
import com.mx.torvazo.ngt.activity.ThirdActivityTest;
import com.mx.torvazo.utils.PreferencesUtils;

@RunWith(RobolectricTestRunner.class)
public class ServerSubscriptionActivityTest {
	private MsgSession session;

	@After
	public void tearDown() {
		// Only the first test sets the session, so the second test leaves it null.
		if (session != null)
			session.close();
	}

	private static ListView list(ServerSubscriptionActivity a) {
		return (ListView) a.findViewById(R.id.sub_list);
	}

	/** "name button" of each row. */
	private static String rows(ServerSubscriptionActivity a) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
			// Row text is the first and last text of a new row view, e.g. "植保服务号 取消订阅" (name, then
			// button label). A row with no text would make get(0) throw.
			List<String> t = TestSupport.texts(list(a).getAdapter().getView(i, null, list(a)));
			out.add(t.get(0) + " " + t.get(t.size() - 1));
		}
		return out.toString();
	}

	private static void press(ServerSubscriptionActivity a, int row) {
		// Clicks the button of a freshly created row view, not one laid out on screen, so no
		// measuring or layout is needed.
		list(a).getAdapter().getView(row, null, list(a)).findViewById(R.id.sub_button).performClick();
	}

	@Test
	public void subscribesAndLeavesServiceAccountsOfACategoryThenRefreshesTheRoster() throws Exception {
		session = ThirdActivityTest.contacts();
		ServerSubscriptionActivity a = Robolectric.buildActivity(ServerSubscriptionActivity.class,
				new Intent().putExtra("type", "1").putExtra("nongye_type", "001")).setup().get();
		TestSupport.waitFor(() -> list(a).getAdapter().getCount() > 0);
		assertEquals("[植保服务号 取消订阅, 农广校通知 取消订阅]", rows(a));

		// Row 0 is subscribed, so the first press leaves it. Its label turns to 订阅 and its "psub"
		// roster entry disappears. The second press restores both.
		press(a, 0);
		TestSupport.waitFor(() -> rows(a).equals("[植保服务号 订阅, 农广校通知 取消订阅]")
				&& DBManager.Instance(a).getRousterDb().queryByJid("psub", "pub_zhibao") == null);
		press(a, 0);
		TestSupport.waitFor(() -> rows(a).equals("[植保服务号 取消订阅, 农广校通知 取消订阅]")
				&& DBManager.Instance(a).getRousterDb().queryByJid("psub", "pub_zhibao") != null);
	}

	@Test
	public void homeSubscriptionListsGradesAndKeepsThePreferenceInStep() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class,
				TestSupport.login("13800000001", "123456")).setup().get();
		FirstActivity.startSubscripActivity(main);
		// Under Robolectric the start is only recorded. The test builds the activity itself from
		// that intent, so it gets the same extras the home screen sends.
		Intent start = shadowOf(main).getNextStartedActivity();
		ServerSubscriptionActivity a = Robolectric.buildActivity(ServerSubscriptionActivity.class, start).setup().get();
		// Also waits for the progress view to hide, so the rows are not checked while loading is
		// still shown.
		TestSupport.waitFor(() -> a.findViewById(R.id.sub_progress).getVisibility() == View.GONE
				&& list(a).getAdapter().getCount() > 0);
		assertEquals("[蔬菜种植 取消订阅, 果树栽培 订阅, 畜禽养殖 订阅]", rows(a));

		press(a, 1);
		TestSupport.waitFor(() -> rows(a).equals("[蔬菜种植 取消订阅, 果树栽培 取消订阅, 畜禽养殖 订阅]"));
		// The preference keeps "code,name;" pairs in the order they were added. Subscribing G02
		// appends its pair, and the later leave of G01 removes only G01's pair.
		assertEquals("G01,蔬菜种植;G02,果树栽培;", PreferencesUtils.getSharePreStr(a, "agriculture_business"));
		press(a, 0);
		TestSupport.waitFor(() -> rows(a).equals("[蔬菜种植 订阅, 果树栽培 取消订阅, 畜禽养殖 订阅]"));
		assertEquals("G02,果树栽培;", PreferencesUtils.getSharePreStr(a, "agriculture_business"));
	}
}
