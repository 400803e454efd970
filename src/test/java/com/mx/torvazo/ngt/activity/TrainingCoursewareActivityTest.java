package com.mx.torvazo.ngt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.campus.activity.WebviewActivity;
import com.mx.torvazo.TestSupport;
import com.mx.torvazo.component.XListView;
import com.mx.torvazo.ngt.R;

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
		Intent page = shadowOf(tca).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("详情", page.getStringExtra("title"));
		assertEquals("http://training.example/rms/play.action?id=W1&messagefrom=rms", page.getStringExtra("url"));
		rows.getView(1, null, lv).performClick(); // a relative resource: on the resource server
		assertEquals("http://training.example/rms/view.action?id=W2&messagefrom=rms",
				shadowOf(tca).getNextStartedActivity().getStringExtra("url"));
	}
}
