package com.mx.torvazo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import com.mx.torvazo.Interceptor.IRosterEvent;
import com.mx.torvazo.ngt.activity.MainTabActivity;
import com.mx.torvazo.ngt.service.StudyService;
import com.mx.torvazo.stub.StubHttpServer;
import de.greenrobot.event.EventBus;
import java.util.Map;
import org.jivesoftware.smack.*;
import org.jivesoftware.smack.packet.Message;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.*;

/** Messaging test steps: the app online with its chat service, and other XMPP parties. */
public class MsgSession {
	public final ActivityController<MainTabActivity> main;
	public final ServiceController<StudyService> service;

	private boolean rosterLoaded;

	public void onEventMainThread(IRosterEvent e) {
		rosterLoaded |= e.getType() == 2;
	}

	/**
	 * Logs in through LoginActivity, opens MainTabActivity and runs the StudyService it starts until it is online
	 * and has loaded the roster (which also stores the settings row).
	 */
	public MsgSession(String user, String password) throws Exception {
		EventBus.getDefault().register(this);
		Intent next = TestSupport.login(user, password);
		StudyApplication.mInitSuccessful = false;
		main = Robolectric.buildActivity(MainTabActivity.class, next).setup();
		Intent start = shadowOf(main.get()).getNextStartedService();
		assertEquals(StudyService.class.getName(), start.getComponent().getClassName());
		service = Robolectric.buildService(StudyService.class, start).create().startCommand(0, 1);
		TestSupport.waitFor(() -> StudyApplication.mInitSuccessful && rosterLoaded);
		EventBus.getDefault().unregister(this);
	}

	/** Message properties from name, value pairs. */
	public static Map<String, Object> props(Object... kv) {
		Map<String, Object> m = new java.util.HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** The status-bar notifications shown now. */
	public static java.util.List<android.app.Notification> notifications() {
		return shadowOf((android.app.NotificationManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	public void close() {
		main.destroy();
		service.destroy();
	}

	/** A plain XMPP client logged in as a seed user (XMPP password: upper-case MD5). */
	public static XMPPConnection peer(String user, String password) throws Exception {
		XMPPConnection c = new XMPPConnection(new ConnectionConfiguration(StudyApplication.HOST, 5222));
		c.connect();
		c.login(user, StubHttpServer.md5Upper(password));
		return c;
	}

	/** A new account, logged in. */
	public static XMPPConnection newAccount(String prefix) throws Exception {
		String name = prefix + System.currentTimeMillis();
		XMPPConnection c = new XMPPConnection(new ConnectionConfiguration(StudyApplication.HOST, 5222));
		c.connect();
		new AccountManager(c).createAccount(name, "pw");
		c.login(name, "pw");
		return c;
	}

	/** Sends a chat message with these message properties (none: a plain client). */
	public static void send(XMPPConnection from, String to, String body, Map<String, Object> props) {
		Message m = new Message(to + "@" + StudyApplication.HOST, Message.Type.chat);
		m.setBody(body);
		if (props != null)
			for (Map.Entry<String, Object> e : props.entrySet())
				m.setProperty(e.getKey(), e.getValue());
		from.sendPacket(m);
	}
}
