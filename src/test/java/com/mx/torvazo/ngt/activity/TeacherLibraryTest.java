/*
 * Tests the teacher directory screen under Robolectric. Each test logs in, opens TeacherLibrary
 * with a module name and waits for its first ten rows. It then drives the screen through the
 * footer's load-more, the category and name search screens, and the detail screen. The static
 * helpers read rows through the list's adapter rather than the laid-out views, and hand results of
 * child screens back with receiveResult, as the system would. Row contents come from
 * StubHttpServer.state, which some tests edit and then put back.
 */
package com.mx.torvazo.ngt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.torvazo.TestSupport;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.stub.StubHttpServer;

@RunWith(RobolectricTestRunner.class)
public class TeacherLibraryTest {
	// shared steps of the market area's tests
	static <T extends Activity> T open(Class<T> c, Intent i) {
		// setup() takes the activity through create, start and resume, so its views exist and its
		// first load has begun before get() returns it.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Logs in; a plain file in place of the lists' picture folder (/amis/) keeps pictures from being saved there,
	 * as Robolectric's ImageView cannot open the saved files (setImageURI) without --add-opens java.base/java.io.
	 */
	static void login(String user, String pw) throws Exception {
		TestSupport.login(user, pw);
		File dir = new File(SchoolField.PATH);
		// listFiles returns null when the path is missing or is already the plain file left by an
		// earlier login, which is why the loop checks for null.
		File[] cached = dir.listFiles();
		for (int i = 0; cached != null && i < cached.length; i++)
			cached[i].delete();
		// This removes either the emptied folder or the old plain file, so createNewFile below
		// always starts from nothing.
		dir.delete();
		// createNewFile throws IOException when the parent folder is missing, so the parent is
		// made first.
		dir.getParentFile().mkdirs();
		dir.createNewFile();
	}

	/** The texts of each row of the list (without the list's header and footer), joined by "|". */
	static List<String> rows(ListView lv) {
		List<String> rows = new ArrayList<String>();
		// The adapter counts header and footer views as positions, so both are skipped. For
		// example, one header, ten teachers and one footer give a count of 12 and read indexes 1
		// to 10.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++)
			rows.add(String.join("|", TestSupport.texts(lv.getAdapter().getView(i, null, lv))).replace("| ", "|").trim());
		return rows;
	}

	/** The first text of each row. */
	static String firsts(List<String> rows) {
		// This works on the list's toString form. Each "|" and everything after it, up to the next
		// comma or closing bracket, is removed, so [王建国|职称:|…, 张伟|…] becomes [王建国, 张伟].
		return rows.toString().replaceAll("\\|[^,\\]]*", "");
	}

	static List<String> waitRows(final ListView lv, final int n) throws Exception {
		// The rows are rebuilt on every poll, and the wait ends only when the count equals n
		// exactly, not when it exceeds it.
		TestSupport.waitFor(() -> rows(lv).size() == n);
		return rows(lv);
	}

	static void loadMore(ListView lv) {
		// The last adapter position is the footer, and clicking its view asks for the next page.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
	}

	static void clickRow(ListView lv, int row) {
		// The header count is added so that row 0 means the first teacher, whatever headers the
		// list carries.
		lv.performItemClick(null, row + lv.getHeaderViewsCount(), row);
	}

	/** Runs the search box as the user does and hands its result back to the caller. */
	static void search(Activity caller, String text) {
		// This takes the intent the caller started for the search screen. The same intent is
		// passed back below, so receiveResult can match it to the caller's pending request.
		Intent it = shadowOf(caller).getNextStartedActivity();
		MyQuestionSearchActivity s = open(MyQuestionSearchActivity.class, it);
		((EditText) s.findViewById(R.id.search_edit)).setText(text);
		s.findViewById(R.id.search_btn).performClick();
		shadowOf(caller).receiveResult(it, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
	}

	private TeacherLibrary lib;
	private ListView lv;

	@Before
	public void openDirectory() throws Exception {
		login("13800000001", "123456");
		lib = open(TeacherLibrary.class, intent(TeacherLibrary.class).putExtra("moduleName", "师资库"));
		lv = (ListView) lib.findViewById(R.id.teachlib_list);
		// Page one holds ten teachers, and every test starts from that state.
		waitRows(lv, 10);
	}

	@Test
	public void directoryShowsPagesOfTenAndLoadsMore() throws Exception {
		assertEquals("师资库", text(lib, R.id.teacher_backText));
		assertEquals("王建国|职称:|高级农艺师|专业:|蔬菜栽培|单位:|历下区农广校", rows(lv).get(0));
		loadMore(lv);
		// Page two adds seven rows, giving 17. Index 11 is the second teacher of the new page.
		assertEquals("孙敏", waitRows(lv, 17).get(11).split("\\|")[0]);
	}

	@Test
	public void categoryPickerFiltersTheList() throws Exception {
		lib.findViewById(R.id.searchDq).performClick();
		Intent it = shadowOf(lib).getNextStartedActivity();
		// The category screen is opened with subType "1".
		assertEquals("1", it.getStringExtra("subType"));
		MyQuestionTypeSearchActivity types = open(MyQuestionTypeSearchActivity.class, it);
		ListView list = (ListView) types.findViewById(R.id.type_list);
		assertEquals("[蔬菜, 果树, 畜牧]", waitRows(list, 3).toString());
		// Position 1 is 果树, and its result carries subid "GS".
		list.performItemClick(null, 1, 1);
		assertEquals("GS", shadowOf(types).getResultIntent().getStringExtra("subid"));
		shadowOf(lib).receiveResult(it, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		assertEquals("[张伟, 刘芳, 吴静]", firsts(waitRows(lv, 3)));
	}

	@Test
	public void loadMoreAfterACategoryAddsOnlyThatCategory() throws Exception {
		lib.findViewById(R.id.searchNm).performClick();
		search(lib, "李"); // a name search first: picking a category drops it
		waitRows(lv, 1);
		lib.findViewById(R.id.searchDq).performClick();
		Intent it = shadowOf(lib).getNextStartedActivity();
		MyQuestionTypeSearchActivity types = open(MyQuestionTypeSearchActivity.class, it);
		waitRows((ListView) types.findViewById(R.id.type_list), 3);
		((ListView) types.findViewById(R.id.type_list)).performItemClick(null, 0, 0); // 蔬菜
		shadowOf(lib).receiveResult(it, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		// This waits until the category result has replaced the single row left by the name
		// search.
		TestSupport.waitFor(() -> rows(lv).size() > 1);
		int shown = rows(lv).size();
		loadMore(lv);
		TestSupport.waitFor(() -> rows(lv).size() > shown);
		// These eleven names are page one of the category plus what loadMore added.
		assertEquals("[王建国, 李秀兰, 杨洋, 黄丽, 周强, 徐刚, 郑华, 马超, 何平, 林涛, 高峰]", firsts(rows(lv)));
	}

	@Test
	public void aFailedLoadMoreStopsAndItsPageComesNext() throws Exception {
		// With the key removed, the next page cannot be built. remove returns the old rows so they
		// can be put back.
		Object all = StubHttpServer.state.remove("market_teachers");
		loadMore(lv);
		// The footer view is taken once, and the wait polls its texts until the load-more label
		// returns.
		android.view.View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		TestSupport.waitFor(() -> TestSupport.texts(footer).contains("查看更多"));
		// The failed load keeps the ten rows already shown.
		assertEquals(10, rows(lv).size());
		StubHttpServer.state.put("market_teachers", all);
		loadMore(lv);
		// After the rows are restored, the same second page is requested again and brings the
		// total to 17.
		waitRows(lv, 17);
	}

	@Test
	public void nameSearchReloadsTheList() throws Exception {
		lib.findViewById(R.id.searchNm).performClick();
		search(lib, "李");
		assertEquals("[李秀兰]", firsts(waitRows(lv, 1)));
	}

	@Test
	public void detailShowsTheTeacherCallsAndOpensTheChat() throws Exception {
		// Row 2 is the third teacher, 张伟, whose details are checked below.
		clickRow(lv, 2);
		TeacherLibraryInfo info = open(TeacherLibraryInfo.class, shadowOf(lib).getNextStartedActivity());
		assertEquals("姓名: 张伟", text(info, R.id.infoname_text));
		assertEquals("地址: 山东省.济南市.历下区", text(info, R.id.infodz_text));
		assertEquals("讲课经历:\n\n2015年 果树栽培培训\n2018年 果树栽培讲座\n", text(info, R.id.infojk_text));
		info.findViewById(R.id.teacher_phone).performClick();
		Intent call = shadowOf(info).getNextStartedActivity();
		// The phone button starts ACTION_CALL with a tel: URI built from the teacher's number.
		assertEquals(Intent.ACTION_CALL + " tel:13900000003", call.getAction() + " " + call.getData());
		info.findViewById(R.id.info_sendmsg).performClick();
		Intent chat = shadowOf(info).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("t03 张伟 http://ngt.app.example/head/t03.png", chat.getStringExtra("ID") + " "
				+ chat.getStringExtra("name") + " " + chat.getStringExtra("headUrl"));
	}
}
