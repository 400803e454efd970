/*
 * Tests TrainingCoursewareActivity. Tapping a row opens WebviewActivity on a URL under the
 * resource server, and a failed load-more is retried. failOnce is shared with the textbook list:
 * it removes a key from StubHttpServer.state, clicks the footer, waits for the load-more label to
 * return, puts the key back and expects page two.
 */
package com.mx.torvazo.ngt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.json.JSONObject;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.campus.activity.WebviewActivity;
import com.mx.torvazo.TestSupport;
import com.mx.torvazo.component.XListView;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.stub.StubHttpServer;

@RunWith(RobolectricTestRunner.class)
public class TrainingCoursewareActivityTest {
	@Test
	public void coursewareRowsOpenTheirPages() throws Exception {
		Intent open = TrainingInfoActivityTest.fromDetail(R.id.bt7);
		TrainingCoursewareActivity tca = Robolectric.buildActivity(TrainingCoursewareActivity.class, open).setup().get();
		XListView lv = (XListView) tca.findViewById(R.id.lv_courseware);
		ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		TestSupport.waitFor(() -> rows.getCount() == 2);
		rows.getView(0, null, lv).performClick();
		// Clicking a row's view starts the web page directly, with title 详情 and the play URL for
		// id W1.
		Intent page = shadowOf(tca).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("详情", page.getStringExtra("title"));
		assertEquals("http://training.example/rms/play.action?id=W1&messagefrom=rms", page.getStringExtra("url"));
		rows.getView(1, null, lv).performClick(); // a relative resource: on the resource server
		assertEquals("http://training.example/rms/view.action?id=W2&messagefrom=rms",
				shadowOf(tca).getNextStartedActivity().getStringExtra("url"));
	}

	/** Shows page 1, fails a load-more (the stand-in loses its rows), then loads page 2 with the rows back. */
	static void failOnce(View list, String key) throws Exception {
		// Callers pass the plain View from findViewById, so it is cast here.
		XListView lv = (XListView) list;
		ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		TestSupport.waitFor(() -> rows.getCount() == 10);
		// remove returns the rows under the key, so the same object can be put back below.
		Object all = StubHttpServer.state.remove(key);
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		footer.performClick();
		// The load-more label returning means the failed load has finished and the footer can be
		// clicked again.
		TestSupport.waitFor(() -> TestSupport.texts(footer).contains("查看更多"));
		StubHttpServer.state.put(key, all);
		footer.performClick();
		// 12 is ten rows on page one plus two on page two, so a caller's data must hold exactly 12
		// rows.
		TestSupport.waitFor(() -> rows.getCount() == 12);
	}

	@Test
	public void aFailedLoadMoreStopsAndItsPageComesNext() throws Exception {
		Intent open = TrainingInfoActivityTest.fromDetail(R.id.bt7);
		// The two existing TC02 rows plus W3 to W12 make 12, which gives failOnce ten rows on page
		// one and two on page two.
		for (int i = 3; i <= 12; i++)
			StubHttpServer.state.getJSONObject("train_courseware").getJSONArray("TC02")
					.put(new JSONObject().put("id", "W" + i).put("resource_name", "课件" + i));
		TrainingCoursewareActivity tca = Robolectric.buildActivity(TrainingCoursewareActivity.class, open).setup().get();
		failOnce(tca.findViewById(R.id.lv_courseware), "train_courseware");
	}
}
