package com.mx.torvazo.ngt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mx.torvazo.ngt.R;
import com.mx.torvazo.stub.StubHttpServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private LoginActivity activity;

	@Before
	public void setUp() throws Exception {
		StubHttpServer.start();
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private Intent login(String user, String password) throws Exception {
		((EditText) activity.findViewById(R.id.account)).setText(user);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.login_btn).performClick();
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null || ShadowToast.getLatestToast() != null)
				return next;
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void goodLoginOpensTheTabsWithTheModules() throws Exception {
		Intent next = login("13800000001", "123456");
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) main.getTabHost().getCurrentView().findViewById(R.id.top_gridview);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			collectTexts(grid.getAdapter().getView(i, null, grid), texts);
		assertEquals("[培训班, 师资库, 供求信息, 田间学校]", texts.toString());
	}

	@Test
	public void wrongPasswordShowsTheServerMessageAndStays() throws Exception {
		assertNull(login("13800000001", "000000"));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void emptyFieldIsRefusedWithoutACall() throws Exception {
		assertNull(login("13800000001", ""));
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}
}
