/*
 * Checks that the detail screen's bt3 button opens the day-by-day schedule for class TC02 and that
 * each day's row shows its date, day number, teacher, arrangement and content.
 */
package com.mx.torvazo.ngt.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.ListView;

import com.mx.torvazo.TestSupport;
import com.mx.torvazo.ngt.R;

@RunWith(RobolectricTestRunner.class)
public class TrainingClassInfoActivityTest {
	@Test
	public void scheduleListsTheDaysOfTheClass() throws Exception {
		Intent open = TrainingInfoActivityTest.fromDetail(R.id.bt3);
		assertEquals("TC02", open.getStringExtra("classCode"));
		TrainingClassInfoActivity tcia = Robolectric.buildActivity(TrainingClassInfoActivity.class, open).setup().get();
		ListView lv = (ListView) tcia.findViewById(R.id.classinfo_list);
		// Class TC02 has three days, and index 1 is the second day.
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("[2024-03-03, 第2天, 授课老师:赵园, 课程安排:全天 修剪, 内容:冬剪与夏剪]",
				TestSupport.texts(lv.getAdapter().getView(1, null, lv)).toString());
	}
}
