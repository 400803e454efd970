/*
 * Tests the chapter and knowledge filter opened with a book. On the knowledge tab, choosing a
 * first-level row fills the second level with "全部" first; tapping the tab again leaves no row
 * checked and empties the second level. Choosing "全部" answers RESULT_OK with selectType 1 and the
 * parent's kid. Back closes without a result.
 */
package com.mx.torvazo.ngt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.mx.torvazo.TestSupport;
import com.mx.torvazo.model.CourseBookModel;
import com.mx.torvazo.ngt.R;

@RunWith(RobolectricTestRunner.class)
public class CourseResFilterActivityTest {
	/** Opens the filter as CourseResourceActivity does: extra "book", the book the list shows. */
	private CourseResFilterActivity open() throws Exception {
		// Each test logs in before the filter loads its levels.
		TestSupport.login("13800000001", "123456");
		CourseBookModel book = new CourseBookModel();
		book.setCode("B01");
		book.setName("蔬菜栽培");
		book.setCourse("C01");
		book.setCoursename("蔬菜种植");
		Intent intent = new Intent().putExtra("book", book);
		return Robolectric.buildActivity(CourseResFilterActivity.class, intent).setup().get();
	}

	@Test
	public void secondLevelAllRowGivesTheParentKnowledgePoint() throws Exception {
		CourseResFilterActivity f = open();
		final ListView level1 = (ListView) f.findViewById(R.id.lv_data);
		ListView level2 = (ListView) f.findViewById(R.id.lv_data_sub);
		// The first level loads asynchronously; the chapter view is ready at three rows.
		TestSupport.waitFor(() -> level1.getAdapter().getCount() == 3);
		f.findViewById(R.id.btn_knowledge).performClick();
		TestSupport.waitFor(() -> "[病虫害]".equals(
				TestSupport.texts(level1.getAdapter().getView(2, null, level1)).toString()));
		// Position 2 is "病虫害"; its children follow "全部" in the second level.
		level1.performItemClick(null, 2, 2);
		assertEquals("[全部]", TestSupport.texts(level2.getAdapter().getView(0, null, level2)).toString());
		assertEquals("[蚜虫]", TestSupport.texts(level2.getAdapter().getView(1, null, level2)).toString());
		f.findViewById(R.id.btn_knowledge).performClick(); // the tab again: no row is checked now
		assertEquals(0, level2.getAdapter().getCount());
		level1.performItemClick(null, 2, 2);
		// "全部" answers with the parent's kid, "Z2".
		level2.performItemClick(null, 0, 0);
		Intent result = shadowOf(f).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
		assertEquals(1, result.getIntExtra("selectType", 0));
		assertEquals("Z2", result.getStringExtra("kid"));
	}

	@Test
	public void backClosesWithoutAResult() throws Exception {
		CourseResFilterActivity f = open();
		f.findViewById(R.id.back_btn).performClick();
		assertTrue(f.isFinishing());
		// Finishing without setResult leaves RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(f).getResultCode());
	}
}
