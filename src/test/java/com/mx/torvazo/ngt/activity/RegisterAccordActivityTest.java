/*
 * Tests the registration screen reached through the login screen's register_accord link. Each
 * missing or wrong field must get its own message, and a phone number already on the server is
 * refused. A full form with area, industry and ID card picture must register the user, finish the
 * screen and allow an XMPP login.
 */
package com.mx.torvazo.ngt.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;
import static com.mx.torvazo.ngt.activity.PersonalInfoActivityTest.*;
import android.content.*;
import android.widget.*;
import com.mx.torvazo.*;
import com.mx.torvazo.ngt.*;
import com.mx.torvazo.notify.*;
import com.mx.torvazo.stub.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class RegisterAccordActivityTest {
	@Test
	public void checksRefusesTakenPhoneRegistersLogsIn() throws Exception {
		final RegisterAccordActivity screen = RegisterActivityTest.fromLogin(RegisterAccordActivity.class,
				R.id.register_accord);
		// Each step taps check, expects the message for the first gap, then fills the field it
		// names. For example, the short number typed in the first step is flagged as wrong only
		// after the name and both passwords are filled. The mismatched second password is
		// corrected to match only in the sixth step.
		Object[][] steps = { { R.id.phone_num, "1380000", "请输入手机号！" }, { R.id.name, "赵田", "请输入名字！" },
				{ R.id.password, "pw1", "请输入密码！" }, { R.id.enter_password, "pw2", "请输入确认密码！" },
				{ R.id.phone_num, "13800000001", "请输入正确的手机号！" },
				{ R.id.enter_password, "pw1", "两次输入的密码不同，请重新输入！" }, { R.id.industry_name, "蔬菜", "请选择您所在的地市！" } };
		for (Object[] s : steps) {
			tap(screen, R.id.check_btn);
			assertEquals(s[2], ShadowToast.getTextOfLatestToast());
			RegisterActivityTest.type(screen, (Integer) s[0], (String) s[1]);
		}
		tap(screen, R.id.location);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		// A cancelled area pick must leave the form as it was before the real pick.
		shadowOf(screen).receiveResult(pick, android.app.Activity.RESULT_CANCELED, null); // left without a result
		SetLocationActivity area = start(SetLocationActivity.class, pick);
		SetLocationActivityTest.pick(area, "山东省", "青岛市", "市南区");
		back(screen, pick, area);
		tap(screen, R.id.check_btn);
		// The stub server already holds this phone number, so the submit is refused.
		TestSupport.waitFor(() -> "手机号已被注册，请更换".equals(ShadowToast.getTextOfLatestToast()));
		// With a thirteen-digit millisecond time, substring(5) keeps eight digits, which gives an
		// eleven-digit number that changes every run.
		String phone = "139" + String.valueOf(System.currentTimeMillis()).substring(5);
		RegisterActivityTest.type(screen, R.id.phone_num, phone);
		NotifyPicsAddTest.devicePictures(screen, NotifyPicsAddTest.picture("1400000000000.png", 300, 200));
		tap(screen, R.id.iv_idcard);
		NotifyPicsAdd picker = Robolectric.buildActivity(NotifyPicsAdd.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		((GridView) picker.findViewById(R.id.pics_grid)).performItemClick(null, 0, 0);
		tap(picker, R.id.btn_ok);
		// Check now submits the whole form, and the screen finishes once the server accepts it.
		tap(screen, R.id.check_btn);
		TestSupport.waitFor(() -> screen.isFinishing());
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
		JSONObject user = StubHttpServer.findUser(phone);
		assertEquals("赵田 山东省.青岛市.市南区 蔬菜", user.getString("truename") + " " + user.getString("local") + " "
				+ user.getString("industry_name"));
		assertTrue(StubHttpServer.files.containsKey(new java.net.URL(user.getString("idcard_pic")).getPath()));
		// The new account must also exist on the XMPP server with the chosen password.
		RegisterActivityTest.xmppLogin(phone, "pw1");
	}
}
