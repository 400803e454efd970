/*
 * Tests TrainingActivity's class list. The 全部 and 本人 tabs are paged by ten through the XListView
 * footer, and tests also cover a failed page and a search. open logs in, finds the training module
 * in the business table, starts the screen as FirstActivity does and waits for page one. rows
 * reads class names from the wrapped adapter, so header and footer never count.
 */
package com.mx.torvazo.ngt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.mx.torvazo.TestSupport;
import com.mx.torvazo.component.XListView;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.model.BusinessItem;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.stub.StubHttpServer;

@RunWith(RobolectricTestRunner.class)
public class TrainingActivityTest {
	@Before
	public void forgetTheMineCache() throws Exception {
		// the 本人 list is static: it outlives the screen (and this JVM's earlier tests)
		Field mine = TrainingActivity.class.getDeclaredField("listMine");
		mine.setAccessible(true);
		((List<?>) mine.get(null)).clear();
	}

	/** Logs in and opens the training module from the home module as FirstActivity does; waits for page 1. */
	public static TrainingActivity open(String user, String password) throws Exception {
		TestSupport.login(user, password);
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		List<BusinessItem> modules = new ArrayList<BusinessItem>();
		// This fills modules with the business rows whose module_type is peixunchanye, and the
		// first one starts the screen.
		DBManager.Instance(home).getBusinessDb().qureyBusinessList(modules, "", " and module_type='peixunchanye'");
		FirstActivity.startTraining(modules.get(0), home);
		TrainingActivity ta = Robolectric.buildActivity(TrainingActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		TestSupport.waitFor(() -> rows(ta).size() == 10);
		return ta;
	}

	/** The class names the list shows. */
	public static List<String> rows(TrainingActivity ta) {
		// getWrappedAdapter gives only the data rows. For example, ten classes read as indexes 0
		// to 9, whatever header and footer the XListView adds.
		ListAdapter rows = ((HeaderViewListAdapter) list(ta).getAdapter()).getWrappedAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++)
			names.add(TestSupport.texts(rows.getView(i, null, list(ta))).get(0));
		return names;
	}

	static XListView list(TrainingActivity ta) {
		return (XListView) ta.findViewById(R.id.train_list);
	}

	static void loadMore(TrainingActivity ta) {
		XListView lv = list(ta);
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick(); // the footer
	}

	@Test
	public void allClassesArePagedByTenWithLoadMore() throws Exception {
		TrainingActivity ta = open("13800000001", "123456");
		assertEquals("培训班", TestSupport.texts(ta.findViewById(R.id.train_backText)).get(0));
		assertEquals("[蔬菜种植一班, 李教, 时间:2024-03-01~2024-04-01]",
				TestSupport.texts(((HeaderViewListAdapter) list(ta).getAdapter()).getWrappedAdapter()
						.getView(0, null, list(ta))).toString());
		loadMore(ta);
		// Page two adds two classes, giving 12. Index 11 is its last one.
		TestSupport.waitFor(() -> rows(ta).size() == 12);
		assertEquals("粮油种植班", rows(ta).get(11));
	}

	@Test
	public void aBadPageAddsNothingAndTheFooterComesBack() throws Exception {
		TrainingActivity ta = open("13800000001", "123456");
		// page 2 carries a row whose status is no number: the app drops that page
		StubHttpServer.state.getJSONArray("train_classes").getJSONObject(11).put("status", "x");
		loadMore(ta);
		View footer = list(ta).getAdapter().getView(list(ta).getAdapter().getCount() - 1, null, list(ta));
		TestSupport.waitFor(() -> TestSupport.texts(footer).contains("查看更多"));
		// The dropped page leaves the ten rows of page one unchanged.
		assertEquals(10, rows(ta).size());
		StubHttpServer.state.getJSONArray("train_classes").getJSONObject(11).put("status", 0);
		loadMore(ta); // the same page again
		TestSupport.waitFor(() -> rows(ta).size() == 12);
	}

	@Test
	public void mineTabListsTheUsersClassesAndLoadsMore() throws Exception {
		TrainingActivity ta = open("13800000001", "123456");
		ta.findViewById(R.id.train_mineLiner).performClick();
		TestSupport.waitFor(() -> rows(ta).contains("蔬菜种植三班"));
		// The 本人 tab starts with its own first ten rows, which hold only the user's classes.
		assertEquals(10, rows(ta).size());
		assertFalse(rows(ta).contains("畜禽养殖班")); // not the user's
		loadMore(ta);
		TestSupport.waitFor(() -> rows(ta).size() == 11);
		// 本人's second page adds one class, giving 11.
		assertEquals("粮油种植班", rows(ta).get(10));
		ta.findViewById(R.id.train_allLiner).performClick(); // back to the cached 全部 list
		TestSupport.waitFor(() -> rows(ta).size() == 10);
		assertEquals("畜禽养殖班", rows(ta).get(3));
	}

	@Test
	public void aPageThatComesAfterATabSwitchStaysWithItsTab() throws Exception {
		TrainingActivity ta = open("13800000001", "123456");
		loadMore(ta); // page 2 of 全部 comes back only after the 本人 tab is open
		ta.findViewById(R.id.train_mineLiner).performClick();
		View footer = list(ta).getAdapter().getView(list(ta).getAdapter().getCount() - 1, null, list(ta));
		// This waits for the 本人 rows and for the footer to come back, showing the 全部 page did not
		// land here.
		TestSupport.waitFor(() -> rows(ta).contains("蔬菜种植三班") && TestSupport.texts(footer).contains("查看更多"));
		// The late 全部 page was not added to the 本人 list.
		assertEquals(10, rows(ta).size());
		ta.findViewById(R.id.train_allLiner).performClick();
		loadMore(ta); // that page again
		TestSupport.waitFor(() -> rows(ta).size() == 12);
	}

	@Test
	public void searchListsTheMatchingClasses() throws Exception {
		TrainingActivity ta = open("13800000001", "123456");
		ta.findViewById(R.id.train_searchNm).performClick();
		Intent ask = shadowOf(ta).getNextStartedActivity();
		// Even from this screen, the search is opened with class "TeacherLibrary".
		assertEquals("TeacherLibrary", ask.getStringExtra("class"));
		MyQuestionSearchActivity search = Robolectric.buildActivity(MyQuestionSearchActivity.class, ask).setup().get();
		((android.widget.EditText) search.findViewById(R.id.search_edit)).setText("蔬菜");
		search.findViewById(R.id.search_btn).performClick();
		shadowOf(ta).receiveResult(ask, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		// The search replaces the list with the three matching classes.
		TestSupport.waitFor(() -> rows(ta).size() == 3);
		assertEquals("[蔬菜种植一班, 蔬菜种植二班, 蔬菜种植三班]", rows(ta).toString());
		// After a search, the 全部 label is left in the train_black color.
		assertEquals(ta.getResources().getColor(R.color.train_black),
				((android.widget.TextView) ta.findViewById(R.id.train_all)).getCurrentTextColor());
	}
}
