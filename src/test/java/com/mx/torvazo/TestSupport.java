package com.mx.torvazo;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mx.torvazo.ngt.R;
import com.mx.torvazo.ngt.activity.LoginActivity;
import com.mx.torvazo.stub.StubHttpServer;

/** Shared steps of the tests: the stand-in server, waiting on the app's background work, and the real login. */
public class TestSupport {
	/**
	 * Runs the main looper (and the app's background threads meanwhile) until the condition holds, 15 s at most. A
	 * condition that throws (a list read while the screen rebuilds it) counts as not yet met.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		RuntimeException last = null;
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.call())
					return;
			} catch (RuntimeException e) {
				last = e;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("condition not met in time", last);
	}

	/** Logs in through LoginActivity as the user does; returns the intent that opens MainTabActivity, or null. */
	public static Intent login(String user, String password) throws Exception {
		StubHttpServer.start();
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.account)).setText(user);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		ShadowToast.reset(); // an earlier toast would end the wait before the login's reply
		activity.findViewById(R.id.login_btn).performClick();
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null || ShadowToast.getLatestToast() != null;
			}
		});
		return next[0];
	}

	/** The non-empty texts of the TextViews under a view, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
