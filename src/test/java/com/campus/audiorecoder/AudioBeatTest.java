/*
 * Feeds AudioBeat a fake microphone through ShadowAudioRecord whose samples all equal the level
 * field, and checks that the view's background moves through the three strength drawables as the
 * level rises, that stopping leaves a non-empty recording file, and that after the stop neither
 * the background nor the file changes.
 */
package com.campus.audiorecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import android.app.Activity;
import android.view.View;

import com.mx.torvazo.TestSupport;
import com.mx.torvazo.ngt.R;

@RunWith(RobolectricTestRunner.class)
public class AudioBeatTest {
	/** The value of every sample the microphone gives. */
	private static volatile short level;

	@After
	public void quiet() {
		ShadowAudioRecord.clearSource();
	}

	/**
	 * Compares the background's source resource id, because drawables made from one resource are
	 * not equal objects.
	 */
	private static Callable<Boolean> shows(final View view, final int drawable) {
		return () -> view.getBackground() != null
				&& shadowOf(view.getBackground()).getCreatedFromResId() == drawable;
	}

	@Test
	public void recordsToTheFileAndTheBackgroundFollowsTheLevel() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// Every read is filled in full with the current level, so the measured strength
				// depends only on the level.
				Arrays.fill(data, offset, offset + size, level);
				return size;
			}
		});
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View view = new View(activity);
		File file = new File(activity.getFilesDir(), "rec/task.mp3");
		AudioBeat beat = new AudioBeat(view);

		// Levels 500, 5000 and 20000 are chosen to land in the first, second and third strength
		// drawables.
		level = 500;
		beat.startRecorder(file.getPath());
		TestSupport.waitFor(shows(view, R.drawable.sf_task_audio_strength1));
		level = 5000;
		TestSupport.waitFor(shows(view, R.drawable.sf_task_audio_strength2));
		level = 20000;
		TestSupport.waitFor(shows(view, R.drawable.sf_task_audio_strength3));
		beat.stopRecorder();
		long size = file.length();
		assertTrue("recorded " + size, size > 0);

		// stopped: the view and the file stay as they are
		level = 500;
		// The pause and the looper run give any recorder work still queued a chance to change the
		// view or file before they are checked.
		Thread.sleep(200);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(shows(view, R.drawable.sf_task_audio_strength3).call());
		assertEquals(size, file.length());
	}
}
