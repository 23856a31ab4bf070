package com.mivazo.citymine;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;

/** The host's part for the tests: the backend stand-in, and the starting of the activities that the app asks for. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static BackendServer server;

	@Before
	public void startBackend() throws Exception {
		if (server == null)
			server = BackendServer.start(0);
		BackendServer.useAsProxy(server.port());
	}

	protected <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent());
	}

	protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	/** Starts the next activity that the app asked for, which must be of the class given. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Class<T> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null)
			fail("no activity was started, expected " + cls.getSimpleName());
		if (!cls.getName().equals(intent.getComponent().getClassName()))
			fail("started " + intent.getComponent().getClassName() + ", expected " + cls.getSimpleName());
		return launch(cls, intent);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main thread's work until the condition holds: replies from the backend come on other threads. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	protected static void waitForText(Activity activity, String text) {
		waitFor("'" + text + "' on " + activity.getClass().getSimpleName(), () -> shows(activity, text));
	}

	protected static void waitForToast(String text) {
		waitFor("toast '" + text + "'", () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (!view.performClick())
			fail("nothing handles a click on " + activity.getResources().getResourceEntryName(id));
		idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Whether a shown view of the activity holds the text. */
	protected static boolean shows(Activity activity, String text) {
		return visibleTexts(activity.getWindow().getDecorView()).contains(text);
	}

	protected static String visibleTexts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}
}
