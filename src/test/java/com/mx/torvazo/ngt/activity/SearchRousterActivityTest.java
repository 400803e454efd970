/*
 * Robolectric test of the contact search screen: it types a query, clicks search, waits for the
 * progress view to hide and then reads the texts of every result row. The MsgSession from
 * ThirdActivityTest.contacts() is kept in a field so that tearDown closes it even when an
 * assertion fails. The test checks two matches for a phone prefix and that tapping one opens
 * RousterCardActivity for that person. It also checks that a query with no match gives an empty
 * list and shows the empty view.
 */
package com.mx.torvazo.ngt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mx.torvazo.MsgSession;
import com.mx.torvazo.TestSupport;
import com.mx.torvazo.ngt.R;

@RunWith(RobolectricTestRunner.class)
public class SearchRousterActivityTest {
	private MsgSession session;

	@After
	public void tearDown() {
		// The field is still null if the test failed before contacts() returned.
		if (session != null)
			session.close();
	}

	private static String search(SearchRousterActivity a, String text) throws Exception {
		((EditText) a.findViewById(R.id.search_text)).setText(text);
		a.findViewById(R.id.search_button).performClick();
		// The progress view turning GONE marks the end of the server search; rows read before that
		// could belong to the previous query.
		TestSupport.waitFor(() -> a.findViewById(R.id.search_progress).getVisibility() == View.GONE);
		ListView list = (ListView) a.findViewById(R.id.search_result_list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(TestSupport.texts(list.getAdapter().getView(i, null, list)).toString());
		return out.toString();
	}

	@Test
	public void searchesPeopleOnTheServerAndOpensTheCardOfOne() throws Exception {
		session = ThirdActivityTest.contacts();
		SearchRousterActivity a = Robolectric.buildActivity(SearchRousterActivity.class).setup().get();
		assertEquals("[[王果, 13900000003  章丘区农广校], [赵禾, 13900000004  历下区农广校]]", search(a, "1390"));
		ListView list = (ListView) a.findViewById(R.id.search_result_list);
		// Position 1 is the second match, so the card that opens must show that person's nickname.
		list.performItemClick(null, 1, 0);
		Intent card = shadowOf(a).getNextStartedActivity();
		assertEquals(RousterCardActivity.class.getName(), card.getComponent().getClassName());
		RousterCardActivity c = Robolectric.buildActivity(RousterCardActivity.class, card).setup().get();
		assertEquals("[赵禾]", TestSupport.texts(c.findViewById(R.id.card_nick)).toString());
		assertEquals("[添加好友]", TestSupport.texts(c.findViewById(R.id.card_friend)).toString());

		// A query that matches nobody must clear the rows left by the previous search and make the
		// empty view visible.
		assertEquals("[]", search(a, "没有的人"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.search_result_empty).getVisibility());
	}
}
