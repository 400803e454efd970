/*
 * Tests NongYeResource opened as a home-grid subscription item with a poster address. It checks
 * that the poster view shows, that resources load ten to a page with a footer "more" view, and
 * that tapping the footer loads the next page. The final page holds one resource, and afterward
 * the footer is hidden. A tapped resource opens in WebviewActivity.
 */
package com.mx.torvazo.serversubscription;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.campus.activity.WebviewActivity;
import com.mx.torvazo.TestSupport;
import com.mx.torvazo.ngt.R;

@RunWith(RobolectricTestRunner.class)
public class NongYeResourceTest {
	@Test
	public void posterAndResourcesPageByPage() throws Exception {
		TestSupport.login("13800000001", "123456");
		// as a subscription item of the home grid opens it
		NongYeResource res = Robolectric.buildActivity(NongYeResource.class, new Intent().putExtra("subname", "蔬菜种植")
				.putExtra("subid", "G01").putExtra("haibao", "http://ngt.server.example/posters/g01.png")).setup()
				.get();
		assertEquals(View.VISIBLE, res.findViewById(R.id.haibao).getVisibility());
		ListView list = (ListView) res.findViewById(R.id.res_list);
		// Data rows are counted without the footer; the first page has 10.
		TestSupport.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 10);
		// Position 10 follows the ten data rows, so it is the footer.
		View more = list.getAdapter().getView(10, null, list);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// The second page adds one resource, for 11 in all.
		TestSupport.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 11);
		assertEquals(View.GONE, more.getVisibility());
		// Position 10 is now the 11th resource, whose page is s11.html.
		list.performItemClick(null, 10, 10);
		Intent web = shadowOf(res).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://ngt.server.example/rms/res/s11.html", web.getStringExtra("url"));
	}

}
