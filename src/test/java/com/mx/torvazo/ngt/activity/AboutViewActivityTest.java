/*
 * Tests the about screen opened from the fourth tab's row. It shows the version and fetches the
 * service phone into preferences. Its four rows open web pages whose addresses differ only by the
 * type index, and the stub serves each page with its title. The check button ends in the update
 * dialog carrying the stub's upgrade text. The second test shows the call button refusing with a
 * toast until the phone is stored, then dialing it.
 */
package com.mx.torvazo.ngt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.TextView;

import com.campus.activity.WebviewActivity;
import com.mx.torvazo.TestSupport;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.stub.StubHttpServer;
import com.mx.torvazo.utils.PreferencesUtils;

@RunWith(RobolectricTestRunner.class)
public class AboutViewActivityTest {
	/** Logs in, opens the fourth tab and taps one of its rows: the intent the row starts. */
	static Intent fromFourthTab(int row) throws Exception {
		MainTabActivity main = Robolectric
				.buildActivity(MainTabActivity.class, TestSupport.login("13800000001", "123456")).setup().get();
		main.findViewById(R.id.tab_fourth).performClick();
		// The tab switch may start activities of its own; clearing them leaves the row tap's
		// intent as the next one.
		shadowOf(main).clearNextStartedActivities();
		main.getTabHost().getCurrentView().findViewById(row).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void aboutShowsVersionStoresPhoneOpensPagesAndChecksUpdate() throws Exception {
		Intent intent = fromFourthTab(R.id.row_about);
		final AboutViewActivity about = Robolectric.buildActivity(AboutViewActivity.class, intent).setup().get();
		assertEquals("V1.0", ((TextView) about.findViewById(R.id.sofeversion)).getText().toString());
		TestSupport.waitFor(() -> "4006001234".equals(PreferencesUtils.getSharePreStr(about, "servicePhone")));

		// The rows match titles by index, and the index is the type in the address: for example,
		// text3 opens "联系我们" with type=2.
		int[] rows = { R.id.text1, R.id.text2, R.id.text3, R.id.download_btn };
		String[] titles = { "关于我们", "免责声明", "联系我们", "下载安装" };
		for (int i = 0; i < rows.length; i++) {
			about.findViewById(rows[i]).performClick();
			Intent page = shadowOf(about).getNextStartedActivity();
			assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(titles[i], page.getStringExtra("title"));
			assertEquals("http://ngt.example/amis/about.action?type=" + i, page.getStringExtra("url"));
			// the page itself, at the address the screen opens
			String html = new String(new URL(page.getStringExtra("url")).openStream().readAllBytes(),
					StandardCharsets.UTF_8);
			// The page text is the failure message, so a mismatch shows what was served.
			assertTrue(html, html.contains(titles[i] + "："));
		}

		// the check logs in again, which stores the server's new upgrade flag, and AppUpDate offers it
		StubHttpServer.state.getJSONObject("upgrade").put("upgradeflag", "1").put("upgradedesc", "新增田间学校");
		about.findViewById(R.id.check_btn).performClick();
		// the check's progress dialog comes first: wait for the update dialog's message
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "新增田间学校".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	@Test
	public void callWaitsForThePhoneThenDialsTheServerOne() throws Exception {
		StubHttpServer.start();
		// created only: the phone reply waits for the main looper
		final AboutViewActivity about = Robolectric.buildActivity(AboutViewActivity.class).create().get();
		about.findViewById(R.id.telphone_btn).performClick();
		// Before the phone reply has been handled, the tap only toasts and starts nothing.
		assertEquals("正在更新客服电话,请稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(about).getNextStartedActivity());

		// Once "4006001234" is stored, the same tap starts ACTION_CALL with "tel:4006001234".
		TestSupport.waitFor(() -> "4006001234".equals(PreferencesUtils.getSharePreStr(about, "servicePhone")));
		about.findViewById(R.id.telphone_btn).performClick();
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4006001234", call.getDataString());
	}
}
