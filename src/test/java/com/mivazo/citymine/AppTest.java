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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.mivazo.activity.LoginActivity;
import com.mivazo.activity.MapActivity;

import com.umeng.update.UmengUpdateAgent;

import stubs.server.BackendServer;

/** The host's part for the tests: the backend stand-in, and the starting of the activities that the app asks for. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static BackendServer server;

	/** Each test starts as on a new phone, against a newly seeded backend. */
	@Before
	public void startBackend() throws Exception {
		if (server != null)
			server.stop();
		server = BackendServer.start(0);
		BackendServer.useAsProxy(server.port());
		UmengUpdateAgent.setUpdateListener(null);
		UmengUpdateAgent.setUpdateAutoPopup(true);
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

	/** Starts the next activity that the app asks for, letting its timers run until it does. */
	protected Activity next() {
		waitFor("an activity to be started", () -> {
			idleFor(100);
			return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
		});
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		try {
			return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the next activity that the app asks for, which must be of the class given. */
	protected <T extends Activity> T next(Class<T> cls) {
		Activity activity = next();
		if (!cls.isInstance(activity))
			fail("started " + activity.getClass().getSimpleName() + ", expected " + cls.getSimpleName());
		return cls.cast(activity);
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

	/** Logs in through the app's login screen, as a person would, and returns the map that it opens. */
	protected MapActivity login(String phone, String password) {
		if (MapActivity.mylocation == null) {
			// the app opens the map, which takes a location fix, before anyone can log in
			launch(MapActivity.class);
			waitFor("a location fix", () -> MapActivity.mylocation != null);
		}
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.et_userName, phone);
		type(login, R.id.et_pwd, password);
		click(login, R.id.btn_login);
		return next(MapActivity.class);
	}

	/** A request straight to the backend stand-in, as another phone would send it: pairs of form field and value. */
	protected static JSONObject post(String path, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		HttpURLConnection conn = (HttpURLConnection) new URL(BackendServer.HOST + path).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		in.close();
		return new JSONObject(bytes.toString("UTF-8"));
	}
}
