/*
 * Runs a chat against a live XMPP peer. A message sent before the screen opens is counted unread
 * and raises a notification. Opening the chat marks it read, clears the notification, shows the
 * text and records the chat partner. A typed text reaches the peer, and a picture arriving while
 * the chat is open stays read without a notification. Tapping the picture opens the viewer, which
 * downloads it over http or https, stores its local path and returns code 100. Destroying the
 * screen clears the partner.
 */
package com.mx.torvazo.ngt.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.*;
import android.view.View;
import android.widget.*;
import com.mx.torvazo.*;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.StudyMessage;
import com.mx.torvazo.ngt.R;
import java.io.File;
import java.util.*;
import org.jivesoftware.smack.*;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
	private MsgSession session;
	private XMPPConnection peer;

	@After
	public void close() {
		// Both are assigned by the test itself.
		peer.disconnect();
		session.close();
	}

	/**
	 * A visible msg_right marks one's own message, so the text is read from that side. Rows whose
	 * text view is hidden, such as pictures, are skipped, so the result can be shorter than the
	 * adapter.
	 */
	private static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			boolean mine = row.findViewById(R.id.msg_right).getVisibility() == View.VISIBLE;
			View text = row.findViewById(mine ? R.id.msg_right_text : R.id.msg_left_text);
			if (text.getVisibility() == View.VISIBLE)
				texts.add(String.valueOf(((TextView) text).getText()));
		}
		return texts;
	}

	@Test
	public void chatShowsHistorySendsReadsAndOpensPictures() throws Exception {
		session = new MsgSession("13800000001", "123456");
		peer = MsgSession.peer("13800000002", "654321");
		// The collector exists before anything is sent, so the reply cannot be missed.
		PacketCollector inbox = peer.createPacketCollector(new PacketTypeFilter(Message.class));
		MsgSession.send(peer, "13800000001", "地里的苗黄了", null);
		Context app = RuntimeEnvironment.getApplication();
		TestSupport.waitFor(() -> MsgSession.notifications().size() == 1);
		assertEquals(1, KernerHouse.instance().getUnreadCount("13800000002"));

		// opened as a contact screen opens it: ID, name, headUrl
		Intent intent = new Intent(app, ChatActivity.class).putExtra("ID", "13800000002").putExtra("name", "李教")
				.putExtra("headUrl", "");
		ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		ChatActivity chat = screen.get();
		TestSupport.waitFor(() -> MsgSession.notifications().isEmpty()); // on_read clears it
		assertEquals("13800000002", KernerHouse.instance().getChatFromJid());
		assertEquals(0, KernerHouse.instance().getUnreadCount("13800000002"));
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		// The newest text row is the peer's message.
		assertEquals("地里的苗黄了", rows(list).get(rows(list).size() - 1));

		// a typed text goes to the peer over XMPP and joins the history
		((EditText) chat.findViewById(R.id.chat_input)).setText("先少浇水");
		chat.findViewById(R.id.chat_send).performClick();
		// Waits up to 10000 ms for the peer to receive a message.
		Message got = (Message) inbox.nextResult(10000);
		assertEquals("先少浇水", got.getBody());
		TestSupport.waitFor(() -> rows(list).contains("先少浇水"));

		// a picture while the chat is open: read at once, no notification; a tap opens the viewer
		MsgSession.send(peer, "13800000001", "[图片]", MsgSession.props("messageType", 2, "imgContent",
				"http://ngt.app.example/files/leaf.jpg"));
		// A picture row adds an adapter row with no visible text, so the adapter count runs one
		// ahead of rows().
		TestSupport.waitFor(() -> list.getAdapter().getCount() == rows(list).size() + 1);
		assertEquals(0, KernerHouse.instance().getUnreadCount("13800000002"));
		assertTrue(MsgSession.notifications().isEmpty());
		// The newest adapter row is the picture.
		View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		row.findViewById(R.id.msg_left_image).performClick();
		Intent show = shadowOf(chat).getNextStartedActivity();
		assertEquals(ShowImageActivity.class.getName(), show.getComponent().getClassName());

		// the viewer downloads the remote picture, stores its path and hands it back
		ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class, show).setup().get();
		// The viewer answers with 100 once the download is saved.
		TestSupport.waitFor(() -> shadowOf(viewer).getResultCode() == 100);
		StudyMessage saved = (StudyMessage) shadowOf(viewer).getResultIntent().getSerializableExtra("message");
		assertTrue(new File(saved.getImgContent()).length() > 0);
		List<StudyMessage> stored = new ArrayList<StudyMessage>();
		DBManager.Instance(app).getNotifyMessageDb().queryMessages("13800000001", "13800000002", stored);
		// The newest stored message carries the same local path, so the download's path reached
		// the database.
		assertEquals(saved.getImgContent(), stored.get(stored.size() - 1).getImgContent());

		// a picture at an https address is downloaded too
		saved.setImgContent("https://ngt.app.example/files/leaf.jpg");
		ShowImageActivity secure = Robolectric.buildActivity(ShowImageActivity.class,
				new Intent().putExtra("message", saved)).setup().get();
		TestSupport.waitFor(() -> shadowOf(secure).getResultCode() == 100);
		screen.destroy();
		// After destroy, the chat partner is "" again.
		assertEquals("", KernerHouse.instance().getChatFromJid());
	}
}
