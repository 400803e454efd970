/*
 * Checks that SearchWindow.showPopupWindow shows a focusable popup that fills the width, sits at
 * the bottom of the window and uses the input-method animation.
 */
package com.campus.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

@RunWith(RobolectricTestRunner.class)
public class SearchWindowTest {
	@Test
	public void searchPanelShowsAtTheBottom() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A content view is set first so the popup has an attached view to anchor to.
		View bottom = new FrameLayout(activity);
		activity.setContentView(bottom);
		new SearchWindow(activity, bottom).showPopupWindow();
		// The popup is not returned by SearchWindow, so it is taken from the application shadow as
		// the latest one shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertTrue(popup.isFocusable());
		// Gravity is not exposed by PopupWindow, so it is read from the window parameters of the
		// popup's root view.
		assertEquals(Gravity.BOTTOM,
				((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).gravity);
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, popup.getWidth());
		assertEquals(android.R.style.Animation_InputMethod, popup.getAnimationStyle());
	}
}
