/*
 * Checks that a manual update check from AboutViewActivity, with the stub server offering no newer
 * version, ends in a toast saying the version is current.
 */
package com.campus.update;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.mx.torvazo.TestSupport;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.ngt.activity.AboutViewActivity;

@RunWith(RobolectricTestRunner.class)
public class AppUpDateTest {
	@Test
	public void aManualCheckSaysWhenTheVersionIsCurrent() throws Exception {
		TestSupport.login("13800000001", "123456");
		AboutViewActivity about = Robolectric.buildActivity(AboutViewActivity.class).setup().get();
		about.findViewById(R.id.check_btn).performClick();
		// The check runs in the background, so the looper is run until the toast appears.
		TestSupport.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}
}
