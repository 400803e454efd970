/*
 * Tests the contacts page, tab 2 of the main screen of a chat session. It covers how the roster
 * groups and members are shown, reloading from the database table or the server, pull-to-refresh,
 * and taps and long presses on contacts. contacts() clears KernerHouse and the roster table,
 * starts a MsgSession and waits for the roster, friends, class and service accounts, to be
 * complete. The list helpers find a contact's position from KernerHouse's group lists and act on
 * the ExpandableListView through its adapter and listeners. tearDown puts the network flag back
 * and closes the session each test stored.
 */
package com.mx.torvazo.ngt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mx.torvazo.MsgSession;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.TestSupport;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.StudyGroup;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.notify.NotificationChatActivity;
import com.mx.torvazo.notify.NotifyCardActivity;
import com.mx.torvazo.stub.StubHttpServer;
import com.mx.torvazo.view.RTPullListView;

@RunWith(RobolectricTestRunner.class)
public class ThirdActivityTest {
	/**
	 * Each test stores its session here so that tearDown can close it even when an assert fails.
	 */
	private MsgSession session;

	@After
	public void tearDown() {
		// mIsNetConnect is static, so a test that sets it to false would otherwise leave later
		// tests offline.
		StudyApplication.mIsNetConnect = true;
		if (session != null)
			session.close();
	}

	/** Logs in as 13800000001 with the chat service running and waits until the roster and its pictures are in. */
	public static MsgSession contacts() throws Exception {
		// KernerHouse is a single shared instance. Without a reset, roster data from an earlier
		// test could satisfy the wait below at once.
		KernerHouse.instance().reset();
		// a fresh install: the app's database outlives a test
		DBManager.Instance(RuntimeEnvironment.getApplication()).getRousterDb().deleteAll();
		MsgSession s = new MsgSession("13800000001", "123456");
		// The roster counts as in only when the psub group exists, no updates are pending, and
		// pub_zhibao's head image has loaded.
		TestSupport.waitFor(() -> KernerHouse.instance().findRousterGroup("psub") != null
				&& KernerHouse.instance().getUpdateList().isEmpty()
				&& KernerHouse.instance().findRousterById("psub", "pub_zhibao").getHeadImage() != null);
		return s;
	}

	private View page() {
		// Each call switches to tab 2, so getCurrentView always returns the contacts page.
		session.main.get().getTabHost().setCurrentTab(2);
		return session.main.get().getTabHost().getCurrentView();
	}

	private ExpandableListView list() {
		return page().findViewById(R.id.expand_listview);
	}

