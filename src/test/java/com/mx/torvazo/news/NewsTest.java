/*
 * Opens the news screen with the extras the home module uses and waits for the default category's
 * two items. It switches category through the popup, which must close and reload the list to one
 * item. Tapping that item must start the webview with the news title and page address.
 */
package com.mx.torvazo.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.campus.activity.WebviewActivity;
import com.mx.torvazo.TestSupport;
import com.mx.torvazo.ngt.R;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	@Test
	public void categoriesSwitchTheListAndANewsOpensItsPage() throws Exception {
		TestSupport.login("13800000001", "123456");
		// as the home module "news" opens it
		News news = Robolectric.buildActivity(News.class,
				new Intent().putExtra("texttype", "NEWS").putExtra("title", "农业新闻")).setup().get();
		ListView list = (ListView) news.findViewById(R.id.news_list);
		// The list loads asynchronously, so the test polls until the adapter holds both items.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		TextView category = (TextView) news.findViewById(R.id.btn_category);
		assertEquals("种植技术", category.getText().toString());
		category.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView choices = (ListView) popup.getContentView().findViewById(R.id.sel_on_list);
		// Row 0 of the popup is the current category, drawn in the opaque highlight color
		// 0xFFE6433C.
		TextView current = (TextView) choices.getAdapter().getView(0, null, choices).findViewById(R.id.class_name);
		assertEquals(0xFFE6433C, current.getCurrentTextColor());
		// Position 1 picks "政策法规", which also becomes the button's text.
		choices.performItemClick(null, 1, 0);
		assertFalse(popup.isShowing());
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("政策法规", category.getText().toString());
		list.performItemClick(null, 0, 0);
		Intent web = shadowOf(news).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("农机补贴政策", web.getStringExtra("title"));
		assertEquals("http://ngt.server.example/news/n3.html", web.getStringExtra("url"));
	}
}
