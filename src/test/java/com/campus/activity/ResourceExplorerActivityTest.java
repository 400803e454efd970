/*
 * Opens ResourceExplorerActivity with a book code, ks id and title in the intent and checks that,
 * once the stub server has answered, it lists two classifications and the first classification's
 * two resources. Clicking the second classification must reload the resource list with one
 * resource, and clicking that resource must start WebviewActivity with its page URL and resource
 * id.
 */
package com.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.ListView;

import com.mx.torvazo.TestSupport;
import com.mx.torvazo.ngt.R;

@RunWith(RobolectricTestRunner.class)
public class ResourceExplorerActivityTest {
	@Test
	public void classificationsThenTheirResourcesThenTheResourcePage() throws Exception {
		TestSupport.login("13800000001", "123456");
		// as the home module "resource" opens it
		ResourceExplorerActivity explorer = Robolectric.buildActivity(ResourceExplorerActivity.class, new Intent()
				.putExtra("bookcode", "nyzy").putExtra("ksid", "K1").putExtra("title", "休闲学习")).setup().get();
		ListView classifys = (ListView) explorer.findViewById(R.id.classify_list);
		ListView resources = (ListView) explorer.findViewById(R.id.res_list);
		// Both lists fill in the background, so the test waits on the resource count before it
		// reads either adapter.
		TestSupport.waitFor(() -> resources.getAdapter().getCount() == 2);
		assertEquals(2, classifys.getAdapter().getCount());
		assertEquals("[番茄栽培, 温室番茄]", TestSupport.texts(resources.getAdapter().getView(0, null, resources)).toString());
		// Position 1 is the second classification; its resources replace the two shown before.
		classifys.performItemClick(null, 1, 1);
		TestSupport.waitFor(() -> resources.getAdapter().getCount() == 1);
		resources.performItemClick(null, 0, 0);
		// The web page opens through an activity intent, so the test reads the next started
		// activity rather than a screen.
		Intent web = shadowOf(explorer).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://ngt.server.example/rms/res/r3.html", web.getStringExtra("url"));
		assertEquals("R3", web.getStringExtra("resid"));
	}
}
