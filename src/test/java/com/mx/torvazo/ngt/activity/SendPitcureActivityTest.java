/*
 * Robolectric tests of the picture screens: the camera flow through CameraActivity, the picture
 * viewer ExchangePicActivity, and SendPitcureActivity, which keeps or drops a taken photo. shoot
 * writes a real JPEG where the capture intent asked and answers RESULT_OK. takePhoto drives the
 * camera screen the caller started and hands its result back. check opens the viewer on the photo
 * and presses one of its buttons. start and back come from PersonalInfoActivityTest, and
 * NotifyPicsAddTest.Events records what is posted on the EventBus.
 */
package com.mx.torvazo.ngt.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;
import static com.mx.torvazo.ngt.activity.PersonalInfoActivityTest.*;
import android.app.*;
import android.content.*;
import android.net.*;
import android.provider.*;
import android.widget.*;
import com.mx.torvazo.ngt.*;
import com.mx.torvazo.notify.*;
import com.mx.torvazo.utils.*;
import de.greenrobot.event.*;
import java.io.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SendPitcureActivityTest {
	static File shoot(Activity screen, Intent capture) throws Exception {
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The capture intent carries the output file as a URI; the image must be written to
		// exactly that path for the camera screen to find it.
		File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// BufferedImage type 1 is TYPE_INT_RGB, a type the JPEG writer accepts. The 480x640 size
		// gives the screen a real picture to decode.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(480, 640, 1), "jpg", photo);
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
		return photo;
	}

	static File takePhoto(Activity screen) throws Exception {
		Intent start = shadowOf(screen).getNextStartedActivityForResult().intent;
		CameraActivity camera = start(CameraActivity.class, start);
		File photo = shoot(camera, shadowOf(camera).getNextStartedActivity());
		// Photos must land in a folder named after the "ID" extra, under Tools.getExternDir().
		assertEquals(new File(Tools.getExternDir(), start.getStringExtra("ID")), photo.getParentFile());
		// The result code and the returned "path" are joined so one assertion checks both:
		// RESULT_OK (-1) followed by the photo's path.
		assertEquals(Activity.RESULT_OK + photo.getPath(), shadowOf(camera).getResultCode()
				+ shadowOf(camera).getResultIntent().getStringExtra("path"));
		back(screen, start, camera);
		return photo;
	}

	static void check(SendPitcureActivity screen, File photo, int button) {
		Intent start = shadowOf(screen).getNextStartedActivity();
		assertEquals(photo.getAbsolutePath(), start.getStringExtra("picpath"));
		ExchangePicActivity view = start(ExchangePicActivity.class, start);
		view.findViewById(button).performClick();
		back(screen, start, view);
	}

	@Test
	public void aBigPhotoIsDecodedNoBiggerThanTheScreenNeeds() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExchangePicActivity.class)
				.putExtra("picpath", NotifyPicsAddTest.picture("big.png", 2000, 1500).getPath());
		ImageView img = (ImageView) start(ExchangePicActivity.class, intent).findViewById(R.id.img_content);
		// For a 2000x1500 source shown on a 320 px screen, the decoded width must lie between 320
		// and 639. The picture is therefore scaled down, but not below what the screen needs.
		int width = ((android.graphics.drawable.BitmapDrawable) img.getDrawable()).getBitmap().getWidth();
		assertTrue(width + " px", width >= 320 && width < 640); // the screen is 320 px wide
	}

	@Test
	public void replaceTakesAnotherDeleteDropsKeptOneIsPosted() throws Exception {
		NotifyPicsAddTest.Events events = new NotifyPicsAddTest.Events();
		EventBus.getDefault().register(events);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendPitcureActivity.class).putExtra("type", 1)
				.putExtra("methods", "add").putExtra("ID", "myPic").putExtra("title", "资料照片");
		SendPitcureActivity screen = start(SendPitcureActivity.class, intent);
		File first = takePhoto(screen);
		// The exchange button throws the first photo away, so its file must be gone, and a new
		// camera run follows.
		check(screen, first, R.id.exchangepic);
		assertFalse(first.exists());
		File second = takePhoto(screen);
		// The back button keeps the second photo, which is posted on the EventBus; the first
		// event's path must be that file.
		check(screen, second, R.id.back);
		assertEquals(second.getAbsolutePath(), events.got.get(0).getPath());
		// A fresh screen started with the same intent. Deleting the third photo there removes its
		// file, posts nothing and finishes the screen, so one event stays recorded.
		screen = start(SendPitcureActivity.class, intent);
		File third = takePhoto(screen);
		check(screen, third, R.id.delte_Image);
		EventBus.getDefault().unregister(events);
		assertFalse(third.exists());
		assertEquals(1, events.got.size());
		assertTrue(screen.isFinishing());
	}
}
