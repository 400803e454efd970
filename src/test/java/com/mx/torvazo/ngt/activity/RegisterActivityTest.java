/*
 * Tests the plain account registration screen and holds helpers used by the other registration
 * tests. fromLogin starts the stub server, taps a link on the login screen and builds the target
 * screen from the started intent. xmppLogin signs in over XMPP, and fill types the account,
 * password and name and taps create.
 */
package com.mx.torvazo.ngt.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;
import android.app.*;
import android.content.*;
import android.widget.*;
import com.mx.torvazo.*;
import com.mx.torvazo.ngt.*;
import com.mx.torvazo.stub.*;
import com.mx.torvazo.utils.*;
import org.jivesoftware.smack.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	/**
	 * Also asserts that the link started the expected screen class, so a wrong link fails here and
	 * not later.
	 */
	static <T extends Activity> T fromLogin(Class<T> screen, int link) throws Exception {
		StubHttpServer.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(link).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void xmppLogin(String user, String password) throws Exception {
		XMPPConnection c = new XMPPConnection(new ConnectionConfiguration(StudyApplication.HOST, StudyApplication.PORT));
		c.connect();
		// The password goes to the server as its MD5 hash.
		c.login(user, MD5Util.MD5(password), "test"); // throws if refused
		c.disconnect();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static RegisterActivity fill(RegisterActivity screen, String account, String password, String name) {
		type(screen, R.id.accout, account);
		type(screen, R.id.password, password);
		type(screen, R.id.realname, name);
		screen.findViewById(R.id.create_user).performClick();
		return screen;
	}

	@Test
	public void createsAnXmppAccountThatCanLogIn() throws Exception {
		final RegisterActivity screen = fromLogin(RegisterActivity.class, R.id.register);
		// Each row holds the account, password and name to type, then the expected toast. A name
		// of one space counts as empty.
		String[][] steps = { { "", "", "", "帐号不能为空" }, { "u", "", "", "密码不能为空" }, { "u", "p", " ", "姓名不能为空" } };
		for (String[] s : steps) {
			fill(screen, s[0], s[1], s[2]);
			assertEquals(s[3], ShadowToast.getTextOfLatestToast());
		}
		// The time-based account name is new on every run.
		String account = "reg" + System.currentTimeMillis();
		fill(screen, account, "pw123", "新农");
		TestSupport.waitFor(() -> screen.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		xmppLogin(account, "pw123");
		// Registering the same account again from a fresh screen must be refused by the server.
		fill(fromLogin(RegisterActivity.class, R.id.register), account, "other", "别人");
		TestSupport.waitFor(() -> "帐号已存在".equals(ShadowToast.getTextOfLatestToast()));
	}
}
