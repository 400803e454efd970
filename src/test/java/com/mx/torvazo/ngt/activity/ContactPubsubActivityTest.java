/*
 * Tests the service-account list. Opened from the "my" tab's row it lists accounts without a
 * category; a category code narrows it. A row opens the notify card for that roster, and the add
 * button opens subscriptions with type "1" and the same category. The second test shows
 * pull-to-refresh picking up a subscription added on the stub, and an offline refresh stopping
 * after about 2000 ms.
 */
package com.mx.torvazo.ngt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.widget.ListView;

import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.MsgSession;
import com.mx.torvazo.TestSupport;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.notify.NotifyCardActivity;
import com.mx.torvazo.serversubscription.ServerSubscriptionActivity;
import com.mx.torvazo.stub.StubHttpServer;
import com.mx.torvazo.view.RTPullListView;

@RunWith(RobolectricTestRunner.class)
public class ContactPubsubActivityTest {
	private MsgSession session;

	@After
	public void tearDown() {
		// The offline test sets this static false; restoring it keeps later tests online.
		StudyApplication.mIsNetConnect = true;
		if (session != null)
			session.close();
	}

	private static ContactPubsubActivity open(String type) {
		return Robolectric.buildActivity(ContactPubsubActivity.class,
				new Intent().putExtra("nongye_type", type)).setup().get();
	}

	/**
	 * The title's texts come first, then the first text of each row. For example, "[农技服务号, 植保服务号,
	 * 农广校通知]" is the title followed by two rows.
	 */
	private static String rows(ContactPubsubActivity a) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		List<String> out = new ArrayList<String>(TestSupport.texts(a.findViewById(R.id.title)));
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(TestSupport.texts(list.getAdapter().getView(i, null, list)).get(0));
		return out.toString();
	}

	@Test
	public void listsTheServiceAccountsOfACategoryAndOpensCardOrSubscriptions() throws Exception {
		session = ThirdActivityTest.contacts();
		// the "my" tab's row opens all service accounts
		session.main.get().getTabHost().setCurrentTab(3);
		// setCurrentTab(3) selects the fourth tab, which holds the pubsub row.
		session.main.get().getTabHost().getCurrentView().findViewById(R.id.row_pubsub).performClick();
		Intent all = shadowOf(session.main.get()).getNextStartedActivity();
		assertEquals("[服务号, 植保服务号, 农广校通知, 化肥供应]",
				rows(Robolectric.buildActivity(ContactPubsubActivity.class, all).setup().get()));

		ContactPubsubActivity tech = open("001");
		assertEquals("[农技服务号, 植保服务号, 农广校通知]", rows(tech));
		ListView list = (ListView) tech.findViewById(R.id.listview);
		// Position 1 is "农广校通知", whose roster jid is "pub_tongzhi".
		list.performItemClick(null, 1, 0);
		Intent card = shadowOf(tech).getNextStartedActivity();
		assertEquals(NotifyCardActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("pub_tongzhi", ((StudyRouster) card.getSerializableExtra("rouster")).getJid());
		tech.findViewById(R.id.button_add).performClick();
		Intent add = shadowOf(tech).getNextStartedActivity();
		assertEquals(ServerSubscriptionActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("1", add.getStringExtra("type"));
		assertEquals("001", add.getStringExtra("nongye_type"));
	}

	@Test
	public void pullToRefreshShowsANewSubscriptionAndStopsOffline() throws Exception {
		session = ThirdActivityTest.contacts();
		ContactPubsubActivity market = open("003");
		// Subscribes the user to "pub_shucai" on the stub only, so the new row can come only from
		// the refresh.
		StubHttpServer.state.getJSONObject("contacts_subscribed").getJSONArray("13800000001").put("pub_shucai");
		RTPullListView pull = (RTPullListView) market.findViewById(R.id.refresh_contact);
		pull.startRefresh();
		TestSupport.waitFor(() -> !pull.isRefreshing() && rows(market).equals("[农贸服务号, 蔬菜行情]"));
		StudyApplication.mIsNetConnect = false;
		pull.startRefresh();
		// After 1900 ms the offline refresh still spins; another 100 ms, 2000 in all, ends it.
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertTrue(pull.isRefreshing());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertFalse(pull.isRefreshing());
	}
}
