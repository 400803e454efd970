/*
 * Drives UpdataTaskToServer.sendTaskToServer against the stub HTTP server and checks the codes it
 * passes to its callback. A text task is stored with the logged-in user as creator, and a file
 * task first uploads the file as a resource whose code becomes the task's resid. A conflict reply
 * gives 2 and a dialog whose positive button resubmits with force, giving 0. An unreadable reply,
 * a failing route and a missing file each give -2, and with no network a toast is shown and the
 * callback never runs.
 */
package com.campus.conmon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.mx.torvazo.TestSupport;
import com.mx.torvazo.stub.StubHttpServer;

@RunWith(RobolectricTestRunner.class)
public class UpdataTaskToServerTest {
	private Activity activity;
	/**
	 * Every code passed to the upload callback, in order.
	 */
	private final List<Integer> results = new ArrayList<Integer>();
	private UpdataTaskToServer upload;

	@Before
	public void loggedIn() throws Exception {
		TestSupport.login("13800000002", "654321");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		upload = new UpdataTaskToServer(activity, results::add);
	}

	/**
	 * The upload replies arrive on background work, so the looper is run until n codes have been
	 * recorded.
	 */
	private void waitForResults(final int n) throws Exception {
		TestSupport.waitFor(() -> results.size() >= n);
	}

	/**
	 * Looks a task up by id in the stub server's stored tasks; null when it is not there.
	 */
	private static JSONObject task(String id) throws Exception {
		JSONArray tasks = StubHttpServer.state.getJSONArray("settings_tasks");
		for (int i = 0; i < tasks.length(); i++)
			if (tasks.getJSONObject(i).getString("taskid").equals(id))
				return tasks.getJSONObject(i);
		return null;
	}

	@Test
	public void textTaskIsPosted() throws Exception {
		// Plain text is sent as the task content; 0 is the success code.
		upload.sendTaskToServer("T100", "午间通知", "下午两点到田间集合", "A1", "1", 0, "2026-01-05 12:00:00", 0, "", "2",
				false);
		waitForResults(1);
		assertEquals("[0]", results.toString());
		JSONObject t = task("T100");
		assertEquals("下午两点到田间集合", t.getString("taskcontent"));
		assertEquals("13800000002", t.getString("creater"));
		// The progress dialog shown during the upload must be closed once the reply is handled.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void fileTaskUploadsTheFileAndSendsItsRmsCode() throws Exception {
		File voice = new File(activity.getFilesDir(), "voice1.mp3");
		Files.write(voice.toPath(), new byte[] { 1, 2, 3, 4, 5 });
		// Here the content is a file path, so the file goes up first and 12 is the stored
		// duration.
		upload.sendTaskToServer("T200", "语音通知", voice.getPath(), "A2", "1", 12, "2026-01-05 13:00:00", 3, "", "1",
				false);
		waitForResults(1);
		assertEquals("[0]", results.toString());
		JSONObject res = StubHttpServer.state.getJSONArray("settings_resources").getJSONObject(0);
		assertEquals("voice1.mp3", res.getString("name"));
		assertEquals("李教", res.getString("username"));
		// The bytes served at the resource URL must match the local file, so the whole file was
		// sent.
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, StubHttpServer.files.get(res.getString("url")));
		JSONObject t = task("T200");
		assertEquals(res.getString("rmsCode"), t.getString("resid"));
		assertEquals(12, t.getInt("timelong"));
	}

	@Test
	public void conflictAsksAndForcesTheTask() throws Exception {
		// The stub answers this task with a conflict, reported as code 2 before any dialog action.
		upload.sendTaskToServer("T300", "早间新闻", "今日天气晴", "A1", "1", 0, "2026-01-05 08:00:00", 0, "", "1", false);
		waitForResults(1);
		assertEquals("[2]", results.toString());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("和平台上的任务发生冲突是否强制提交？", shadowOf(ask).getMessage().toString());

		// Confirming resubmits the same task with force, which adds the 0 and stores its content.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForResults(2);
		assertEquals("[2, 0]", results.toString());
		assertEquals("今日天气晴", task("T300").getString("taskcontent"));
		assertEquals(null, task("T0001"));
	}

	@Test
	public void unreadableOrFailedReplyEndsTheSubmit() throws Exception {
		// An HTML page instead of JSON must end the submit with -2 rather than throw.
		StubHttpServer.state.put("settings_maintenance", "<html>系统维护中</html>");
		upload.sendTaskToServer("T600", "通知", "内容", "A1", "1", 0, "2026-01-05 10:00:00", 0, "", "1", false);
		waitForResults(1);
		StubHttpServer.state.remove("settings_maintenance");
		// Removing the stored tasks makes the stub route answer with HTTP 500.
		StubHttpServer.state.remove("settings_tasks"); // the route fails: HTTP 500
		upload.sendTaskToServer("T601", "通知", "内容", "A1", "1", 0, "2026-01-05 11:00:00", 0, "", "1", false);
		waitForResults(2);
		// A path with no file fails before anything is posted, still with -2.
		upload.sendTaskToServer("T602", "语音通知", "/sdcard/gone.mp3", "A2", "1", 12, "2026-01-05 12:00:00", 3, "", "1",
				false);
		waitForResults(3);
		assertEquals("[-2, -2, -2]", results.toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void noNetworkSendsNothing() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network must stop the send before any request, so results stays empty without
		// waiting.
		shadowOf(cm).setActiveNetworkInfo(null);
		upload.sendTaskToServer("T500", "通知", "内容", "A1", "1", 0, "2026-01-05 10:00:00", 0, "", "1", false);
		assertEquals("没有可用网络！", ShadowToast.getTextOfLatestToast());
		assertEquals("[]", results.toString());
	}
}
