/*
 * Tests the single-field text editor. The name edit, opened from the profile, counts characters
 * against 10, caps longer input at ten, refuses blank input with a toast without finishing, and
 * strips spaces and newlines before the profile shows the result. The second test drives types 1
 * to 4 through their own fields and checks each result code and extra.
 */
package com.mx.torvazo.ngt.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;
import static com.mx.torvazo.ngt.activity.PersonalInfoActivityTest.*;
import android.content.*;
import android.widget.*;
import com.mx.torvazo.*;
import com.mx.torvazo.ngt.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ChangeTextViewContentsTest {
	@Test
	public void editsTheNameFromTheProfile() throws Exception {
		PersonalInfoActivity pia = PersonalInfoActivityTest.open("13800000001", "123456");
		tap(pia, R.id.user_name);
		Intent edit = shadowOf(pia).getNextStartedActivity();
		ChangeTextViewContents ctv = start(ChangeTextViewContents.class, edit);
		// The starting name has two characters.
		assertEquals("[2/10]", TestSupport.texts(ctv.findViewById(R.id.words_counts)).toString());
		EditText name = (EditText) ctv.findViewById(R.id.name_contents);
		// Twelve characters are typed but the counter stops at 10/10, so input is capped at ten.
		name.setText("一二三四五六七八九十一二");
		assertEquals("[10/10]", TestSupport.texts(ctv.findViewById(R.id.words_counts)).toString());
		name.setText("  ");
		tap(ctv, R.id.commit);
		assertEquals("姓名不允许为空，请补充", ShadowToast.getTextOfLatestToast());
		assertFalse(ctv.isFinishing());
		// " 张\n大农 " comes back as "张大农": the outer spaces and the inner newline are removed.
		name.setText(" 张\n大农 ");
		tap(ctv, R.id.commit);
		back(pia, edit, ctv);
		assertEquals("[张大农]", TestSupport.texts(pia.findViewById(R.id.user_name_text)).toString());
	}

	@Test
	public void eachTypeAnswersWithItsCodeAndExtra() throws Exception {
		// Each row holds: type, field id, result code, extra key, typed text, expected value. For
		// example, type 2 with " 42 " answers 103 with age "42". Type 1 drops the newline, while
		// type 3 keeps it.
		Object[][] cases = { { 1, R.id.sig_contents, 102, "signature", "a\nb" , "ab" },
				{ 2, R.id.age_contents, 103, "age", " 42 ", "42" },
				{ 3, R.id.et_contents, 104, "content", "学到\n很多", "学到\n很多" },
				{ 4, R.id.et_contents, 105, "content", "多开课", "多开课" } };
		for (Object[] c : cases) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeTextViewContents.class)
					.putExtra("contents", "").putExtra("type", (Integer) c[0]);
			ChangeTextViewContents ctv = start(ChangeTextViewContents.class, intent);
			((EditText) ctv.findViewById((Integer) c[1])).setText((String) c[4]);
			tap(ctv, R.id.commit);
			assertEquals(c[2], shadowOf(ctv).getResultCode());
			assertEquals(c[5], shadowOf(ctv).getResultIntent().getStringExtra((String) c[3]));
		}
	}
}
