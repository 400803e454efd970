/*
 * Robolectric tests of SystemShareingActivity, the target when another app sends an image with
 * ACTION_SEND. Before each test, a MsgSession logs in and a five-byte temporary picture is
 * written. shareTo shares that picture, taps the chosen contact in the expandable contact list and
 * returns the intent of the screen opened next. The outcome depends on the contact. A person gets
 * an XMPP message with the uploaded image URL and the chat opens. pub_tongzhi opens a notice
 * composer that posts the notice. pub_zhibao gets the picture as a message. Messages reaching the
 * server are read from "msg_pa_messages" in StubHttpServer.state.
 */
package com.mx.torvazo.ngt.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.net.Uri;
import android.widget.*;
import com.mx.torvazo.*;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.StudyGroup;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.notify.*;
import com.mx.torvazo.stub.StubHttpServer;
import java.io.File;
import java.nio.file.Files;
import org.jivesoftware.smack.*;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SystemShareingActivityTest {
	private MsgSession session;
	private File picture;

	@Before
	public void start() throws Exception {
		session = new MsgSession("13800000001", "123456");
		picture = File.createTempFile("field", ".jpg");
		// Exactly five bytes, so the size of the uploaded file can be checked exactly.
		Files.write(picture.toPath(), new byte[] { 1, 2, 3, 4, 5 });
	}

	@After
	public void close() {
		session.close();
	}

	/** Another app shares the picture; the user taps the contact. Returns the screen opened next. */
	private Intent shareTo(String jid) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
		ActivityController<SystemShareingActivity> screen = Robolectric.buildActivity(SystemShareingActivity.class, send)
				.setup();
		SystemShareingActivity share = screen.get();
		ExpandableListView list = (ExpandableListView) share.findViewById(R.id.expand);
		// Every group in KernerHouse's contact groups is searched for the jid, using the same
		// indexes the expandable list shows.
		for (int g = 0; g < KernerHouse.instance().getRousterGroup().size(); g++) {
			StudyGroup group = KernerHouse.instance().getRousterGroup().get(g);
			for (int c = 0; c < group.getRousterList().size(); c++)
				if (group.getRousterList().get(c).getJid().equals(jid)) {
					// Children get flat list positions only once their group is expanded, so the
					// group is expanded before the lookup.
					list.expandGroup(g);
					// The packed group and child index is converted into the plain ListView
					// position that performItemClick needs.
					int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					list.performItemClick(null, flat, 0);
				}
		}
		// Tapping a contact must finish the share screen before anything else is checked.
		assertTrue(share.isFinishing());
		Intent next = shadowOf(share).getNextStartedActivity();
		screen.destroy(); // it finished itself
		return next;
	}

	private JSONObject lastNotice() throws Exception {
		JSONArray all = StubHttpServer.state.getJSONArray("msg_pa_messages");
		// Returns null while the server holds no message, which the waits below treat as not yet
		// done.
		return all.length() == 0 ? null : all.getJSONObject(all.length() - 1);
	}

	/** Fields of the last message the stand-in got, joined by "|". */
	private String notice(String... keys) throws Exception {
		StringBuilder b = new StringBuilder();
		for (String k : keys)
			b.append(b.length() > 0 ? "|" : "").append(lastNotice().getString(k));
		return b.toString();
	}

	@Test
	public void personGetsThePictureOverXmppAndTheChatOpens() throws Exception {
		XMPPConnection peer = MsgSession.peer("13800000002", "654321");
		try {
			// The collector is created before sharing, so a message that arrives quickly is still
			// caught.
			PacketCollector inbox = peer.createPacketCollector(new PacketTypeFilter(Message.class));
			Intent open = shareTo("13800000002");
			assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
			assertEquals("13800000002", open.getStringExtra("ID"));
			// Waits up to 10000 ms for the peer to receive the shared picture; its messageType
			// property must be 2.
			Message got = (Message) inbox.nextResult(10000);
			assertEquals(2, got.getProperty("messageType"));
			String url = (String) got.getProperty("imgContent");
			// The host is cut from the image URL to find the uploaded file, which must hold the
			// picture's five bytes.
			assertEquals(5, StubHttpServer.files.get(url.substring("http://ngt.app.example".length())).length);
		} finally {
			peer.disconnect();
		}
	}

	@Test
	public void pictureWhoseLookupFindsNoRowIsRefused() throws Exception {
		// The content URI's lookup is given a cursor that has a "_data" column but no rows, so the
		// file path cannot be read.
		Uri uri = Uri.parse("content://media/external/images/media/7");
		RoboCursor none = new RoboCursor();
		none.setColumnNames(java.util.Arrays.asList("_data"));
		none.setResults(new Object[0][]);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, none);
		SystemShareingActivity share = Robolectric.buildActivity(SystemShareingActivity.class,
				new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri)).setup().get();
		// Such a share finishes the screen at once and shows the read-failure toast.
		assertTrue(share.isFinishing());
		assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noticeAccountOpensTheComposerWhichPostsTheNotice() throws Exception {
		Intent open = shareTo("pub_tongzhi");
		assertEquals(MoreFormatActivity.class.getName(), open.getComponent().getClassName());
		// The composer is opened at level 1, and the notice it posts carries the same level.
		assertEquals(1, open.getIntExtra("level", 0));
		MoreFormatActivity composer = Robolectric.buildActivity(MoreFormatActivity.class, open).setup().get();
		((EditText) composer.findViewById(R.id.format_title)).setText("田间观摩");
		((EditText) composer.findViewById(R.id.format_content)).setText("周五上午在示范田");
		composer.findViewById(R.id.format_send).performClick();
		assertEquals(LevelUpNotifyChatActivity.class.getName(),
				shadowOf(composer).getNextStartedActivity().getComponent().getClassName());
		TestSupport.waitFor(() -> lastNotice() != null);
		// The uploaded file's name starts with digits followed by "_field", and the regex strips
		// from there, so only the files URL prefix is compared.
		assertEquals("pub_tongzhi|1|8|田间观摩|周五上午在示范田|http://ngt.app.example/files/", notice("pajid", "level", "type",
				"title", "content", "img").replaceAll("[0-9]+_field.*", ""));
	}

	@Test
	public void otherServiceAccountGetsThePictureAndItsScreenListsIt() throws Exception {
		Intent open = shareTo("pub_zhibao");
		assertEquals(NotificationChatActivity.class.getName(), open.getComponent().getClassName());
		TestSupport.waitFor(() -> lastNotice() != null);
		// This account gets the picture posted straight away, with level 3 and type 2, and no
		// composer in between.
		assertEquals("pub_zhibao|3|2", notice("pajid", "level", "type"));
		ActivityController<NotificationChatActivity> screen = Robolectric
				.buildActivity(NotificationChatActivity.class, open).setup();
		ListView list = (ListView) screen.get().findViewById(R.id.notify_list);
		// The account's screen fills after a load, so the test waits until it lists the one posted
		// message.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		screen.destroy();
	}
}
