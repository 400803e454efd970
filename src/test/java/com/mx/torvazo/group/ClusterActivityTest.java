/*
 * Robolectric test of the group screen. It logs in, creates a group through the create dialog with
 * a picture attached, and checks the list row. It also checks that the stub server kept the
 * picture's bytes under the group's headphoto address. Then it submits the same name again and
 * expects the duplicate-name toast. rows and create drive the screen, and each test step waits on
 * a toast because group creation finishes asynchronously.
 */
package com.mx.torvazo.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.mx.torvazo.TestSupport;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.stub.StubHttpServer;

@RunWith(RobolectricTestRunner.class)
public class ClusterActivityTest {
	/**
	 * Builds every adapter row with getView and collects its texts, so the whole list compares as
	 * one string: an empty list gives "[]", and one group gives "[[果树交流群, 交流种植经验, 1人]]".
	 */
	private static String rows(ClusterActivity a) {
		ListView list = (ListView) a.findViewById(R.id.cluster_list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(TestSupport.texts(list.getAdapter().getView(i, null, list)).toString());
		return out.toString();
	}

	/**
	 * Fills the dialog that the create button just opened. When photo is non-null, the intent that
	 * the pick button started for a result is answered with RESULT_OK and the file's Uri before
	 * the positive button submits. With null, no picture is picked at all.
	 */
	private static void create(ClusterActivity a, String name, File photo) {
		a.findViewById(R.id.cluster_create).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dlg.findViewById(R.id.cluster_name)).setText(name);
		((EditText) dlg.findViewById(R.id.cluster_remark)).setText("交流种植经验");
		if (photo != null) {
			dlg.findViewById(R.id.cluster_pick_photo).performClick();
			Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		}
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void createsAGroupWithAPictureAndListsItRefusesATakenName() throws Exception {
		TestSupport.login("13800000001", "123456");
		ClusterActivity a = Robolectric.buildActivity(ClusterActivity.class,
				new Intent().putExtra("cluster_type", "0")).setup().get();
		assertEquals("[]", rows(a));
		File photo = File.createTempFile("group", ".png");
		// Exactly four bytes are written, so the upload can be checked whole by its length below.
		Files.write(photo.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		create(a, "果树交流群", photo);
		TestSupport.waitFor(() -> "群组创建成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[[果树交流群, 交流种植经验, 1人]]", rows(a));
		// The stub keeps uploads keyed by path, so the address is cut from "/files/" onward to
		// look up the stored bytes.
		String url = StubHttpServer.state.getJSONArray("contacts_clusters").getJSONObject(0).getString("headphoto");
		assertEquals(4, StubHttpServer.files.get(url.substring(url.indexOf("/files/"))).length);

		// Same name, no picture: the server refuses it.
		create(a, "果树交流群", null);
		TestSupport.waitFor(() -> "群组名称已存在".equals(ShadowToast.getTextOfLatestToast()));
	}
}
