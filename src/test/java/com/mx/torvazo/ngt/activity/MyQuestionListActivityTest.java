/*
 * Robolectric tests for the screen listing the logged-in user's expert reservations, run against
 * the stub HTTP server. The setup method logs in, opens the list and waits for its three rows. The
 * tests then open a row's detail screen from the intent the list starts. The delete test changes
 * the stub server's shared state, so its row count of two relies on that state starting with the
 * three seeded reservations.
 */
package com.mx.torvazo.ngt.activity;

import static com.mx.torvazo.ngt.activity.TeacherLibraryTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.campus.activity.ImagePagerActivity;
import com.mx.torvazo.TestSupport;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.stub.StubHttpServer;

@RunWith(RobolectricTestRunner.class)
public class MyQuestionListActivityTest {
	private MyQuestionListActivity list;
	private ListView lv;

	@Before
	public void openMyReservations() throws Exception {
		login("13800000001", "123456");
		list = open(MyQuestionListActivity.class, intent(MyQuestionListActivity.class));
		lv = (ListView) list.findViewById(R.id.question_list);
		// Later checks read the rows directly, so setup waits here until the list shows three of
		// them.
		waitRows(lv, 3);
	}

	/** The state and text of each row (without the creator and the date). */
	private String states(List<String> rows) {
		// Drops each literal creator prefix with its bar, and each bar followed by a four-two-two
		// digit date. What remains of a row is its state, category, expert and text, which stay
		// the same from run to run.
		return rows.toString().replace("张农|", "").replaceAll("\\|\\d{4}-\\d\\d-\\d\\d", "");
	}

	private ReservationExpertDetailsActivity openDetail(int row) {
		clickRow(lv, row);
		// The detail screen is built from the very intent the list started, so it gets that row's
		// data.
		return open(ReservationExpertDetailsActivity.class, shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void listsMyReservationsSearchesAndOpensOne() throws Exception {
		assertEquals("[【预约失败】|【畜牧】--赵专家\n仔猪腹泻, 【预约中】|【蔬菜】--王专家\n黄瓜叶片发黄, "
				+ "【预约成功】|【蔬菜】--王专家\n大棚西红柿裂果怎么办]", states(rows(lv)));
		list.findViewById(R.id.question_search).performClick();
		search(list, "黄瓜");
		// The search replaces the list contents, so this waits until exactly one row is left and
		// that row holds the searched word.
		TestSupport.waitFor(() -> rows(lv).size() == 1 && rows(lv).get(0).contains("黄瓜"));
		ReservationExpertDetailsActivity detail = openDetail(0);
		detail.findViewById(R.id.back).performClick();
		assertTrue(detail.isFinishing());
		// Backing out of the detail screen must leave the filtered list as it was, still holding
		// the single search hit.
		assertEquals(1, rows(lv).size());
	}

	@Test
	public void detailShowsPicturesAndTheCreatorDeletesIt() throws Exception {
		// Row 1 is the pending reservation, the middle row in the order the first test asserts.
		final ReservationExpertDetailsActivity detail = openDetail(1);
		assertEquals("预约详情|  【预约中】|【蔬菜】--王专家\n黄瓜叶片发黄", text(detail, R.id.content_info) + "|"
				+ text(detail, R.id.tv_reservation_state) + "|" + text(detail, R.id.tv_content));
		GridView grid = (GridView) detail.findViewById(R.id.gv_img);
		assertEquals(2, grid.getAdapter().getCount());
		// Clicking position 1 of the two-picture grid must start the image pager at index 1 with
		// both picture URLs.
		grid.performItemClick(null, 1, 1);
		Intent pager = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals("1 [http://ngt.app.example/appoint/a1.png, http://ngt.app.example/appoint/a2.png]",
				pager.getIntExtra("img_position", -1) + " " + pager.getStringArrayListExtra("imgs"));

		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_delete).getVisibility());
		detail.findViewById(R.id.tv_delete).performClick();
		// Confirms the deletion in the dialog. The detail screen then finishes and a success toast
		// follows.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
		TestSupport.waitFor(() -> detail.isFinishing());
		TestSupport.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, rows(lv).size());
		// The deleted reservation must be gone from the stub server's stored reservations too.
		assertTrue(!StubHttpServer.state.getJSONArray("market_reservations").toString().contains("黄瓜"));
	}
}
