/*
 * Robolectric tests for the profile editing screen, driven through the stub HTTP server. The
 * helpers open the screen the way the app does: they log in, create StudyService, fetch the
 * profile with GetPersonInfo and start the screen with it. Other helpers follow a tap to the
 * activity it starts, build that activity from the same intent and hand its result back with
 * receiveResult. Tests edit fields, pictures and the area, save, and check the user record on the
 * stub server. The global network flag and the HTTPS proxy port are put back after the tests that
 * change them.
 */
package com.mx.torvazo.ngt.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;
import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.*;
import android.os.*;
import android.provider.*;
import android.view.*;
import android.widget.*;
import com.campus.activity.*;
import com.mx.torvazo.*;
import com.mx.torvazo.Interceptor.*;
import com.mx.torvazo.asynctask.*;
import com.mx.torvazo.model.*;
import com.mx.torvazo.ngt.*;
import com.mx.torvazo.ngt.service.*;
import com.mx.torvazo.notify.*;
import com.mx.torvazo.stub.*;
import com.mx.torvazo.utils.*;
import de.greenrobot.event.*;
import java.io.*;
import java.util.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {
	static PersonalInfoActivity open(String user, String password) throws Exception {
		TestSupport.login(user, password);
		Robolectric.buildService(StudyService.class).create();
		return load(user);
	}

	/** The profile screen as the app opens it: the user's profile fetched anew from the server. */
	static PersonalInfoActivity load(String user) throws Exception {
		// A one-element array lets the callback lambda store the result, since a lambda may
		// capture only effectively final locals.
		final StudyRouster[] me = new StudyRouster[1];
		// GetPersonInfo is given a throwaway plain Activity as its context.
		new GetPersonInfo(Robolectric.buildActivity(Activity.class).setup().get()).asyExcue(r -> me[0] = r, user);
		TestSupport.waitFor(() -> me[0] != null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalInfoActivity.class);
		// The fetched profile travels under the "router" extra, which the save test later reads
		// back from the screen's intent.
		return start(PersonalInfoActivity.class, intent.putExtra("router", me[0]));
	}

	static Intent choose(PersonalInfoActivity pia, int view, int entry) {
		pia.findViewById(view).performClick();
		// Taps an entry of the chooser dialog the view opened. Idling the main looper lets any
		// posted work run before the started activity is read.
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(pia).getNextStartedActivity();
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static void back(Activity caller, Intent request, Activity callee) {
		// Hands the callee's result code and intent back to the caller as the answer to the
		// request the caller started.
		shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** Picks 江苏省.南京市.玄武区 through the area row. */
	static void pickArea(PersonalInfoActivity pia) throws Exception {
		// The area row starts SetLocationActivity, and the picked area comes back through back().
		tap(pia, R.id.user_location);
		Intent area = shadowOf(pia).getNextStartedActivity();
		SetLocationActivity picker = start(SetLocationActivity.class, area);
		SetLocationActivityTest.pick(picker, "江苏省", "南京市", "玄武区");
		back(pia, area, picker);
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return TestSupport.texts(a.findViewById(id)).toString();
	}

	@After
	public void netBack() {
		// A test switches the global network flag off, so it is reset after every test to keep the
		// others from seeing a disconnected app.
		StudyApplication.mIsNetConnect = true;
	}

	@Test
	public void showsOwnProfileAndPictures() throws Exception {
		PersonalInfoActivity pia = open("13800000003", "112233");
		String shown = "";
		// Each text() call gives a bracketed list, so shown reads as one bracket pair per view.
		for (int id : new int[] { R.id.user_name_text, R.id.user_sign_text, R.id.jid, R.id.zhiwei, R.id.age,
				R.id.location, R.id.tel_num })
			shown += text(pia, id);
		assertEquals("[王种][多打粮食][13800000003][学员][42][山东省.济南市.市中区][13800000003]", shown);
		assertEquals(View.VISIBLE, pia.findViewById(R.id.iv_idcard1).getVisibility());
		// For this user the ID card picture shows and the rl_zigezheng row is hidden.
		assertEquals(View.GONE, pia.findViewById(R.id.rl_zigezheng).getVisibility());
	}

	@Test
	public void ageRowEditsAndSavesTheAge() throws Exception {
		PersonalInfoActivity pia = open("13800000001", "123456");
		tap(pia, R.id.user_age);
		Intent edit = shadowOf(pia).getNextStartedActivity();
		ChangeTextViewContents ctv = start(ChangeTextViewContents.class, edit);
		EditText age = (EditText) ctv.findViewById(R.id.age_contents);
		// The editor opens holding the stored age.
		assertEquals("46", age.getText().toString());
		age.setText("47");
		tap(ctv, R.id.commit);
		// The edited age shows on the screen at once. The server changes only with the save that
		// follows.
		back(pia, edit, ctv);
		assertEquals("[47]", text(pia, R.id.age));
		tap(pia, R.id.commit_btn);
		TestSupport.waitFor(() -> "个人信息更新成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server stores the age under "bday".
		assertEquals("47", StubHttpServer.findUser("13800000001").getString("bday"));
	}

	@Test
	public void aSavedAreaShowsOnTheNextLoadAndASaveWithoutPickingKeepsIt() throws Exception {
		PersonalInfoActivity pia = open("13800000003", "112233");
		pickArea(pia);
		// Saves twice. The first save sends the picked area, and the second, made after a reload
		// with no new pick, must keep it.
		for (int save = 0; save < 2; save++) {
			// Clears the previous save's toast so the wait sees the new one.
			ShadowToast.reset();
			tap(pia, R.id.commit_btn);
			TestSupport.waitFor(() -> "个人信息更新成功".equals(ShadowToast.getTextOfLatestToast()));
			// The reload fetches the profile anew from the server, so the check proves the area
			// was stored and is shown again.
			pia = load("13800000003");
			assertEquals("[江苏省.南京市.玄武区]", text(pia, R.id.location));
			// The server keeps the picked area as an area code.
			assertEquals("320102", StubHttpServer.findUser("13800000003").getString("areacode"));
		}
	}

	@Test
	public void changesSexAreaAndHeadPhoto() throws Exception {
		// Marks external storage as mounted for the head photo steps below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PersonalInfoActivity pia = open("13800000003", "112233");
		tap(pia, R.id.user_sex);
		ShadowDialog.getLatestDialog().findViewById(R.id.woman).performClick();
		assertEquals("[女]", text(pia, R.id.user_sex_text));
		tap(pia, R.id.user_location); // left without a result
		// Coming back from the area row cancelled must leave the area unchanged, and the pick that
		// follows must still work.
		shadowOf(pia).receiveResult(shadowOf(pia).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		pickArea(pia);
		assertEquals("[江苏省.南京市.玄武区]", text(pia, R.id.location));
		// Puts two gallery pictures on the device, one 60 by 300 pixels and one 300 by 300 pixels.
		List<Uri> gallery = NotifyPicsAddTest.devicePictures(pia, NotifyPicsAddTest.picture("1.png", 60, 300),
				NotifyPicsAddTest.picture("2.png", 300, 300));
		// Each picture is chosen through the gallery entry of the photo dialog. The first is
		// refused as too small, and the second is passed on to the next started activity.
		for (Uri picked : gallery) {
			Intent pick = choose(pia, R.id.user_photo, R.id.textView2);
				shadowOf(pia).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		}
		assertEquals("图片太小了!", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(pia).getNextStartedActivity().getData().getPath().endsWith("2.png"));
		// Takes the camera entry. The uri of the shot file must be the data of the crop intent
		// that follows.
		File head = SendPitcureActivityTest.shoot(pia, choose(pia, R.id.user_photo, R.id.textView1));
		Intent crop = shadowOf(pia).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(head), crop.getData());
		// The file is deleted before the crop result arrives, so the length check proves the
		// screen wrote the cropped bitmap to it.
		head.delete();
		shadowOf(pia).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)));
		assertTrue(head.length() > 0);
	}

	@Test
	public void idCardPicturesAddViewDeleteSave() throws Exception {
		PersonalInfoActivity pia = open("13800000001", "123456");
		assertEquals(SendPitcureActivity.class.getName(),
				choose(pia, R.id.iv_idcard, R.id.textView1).getComponent().getClassName());
		NotifyPicsAddTest.devicePictures(pia, NotifyPicsAddTest.picture("1400000000000.png", 300, 200));
		Intent album = choose(pia, R.id.iv_idcard, R.id.textView2);
		// The album entry opens NotifyPicsAdd. Selecting the first grid picture and confirming
		// adds it as an ID card picture.
		NotifyPicsAdd picker = start(NotifyPicsAdd.class, album);
		((GridView) picker.findViewById(R.id.pics_grid)).performItemClick(null, 0, 0);
		tap(picker, R.id.btn_ok);
		album = choose(pia, R.id.iv_idcard1, R.id.textView2);
		// With one picture already chosen, the next album request carries a count of 1.
		assertEquals(1, album.getIntExtra("count", 0));
		picker = start(NotifyPicsAdd.class, album);
		tap(picker, R.id.btn_take_photo);
		// Choosing to take a photo ends the picker. Its result code goes back with no data, then
		// takePhoto completes the camera step.
		shadowOf(pia).receiveResult(album, shadowOf(picker).getResultCode(), null);
		SendPitcureActivityTest.takePhoto(pia);
		tap(pia, R.id.iv_idcard1);
		Intent view = shadowOf(pia).getNextStartedActivity();
		ImagePagerActivity pager = start(ImagePagerActivity.class, view);
		// The pager opens on the second of the two pictures.
		assertEquals("[2/2]", text(pager, R.id.pager_index));
		tap(pager, R.id.btn_delete);
		tap(pager, R.id.back);
		back(pia, view, pager);
		tap(pia, R.id.iv_idcard);
		// After the pager deletes the second picture, the list handed to the next viewer holds
		// only the first.
		assertEquals(view.getExtras().getStringArrayList("imgs").subList(0, 1),
				shadowOf(pia).getNextStartedActivity().getExtras().getStringArrayList("imgs"));
		pia.setNICKNAME("张大农");
		tap(pia, R.id.commit_btn);
		TestSupport.waitFor(() -> "个人信息更新成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject user = StubHttpServer.findUser("13800000001");
		assertEquals("张大农", user.getString("truename"));
		// The path of the stored ID card picture URL must name a file the stub server received.
		assertTrue(StubHttpServer.files.containsKey(new java.net.URL(user.getString("idcard_pic")).getPath()));
	}

	@Test
	public void saveRefusesOrFailsWithItsMessages() throws Exception {
		PersonalInfoActivity pia = open("13800000001", "123456");
		// With the network flag off, save is refused at once with the network error toast.
		StudyApplication.mIsNetConnect = false;
		tap(pia, R.id.commit_btn);
		assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
		StudyApplication.mIsNetConnect = true;
		// An empty name is refused with its own toast.
		pia.setNICKNAME("");
		tap(pia, R.id.commit_btn);
		assertEquals("姓名不允许为空，请补充完整", ShadowToast.getTextOfLatestToast());
		pia.setNICKNAME("张农");
		saveWithTheServerOutOfReach(pia);
		// Clears the area on the profile read back from the intent and starts a new screen with
		// it. Saving there must ask for an area.
		StudyRouster noArea = (StudyRouster) pia.getIntent().getSerializableExtra("router");
		noArea.setLocal("");
		tap(start(PersonalInfoActivity.class, pia.getIntent().putExtra("router", noArea)), R.id.commit_btn);
		assertEquals("请选择您的所在地", ShadowToast.getTextOfLatestToast());
		// A screen started with no profile extra also asks for an area. Destroying it must leave
		// it unregistered from the EventBus.
		var bare = Robolectric.buildActivity(PersonalInfoActivity.class, new Intent(pia, PersonalInfoActivity.class)).setup();
		// The reset makes sure the checked toast is the one from the bare screen and not the
		// identical one shown before it.
		ShadowToast.reset();
		tap(bare.get(), R.id.commit_btn);
		assertEquals("请选择您的所在地", ShadowToast.getTextOfLatestToast());
		assertFalse(EventBus.getDefault().isRegistered(bare.destroy().get()));
	}

	/** Taps save while the server can't be reached and waits for the failure message. */
	private static void saveWithTheServerOutOfReach(PersonalInfoActivity pia) throws Exception {
		// Pointing the HTTPS proxy at port 1 makes the save's connection fail, so the failure
		// toast appears. The finally block puts the old value back so later saves reach the
		// server.
		String port = System.getProperty("https.proxyPort");
		System.setProperty("https.proxyPort", "1");
		try {
			tap(pia, R.id.commit_btn);
			TestSupport.waitFor(() -> "个人信息更新失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("https.proxyPort", port);
		}
	}

	@Test
	public void aSaveAfterAFailedOneSendsEachPictureOnce() throws Exception {
		PersonalInfoActivity pia = open("13800000003", "112233");
		// Opens the pager on the ID card pictures and deletes the one it shows.
		tap(pia, R.id.iv_idcard);
		Intent view = shadowOf(pia).getNextStartedActivity();
		ImagePagerActivity pager = start(ImagePagerActivity.class, view);
		tap(pager, R.id.btn_delete);
		tap(pager, R.id.back);
		back(pia, view, pager);
		// A failed save followed by a successful one must still store just the remaining picture's
		// URL.
		saveWithTheServerOutOfReach(pia);
		tap(pia, R.id.commit_btn);
		TestSupport.waitFor(() -> "个人信息更新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("http://ngt.app.example/pics/idcard_back.jpg",
				StubHttpServer.findUser("13800000003").getString("idcard_pic"));
	}
}
