/*
 * Checks that saving one's own profile through the roster ability reaches four places. These are
 * the stub server's user record, the in-memory own info, the roster table read back under "C01",
 * and the id-card picture preference. Saving another user's profile returns false and leaves that
 * user's server record unchanged. The session opened by the test is closed in tearDown.
 */
package com.mx.torvazo.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.mx.torvazo.MsgSession;
import com.mx.torvazo.TestSupport;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.ngt.activity.ThirdActivityTest;
import com.mx.torvazo.stub.StubHttpServer;
import com.mx.torvazo.utils.PreferencesUtils;

@RunWith(RobolectricTestRunner.class)
public class RousterAbilityTest {
	private MsgSession session;

	@After
	public void tearDown() {
		// Null when a test failed before opening the session.
		if (session != null)
			session.close();
	}

	/** updateRouster blocks, so its callers run it off the main thread. */
	private static boolean update(StudyRouster r) throws Exception {
		// The blocking call runs on its own thread inside a FutureTask. waitFor polls isDone, and
		// get() returns the boolean or rethrows what the call threw.
		FutureTask<Boolean> task = new FutureTask<Boolean>(
				() -> StudyConnectionAdapter.instance().getRosterAbility().updateRouster(r, "370102"));
		new Thread(task).start();
		TestSupport.waitFor(task::isDone);
		return task.get();
	}

	@Test
	public void ownProfileUpdateReachesServerTableMemoryAndPictureSettings() throws Exception {
		session = ThirdActivityTest.contacts();
		StudyRouster me = KernerHouse.instance().getMyInfo(RuntimeEnvironment.getApplication());
		// The copy to edit is read under "wdhy". The same jid is read back under "C01" below, so
		// the update has to reach that table too.
		StudyRouster edit = DBManager.Instance(RuntimeEnvironment.getApplication()).getRousterDb()
				.queryByJid("wdhy", me.getJid());
		edit.setSignature("今年种大棚");
		edit.setIdCardImgUrl("http://ngt.app.example/files/id.png");
		assertTrue(update(edit));
		assertEquals("今年种大棚", StubHttpServer.findUser("13800000001").getString("signature"));
		assertEquals("今年种大棚", me.getSignature());
		assertEquals("今年种大棚", DBManager.Instance(RuntimeEnvironment.getApplication())
				.getRousterDb().queryByJid("C01", me.getJid()).getSignature());
		// The preference joins the phone and the picture address with ';'.
		assertEquals("13800000001;http://ngt.app.example/files/id.png",
				PreferencesUtils.getSharePreStr(RuntimeEnvironment.getApplication(), "idcard_imgurl"));

		// the server refuses someone else's profile
		StudyRouster other = KernerHouse.instance().findRousterById("wdhy", "13800000002");
		other.setSignature("x");
		assertFalse(update(other));
		// The refused update leaves the server's value at its starting "答疑解惑".
		assertEquals("答疑解惑", StubHttpServer.findUser("13800000002").getString("signature"));
	}
}
