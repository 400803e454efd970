/*
 * Robolectric test of one received chat message, followed from end to end. A peer XMPP connection
 * sends a message to the logged-in session. The test then checks the unread count, the stored
 * message, the row and badge on the conversations tab, the posted notification, and that tapping
 * the row opens the chat. The session and the peer are fields so the @After step can disconnect
 * both. Waiting on MsgSession.notifications() orders the test: every later check assumes the
 * message has already been handled.
 */
package com.mx.torvazo.ngt.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;
import com.mx.torvazo.*;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.StudyMessage;
import com.mx.torvazo.ngt.R;
import java.util.*;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SecondActivityTest {
	private MsgSession session;
	private XMPPConnection peer;

	@After
	public void close() {
		peer.disconnect();
		session.close();
	}

	@Test
	public void receivedMessageIsStoredListedCountedAndNotified() throws Exception {
		session = new MsgSession("13800000001", "123456");
		peer = MsgSession.peer("13800000002", "654321");
		MsgSession.send(peer, "13800000001", "明天上午九点上课", null);
		Context app = RuntimeEnvironment.getApplication();
		// The first notification is taken as the sign that receiving, storing and counting are
		// done, so the checks below do not race the message.
		TestSupport.waitFor(() -> !MsgSession.notifications().isEmpty());
		assertEquals(1, KernerHouse.instance().getUnreadCount("13800000002"));
		List<StudyMessage> stored = new ArrayList<StudyMessage>();
		// queryMessages fills the list it is given rather than returning one, and the newest
		// message is its last element.
		DBManager.Instance(app).getNotifyMessageDb().queryMessages("13800000001", "13800000002", stored);
		assertEquals("明天上午九点上课", stored.get(stored.size() - 1).getTextContent());

		// the conversations tab: one row for the peer with the last text and the unread count
		MainTabActivity main = session.main.get();
		main.findViewById(R.id.tab_second).performClick();
		ListView list = (ListView) main.getTabHost().getCurrentView().findViewById(R.id.session_list);
		View row = list.getAdapter().getView(0, null, list);
		List<String> texts = TestSupport.texts(row);
		assertTrue(texts.toString(), texts.contains("李教") && texts.contains("明天上午九点上课")
				&& texts.contains("1"));
		// the tab badge shows the unread total
		TextView badge = (TextView) ((ViewGroup) main.findViewById(R.id.tab_second).getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// getUnreadCount() without a peer is the total over all conversations; with the single
		// message here, it matches the per-peer count of 1 asserted above.
		assertEquals(String.valueOf(KernerHouse.instance().getUnreadCount()), badge.getText().toString());

		// a notification with sound and vibration (default settings) that opens the chat
		List<Notification> shown = MsgSession.notifications();
		assertEquals(1, shown.size());
		Notification n = shown.get(0);
		assertEquals("李教", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals("明天上午九点上课", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
		// The content intent is a PendingIntent, and Robolectric's saved intent shows which
		// activity it would start.
		assertEquals(ChatActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		list.performItemClick(row, 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		// The chat opened from the row is keyed by the peer's account in the "ID" extra.
		assertEquals("13800000002", open.getStringExtra("ID"));
	}
}
