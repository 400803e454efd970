/*
 * Robolectric test of the area picker. pick taps one name per level in the area list, waiting each
 * time until that level's rows have loaded. The test checks that backing out of the picker still
 * returns the location and areaid extras, both empty.
 */
package com.mx.torvazo.ngt.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;
import android.content.*;
import android.widget.*;
import com.mx.torvazo.*;
import com.mx.torvazo.ngt.*;
import com.mx.torvazo.stub.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SetLocationActivityTest {
	static void pick(SetLocationActivity screen, String... names) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.area_list);
		for (final String name : names) {
			// A one-element array lets the lambda store the index it found; if a name appears
			// twice, the last match wins.
			final int[] at = { -1 };
			TestSupport.waitFor(() -> {
				for (int i = 0; i < list.getAdapter().getCount(); i++)
					if (name.equals(list.getAdapter().getItem(i)))
						at[0] = i;
				return at[0] >= 0;
			});
			// The tap loads the next level, so the next name is looked for only after this click.
			list.performItemClick(null, at[0], 0);
		}
	}

	@Test
	public void backingOutStillGivesEmptyLocationAndArea() throws Exception {
		StubHttpServer.start();
		SetLocationActivity screen = Robolectric.buildActivity(SetLocationActivity.class).setup().get();
		pick(screen, "山东省", "青岛市");
		assertEquals("[山东省.青岛市]", TestSupport.texts(screen.findViewById(R.id.location_path)).toString());
		screen.findViewById(R.id.back).performClick();
		Intent data = shadowOf(screen).getResultIntent();
		// The two extras are concatenated, so this passes only when both are empty; a null extra
		// would show up as "null".
		assertEquals("", data.getStringExtra("location") + data.getStringExtra("areaid"));
	}
}
