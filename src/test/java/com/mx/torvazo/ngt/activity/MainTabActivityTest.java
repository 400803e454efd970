/*
 * Tests the main tab screen around its tab bar and start-up work. A helper logs in through
 * TestSupport and builds the screen from the returned intent. Other helpers read an image's source
 * resource, where the tab indicator's slide puts it, and the badge next to a tab. Tests cover tab
 * switching and restore, the guest refusal, message badges fed by a real XMPP chat or by EventBus
 * events, the start-up menu rebuild and update download, and the device report with its stored
 * profile pictures.
 */
package com.mx.torvazo.ngt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.GridView;
import android.widget.ImageView;

import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.TestSupport;
import com.mx.torvazo.Interceptor.IChatEvent;
import com.mx.torvazo.Interceptor.IMessageEvent;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.StudyMessage;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.ngt.service.StudyService;
import com.mx.torvazo.stub.StubHttpServer;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.view.BadgeView;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {
	/**
	 * setup() runs create, start and resume, so the screen is fully up when returned.
	 */
	private ActivityController<MainTabActivity> open(String user, String password) throws Exception {
		return Robolectric.buildActivity(MainTabActivity.class, TestSupport.login(user, password)).setup();
	}

	/** The resource of an ImageView's picture. */
	private static int icon(MainTabActivity main, int id) {
		// Robolectric records the resource a drawable was loaded from, which tells the pressed
		// icon from the normal one.
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Where the indicator's slide ends, in px. */
	private static float indicatorX(MainTabActivity main) {
		// Reads the animation currently set on the indicator image.
		Animation slide = main.findViewById(R.id.img_tab_now).getAnimation();
		// Sizes of 1 make any size-relative values resolve to plain numbers before sampling.
		slide.initialize(1, 1, 1, 1);
		slide.setStartTime(0);
		Transformation t = new Transformation();
		slide.getTransformation(1, t);
		float[] m = new float[9];
		// The x translation of the sampled matrix is where the indicator stands, in px.
		t.getMatrix().getValues(m);
		return m[Matrix.MTRANS_X];
	}

	private static BadgeView badge(MainTabActivity main, int tab) {
		// The badge is the second child of the tab button's parent.
		return (BadgeView) ((ViewGroup) main.findViewById(tab).getParent()).getChildAt(1);
	}

	@Test
	public void tappingATabSwitchesPageIconAndIndicator() throws Exception {
		ActivityController<MainTabActivity> controller = open("13800000001", "123456");
		MainTabActivity main = controller.get();
		main.findViewById(R.id.tab_fourth).performClick();
		assertEquals(3, main.getTabHost().getCurrentTab());
		assertEquals(R.drawable.tab_fourth_pressed, icon(main, R.id.img_fourth));
		assertEquals(R.drawable.tab_first_normal, icon(main, R.id.img_first));
		int width = main.getWindowManager().getDefaultDisplay().getWidth();
		// Tab 3 of 4 sits at three quarters of the width. For a 480 px display, that is 360 px.
		// The tolerance of 0.5 allows for rounding.
		assertEquals(width * 3 / 4, indicatorX(main), 0.5);
		main.findViewById(R.id.tab_second).performClick();
		assertEquals(1, main.getTabHost().getCurrentTab());
		// Tab 1 sits at a quarter of the width, for example 120 px of 480.
		assertEquals(width / 4, indicatorX(main), 0.5);
		// leaving the screen and coming back reselects the last tab
		controller.pause().stop().restart().start().resume();
		assertEquals(1, main.getTabHost().getCurrentTab());
		assertEquals(R.drawable.tab_second_pressed, icon(main, R.id.img_second));
	}

	@Test
	public void aGuestCannotOpenMessagesOrContacts() throws Exception {
		// The screen is built here without a login intent, so the stub server is started directly.
		StubHttpServer.start();
		// the stored session of the guest account (the server knows no such user, so the re-login changes nothing)
		for (String key : new String[] { "USER_NAME", "account_username", "account_password" })
			PreferencesUtils.putSharePre(RuntimeEnvironment.getApplication(), key, "217124");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.tab_second).performClick();
		assertEquals("请先注册", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.tab_third).performClick();
		// The third tab is refused too, and the first tab stays current with its pressed icon.
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertEquals(R.drawable.tab_first_pressed, icon(main, R.id.img_first));
	}

	@Test
	public void aChatMessageFromTheServerShowsOnTheMessagesBadge() throws Exception {
		// Clears stored messages so the badge counts only the chat sent below.
		KernerHouse.instance().reset();
		final MainTabActivity main = open("13800000001", "123456").get();
		// The service is started with flags 0 and start ID 1, and the test waits for the
		// application's init flag before chatting.
		ServiceController<StudyService> service = Robolectric.buildService(StudyService.class).create().startCommand(0, 1);
		TestSupport.waitFor(() -> StudyApplication.mInitSuccessful);
		// A second XMPP client logs in as 13800000002, using the MD5 of its password in upper
		// case, and sends one chat to the test user's JID.
		XMPPConnection peer = new XMPPConnection(new ConnectionConfiguration("ngt.app.example", 5222));
		peer.connect();
		peer.login("13800000002", StubHttpServer.md5Upper("654321"));
		Message hello = new Message("13800000001@ngt.app.example", Message.Type.chat);
		hello.setBody("明天上课吗");
		peer.sendPacket(hello);
		TestSupport.waitFor(() -> badge(main, R.id.tab_second).getVisibility() == View.VISIBLE);
		// The peer and the service are shut down before the assertions, so the session ends even
		// when a check fails.
		peer.disconnect();
		service.destroy();
		assertEquals("1", badge(main, R.id.tab_second).getText().toString());
		// A chat raises only the messages tab's badge.
		assertEquals(View.GONE, badge(main, R.id.tab_first).getVisibility());
	}

	@Test
	public void badgesCapAt99AndHideWhenRead() throws Exception {
		MainTabActivity main = open("13800000001", "123456").get();
		KernerHouse.instance().reset(); // only the notices below are unread
		StudyMessage notice = null;
		// 150 unread notices to "tzgg" is more than 99, so the badge shows its capped text.
		for (int i = 0; i < 150; i++) {
			notice = new StudyMessage();
			notice.setToJid("tzgg");
			notice.setLevel(1);
			KernerHouse.instance().addMessage(notice);
		}
		// One receive event is enough to make the screen recount all unread messages. Idling the
		// main looper lets the update run before the checks.
		EventBus.getDefault().post(new IChatEvent(IChatEvent.eMsgType.on_receive, notice));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("99+", badge(main, R.id.tab_second).getText().toString());
		// Notices count on the first tab's badge as well as on the messages tab's.
		assertEquals("99+", badge(main, R.id.tab_first).getText().toString());
		KernerHouse.instance().setRead("tzgg");
		// The messages are marked read in the store before the read event is posted, so the
		// recount finds none and both badges hide.
		EventBus.getDefault().post(new IMessageEvent(IMessageEvent.eMsgExecution.on_read, "tzgg"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, badge(main, R.id.tab_second).getVisibility());
		assertEquals(View.GONE, badge(main, R.id.tab_first).getVisibility());
	}

	@Test
	public void startUpLogsInAgainRebuildsTheGridAndOffersTheUpdate() throws Exception {
		Intent next = TestSupport.login("13800000001", "123456");
		// The stub server now offers an update with this description.
		StubHttpServer.state.getJSONObject("upgrade").put("upgradeflag", "1").put("upgradedesc", "新增田间课堂");
		JSONArray menu = StubHttpServer.state.getJSONArray("menulist");
		for (int i = 0; i < menu.length(); i++)
			if (menu.getJSONObject(i).getString("module_code").equals("M04"))
				menu.remove(i); // 田间学校
		final MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		// The update dialog appearing shows that the start-up calls have run before the grid is
		// read.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		GridView grid = (GridView) main.getTabHost().getCurrentView().findViewById(R.id.top_gridview);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			texts.addAll(TestSupport.texts(grid.getAdapter().getView(i, null, grid)));
		// The grid is rebuilt from the server's menu on start-up, so the removed M04 module is
		// gone while 培训班 stays.
		assertTrue(texts.toString(), texts.contains("培训班") && !texts.contains("田间学校"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新增田间课堂", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A one-element array lets the lambda store the intent, since captured locals must be
		// effectively final.
		final Intent[] install = new Intent[1];
		TestSupport.waitFor(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
		// The downloaded file is opened with the APK MIME type for installation.
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals("APK 新增田间课堂",
				new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void theDeviceIsReportedAndTheOwnProfileStored() throws Exception {
		Intent next = TestSupport.login("13800000001", "123456");
		// The stub user gets ID card and certificate picture URLs before the screen starts.
		StubHttpServer.findUser("13800000001").put("idcard_pic", "http://ngt.app.example/files/id1.jpg")
				.put("cert_pic", "http://ngt.app.example/files/zg1.jpg");
		final MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		// The test waits for both the device report and the stored certificate URL, since they
		// arrive on their own.
		TestSupport.waitFor(() -> StubHttpServer.devices.containsKey("13800000001")
				&& PreferencesUtils.getSharePreStr(main, "zgz_imgurl").length() > 0);
		Map<String, String> device = StubHttpServer.devices.get("13800000001");
		assertEquals(Build.MODEL, device.get("system"));
		// The system version is sent as SDK and release joined by a comma.
		assertEquals(Build.VERSION.SDK + "," + Build.VERSION.RELEASE, device.get("systemversion"));
		assertEquals(PreferencesUtils.getSharePreStr(main, "MYUUID"), device.get("uuid"));
		// Resolution is the screen's width and height joined by "_".
		assertEquals(MainTabActivity.gScreenWidth + "_" + MainTabActivity.gScreenHigh, device.get("resolution"));
		// Each picture URL is stored with the account ID and ";" in front.
		assertEquals("13800000001;http://ngt.app.example/files/id1.jpg",
				PreferencesUtils.getSharePreStr(main, "idcard_imgurl"));
		assertEquals("13800000001;http://ngt.app.example/files/zg1.jpg",
				PreferencesUtils.getSharePreStr(main, "zgz_imgurl"));
	}
}
