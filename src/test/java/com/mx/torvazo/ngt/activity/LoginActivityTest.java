/*
 * Covers the login screen through TestSupport.login, which returns the intent for the next screen
 * or null when the login screen stays open. A good login must lead to the main tab screen with all
 * grid modules. A wrong password, a reply that is not JSON and an empty password must each leave a
 * specific toast and start nothing.
 */
package com.mx.torvazo.ngt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.GridView;

import com.mx.torvazo.TestSupport;
import com.mx.torvazo.ngt.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Test
	public void goodLoginOpensTheTabsWithTheModules() throws Exception {
		// On success the returned intent targets the main tab screen and is reused to build it.
		Intent next = TestSupport.login("13800000001", "123456");
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		// Robolectric's TabHost keeps the tab pages out of the window: read the current page.
		GridView grid = (GridView) main.getTabHost().getCurrentView().findViewById(R.id.top_gridview);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			texts.addAll(TestSupport.texts(grid.getAdapter().getView(i, null, grid)));
		assertEquals("[培训班, 师资库, 供求信息, 田间学校, 农业新闻, 推送订阅, 必修考试, 选修考试, 更多, 课件资源, 蔬菜种植]",
				texts.toString());
	}

	@Test
	public void wrongPasswordShowsTheServerMessageAndStays() throws Exception {
		assertNull(TestSupport.login("13800000001", "000000"));
		// The toast shows the server's own message for the wrong password.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void replyThatIsNoJsonShowsAnErrorAndStays() throws Exception {
		// The stub server answers this account with a reply that is not JSON.
		assertNull(TestSupport.login("13900000009", "123456"));
		assertEquals("数据解析出错", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFieldIsRefusedWithoutACall() throws Exception {
		assertNull(TestSupport.login("13800000001", ""));
		// An empty password gives the local message about the empty field.
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
	}
}