	/** "[group, count, nick, ...]" for each group that the list shows. */
	private String shown() {
		ExpandableListView list = list();
		List<String> out = new ArrayList<String>();
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			// The group view's texts give the name and the count, and each child adds its first
			// text, the nick. For example, [我的好友, 2, 张农, 李教].
			List<String> row = TestSupport.texts(list.getExpandableListAdapter().getGroupView(g, true, null, list));
			for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++)
				row.add(TestSupport.texts(list.getExpandableListAdapter().getChildView(g, c, false, null, list)).get(0));
			out.add(row.toString());
		}
		return out.toString();
	}

	/** Group and child position of a contact in the list. */
	private int[] pos(String group, String jid) {
		// An unknown group makes g null, and the next line then throws. The positions assume the
		// adapter orders groups and members as KernerHouse's lists do.
		StudyGroup g = KernerHouse.instance().findRousterGroup(group);
		return new int[] { KernerHouse.instance().getRousterGroup().indexOf(g),
				g.getRousterList().indexOf(KernerHouse.instance().findRousterById(group, jid)) };
	}

	private Intent tap(String group, String jid) {
		int[] p = pos(group, jid);
		ExpandableListView list = list();
		// Flat positions count only visible rows, so the group must be expanded before its child's
		// flat position is taken.
		list.expandGroup(p[0]);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(p[0], p[1]));
		list.performItemClick(null, flat, 0);
		return shadowOf(session.main.get()).getNextStartedActivity();
	}

	private void longPress(String group, String jid) {
		int[] p = pos(group, jid);
		ExpandableListView list = list();
		View row = list.getExpandableListAdapter().getChildView(p[0], p[1], false, null, list);
		// The listener is called directly with the child's view and zero positions, so no layout
		// is needed.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
	}

	@Test
	public void contactsTabShowsFriendsClassAndServiceAccountsThenReloadsThemFromTheTable() throws Exception {
		session = contacts();
		String expected = "[[我的好友, 2, 张农, 李教], [蔬菜种植班, 3, 张农, 王果, 赵禾], [服务号, 3, 植保服务号, 农广校通知, 化肥供应]]";
		assertEquals(expected, shown());
		assertEquals(View.VISIBLE, page().findViewById(R.id.refresh_contact).getVisibility());
		// The class member 王果's head image has been written to the table, not only held in memory.
		assertNotNull(DBManager.Instance(session.main.get()).getRousterDb().queryByJid("C01", "13900000003")
				.getHeadImage());
		session.close();
		// a later start reads the table, not the server
		KernerHouse.instance().reset();
		session = new MsgSession("13800000001", "123456");
		// The server's friend list for this user is now empty. If the restart asked the server,
		// 我的好友 would differ, so matching the old output shows the table was read.
		StubHttpServer.state.getJSONObject("contacts_friends").put("13800000001", new org.json.JSONArray());
		TestSupport.waitFor(() -> KernerHouse.instance().bIsLoadRouster());
		assertEquals(expected, shown());
	}

	/** A touch at (x, y) of the window, as the screen hands it on. */
	private void touch(int action, float x, float y) {
		// MotionEvent.obtain takes down time, event time, action, x, y and meta state. Both times
		// are 0 here.
		session.main.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void pullOnTheShownPageReloadsFromTheServerAndStopsOffline() throws Exception {
		session = contacts();
		View page = page();
		// under Robolectric the tab's page is not in the window; a real TabHost puts it in tabcontent
		if (page.getParent() == null)
			((ViewGroup) session.main.get().findViewById(android.R.id.tabcontent)).addView(page);
		// idleMainLooper runs the main-thread tasks due within the next 100 ms, letting layout
		// settle before the touches.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		list().expandGroup(2);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// This adds 13900000004 as a friend on the server side, so a reload from the server shows
		// a third friend, 赵禾.
		StubHttpServer.state.getJSONObject("contacts_friends").getJSONArray("13800000001").put("13900000004");
		// the service accounts' reply waits until the screen has laid out the half-rebuilt roster
		CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
		// The handler blocks the server thread. asked tells the test the request has arrived, and
		// answer releases the reply, letting the screen lay out the roster in between.
		StubHttpServer.route("/get_new_pubsub.action", p -> {
			asked.countDown();
			answer.await(10, TimeUnit.SECONDS);
			return null;
		});
		RTPullListView pull = (RTPullListView) page.findViewById(R.id.refresh_contact);
		int[] at = new int[2];
		// Touches are sent to the whole window, so they are offset from the pull list's top-left
		// corner in window coordinates.
		pull.getLocationInWindow(at);
		touch(MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 10);
		// Ten move events, from 60 to 600 pixels below the first touch, drag down as a finger
		// would before the release.
		for (int y = 60; y <= 600; y += 60)
			touch(MotionEvent.ACTION_MOVE, at[0] + 20, at[1] + y);
		touch(MotionEvent.ACTION_UP, at[0] + 20, at[1] + 600);
		assertTrue(pull.isRefreshing());
		try {
			assertTrue(asked.await(10, TimeUnit.SECONDS));
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		} finally {
			answer.countDown();
		}
		// A friends group of three, ending in 赵禾, shows the pulled reload reached the server.
		TestSupport.waitFor(() -> !pull.isRefreshing() && shown().contains("[我的好友, 3, 张农, 李教, 赵禾]"));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Offline, the refresh is still on after 1900 ms and off by 2000 ms, which fixes when the
		// offline refresh stops.
		StudyApplication.mIsNetConnect = false;
		pull.startRefresh();
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertTrue(pull.isRefreshing());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertFalse(pull.isRefreshing());
	}

	@Test
	public void tappingAPersonOrServiceAccountOpensItsCard() throws Exception {
		session = contacts();
		// wdhy is the friends group, and tapping a person there opens RousterCardActivity.
		Intent card = tap("wdhy", "13800000002");
		assertEquals(RousterCardActivity.class.getName(), card.getComponent().getClassName());
		RousterCardActivity person = Robolectric.buildActivity(RousterCardActivity.class, card).setup().get();
		assertTrue(TestSupport.texts(person.findViewById(R.id.card_info)).get(0).contains("签名：答疑解惑"));
		person.findViewById(R.id.card_chat).performClick();
		Intent chat = shadowOf(person).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("13800000002", chat.getStringExtra("ID"));

		// A service account in psub opens NotifyCardActivity instead, and its chat opens
		// NotificationChatActivity.
		card = tap("psub", "pub_zhibao");
		assertEquals(NotifyCardActivity.class.getName(), card.getComponent().getClassName());
		NotifyCardActivity notify = Robolectric.buildActivity(NotifyCardActivity.class, card).setup().get();
		assertEquals("[植保服务号]", TestSupport.texts(notify.findViewById(R.id.card_nick)).toString());
		notify.findViewById(R.id.card_chat).performClick();
		Intent open = shadowOf(notify).getNextStartedActivity();
		assertEquals(NotificationChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("pub_zhibao", open.getStringExtra("ID"));
	}

	@Test
	public void longPressAddsAClassmateAndDeletesAFriendOfflineAddIsRefused() throws Exception {
		session = contacts();
		// 王果 is in class C01 but is not yet a friend, so the dialog offers 添加好友.
		longPress("C01", "13900000003");
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertEquals("[王果, 添加好友, 取消]", TestSupport.texts(dlg.getWindow().getDecorView()).toString());
		StudyApplication.mIsNetConnect = false;
		// Offline, the action shows the net_error toast and the dialog stays open.
		dlg.findViewById(R.id.textView1).performClick();
		assertEquals(session.main.get().getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		assertTrue(dlg.isShowing());
		StudyApplication.mIsNetConnect = true;
		dlg.findViewById(R.id.textView1).performClick();
		TestSupport.waitFor(() -> shown().contains("[我的好友, 3, 张农, 李教, 王果]"));
		// The add also reached the server's friend list for this user.
		assertTrue(StubHttpServer.state.getJSONObject("contacts_friends").getJSONArray("13800000001").toString()
				.contains("13900000003"));

		longPress("wdhy", "13800000002");
		dlg = ShadowDialog.getLatestDialog();
		assertEquals("[李教, 删除好友, 取消]", TestSupport.texts(dlg.getWindow().getDecorView()).toString());
		dlg.findViewById(R.id.textView1).performClick();
		TestSupport.waitFor(() -> shown().contains("[我的好友, 2, 张农, 王果]"));
		// Deleting a friend also removes that friend's row from the roster table.
		assertNull(DBManager.Instance(session.main.get()).getRousterDb().queryByJid("wdhy", "13800000002"));
		// The reset clears the last dialog, so null below proves neither long press opened one.
		ShadowDialog.reset(); // one's own row and service accounts offer nothing
		longPress("wdhy", "13800000001");
		longPress("psub", "pub_feiliao");
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void addOpensPeopleSearchAndSearchIconFiltersLoadedContacts() throws Exception {
		session = contacts();
		page().findViewById(R.id.button_add).performClick();
		assertEquals(SearchRousterActivity.class.getName(),
				shadowOf(session.main.get()).getNextStartedActivity().getComponent().getClassName());

		page().findViewById(R.id.search).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View content = popup.getContentView();
		((EditText) content.findViewById(R.id.search_edit)).setText("服务");
		ListView result = (ListView) content.findViewById(R.id.search_list);
		assertEquals(1, result.getAdapter().getCount());
		((EditText) content.findViewById(R.id.search_edit)).setText("139");
		assertEquals(2, result.getAdapter().getCount());
		result.performItemClick(null, 0, 0);
		Intent card = shadowOf(session.main.get()).getNextStartedActivity();
		assertEquals(RousterCardActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("王果", ((StudyRouster) card.getSerializableExtra("rouster")).getNickName());
		// Choosing a result closes the search popup.
		assertFalse(popup.isShowing());
	}
}
