/*
 * Tests the notification settings screen. Its voice and shake switches are written to the
 * my_setting table, and NotifyControl reads them when it posts a message notification. The test
 * drops the table first, then toggles the switches and checks the stored row, the switch icons and
 * the flags of the posted notification.
 */
package com.mx.torvazo.ngt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.widget.ImageView;

import com.mx.torvazo.control.NotifyControl;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.model.StudyMessage;
import com.mx.torvazo.ngt.R;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {
	/**
	 * Returns the first my_setting row as "voice,shake", e.g. "0,1" once voice is off, or "none"
	 * when the table has no row. The cursor is closed in every case.
	 */
	private static String row(Context context) {
		Cursor c = DBManager.Instance(context).getReadableDatabase().rawQuery("SELECT voice, shake FROM my_setting",
				null);
		try {
			return c.moveToFirst() ? c.getInt(0) + "," + c.getInt(1) : "none";
		} finally {
			c.close();
		}
	}

	private static int icon(NoticeActivity a, int id) {
		// The on or off state of a switch shows as the drawable resource its icon was created
		// from.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void switchesAreStoredAndReadByNotifyControl() throws Exception {
		// Dropping the table means the first check sees the screen's default of both switches on.
		DBManager.Instance(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.execSQL("DROP TABLE IF EXISTS my_setting");
		NoticeActivity notice = Robolectric
				.buildActivity(NoticeActivity.class, AboutViewActivityTest.fromFourthTab(R.id.row_notice)).setup().get();
		assertEquals("1,1", row(notice));
		assertEquals(R.drawable.campus_open_sel, icon(notice, R.id.voice_image));
		assertEquals(R.drawable.campus_open_sel, icon(notice, R.id.shake_image));

		notice.findViewById(R.id.voice).performClick();
		assertEquals("0,1", row(notice));
		assertEquals(R.drawable.campus_closeed_sel, icon(notice, R.id.voice_image));

		StudyMessage message = new StudyMessage();
		message.setToJid("13800000002@ngt.app.example");
		message.setToName("李教");
		message.setMessageType(1);
		message.setTextContent("你好");
		// With voice off and shake on, the posted notification must carry the vibrate default but
		// not the sound default.
		new NotifyControl(notice).onReceiveOneMessage(Collections.singletonList(message));
		NotificationManager nm = (NotificationManager) notice.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// Masks out every other default flag so only vibrate and sound are compared.
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & (Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND));

		notice.findViewById(R.id.shake).performClick();
		assertEquals("0,0", row(notice));
	}
}
