/*
 * Tests StudyService's XMPP login lifecycle. Before each test the instance subscribes to EventBus
 * to record ILoginEvent types, adds a Smack connection-creation listener to keep the latest
 * connection, and clears the static StudyApplication.mInitSuccessful flag. The service is started
 * from the intent MainTabActivity asks for after login. The tests cover login and logout on
 * destroy, a failed login followed by reconnection on a connectivity broadcast, and the ping
 * alarm: it is armed, the pong cancels it, and if it fires the service restarts.
 */
package com.mx.torvazo.ngt.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.*;
import android.net.ConnectivityManager;
import android.os.Looper;
import com.mx.torvazo.*;
import com.mx.torvazo.Interceptor.ILoginEvent;
import com.mx.torvazo.ngt.activity.MainTabActivity;
import com.mx.torvazo.utils.PreferencesUtils;
import de.greenrobot.event.EventBus;
import java.util.*;
import java.util.concurrent.TimeUnit;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class StudyServiceTest {
	/**
	 * Filled on the main thread by onEventMainThread; waitEvent polls it.
	 */
	private final List<ILoginEvent.eLogin> events = new ArrayList<ILoginEvent.eLogin>();
	private ServiceController<StudyService> service;
	private ActivityController<MainTabActivity> main;
	/** The XMPP connection the service made last. */
	private volatile org.jivesoftware.smack.Connection xmpp;
	/**
	 * Runs on each new Smack connection; the field is volatile so the test thread reads the latest
	 * one.
	 */
	private final org.jivesoftware.smack.ConnectionCreationListener created = c -> xmpp = c;

	/**
	 * greenrobot EventBus finds this handler by its onEventMainThread name and calls it on the
	 * main thread.
	 */
	public void onEventMainThread(ILoginEvent e) {
		events.add(e.getType());
	}

	@Before
	public void listen() {
		EventBus.getDefault().register(this);
		org.jivesoftware.smack.Connection.addConnectionCreationListener(created);
		// The flag is static and would otherwise carry over from an earlier test.
		StudyApplication.mInitSuccessful = false;
	}

	@After
	public void stop() {
		if (main != null)
			main.destroy();
		if (service != null)
			service.destroy();
		EventBus.getDefault().unregister(this);
		org.jivesoftware.smack.Connection.removeConnectionCreationListener(created);
	}

	/** Logs in through LoginActivity and opens MainTabActivity; gives the service start it asks for. */
	private Intent mainTab() throws Exception {
		main = Robolectric.buildActivity(MainTabActivity.class, TestSupport.login("13800000001", "123456")).setup();
		// The service start is only recorded, not run; start() performs it.
		return shadowOf(main.get()).getNextStartedService();
	}

	private void start(Intent intent) {
		service = Robolectric.buildService(StudyService.class, intent).create().startCommand(0, 1);
	}

	private void waitEvent(final ILoginEvent.eLogin type) throws Exception {
		TestSupport.waitFor(() -> events.contains(type));
	}

	@Test
	public void connectsLogsInAndLogsOutOnStop() throws Exception {
		start(mainTab());
		waitEvent(ILoginEvent.eLogin.on_login_successful);
		assertTrue(StudyApplication.mInitSuccessful);
		assertTrue(xmpp.isConnected() && xmpp.isAuthenticated());
		service.destroy();
		// Cleared so that stop() does not destroy the service a second time.
		service = null;
		waitEvent(ILoginEvent.eLogin.on_login_out_2_loginactivity);
		assertFalse(StudyApplication.mInitSuccessful);
	}

	@Test
	public void failedLoginPostsFailureAndNetworkChangeReconnects() throws Exception {
		Intent intent = mainTab();
		Context app = RuntimeEnvironment.getApplication();
		// The good password is kept so that it can be restored for the reconnect.
		String good = PreferencesUtils.getSharePreStr(app, "account_password");
		// Stored before the service starts, so its first login uses the wrong password.
		PreferencesUtils.putSharePre(app, "account_password", "0000");
		start(intent);
		waitEvent(ILoginEvent.eLogin.on_login_fail);
		assertFalse(StudyApplication.mInitSuccessful);
		// network changes are heard 10 s after the start; one while not logged in reconnects
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		// The password is restored first, so the reconnect started by the broadcast succeeds.
		PreferencesUtils.putSharePre(app, "account_password", good);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitEvent(ILoginEvent.eLogin.on_login_successful);
		assertTrue(StudyApplication.mInitSuccessful);
	}

	@Test
	public void pingArmsAlarmPongCancelsItAndTimeoutRestartsTheService() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// the alarm as it stands when the ping leaves (the pong may cancel it at once)
		final PendingIntent[] armed = new PendingIntent[1];
		// The interceptor goes on every connection created, so it also sees the pings of the
		// restarted service.
		org.jivesoftware.smack.Connection.addConnectionCreationListener(c -> c.addPacketInterceptor(p -> {
			// The alarm is read as the ping leaves, because the pong may cancel it before the test
			// could look.
			if (p.toXML().contains("urn:xmpp:ping") && alarms.peekNextScheduledAlarm() != null)
				armed[0] = alarms.peekNextScheduledAlarm().operation;
		}, null));
		start(mainTab());
		waitEvent(ILoginEvent.eLogin.on_login_successful);
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS); // the ping interval
		TestSupport.waitFor(() -> armed[0] != null);
		PendingIntent alarm = armed[0];
		assertEquals(PongTimeoutAlarmReceiver.class.getName(),
				shadowOf(alarm).getSavedIntent().getComponent().getClassName());
		TestSupport.waitFor(() -> alarms.getScheduledAlarms().isEmpty()); // the server's pong
		assertTrue(xmpp.isConnected() && xmpp.isAuthenticated());

		// the alarm fires (a pong that never came): the receiver cancels it and restarts the service
		events.clear();
		// Sending the alarm by hand stands for a pong that never arrived.
		alarm.send();
		// Idling the main looper runs the receiver.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(StudyApplication.mInitSuccessful);
		// The restart is recorded on the application, not run, so it is delivered below.
		Intent restart = shadowOf((Application) app).getNextStartedService();
		assertEquals(StudyService.class.getName(), restart.getComponent().getClassName());
		// The restart intent goes to the same service instance, with start id 2.
		service.withIntent(restart).startCommand(0, 2);
		waitEvent(ILoginEvent.eLogin.on_login_successful);
		assertTrue(xmpp.isConnected() && xmpp.isAuthenticated());
	}
}
