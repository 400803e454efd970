/*
 * Checks the fourth tab of the main screen. The test switches to that tab, checks the order of its
 * row texts, then taps each row and checks the screen it starts and the extras it passes. Logout
 * comes last, because it stops the study service, resets the lock preference, opens the login
 * screen and finishes the main screen.
 */
package com.mx.torvazo.ngt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;

import com.mx.torvazo.TestSupport;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.ngt.service.StudyService;
import com.mx.torvazo.utils.PreferencesUtils;

@RunWith(RobolectricTestRunner.class)
public class FourthActivityTest {
	@Test
	public void theRowsOpenTheirScreensAndLogOutLeadsToLogin() throws Exception {
		MainTabActivity main = Robolectric
				.buildActivity(MainTabActivity.class, TestSupport.login("13800000001", "123456")).setup().get();
		// The tab is switched by clicking its button, so the tab host's current view is now the
		// fourth page.
		main.findViewById(R.id.tab_fourth).performClick();
		View page = main.getTabHost().getCurrentView();
		// All texts on the page in view order, headers included, from "我的" down to "退出登录".
		assertEquals("[我的, 个人资料, 通知公告, 服务号, 关于, 使用说明, 退出登录]", TestSupport.texts(page).toString());

		page.findViewById(R.id.row_person_info).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PersonalInfoActivity.class.getName(), next.getComponent().getClassName());
		// The personal-info screen receives the own profile as a serializable "router" extra, with
		// the logged-in ID and nickname.
		StudyRouster me = (StudyRouster) next.getSerializableExtra("router");
		assertEquals("13800000001", me.getJid());
		assertEquals("张农", me.getNickName());
		page.findViewById(R.id.row_notice).performClick();
		assertEquals(NoticeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.row_pubsub).performClick();
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(ContactPubsubActivity.class.getName(), next.getComponent().getClassName());
		// nongye_type is passed as the string "0".
		assertEquals("0", next.getStringExtra("nongye_type"));
		page.findViewById(R.id.row_about).performClick();
		assertEquals(AboutViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.row_help).performClick();
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(TextActivity.class.getName(), next.getComponent().getClassName());
		// The default of 0 would fail this check, so 1 shows that the help screen's type was
		// really set.
		assertEquals(1, next.getIntExtra("type", 0));

		// The lock flag is set to true first, so the logout check below proves that logout rewrote
		// it.
		com.campus.conmon.PreferencesUtils.putSharePre(main, "LOCK_IS_OPEN", Boolean.TRUE);
		page.findViewById(R.id.row_logout).performClick();
		// Logout stops the study service through the application, where the stopped service is
		// recorded.
		assertEquals(StudyService.class.getName(),
				shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
		// The flag is read back as the text "false".
		assertEquals("false", com.campus.conmon.PreferencesUtils.getSharePreStr(main, "LOCK_IS_OPEN"));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The main screen finishes, so the login screen does not sit on top of it.
		assertTrue(main.isFinishing());
	}
}
