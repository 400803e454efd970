/*
 * Checks which text TextActivity shows for each type extra, that back finishes it, and that the
 * video player activity is declared and starts. The shown helper folds the content text and the
 * visibility of text1 to text3 into one string, so a single assert covers both.
 */
package com.mx.torvazo.ngt.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mx.torvazo.ngt.R;

@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {
	private static String shown(TextActivity a) {
		// For example, content 免责声明 with only text2 visible gives "免责声明:text2".
		int[] ids = { R.id.text1, R.id.text2, R.id.text3 };
		String shown = ((TextView) a.findViewById(R.id.content_info)).getText().toString();
		for (int i = 0; i < ids.length; i++)
			if (a.findViewById(ids[i]).getVisibility() == View.VISIBLE)
				shown += ":text" + (i + 1);
		return shown;
	}

	@Test
	public void helpRowShowsTheDisclaimer() throws Exception {
		Intent intent = AboutViewActivityTest.fromFourthTab(R.id.row_help);
		assertEquals("免责声明:text2", shown(Robolectric.buildActivity(TextActivity.class, intent).setup().get()));
	}

	@Test
	public void typeZeroAndOthersPickTheirTextAndBackCloses() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextActivity.class);
		// With no type extra, the screen behaves as type 0 and shows text1.
		assertEquals("关于我们:text1", shown(Robolectric.buildActivity(TextActivity.class, intent).setup().get()));
		// Type 7 is not a special case here, so it takes the branch for other types and shows
		// text3.
		TextActivity other = Robolectric.buildActivity(TextActivity.class, intent.putExtra("type", 7)).setup().get();
		assertEquals("联系我们:text3", shown(other));
		other.findViewById(R.id.back).performClick();
		assertEquals(true, other.isFinishing());
	}

	@Test
	public void videoPlayerIsDeclaredAndStarts() throws Exception {
		// getActivityInfo throws NameNotFoundException when the activity is missing from the
		// manifest, so this call is itself the check.
		RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
				new ComponentName(RuntimeEnvironment.getApplication(), WNVideoPlayerActivity.class), 0);
		Robolectric.buildActivity(WNVideoPlayerActivity.class).setup();
	}
}
