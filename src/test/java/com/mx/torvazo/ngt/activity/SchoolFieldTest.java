/*
 * Robolectric tests for the field-school list screen, built on the static helpers imported from
 * TeacherLibraryTest: login, open, intent, waitRows, rows, loadMore, clickRow, text, firsts and
 * search. Before each test, the @Before step logs in, opens SchoolField with a "moduleName" extra
 * and waits until the first ten rows are shown. Each test therefore starts from a loaded first
 * page. The tests then cover paging, narrowing the list by area and by name through activity
 * results, and the detail screen with its call button.
 */
package com.mx.torvazo.ngt.activity;

import static com.mx.torvazo.ngt.activity.TeacherLibraryTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.ListView;

import com.mx.torvazo.TestSupport;
import com.mx.torvazo.ngt.R;

@RunWith(RobolectricTestRunner.class)
public class SchoolFieldTest {
	private SchoolField schools;
	private ListView lv;

	@Before
	public void openSchools() throws Exception {
		login("13800000001", "123456");
		schools = open(SchoolField.class, intent(SchoolField.class).putExtra("moduleName", "田间学校"));
		lv = (ListView) schools.findViewById(R.id.teachlib_list);
		// Rows appear only after a load, so reading lv before this wait could see an empty list;
		// ten rows make one full page.
		waitRows(lv, 10);
	}

	@Test
	public void listsPagesOfTen() throws Exception {
		assertEquals("田间学校", text(schools, R.id.school_backText));
		assertEquals("历城蔬菜田间学校|特色:|蔬菜种植", rows(lv).get(0));
		loadMore(lv);
		// After load-more there must be exactly eleven rows, so the second page holds one school.
		// Row 10 is that school, and splitting on "|" keeps only its name.
		assertEquals("市中生猪田间学校", waitRows(lv, 11).get(10).split("\\|")[0]);
	}

	@Test
	public void filtersByAreaAllAreasAndName() throws Exception {
		schools.findViewById(R.id.searchDq).performClick();
		Intent area = shadowOf(schools).getNextStartedActivity();
		assertEquals("ExpertListActivity", area.getStringExtra("from"));
		// A cancelled result (code 0, no data) must leave the list unchanged. Only the RESULT_OK
		// (-1) result that follows, with location and areaid, narrows the list to three schools.
		shadowOf(schools).receiveResult(area, 0, null); // left without a result
		shadowOf(schools).receiveResult(area, -1, new Intent().putExtra("location", "山东省.济南市.市中区").putExtra("areaid", "370102"));
		assertEquals("[市中果树田间学校, 市中设施农业田间学校, 历下中药材田间学校]", firsts(waitRows(lv, 3)));
		schools.findViewById(R.id.searchDq).performClick();
		// Area id "-1" together with the all-areas location clears the filter, and the ten-row
		// wait that follows confirms the full first page is back.
		shadowOf(schools).receiveResult(shadowOf(schools).getNextStartedActivity(), -1,
				new Intent().putExtra("location", "全部").putExtra("areaid", "-1"));
		waitRows(lv, 10);
		schools.findViewById(R.id.searchNm).performClick();
		// Whatever the name button started is cancelled, so the name filter comes only from
		// search() typing the text.
		shadowOf(schools).receiveResult(shadowOf(schools).peekNextStartedActivity(), 0, null);
		search(schools, "食用菌");
		assertEquals("[玄武食用菌田间学校]", firsts(waitRows(lv, 1)));
	}

	@Test
	public void detailShowsTheSchoolAndCalls() throws Exception {
		clickRow(lv, 0);
		SchoolFieldInfo info = open(SchoolFieldInfo.class, shadowOf(schools).getNextStartedActivity());
		assertEquals("学校名称: 历城蔬菜田间学校|地区: 山东省.济南市.历下区|联系人: 联系人1|联系电话: 0531-88000001|接待能力: 每期20人",
				text(info, R.id.shcool_name) + "|" + text(info, R.id.school_diqu) + "|" + text(info, R.id.school_contacts)
						+ "|" + text(info, R.id.school_phone) + "|" + text(info, R.id.school_jdnl));
		info.findViewById(R.id.schoolinfo_phonebt).performClick();
		Intent call = shadowOf(info).getNextStartedActivity();
		// The action and the data URI are joined so one assertion checks that the call button
		// dials the number shown on the detail screen.
		assertEquals(Intent.ACTION_CALL + " tel:0531-88000001", call.getAction() + " " + call.getData());
	}
}
