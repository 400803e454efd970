/*
 * Checks that WebviewActivity shows the intent's title in its title bar, loads the intent's URL
 * into its WebView and finishes when the back button is clicked.
 */
package com.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.mx.torvazo.ngt.R;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
	@Test
	public void showsTheTitleLoadsTheUrlAndBackCloses() throws Exception {
		WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, new Intent()
				.putExtra("title", "详 情").putExtra("url", "http://ngt.app.example/news/b1.html")).setup().get();
		assertEquals("详 情", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("http://ngt.app.example/news/b1.html",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		web.findViewById(R.id.back).performClick();
		assertTrue(web.isFinishing());
	}

}
