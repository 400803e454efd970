/*
 * Checks that the DBinfo reply cache keeps one reply per URL key, where a second insert replaces
 * the first, and that deleting the key leaves an empty string and a count of zero.
 */
package com.campus.conmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBinfoTest {
	/** The path is in the app's data folder, which a device has: make it here. */
	static DBinfo cache() {
		// The test file system lacks the folder holding DB_PATH, so it is created before the
		// database is opened.
		new File(DBinfo.DB_PATH).getParentFile().mkdirs();
		return DBinfo.Instance();
	}

	@Test
	public void keepsOneDecodedReplyPerUrlUntilDeleted() throws Exception {
		DBinfo db = cache();
		String url = "taskQuery_D01_1_2026-01-05";
		// Deleting first keeps a row left by another test from changing the counts below.
		db.deleteJson(url);
		assertEquals("", db.getJsonString(url));
		assertEquals(0, db.getJsonCount(url));
		assertTrue(db.insertjson(url, "{\"data\":{\"taskname\":\"早间广播\"}}"));
		assertTrue(db.insertjson(url, "{\"data\":{\"taskname\":\"午间通知\"}}"));
		// Two inserts under one key leave one row holding the later reply.
		assertEquals(1, db.getJsonCount(url));
		assertEquals("{\"data\":{\"taskname\":\"午间通知\"}}", db.getJsonString(url));
		assertTrue(db.deleteJson(url));
		assertEquals("", db.getJsonString(url));
	}
}
