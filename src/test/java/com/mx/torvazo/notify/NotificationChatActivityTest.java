/*
 * Tests that messages from two service accounts reach the logged-in user through MsgSession and
 * are shown with notification sound and vibration off. It also tests that tapping each account's
 * conversation row opens the matching screen. The "notice" account's messageType 8 message opens
 * LevelUpNotifyChatActivity, which lists it and hides the input bar. The "farm" account's
 * messageType 1 message opens NotificationChatActivity, which shows the bar. close() turns sound
 * back on and closes both account connections and the session.
 */
package com.mx.torvazo.notify;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.*;
import android.view.View;
import android.widget.ListView;
import com.mx.torvazo.*;
import com.mx.torvazo.db.*;
import com.mx.torvazo.model.*;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.ngt.activity.MainTabActivity;
import java.util.*;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationChatActivityTest {
	private MsgSession session;
	private XMPPConnection notices, farm;

	@After
	public void close() {
		// Turns sound and vibration back on so that later tests see them enabled.
		sound(1);
		notices.disconnect();
		farm.disconnect();
		session.close();
	}

	/** New-message sound and vibration, 1 on or 0 off, stored as the settings screen does. */
	private static void sound(int on) {
		// Reads the local settings row, sets both flags and writes the row back.
		MySettingDb db = DBManager.Instance(RuntimeEnvironment.getApplication()).getMySettingDb();
		StudySetting s = db.queryIsLocalDb();
		s.setVoice(on);
		s.setShake(on);
		db.updateMySetting(s);
	}

	/** Taps the account's row in the conversations tab; returns the screen it opens. */
	private Intent tapRow(MainTabActivity main, String jid) {
		// The conversation list inside the tab now shown.
		ListView list = (ListView) main.getTabHost().getCurrentView().findViewById(R.id.session_list);
		// Clicks every row whose getToJid equals the given jid, the account name before '@'.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((StudyMessage) list.getAdapter().getItem(i)).getToJid().equals(jid))
				list.performItemClick(null, i, i);
		return shadowOf(main).getNextStartedActivity();
	}

	private static List<String> rows(ListView list) {
		List<String> texts = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			texts.addAll(TestSupport.texts(list.getAdapter().getView(i, null, list)));
		return texts;
	}

	@Test
	public void serviceAccountMessagesOpenTheirScreensWhichListThem() throws Exception {
		session = new MsgSession("13800000001", "123456");
		// Turned off before any message arrives, so the notifications are raised without sound or
		// vibration.
		sound(0);

		notices = MsgSession.newAccount("notice");
		farm = MsgSession.newAccount("farm");
		MsgSession.send(notices, "13800000001", "停水通知", MsgSession.props("messageType", 8, "level", 1,
				"messageTitle", "停水通知", "textContent", "周三示范田停水"));
		// one after the other: two connections' messages may arrive in either order
		TestSupport.waitFor(() -> MsgSession.notifications().size() == 1);
		MsgSession.send(farm, "13800000001", "欢迎关注", MsgSession.props("messageType", 1, "level", 3,
				"textContent", "欢迎关注"));
		// Still one notification, and its text is now the farm message, so the second message's
		// notification is the one showing.
		TestSupport.waitFor(() -> MsgSession.notifications().size() == 1
				&& "欢迎关注".equals(String.valueOf(MsgSession.notifications().get(0).extras
						.getCharSequence(Notification.EXTRA_TEXT))));
		// Defaults of 0 set neither DEFAULT_SOUND nor DEFAULT_VIBRATE.
		assertEquals(0, MsgSession.notifications().get(0).defaults); // sound and vibration off

		MainTabActivity main = session.main.get();
		// tab_second shows the conversation list that tapRow searches.
		main.findViewById(R.id.tab_second).performClick();
		// getUser() is "name@domain…"; only the part before '@' matches the row's jid.
		String noticeJid = notices.getUser().substring(0, notices.getUser().indexOf('@'));
		String farmJid = farm.getUser().substring(0, farm.getUser().indexOf('@'));

		Intent open = tapRow(main, noticeJid);
		assertEquals(LevelUpNotifyChatActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<LevelUpNotifyChatActivity> boardScreen = Robolectric
				.buildActivity(LevelUpNotifyChatActivity.class, open).setup();
		LevelUpNotifyChatActivity board = boardScreen.get();
		List<String> texts = rows((ListView) board.findViewById(R.id.notify_list));
		assertTrue(texts.toString(), texts.contains("停水通知") && texts.contains("周三示范田停水"));
		assertEquals(View.GONE, board.findViewById(R.id.notify_input_bar).getVisibility());
		// Destroyed before the next screen is built from the same main activity.
		boardScreen.destroy();

		open = tapRow(main, farmJid);
		assertEquals(NotificationChatActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<NotificationChatActivity> chatScreen = Robolectric
				.buildActivity(NotificationChatActivity.class, open).setup();
		NotificationChatActivity chat = chatScreen.get();
		texts = rows((ListView) chat.findViewById(R.id.notify_list));
		assertTrue(texts.toString(), texts.contains("欢迎关注"));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.notify_input_bar).getVisibility());
		chatScreen.destroy();
	}
}
