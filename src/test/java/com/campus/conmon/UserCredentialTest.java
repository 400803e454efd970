/*
 * Checks that when the stored token is no longer known to the stub server, sendTaskToServer ends
 * this attempt with -1 but logs in again and stores a new token that the server maps to the same
 * user.
 */
package com.campus.conmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import com.mx.torvazo.TestSupport;
import com.mx.torvazo.stub.StubHttpServer;

@RunWith(RobolectricTestRunner.class)
public class UserCredentialTest {
	@Test
	public void expiredTokenLogsInAgainAndStoresTheNewToken() throws Exception {
		TestSupport.login("13800000002", "654321");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Replaces the token saved by the login with one the stub server never issued.
		PreferencesUtils.putSharePre(activity, "EncodeStr", "expired-token");
		final List<Integer> results = new ArrayList<Integer>();
		new UpdataTaskToServer(activity, results::add).sendTaskToServer("T600", "通知", "内容", "A3", "1", 0,
				"2026-01-05 11:00:00", 0, "", "1", false);
		TestSupport.waitFor(() -> results.size() > 0);
		// The attempt itself fails with -1; only the stored token is renewed.
		assertEquals("[-1]", results.toString());
		String token = PreferencesUtils.getSharePreStr(activity, "EncodeStr");
		assertNotEquals("expired-token", token);
		// The new token must be one the stub server handed out for this user.
		assertEquals("13800000002", StubHttpServer.tokens.get(token));
	}
}
