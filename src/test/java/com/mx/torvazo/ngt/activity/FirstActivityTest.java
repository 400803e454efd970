/*
 * Drives the home page of the main tab screen: the module grid, the banner pager and the
 * latest-news store, all fed by the stub HTTP server. openHome logs in, builds the main screen and
 * waits for all 11 grid cells, and most tests start from it. Helpers read cell names, tap a cell
 * by name and return the screen it started, locate cached icon files on external storage, and tell
 * whether a cell still shows the placeholder. Tests change the stub server's state or the stored
 * profile before acting, then check intents, dialogs, toasts and database rows.
 */
package com.mx.torvazo.ngt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.activity.WebviewActivity;
import de.greenrobot.event.EventBus;
import com.mx.torvazo.TestSupport;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.StudyNews;
import com.mx.torvazo.news.News;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.ngt.service.StudyService;
import com.mx.torvazo.serversubscription.NongYeResource;
import com.mx.torvazo.serversubscription.ServerSubscriptionActivity;
import com.mx.torvazo.stub.StubHttpServer;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {
	/** Logs in and opens the main screen: the login reply's top-level modules, then the user's subscription. */
	public static MainTabActivity openHome() throws Exception {
		Intent next = TestSupport.login("13800000001", "123456");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		final GridView grid = grid(main);
		// 11 is the 10 top-level modules plus one subscription cell, so waiting for 11 also waits
		// for the subscription reply.
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 11);
		return main;
	}

	static GridView grid(MainTabActivity main) {
		// The grid is looked up on the tab host's current page, which is the home page right after
		// setup.
		return (GridView) main.getTabHost().getCurrentView().findViewById(R.id.top_gridview);
	}

	static List<String> names(GridView grid) {
		List<String> names = new ArrayList<String>();
		// Builds each cell afresh through the adapter, so the names follow adapter order, which is
		// also click order.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.name)).getText()
					.toString());
		return names;
	}

	/** Taps the module of that name; returns the screen it opened (null if none). */
	static Intent tap(Activity host, GridView grid, String name) {
		// The position is the name's index in names(grid). A name not in the grid gives -1. The
		// returned intent is consumed, so the next read sees only later starts.
		grid.performItemClick(null, names(grid).indexOf(name), 0);
		return shadowOf(host).getNextStartedActivity();
	}

	/** The cached icon file of a picture URL. */
	static File iconFile(String url) throws Exception {
		return new File(Environment.getExternalStorageDirectory(),
				"amisNgt/subpic/" + URLEncoder.encode(URLEncoder.encode(url, "UTF-8"), "UTF-8"));
	}

	/** Whether a cell shows the placeholder (the resource's shared drawable state). */
	static boolean placeholder(View cell) {
		// Drawables loaded from the same resource share one ConstantState, so an identical state
		// means the cell still shows nx_icons00.
		return ((ImageView) cell.findViewById(R.id.image)).getDrawable().getConstantState() == cell.getResources()
				.getDrawable(R.drawable.nx_icons00, null).getConstantState();
	}

	static void profileArea(Activity a, String local) {
		// Changes the area of the cached own profile in place; no server call is made.
		KernerHouse.instance().getMyInfo(a).setLocal(local);
	}

	@Test
	public void gridShowsTheModulesThreeToARowAndCachesEachIcon() throws Exception {
		MainTabActivity main = openHome();
		GridView grid = grid(main);
		// placeholder until the icon is downloaded
		File icon = iconFile("http://ngt.server.example/icons/px.png");
		assertTrue(!icon.exists());
		// A cell built before the download finishes shows the placeholder.
		View first = grid.getAdapter().getView(0, null, grid);
		assertTrue(placeholder(first));
		TestSupport.waitFor(() -> icon.exists());
		assertEquals("[培训班, 师资库, 供求信息, 田间学校, 农业新闻, 推送订阅, 必修考试, 选修考试, 更多, 课件资源, 蔬菜种植]",
				names(grid).toString());
		// The grid has not been laid out yet, so it is measured at the full screen width before
		// its column count is read.
		grid.measure(View.MeasureSpec.makeMeasureSpec(MainTabActivity.gScreenWidth, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		assertEquals(3, grid.getNumColumns());
		// A cell built after the icon file exists no longer uses the placeholder.
		assertFalse(placeholder(grid.getAdapter().getView(0, null, grid)));
	}

	@Test
	public void bannersAreStoredShownWithDotsAndOpenTheirPage() throws Exception {
		MainTabActivity main = Robolectric
				.buildActivity(MainTabActivity.class, TestSupport.login("13800000001", "123456")).setup().get();
		View page = main.getTabHost().getCurrentView();
		final ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
		// two banners (the school's) and two mirror pages
		TestSupport.waitFor(() -> pager.getAdapter().getCount() == 4);
		// With banners present, the default title picture is hidden and the pager's layout is
		// shown.
		assertEquals(View.GONE, page.findViewById(R.id.title_image).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.relativelayout).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.image1).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.image2).getVisibility());
		List<StudyNews> stored = new ArrayList<StudyNews>();
		DBManager.Instance(main).getNewsDb().queryHomemain(stored);
		// The stored banner keeps its picture as Base64 text. Decoding it into a bitmap shows that
		// the image bytes were saved, not just a link.
		byte[] png = Base64.decode(stored.get(0).getImageBmp(), Base64.DEFAULT);
		assertNotNull(BitmapFactory.decodeByteArray(png, 0, png.length));
		PagerAdapter adapter = pager.getAdapter();
		((View) adapter.instantiateItem(pager, 1)).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("详 情", web.getStringExtra("title"));
		assertEquals("http://ngt.app.example/news/b1.html", web.getStringExtra("url"));
		// the second banner has no page to open
		((View) adapter.instantiateItem(pager, 2)).performClick();
		// getNextStartedActivity consumes each start, so null here means the second click started
		// nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
		// the latest news go to the same table, newest first
		TestSupport.waitFor(() -> lastNews(main).size() == 3);
		assertEquals("[小麦春季管理要点, 蔬菜大棚通风, 农机补贴政策]", lastNews(main).toString());
	}

	private static List<String> lastNews(Activity a) {
		List<String> titles = new ArrayList<String>();
		// Rows of type lastnews, ordered by _id, which is insertion order.
		Cursor c = DBManager.Instance(a).getReadableDatabase()
				.rawQuery("SELECT title FROM news WHERE type=? ORDER BY _id", new String[] { "lastnews" });
		while (c.moveToNext())
			titles.add(c.getString(0));
		c.close();
		return titles;
	}

	@Test
	public void closingTheHomeStopsTheBannerTicksAndLeavesTheEventBus() throws Exception {
		// The controller is kept so the test can destroy the screen itself.
		var home = Robolectric.buildActivity(MainTabActivity.class, TestSupport.login("13800000001", "123456")).setup();
		// firstPage is read by reflection to reach the home page object and its handler.
		FirstActivity page = ReflectionHelpers.getField(home.get(), "firstPage");
		// Message 1 on the page's handler is the pending banner tick; the test waits until one is
		// queued.
		TestSupport.waitFor(() -> page.handler.hasMessages(1));
		home.destroy();
		// Destroying the screen must remove the queued tick and unregister the page from the
		// default EventBus.
		assertFalse(page.handler.hasMessages(1));
		assertFalse(EventBus.getDefault().isRegistered(page));
	}

	@Test
	public void withoutBannersTheDefaultPictureStays() throws Exception {
		Intent next = TestSupport.login("13800000001", "123456");
		// Banners are emptied before the home screen is built.
		StubHttpServer.state.put("home_banners", new JSONArray());
		// a fresh install: nothing stored yet
		DBManager.Instance(RuntimeEnvironment.getApplication()).getNewsDb().replaceNews("homemain",
				new ArrayList<StudyNews>());
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		View page = main.getTabHost().getCurrentView();
		// The news arriving shows that loading has finished. Without this wait, a pager count of 0
		// would pass before any reply came.
		TestSupport.waitFor(() -> lastNews(main).size() == 3);
		assertEquals(0, ((ViewPager) page.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(View.VISIBLE, page.findViewById(R.id.title_image).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.relativelayout).getVisibility());
	}

	@Test
	public void eachHomeModuleOpensItsScreen() throws Exception {
		MainTabActivity main = openHome();
		GridView grid = grid(main);
		// Each tap consumes the intent it started, so every check reads only that module's screen.
		Intent i = tap(main, grid, "培训班");
		assertEquals(TrainingActivity.class.getName(), i.getComponent().getClassName());
		// Each screen gets its module code under its own key: "moduleCode" here, "module_code" for
		// 更多.
		assertEquals("M01", i.getStringExtra("moduleCode"));
		assertEquals(SchoolField.class.getName(), tap(main, grid, "田间学校").getComponent().getClassName());
		i = tap(main, grid, "农业新闻");
		assertEquals(News.class.getName(), i.getComponent().getClassName());
		assertEquals("NEWS", i.getStringExtra("texttype"));
		i = tap(main, grid, "更多");
		assertEquals(ChildMenuActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("M09", i.getStringExtra("module_code"));
		// resource1 opens the course resources (it used to open nothing)
		i = tap(main, grid, "课件资源");
		assertEquals(CourseResourceActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("resource1", i.getStringExtra("type"));
		// texttype is an empty string, not a missing extra.
		assertEquals("", i.getStringExtra("texttype"));
	}

	@Test
	public void anIncompleteProfileIsCompletedBeforeTheSubscriptionsOpen() throws Exception {
		MainTabActivity main = openHome();
		Robolectric.buildService(StudyService.class).create();
		// An area with only one level counts as incomplete. The last test sets two levels,
		// "山东省.济南市", and the subscription then opens directly.
		profileArea(main, "山东省");
		// The tap starts no screen and shows a dialog instead.
		assertNull(tap(main, grid(main), "推送订阅"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请先完善您的姓名或所属区域信息", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
		dialog.findViewById(R.id.btn_ok).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PerfectNameAreaActivity.class.getName(), next.getComponent().getClassName());
		PerfectNameAreaActivity perfect = Robolectric.buildActivity(PerfectNameAreaActivity.class, next).setup()
				.get();
		perfect.findViewById(R.id.user_name).performClick();
		Intent edit = shadowOf(perfect).getNextStartedActivity();
		assertEquals("张农", edit.getStringExtra("contents"));
		// The name editor replies with result code 101 and the new name.
		shadowOf(perfect).receiveResult(edit, 101, new Intent().putExtra("name", "张新农"));
		perfect.findViewById(R.id.user_location).performClick();
		Intent area = shadowOf(perfect).getNextStartedActivity();
		// A cancelled area choice comes first; the later OK result must still be taken.
		shadowOf(perfect).receiveResult(area, Activity.RESULT_CANCELED, null); // left without a result
		shadowOf(perfect).receiveResult(area, Activity.RESULT_OK,
				new Intent().putExtra("location", "山东省.济南市.市中区").putExtra("areaid", "370102"));
		perfect.findViewById(R.id.commit_btn).performClick();
		// The commit sends the profile to the stub server and finishes the screen when done, which
		// the truename check then confirms.
		TestSupport.waitFor(() -> perfect.isFinishing());
		assertEquals("张新农", StubHttpServer.findUser("13800000001").getString("truename"));
		// the tapped module opens now
		Intent sub = shadowOf(main).getNextStartedActivity();
		assertEquals(ServerSubscriptionActivity.class.getName(), sub.getComponent().getClassName());
	}

	@Test
	public void examsOpenThePaperOrTellWhyNot() throws Exception {
		MainTabActivity main = openHome();
		GridView grid = grid(main);
		// required: learning done, not examined yet; the reply takes 1.5 s
		StubHttpServer.state.getJSONObject("home_exams").getJSONObject("13800000001").getJSONObject("required")
				.put("reply_ms", 1500);
		grid.performItemClick(null, names(grid).indexOf("必修考试"), 0);
		// peekNextStartedActivity leaves the intent in place for the getNextStartedActivity call
		// that follows.
		TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent paper = shadowOf(main).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), paper.getComponent().getClassName());
		assertEquals("http://api.example/paper/p1.html", paper.getStringExtra("url"));
		// elective T01: not enough study time; OK only
		AlertDialog tip = examDialog(grid, "选修考试");
		// The message carries the set minutes (90) and the studied minutes (35) from the server's
		// T01 entry.
		assertEquals("学习时长尚未到达设定值，无法进行考试\n设定时长:90分钟；   学习时长:35分钟",
				((TextView) tip.findViewById(R.id.tv_msg)).getText().toString());
		// The cancel button's container is hidden, so only OK is offered.
		assertEquals(View.GONE, tip.findViewById(R.id.ll_cancel_container).getVisibility());
		tip.findViewById(R.id.btn_ok).performClick();
		// examined already: the score, and OK retakes the exam
		JSONObject t01 = StubHttpServer.state.getJSONObject("home_exams").getJSONObject("13800000001")
				.getJSONObject("elective").getJSONObject("T01");
		// The statuses and score are strings, and "1" marks learning done and the paper taken,
		// with score 76.
		t01.put("learn_status", "1").put("paper_status", "1").put("paper_score", "76");
		tip = examDialog(grid, "选修考试");
		assertEquals("您已经通过了考试，是否重新考试？\n考试分数:76", ((TextView) tip.findViewById(R.id.tv_msg)).getText().toString());
		tip.findViewById(R.id.btn_ok).performClick();
		assertEquals("http://api.example/paper/p2.html", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
		// the server knows no course: its message is shown
		StubHttpServer.state.getJSONObject("home_exams").remove("13800000001");
		// Clears older toasts, so the wait below only sees one shown by this click.
		ShadowToast.reset();
		grid.performItemClick(null, names(grid).indexOf("必修考试"), 0);
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("没有找到您的课程", ShadowToast.getTextOfLatestToast());
	}

	private static AlertDialog examDialog(GridView grid, String name) throws Exception {
		// getLatestAlertDialog keeps returning the last dialog. Waiting for a different instance
		// keeps a second call from returning the previous tip at once.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		grid.performItemClick(null, names(grid).indexOf(name), 0);
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void subscriptionsJoinTheGridWithTheirPosters() throws Exception {
		MainTabActivity main = openHome();
		GridView grid = grid(main);
		// The subscription follows the 10 modules, at index 10.
		assertEquals("蔬菜种植", names(grid).get(10));
		String poster = "http://ngt.server.example/posters/g01.png";
		TestSupport.waitFor(() -> iconFile(poster).exists());
		// A freshly built cell shows the poster once its file is cached.
		TestSupport.waitFor(() -> !placeholder(grid.getAdapter().getView(10, null, grid)));
		// A two-level area counts as complete, so the tap opens the resource screen instead of the
		// profile prompt.
		profileArea(main, "山东省.济南市");
		Intent i = tap(main, grid, "蔬菜种植");
		assertEquals(NongYeResource.class.getName(), i.getComponent().getClassName());
		assertEquals("G01", i.getStringExtra("subid"));
		// The poster URL is passed on under the "haibao" extra.
		assertEquals(poster, i.getStringExtra("haibao"));
	}
}
