/*
 * Checks that TrainingBookListActivity, opened from the training detail screen's bt5 button, pages
 * its textbooks by ten and that a failed load-more is retried, using
 * TrainingCoursewareActivityTest.failOnce.
 */
package com.mx.torvazo.ngt.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.mx.torvazo.TestSupport;
import com.mx.torvazo.component.XListView;
import com.mx.torvazo.ngt.R;

@RunWith(RobolectricTestRunner.class)
public class TrainingBookListActivityTest {
	@Test
	public void textbooksComeInPagesOfTen() throws Exception {
		// fromDetail returns the intent the detail screen starts for the given button.
		Intent open = TrainingInfoActivityTest.fromDetail(R.id.bt5);
		TrainingBookListActivity tbla = Robolectric.buildActivity(TrainingBookListActivity.class, open).setup().get();
		assertEquals("[教材目录]", TestSupport.texts(tbla.findViewById(R.id.tv_title)).toString());
		XListView lv = (XListView) tbla.findViewById(R.id.train_list);
		// The wrapped adapter holds only the books, so the counts below leave out the XListView's
		// header and footer.
		ListAdapter books = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		TestSupport.waitFor(() -> books.getCount() == 10);
		assertEquals("[1, 果树栽培第1册, 出版社:中国农业出版社, 出版日期:2020-02-01, 购买数量:10, 单价:21.50元]",
				TestSupport.texts(books.getView(0, null, lv)).toString());
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick(); // load more
		// Page two holds two books, giving 12. Book 12 is shown at index 11.
		TestSupport.waitFor(() -> books.getCount() == 12);
		assertEquals("12", TestSupport.texts(books.getView(11, null, lv)).get(0));
		// After the short second page, the footer has no click listener, so no further load can be
		// asked for.
		assertEquals(false, lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).hasOnClickListeners());
	}

	@Test
	public void aFailedLoadMoreStopsAndItsPageComesNext() throws Exception {
		TrainingBookListActivity tbla = Robolectric.buildActivity(TrainingBookListActivity.class,
				TrainingInfoActivityTest.fromDetail(R.id.bt5)).setup().get();
		TrainingCoursewareActivityTest.failOnce(tbla.findViewById(R.id.train_list), "train_books");
	}
}
