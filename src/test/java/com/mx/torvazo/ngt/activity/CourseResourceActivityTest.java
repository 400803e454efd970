/*
 * Tests the course-resource list opened through FirstActivity.startKCZY. The first page holds ten
 * rows, and a load-more footer brings the total to twelve. Failed or empty book calls toast a
 * message and hide the tools, and rows open the webview with addresses built from each resource.
 * Another book, a chapter result or a knowledge result reloads the list. The search popup dims the
 * window, pages by ten and replaces its rows on a new search. Most tests start from loaded, which
 * waits for the first page.
 */
package com.mx.torvazo.ngt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.campus.activity.WebviewActivity;
import com.mx.torvazo.TestSupport;
import com.mx.torvazo.model.BusinessItem;
import com.mx.torvazo.model.CourseBookModel;
import com.mx.torvazo.model.ResourceItem;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.stub.StubHttpServer;

@RunWith(RobolectricTestRunner.class)
public class CourseResourceActivityTest {
	/** Logs in and opens the screen as the home module of that type does (FirstActivity.startKCZY). */
	private CourseResourceActivity open(String type, boolean login) throws Exception {
		// Passing false lets a test log in itself and change stub state before the screen loads.
		if (login)
			TestSupport.login("13800000001", "123456");
		BusinessItem item = new BusinessItem();
		item.module_type = type;
		item.module_name = "课程资源";
		item.module_data = "";
		// A bare activity hosts startKCZY so that the intent it starts can be captured and
		// replayed.
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		FirstActivity.startKCZY(item, home);
		Intent intent = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(CourseResourceActivity.class, intent).setup().get();
	}

	private CourseResourceActivity loaded() throws Exception {
		CourseResourceActivity a = open("resource1", true);
		waitRows(a.findViewById(R.id.list), 10);
		return a;
	}

