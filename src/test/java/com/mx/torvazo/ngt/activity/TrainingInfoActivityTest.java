/*
 * Robolectric tests of the training-class detail screen, reached from TrainingActivity's list and
 * run against StubHttpServer. Helpers open the list through TrainingActivityTest's open, list and
 * rows, tap a row, and build TrainingInfoActivity from the intent the list recorded as started.
 * Each controller built by detail() is kept in `opened` and destroyed after the test. The tests
 * check the shown fields and buttons, the start confirmation, the photo groups handed to
 * TrainingPicActivity and the pager, and uploads started by posting IPitcureSelEvent as the picker
 * does, checked against StubHttpServer.state and StubHttpServer.files.
 */
package com.mx.torvazo.ngt.activity;

import static com.mx.torvazo.ngt.activity.TrainingActivityTest.list;
import static com.mx.torvazo.ngt.activity.TrainingActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.campus.activity.ImagePagerActivity;
import com.campus.activity.WebviewActivity;
import com.mx.torvazo.TestSupport;
import com.mx.torvazo.Interceptor.IPitcureSelEvent;
import com.mx.torvazo.model.TrainInfoMoel;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.notify.NotifyPicsAdd;
import com.mx.torvazo.notify.NotifyPicsAddTest;
import com.mx.torvazo.stub.StubHttpServer;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class TrainingInfoActivityTest {
	/**
	 * Controllers built by detail(); fromDetail() destroys its own controller and never adds it
	 * here.
	 */
	private final List<ActivityController<TrainingInfoActivity>> opened = new ArrayList<>();

	@Before
	public void forgetTheMineCache() throws Exception {
		// Runs TrainingActivityTest's own @Before step, so these tests start from the same state
		// as that class's tests.
		new TrainingActivityTest().forgetTheMineCache();
	}

	@After
	public void closeTheDetails() {
		// A detail screen left alive from an earlier test could still receive the IPitcureSelEvent
		// posts of a later one.
		for (ActivityController<TrainingInfoActivity> c : opened)
			c.destroy(); // off the EventBus
	}

	/** The class list on the 本人 tab of 13800000001. */
	static TrainingActivity mine() throws Exception {
		// TestSupport.waitFor polls, because the mine tab's rows arrive from the stub server after
		// the click.
		TrainingActivity ta = TrainingActivityTest.open("13800000001", "123456");
		ta.findViewById(R.id.train_mineLiner).performClick();
		TestSupport.waitFor(() -> rows(ta).contains("蔬菜种植三班"));
		return ta;
	}

	/** Taps a row (after the list's header) and opens the detail screen it starts. */
	TrainingInfoActivity detail(TrainingActivity ta, int row) {
		// Position 0 is the header, so data row n sits at n + 1; detail(ta, 1) taps position 2,
		// the same position fromDetail taps directly.
		list(ta).performItemClick(null, row + 1, row + 1);
		// Robolectric only records the started intent, so the detail activity is built from it
		// here; setup() takes it through create, start and resume.
		ActivityController<TrainingInfoActivity> c = Robolectric
				.buildActivity(TrainingInfoActivity.class, shadowOf(ta).getNextStartedActivity()).setup();
		opened.add(c);
		return c.get();
	}

	/** What a button of the detail of 果树管理班 (全部 tab, user 13800000001) starts. */
	static Intent fromDetail(int button) throws Exception {
		TrainingActivity ta = TrainingActivityTest.open("13800000001", "123456");
		// Position 2 is data row 1 of the default 全部 tab, the row that
		// detailShowsTheClassAndTheButtonsOfTheChildModules reads as 果树管理班.
		list(ta).performItemClick(null, 2, 2);
		ActivityController<TrainingInfoActivity> c = Robolectric
				.buildActivity(TrainingInfoActivity.class, shadowOf(ta).getNextStartedActivity()).setup();
		c.get().findViewById(button).performClick();
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		c.destroy();
		return next;
	}

	static Button button(TrainingInfoActivity tia, int id) {
		return (Button) tia.findViewById(id);
	}

	static String texts(TrainingInfoActivity tia, int... ids) {
		List<String> texts = new ArrayList<>();
		for (int id : ids)
			texts.add(((TextView) tia.findViewById(id)).getText().toString());
		// List.toString gives the "[a, b, c]" form that the assertions compare against.
		return texts.toString();
	}

	static Intent next(TrainingInfoActivity tia) throws Exception {
		// A one-slot array lets the lambda store the intent; getNextStartedActivity consumes each
		// start it returns, so the poll stops on the first one.
		Intent[] next = new Intent[1];
		TestSupport.waitFor(() -> (next[0] = shadowOf(tia).getNextStartedActivity()) != null);
		return next[0];
	}

	/** One batch through bt2: the photo type, then the picker's pictures; waits for the saved toast. */
	static void upload(TrainingInfoActivity tia, int type, String... names) throws Exception {
		// Resetting means the wait at the end can only be met by a toast from this batch, not by
		// one left from an earlier upload.
		ShadowToast.reset();
		button(tia, R.id.bt2).performClick();
		// The item index is the photo type: type 1 is saved as pic_type "1" and type 3 as "3" in
		// aSecondBatchIsSavedOnceWithItsOwnTypeAndPictures.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
		List<String> paths = new ArrayList<>();
		for (String name : names)
			paths.add(NotifyPicsAddTest.picture(name, 200, 300).getAbsolutePath());
		// The wait below needs names.length new files on top of this count.
		int before = StubHttpServer.files.size();
		// All paths go in one event, joined by ';' with flag 1, the form NotifyPicsAdd posts in
		// NotifyPicsAddTest.
		EventBus.getDefault().post(new IPitcureSelEvent(1, String.join(";", paths)));
		// the main thread waits until every upload is in, as when they all finish before the first message is handled
		for (int i = 0; i < 300 && StubHttpServer.files.size() < before + names.length; i++)
			Thread.sleep(50);
		// The loop above allows up to 300 × 50 ms = 15 s; this further pause also holds the test
		// thread before the toast is polled for.
		Thread.sleep(300);
		TestSupport.waitFor(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void detailShowsTheClassAndTheButtonsOfTheChildModules() throws Exception {
		TrainingActivity ta = TrainingActivityTest.open("13800000001", "123456");
		TrainingInfoActivity tia = detail(ta, 1);
		// The nine field texts in screen order; texts() joins them in the same order as the ids.
		assertEquals("[名称: 果树管理班, 分校: 市中区农广校, 学员数量: 2, 课次: 6, 课时: 18, 开始时间: 2024-03-02, "
				+ "结束时间: 2024-04-02, 授课教师: 李教, 简介:\n 果树管理班，理论与实践结合]",
				texts(tia, R.id.train_name, R.id.train_school, R.id.train_studnetnum, R.id.train_keci, R.id.train_keshi,
						R.id.train_startTime, R.id.train_endTime, R.id.train_teacher, R.id.train_remark));
		// 全部 tab: no start or upload; the other buttons as the child modules of M01 name them
		assertEquals(View.GONE, button(tia, R.id.bt1).getVisibility());
		assertEquals(View.GONE, button(tia, R.id.bt2).getVisibility());
		List<String> shown = new ArrayList<>();
		// Collects the labels of the visible buttons among bt3 to bt7; all five are expected.
		for (int id : new int[] { R.id.bt3, R.id.bt4, R.id.bt5, R.id.bt6, R.id.bt7 })
			if (button(tia, id).getVisibility() == View.VISIBLE)
				shown.add(button(tia, id).getText().toString());
		assertEquals("[课程安排, 满意度评价, 教材目录, 验收报告, 培训课件]", shown.toString());
		button(tia, R.id.bt6).performClick();
		Intent report = shadowOf(tia).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("验收报告", report.getStringExtra("title"));
		// Building the web screen shows the address it loads, with class_id TC02 and the user's
		// jid appended to the report path.
		WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, report).setup().get();
		assertEquals("http://app.example/interface/caReport.action?class_id=TC02&jid=13800000001",
				shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		// the report page itself, at the address the screen opens
		String html = new String(new URL(report.getStringExtra("url")).openStream().readAllBytes(),
				StandardCharsets.UTF_8);
		assertTrue(html, html.contains("<h3>果树管理班 验收报告</h3>"));
	}

	@Test
	public void confirmingTheStartTurnsTheButtonAndTheListRow() throws Exception {
		// On the mine tab, row 0 is a class not yet started, so bt1 offers the start confirmation.
		TrainingActivity ta = mine();
		TrainingInfoActivity tia = detail(ta, 0);
		assertEquals("确认开课", button(tia, R.id.bt1).getText().toString());
		button(tia, R.id.bt2).performClick(); // not started: no upload
		assertEquals("请先确认开课再上传照片", ShadowToast.getTextOfLatestToast());
		// No dialog means the photo-type chooser that bt2 opens was never shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		button(tia, R.id.bt1).performClick();
		// Confirmation goes through the stub server, so the test waits for the button to change.
		TestSupport.waitFor(() -> "查看照片".equals(button(tia, R.id.bt1).getText().toString()));
		assertEquals("开课成功!", ShadowToast.getTextOfLatestToast());
		// List position 1 is data row 0 after the header; the list model and the server's first
		// train_classes entry both now hold status 1.
		assertEquals(1, ((TrainInfoMoel) list(ta).getItemAtPosition(1)).getStatus());
		assertEquals(1, StubHttpServer.state.getJSONArray("train_classes").getJSONObject(0).getInt("status"));
	}

	@Test
	public void photosAreShownInTheirFourGroupsAndOpenThePager() throws Exception {
		// Row 1 of the mine tab is already started, so bt1 opens the photos straight away.
		TrainingInfoActivity tia = detail(mine(), 1);
		button(tia, R.id.bt1).performClick(); // 查看照片
		Intent pics = next(tia);
		// The seed's three photos: two in list0, none in list1 and one in list2.
		assertEquals(2, pics.getStringArrayListExtra("list0").size());
		assertEquals(0, pics.getStringArrayListExtra("list1").size());
		assertEquals("[http://app.example/pics/tc02_c.jpg]", pics.getStringArrayListExtra("list2").toString());
		TrainingPicActivity tpa = Robolectric.buildActivity(TrainingPicActivity.class, pics).setup().get();
		GridView one = (GridView) tpa.findViewById(R.id.gviewone);
		assertEquals(2, one.getAdapter().getCount());
		// Tapping grid position 1 opens the pager at index 1 over the same list0 addresses.
		one.performItemClick(null, 1, 1);
		Intent pager = shadowOf(tpa).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(1, pager.getExtras().getInt("img_position"));
		assertEquals(pics.getStringArrayListExtra("list0"), pager.getExtras().getStringArrayList("imgs"));
	}

	@Test
	public void aFailedPictureQueryOpensNoPictures() throws Exception {
		TrainingInfoActivity tia = detail(mine(), 1);
		// Without train_photos the stub's photo query fails, yet the screen still opens, with
		// empty groups.
		StubHttpServer.state.remove("train_photos");
		button(tia, R.id.bt1).performClick(); // 查看照片
		assertEquals(0, next(tia).getStringArrayListExtra("list0").size());
	}

	@Test
	public void pickedPhotosAreUploadedAndSavedUnderTheChosenType() throws Exception {
		TrainingInfoActivity tia = detail(mine(), 1);
		button(tia, R.id.bt2).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 实践培训时期照片
		Intent album = shadowOf(tia).getNextStartedActivity();
		assertEquals(NotifyPicsAdd.class.getName(), album.getComponent().getClassName());
		// The picker is asked for up to 9 pictures.
		assertEquals(9, album.getIntExtra("count", 0));
		// the picker hands its choice over as an event
		String a = NotifyPicsAddTest.picture("t1.png", 300, 200).getAbsolutePath();
		String b = NotifyPicsAddTest.picture("t2.png", 200, 300).getAbsolutePath();
		EventBus.getDefault().post(new IPitcureSelEvent(1, a + ";" + b));
		TestSupport.waitFor(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray photos = StubHttpServer.state.getJSONArray("train_photos");
		// The seed's 3 photos plus the 2 new ones; indexes 3 and 4 are the new rows.
		assertEquals(5, photos.length());
		for (int i = 3; i < 5; i++) {
			assertEquals("1", photos.getJSONObject(i).getString("pic_type"));
			// Each saved address must point at a file the stub actually received.
			String path = new java.net.URL(photos.getJSONObject(i).getString("resource_img_url")).getPath();
			assertTrue(StubHttpServer.files.containsKey(path));
		}
		button(tia, R.id.bt1).performClick(); // the next look shows them
		assertEquals(2, next(tia).getStringArrayListExtra("list1").size());
	}

	@Test
	public void aSecondBatchIsSavedOnceWithItsOwnTypeAndPictures() throws Exception {
		TrainingInfoActivity tia = detail(mine(), 1);
		upload(tia, 1, "b1.png", "b2.png");
		upload(tia, 3, "b3.png");
		JSONArray photos = StubHttpServer.state.getJSONArray("train_photos");
		// Exactly 6 rows means the second batch did not save the first batch's pictures again.
		assertEquals(6, photos.length()); // the seed's 3, then 2 and 1
		List<String> types = new ArrayList<>();
		Set<String> saved = new HashSet<>();
		for (int i = 3; i < 6; i++) {
			types.add(photos.getJSONObject(i).getString("pic_type"));
			saved.add(new java.net.URL(photos.getJSONObject(i).getString("resource_img_url")).getPath());
		}
		assertEquals("[1, 1, 3]", types.toString());
		// With 6 rows, the three new rows name three distinct paths, and these are exactly the
		// files the stub received.
		assertEquals(StubHttpServer.files.keySet(), saved); // each uploaded picture saved once
	}
}
