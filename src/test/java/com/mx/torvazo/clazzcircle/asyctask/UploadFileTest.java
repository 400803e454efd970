/*
 * Uploads a generated 640 by 480 picture through UploadFile and checks the callbacks: a success on
 * the main thread whose result holds a URL that serves data and the local path, and a failure with
 * its message when HTTPS cannot be reached.
 */
package com.mx.torvazo.clazzcircle.asyctask;

import static org.junit.Assert.*;
import android.app.*;
import android.os.*;
import com.mx.torvazo.*;
import com.mx.torvazo.Interceptor.*;
import com.mx.torvazo.notify.*;
import com.mx.torvazo.stub.*;
import java.io.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class UploadFileTest {
	/**
	 * Returns the second callback's record, after onStart, with the local path replaced by PATH so
	 * tests need not know it.
	 */
	static String upload() throws Exception {
		StubHttpServer.start();
		String path = NotifyPicsAddTest.picture("1400000000000.png", 640, 480).getAbsolutePath();
		final List<String> calls = new ArrayList<String>();
		new UploadFile(Robolectric.buildActivity(Activity.class).setup().get(), new AsyEvent() {
			public void onStart() { calls.add("start"); }
			// Each record starts with whether the callback ran on the main looper.
			public void onSuccess(Object o) { calls.add((Looper.myLooper() == Looper.getMainLooper()) + " ok:" + o); }
			public void onFailure(Object o) { calls.add((Looper.myLooper() == Looper.getMainLooper()) + " fail:" + o); }
		}).asyUploadImg(path, true);
		TestSupport.waitFor(() -> calls.size() == 2);
		return calls.get(1).replace(path, "PATH");
	}

	@Test
	public void pictureGoesUpAndItsUrlServesIt() throws Exception {
		// Splitting "true ok:URL;PATH" on "ok:" and ";" gives the thread flag, the URL and the
		// path.
		String[] got = upload().split("ok:|;");
		assertEquals("[true , PATH]", Arrays.asList(got[0], got[2]).toString());
		assertTrue(new java.net.URL(got[1]).openStream().read() >= 0);
	}

	@Test
	public void failedUploadReportsFailure() throws Exception {
		String port = System.getProperty("https.proxyPort");
		// Port 1 sends HTTPS through a proxy that cannot be reached, so the upload must fail.
		System.setProperty("https.proxyPort", "1"); // the file server cannot be reached
		try {
			assertEquals("true fail:图片上传失败", upload());
		} finally {
			// The old port is put back so later tests can reach the file server.
			System.setProperty("https.proxyPort", port);
		}
	}
}