	/** Waits until the list's adapter (footer excluded) has n rows; returns their titles (no row views are made:
	 * the image loader keeps only weak references to the views it fills). */
	private static List<String> waitRows(View list, final int n) throws Exception {
		final ListView lv = (ListView) list;
		// The load-more footer counts in the adapter, so it is subtracted.
		TestSupport.waitFor(() -> lv.getAdapter().getCount() - lv.getFooterViewsCount() == n);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < n; i++)
			titles.add(((ResourceItem) lv.getAdapter().getItem(i)).getTitle());
		return titles;
	}

	private static View footerButton(View list) {
		// The button's parent is the footer; its visibility tells whether more pages remain.
		return list.findViewById(R.id.loadMoreButton);
	}

	private static View search(CourseResourceActivity a, String name) {
		a.findViewById(R.id.search).performClick();
		// The search popup is the latest popup window. Its content view is returned so the field
		// and result list can be reused.
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) content.findViewById(R.id.search_edit)).setText(name);
		content.findViewById(R.id.search_btn).performClick();
		return content;
	}

	@Test
	public void firstBookListsItsResourcesTenAPageWithLoadMore() throws Exception {
		CourseResourceActivity a = open("resource1", true);
		View list = a.findViewById(R.id.list);
		List<String> page1 = waitRows(list, 10);
		assertEquals("番茄选种", page1.get(0));
		View row = ((ListView) list).getAdapter().getView(0, null, (ListView) list);
		// A row shows the title, its type and description line, then three counts.
		assertEquals("[番茄选种, 类型：视频   描述：暂无信息, 3, 1, 5]", TestSupport.texts(row).toString());
		assertEquals(View.VISIBLE, ((View) footerButton(list).getParent()).getVisibility());
		footerButton(list).performClick();
		// The second page brings only two rows: 10 + 2 = 12, fewer than ten, so the footer hides.
		assertEquals("[番茄选种, 黄瓜选种, 番茄播种, 辣椒播种, 茄子播种, 育苗温度, 底肥, 追肥, 叶面肥, 番茄蚜虫, 浇水, 番茄整枝]",
				waitRows(list, 12).toString());
		assertEquals(View.GONE, ((View) footerButton(list).getParent()).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.favority).getVisibility());
	}

	@Test
	public void failedBookCallSaysServerFailedAndNoBooksHidesTheTools() throws Exception {
		TestSupport.login("13800000001", "123456");
		// Clearing the stub's tokens makes the book call fail, which toasts "访问服务器失败" and hides
		// search.
		StubHttpServer.tokens.clear();
		CourseResourceActivity a = open("resource1", false);
		TestSupport.waitFor(() -> "访问服务器失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, a.findViewById(R.id.search).getVisibility());

		// "resource3" has no books, so "暂无课程信息" is toasted and the filter button hides.
		CourseResourceActivity none = open("resource3", true);
		TestSupport.waitFor(() -> "暂无课程信息".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, none.findViewById(R.id.menu_btn).getVisibility());
	}

	/** A resource with an empty praise count: the list's load fails with its message, the search shows nothing. */
	@Test
	public void aResourceWithAnEmptyPraiseCountIsAFailedLoad() throws Exception {
		TestSupport.login("13800000001", "123456");
		// An empty praise count in the first resource makes the whole page load fail.
		StubHttpServer.state.getJSONArray("course_resources").getJSONObject(0).put("praise", "");
		CourseResourceActivity a = open("resource1", false);
		TestSupport.waitFor(() -> "课程资源加载失败".equals(ShadowToast.getTextOfLatestToast()));
		ListView list = (ListView) search(a, "番茄").findViewById(R.id.poplistview);
		Dialog progress = ShadowDialog.getLatestDialog();
		// The search shows a progress dialog; rows are counted only after it closes.
		TestSupport.waitFor(() -> !progress.isShowing());
		assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
	}

	@Test
	public void rowOpensTheResourceInTheWebview() throws Exception {
		CourseResourceActivity a = loaded();
		ListView list = (ListView) a.findViewById(R.id.list);
		// Position 10 is the footer row; tapping it outside its button starts nothing.
		list.performItemClick(null, 10, 10); // the load-more row outside its button
		assertNull(shadowOf(a).getNextStartedActivity());
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
		// The title is the module name plus "资源浏览": "课程资源" + "资源浏览" gives "课程资源资源浏览".
		assertEquals("课程资源资源浏览", next.getStringExtra("title"));
		assertEquals("http://api.example/rms//res/R03.html", next.getStringExtra("url"));
		assertEquals("http://api.example/rms//img/R03.jpg", next.getStringExtra("pic"));
		assertEquals("R03", next.getStringExtra("resid"));
		assertEquals("番茄播种", next.getStringExtra("restitle"));
	}

	@Test
	public void pickingAnotherBookReloadsTheList() throws Exception {
		CourseResourceActivity a = loaded();
		a.findViewById(R.id.favority).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView books = (ListView) pop.getContentView().findViewById(R.id.poplistview);
		// Each book row shows two texts, the book's name first.
		assertEquals("[蔬菜栽培技术, 王农]", TestSupport.texts(books.getAdapter().getView(0, null, books)).toString());
		assertEquals("[果树修剪, 赵园]", TestSupport.texts(books.getAdapter().getView(1, null, books)).toString());
		// Picking the second book reloads the list with its single resource and closes the popup.
		books.performItemClick(null, 1, 1);
		assertEquals("[苹果冬剪]", waitRows(a.findViewById(R.id.list), 1).toString());
		assertTrue(!pop.isShowing());
	}

	@Test
	public void chapterFilterResultReloadsTheList() throws Exception {
		CourseResourceActivity a = loaded();
		a.findViewById(R.id.menu_btn).performClick();
		IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
		// The filter is started with request code 100 and the current book, "B01".
		assertEquals(100, sent.requestCode);
		assertEquals("B01", ((CourseBookModel) sent.intent.getSerializableExtra("book")).getCode());
		CourseResFilterActivity f = Robolectric.buildActivity(CourseResFilterActivity.class, sent.intent).setup().get();
		final ListView level1 = (ListView) f.findViewById(R.id.lv_data);
		ListView level2 = (ListView) f.findViewById(R.id.lv_data_sub);
		TestSupport.waitFor(() -> level1.getAdapter().getCount() == 3);
		// Chapter row 1 has three second-level rows; row 2, "1.2 播种", answers kid "K12".
		level1.performItemClick(null, 1, 1);
		assertEquals(3, level2.getAdapter().getCount());
		assertEquals("[1.2 播种]", TestSupport.texts(level2.getAdapter().getView(2, null, level2)).toString());
		level2.performItemClick(null, 2, 2);
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
		Intent result = shadowOf(f).getResultIntent();
		assertEquals("K12", result.getStringExtra("kid"));
		// Feeding the result back reloads the list with that chapter's three resources.
		shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, result);
		assertEquals("[番茄播种, 辣椒播种, 茄子播种]", waitRows(a.findViewById(R.id.list), 3).toString());
	}

	@Test
	public void searchByNameListsMatchesAndOpensOne() throws Exception {
		CourseResourceActivity a = loaded();
		View content = search(a, "番茄");
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop instanceof CourseResourcePopWin && pop.isShowing());
		// The open search popup dims the window to 0.3; picking a result restores it to 1.
		assertEquals(0.3f, a.getWindow().getAttributes().alpha, 0.001);
		ListView list = (ListView) content.findViewById(R.id.poplistview);
		assertEquals("[番茄选种, 番茄播种, 番茄蚜虫, 番茄整枝]", waitRows(list, 4).toString());
		list.performItemClick(null, 3, 3);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
		// Search results open with the plain title "资源浏览" and an address under a different base
		// than the list rows use.
		assertEquals("资源浏览", next.getStringExtra("title"));
		assertEquals("http://resources.example/rms/res/R12.html", next.getStringExtra("url"));
		assertEquals("R12", next.getStringExtra("resid"));
		assertTrue(!pop.isShowing());
		assertEquals(1f, a.getWindow().getAttributes().alpha, 0.001);
		// With four results, position 4 is the footer.
		list.performItemClick(null, 4, 4); // the load-more row outside its button
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Knowledge mode (filter tab 知识点, row 全部): the list and the search both ask knowledge_res of the course. */
	@Test
	public void knowledgeFilterNarrowsTheListAndTheSearch() throws Exception {
		CourseResourceActivity a = loaded();
		a.findViewById(R.id.menu_btn).performClick();
		IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
		CourseResFilterActivity f = Robolectric.buildActivity(CourseResFilterActivity.class, sent.intent).setup().get();
		final ListView level1 = (ListView) f.findViewById(R.id.lv_data);
		TestSupport.waitFor(() -> level1.getAdapter().getCount() == 3);
		f.findViewById(R.id.btn_knowledge).performClick();
		TestSupport.waitFor(() -> level1.getAdapter().getCount() == 3 && "[土壤]".equals(
				TestSupport.texts(level1.getAdapter().getView(1, null, level1)).toString()));
		// Knowledge row 0 is "全部": kid "", selectType 1, and the course name as title.
		level1.performItemClick(null, 0, 0);
		Intent result = shadowOf(f).getResultIntent();
		assertEquals(1, result.getIntExtra("selectType", 0));
		assertEquals("", result.getStringExtra("kid"));
		assertEquals("蔬菜种植", result.getStringExtra("title"));
		shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, result);
		// Knowledge mode keeps five of the twelve resources, and the search "番茄" narrows these to
		// three.
		assertEquals("[番茄选种, 番茄播种, 育苗温度, 底肥, 番茄蚜虫]", waitRows(a.findViewById(R.id.list), 5).toString());
		View content = search(a, "番茄");
		assertEquals("[番茄选种, 番茄播种, 番茄蚜虫]", waitRows(content.findViewById(R.id.poplistview), 3).toString());
	}

	/** The search pages by 10 with its own load-more footer; a new search that finds nothing empties the list. */
	@Test
	public void searchLoadsMoreAndANewSearchReplacesTheRows() throws Exception {
		CourseResourceActivity a = loaded();
		// An empty name matches every resource, paged by ten like the list.
		View content = search(a, "");
		ListView list = (ListView) content.findViewById(R.id.poplistview);
		waitRows(list, 10);
		assertEquals(View.VISIBLE, ((View) footerButton(list).getParent()).getVisibility());
		footerButton(list).performClick();
		// The second search page brings rows 10 and 11, ending with "番茄整枝", and toasts that
		// loading is complete.
		assertEquals("[番茄整枝]", waitRows(list, 12).subList(11, 12).toString());
		assertEquals("数据加载完毕!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, ((View) footerButton(list).getParent()).getVisibility());
		((EditText) content.findViewById(R.id.search_edit)).setText("西瓜");
		content.findViewById(R.id.search_btn).performClick();
		TestSupport.waitFor(() -> "未搜索到相应数据!".equals(ShadowToast.getTextOfLatestToast()));
		// Measuring and laying out at 480x800 creates the child views, so the child count shows
		// that only the footer remains.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		assertEquals(0, list.getChildCount() - list.getFooterViewsCount());
	}
}
