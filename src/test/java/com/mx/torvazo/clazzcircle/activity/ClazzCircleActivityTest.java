/*
 * Opens ClazzCircleActivity with a title and checks that it shows that title and, once loaded, two
 * posts with the newest first, the first row showing its author, time and text.
 */
package com.mx.torvazo.clazzcircle.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.torvazo.TestSupport;
import com.mx.torvazo.ngt.R;

@RunWith(RobolectricTestRunner.class)
public class ClazzCircleActivityTest {
	@Test
	public void showsTheCirclePostsNewestFirst() throws Exception {
		TestSupport.login("13800000001", "123456");
		ClazzCircleActivity circle = Robolectric.buildActivity(ClazzCircleActivity.class,
				new Intent().putExtra("title", "班级圈")).setup().get();
		ListView list = (ListView) circle.findViewById(R.id.circle_list);
		// The adapter count includes footer rows such as a load-more row, so they are subtracted
		// before comparing with the two posts.
		TestSupport.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
		assertEquals("班级圈", ((TextView) circle.findViewById(R.id.tv_title)).getText().toString());
		// Row 0 must hold the newest post's author, time and text in that order.
		assertEquals("[张农, 2024-03-01 10:00, 收到，准时参加]",
				TestSupport.texts(list.getAdapter().getView(0, null, list)).toString());
	}
}
