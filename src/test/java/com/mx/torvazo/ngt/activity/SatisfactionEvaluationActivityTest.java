/*
 * Tests the satisfaction evaluation screen opened from a training detail. A complete evaluation,
 * with a rating for each teacher and for logistics plus learning gains and a suggestion, is saved
 * to the stub server and then shown read-only. An incomplete one is refused with a message for the
 * next gap and nothing is sent. The helpers rate by clicking radio buttons inside the list's views
 * and edit text through ChangeTextViewContents, handing its result back.
 */
package com.mx.torvazo.ngt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.mx.torvazo.TestSupport;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.stub.StubHttpServer;

@RunWith(RobolectricTestRunner.class)
public class SatisfactionEvaluationActivityTest {
	static SatisfactionEvaluationActivity open(Intent open) throws Exception {
		SatisfactionEvaluationActivity sea = Robolectric.buildActivity(SatisfactionEvaluationActivity.class, open)
				.setup().get();
		// Waits until the content layout is visible before any row is touched.
		TestSupport.waitFor(() -> sea.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
		return sea;
	}

	/** Picks rating 0..2 of teacher row i (or of the class logistics when i is -1). */
	static void rate(SatisfactionEvaluationActivity sea, int i, int rating) {
		ListView lv = (ListView) sea.findViewById(R.id.lv_eva_member);
		ViewGroup group;
		if (i >= 0) {
			// getView builds a row view for teacher i. The parent of rbtn_great is the button
			// group, and its child at index rating is clicked.
			group = (ViewGroup) lv.getAdapter().getView(i, null, lv).findViewById(R.id.rbtn_great).getParent();
		} else { // the logistics group follows the list and its caption
			ViewGroup content = (ViewGroup) lv.getParent();
			// The logistics group is the first child of the view two places after the list in its
			// parent. For example, with the list at index 3, that view is at index 5.
			group = (ViewGroup) ((ViewGroup) content.getChildAt(content.indexOfChild(lv) + 2)).getChildAt(0);
		}
		group.getChildAt(rating).performClick();
	}

	/** Edits 学习收获 (tv_learning_gains) or 建议 (tv_suggestion) in ChangeTextViewContents. */
	static void edit(SatisfactionEvaluationActivity sea, int field, String text) {
		sea.findViewById(field).performClick();
		Intent ask = shadowOf(sea).getNextStartedActivity();
		ChangeTextViewContents editor = Robolectric.buildActivity(ChangeTextViewContents.class, ask).setup().get();
		((EditText) editor.findViewById(R.id.et_contents)).setText(text);
		editor.findViewById(R.id.commit).performClick();
		// The editor's result is handed back with the original request, so the screen puts the
		// text into the field that was tapped.
		shadowOf(sea).receiveResult(ask, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	@Test
	public void aCompleteEvaluationIsSaved() throws Exception {
		Intent open = TrainingInfoActivityTest.fromDetail(R.id.bt4);
		SatisfactionEvaluationActivity sea = open(open);
		assertEquals("[满意度评价]", TestSupport.texts(sea.findViewById(R.id.train_backText)).toString());
		ListView lv = (ListView) sea.findViewById(R.id.lv_eva_member);
		// The first text of row 1 names its teacher.
		assertEquals("授课老师:赵园", TestSupport.texts(lv.getAdapter().getView(1, null, lv)).get(0));
		rate(sea, 0, 0);
		rate(sea, 1, 2);
		rate(sea, -1, 1);
		edit(sea, R.id.tv_learning_gains, "学会了嫁接");
		edit(sea, R.id.tv_suggestion, "多安排实操");
		sea.findViewById(R.id.tv_save).performClick();
		TestSupport.waitFor(sea::isFinishing);
		assertEquals("\u63d0\u4ea4\u6210\u529f", ShadowToast.getTextOfLatestToast());
		// Saved evaluations are keyed by two ids joined with a slash.
		JSONObject saved = StubHttpServer.state.getJSONObject("train_evaluations").getJSONObject("TC02/13800000001");
		// The teacher ratings are keyed by teacher id: row 0 was rated 0 and row 1 was rated 2.
		assertEquals("{\"13800000002\":0,\"T0003\":2}", saved.getJSONObject("teachers").toString());
		// The logistics rating of 1 is stored as the class's "excellent" value.
		assertEquals(1, saved.getJSONObject("class").getInt("excellent"));
		assertEquals("学会了嫁接", saved.getJSONObject("class").getString("harvest"));
		assertEquals("多安排实操", saved.getJSONObject("class").getString("suggest"));
		// once saved, the next look shows it read-only
		SatisfactionEvaluationActivity again = open(open);
		ListView rows = (ListView) again.findViewById(R.id.lv_eva_member);
		// Reopening loads the saved evaluation. In row 1, rated 2, the rbtn_bad button is checked
		// and can no longer be changed.
		android.widget.RadioButton bad = rows.getAdapter().getView(1, null, rows).findViewById(R.id.rbtn_bad);
		assertTrue(bad.isChecked() && !bad.isEnabled());
		assertEquals("[多安排实操]", TestSupport.texts(again.findViewById(R.id.tv_suggestion)).toString());
	}

	@Test
	public void aGapIsNamedAndNothingIsSent() throws Exception {
		SatisfactionEvaluationActivity sea = open(TrainingInfoActivityTest.fromDetail(R.id.bt4));
		View save = sea.findViewById(R.id.tv_save);
		// Each save is refused with the message for the next missing part, in the order the gaps
		// are filled: teacher ratings, logistics, learning gains, then suggestion.
		save.performClick();
		assertEquals("\u6709\u672a\u5b8c\u6210\u7684\u8bc4\u4ef7", ShadowToast.getTextOfLatestToast());
		rate(sea, 0, 1);
		rate(sea, 1, 1);
		save.performClick();
		assertEquals("\u672a\u5bf9\u540e\u52e4\u8bc4\u4ef7", ShadowToast.getTextOfLatestToast());
		rate(sea, -1, 0);
		save.performClick();
		assertEquals("\u5b66\u4e60\u6536\u83b7\u672a\u586b\u5199", ShadowToast.getTextOfLatestToast());
		edit(sea, R.id.tv_learning_gains, "学会了嫁接");
		save.performClick();
		assertEquals("\u8bf7\u7ed9\u51fa\u60a8\u7684\u5b9d\u8d35\u5efa\u8bae", ShadowToast.getTextOfLatestToast());
		// None of the four refused saves reached the server.
		assertEquals(0, StubHttpServer.state.getJSONObject("train_evaluations").length());
	}
}
