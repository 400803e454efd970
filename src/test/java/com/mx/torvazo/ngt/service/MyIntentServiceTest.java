/*
 * Tests MyIntentService's play-log upload, started with flagTask "PlayLog" and a flagFrom of "0",
 * "1" or "". Before each test the play_log table holds three rows, two of type 0 and one of type
 * 1. After each service run the tests compare what the stub server stored with the rows left
 * locally. flagFrom "0" sends type-0 rows to settings_rms_logs, "1" sends type-1 rows to
 * settings_news_logs, and "" sends both; uploaded rows are deleted, and rows from a failed upload
 * stay.
 */
package com.mx.torvazo.ngt.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.campus.conmon.PreferencesUtils;
import com.mx.torvazo.TestSupport;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.stub.StubHttpServer;

@RunWith(RobolectricTestRunner.class)
public class MyIntentServiceTest {
	private Context context;

	@Before
	public void loggedInWithLogs() throws Exception {
		TestSupport.login("13800000001", "123456");
		context = RuntimeEnvironment.getApplication();
		// The table is emptied first, so only the three rows inserted below exist.
		DBManager.Instance(context).getTbPlayLog().delVideoPlayTimeLog();
		// Each entry is type, res_id and time_long; all share the same play_time.
		String[][] logs = { { "0", "R01", "120" }, { "1", "N01", "30" }, { "0", "R02", "45" } };
		for (String[] l : logs)
			DBManager.Instance(context).getWritableDatabase().execSQL(
					"INSERT INTO play_log (type, res_id, time_long, play_time) VALUES (?, ?, ?, ?)",
					new Object[] { l[0], l[1], Integer.parseInt(l[2]), "2026-01-05 09:00:00" });
	}

	private static void upload(String from) throws Exception {
		// startCommand(0, 1) delivers the intent; the service is done once it stops itself, which
		// the poll waits for.
		final MyIntentService service = Robolectric.buildService(MyIntentService.class,
				new Intent().putExtra("flagTask", "PlayLog").putExtra("flagFrom", from)).create().startCommand(0, 1)
				.get();
		TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
	}

	private String local() {
		Cursor c = DBManager.Instance(context).getReadableDatabase()
				.rawQuery("SELECT res_id FROM play_log ORDER BY type, id", null);
		String ids = "";
		while (c.moveToNext())
			ids += c.getString(0) + " ";
		c.close();
		return ids.trim();
	}

	private static String served(String key, String id) throws Exception {
		JSONArray logs = StubHttpServer.state.getJSONArray(key);
		String out = "";
		for (int i = 0; i < logs.length(); i++)
			out += logs.getJSONObject(i).getString(id) + "/" + logs.getJSONObject(i).getInt("timeLong") + " ";
		return out.trim();
	}

	@Test
	public void eachKindGoesToItsServerAndIsThenDeleted() throws Exception {
		upload("0");
		assertEquals("R01/120 R02/45", served("settings_rms_logs", "resId"));
		// Only the type-1 row is left after the type-0 upload.
		assertEquals("N01", local());
		upload("1");
		assertEquals("N01/30", served("settings_news_logs", "newsid"));
		assertEquals("", local());
	}

	@Test
	public void otherUploadsBothKindsAndClearsTheTable() throws Exception {
		upload("");
		assertEquals("R01/120 R02/45", served("settings_rms_logs", "resId"));
		assertEquals("N01/30", served("settings_news_logs", "newsid"));
		assertEquals("", local());
	}

	@Test
	public void failedUploadKeepsTheLogs() throws Exception {
		// Overwriting EncodeStr with a value the stub rejects makes all three uploads fail.
		PreferencesUtils.putSharePre(context, "EncodeStr", "expired-token");
		upload("0");
		upload("1");
		upload("");
		assertEquals("", served("settings_rms_logs", "resId") + served("settings_news_logs", "newsid"));
		assertEquals("R01 R02 N01", local());
	}
}
