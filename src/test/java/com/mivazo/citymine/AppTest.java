package com.mivazo.citymine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.baidu.mapapi.map.Marker;
import com.mivazo.activity.LoginActivity;
import com.mivazo.activity.MapActivity;
import com.mivazo.widget.WheelView;
import com.zaltalia.frame.net.WebRequest;

import com.umeng.update.UmengUpdateAgent;

import stubs.server.BackendServer;

/** The host's part for the tests: the backend stand-in, and the starting of the activities that the app asks for. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static BackendServer server;

	/** Each test starts as on a new phone (with a media store for the camera), against a newly seeded backend. */
	@Before
	public void startBackend() throws Exception {
		if (server != null)
			server.stop();
		server = BackendServer.start(0);
		BackendServer.useAsProxy(server.port());
		UmengUpdateAgent.setUpdateListener(null);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		Robolectric.setupContentProvider(MediaStand.class, "media");
	}

	/**
	 * Lets the app's requests that are still out come back to the test that sent them: a reply that comes later would run in the
	 * next test's set-up, before its toasts can be shown.
	 */
	@After
	public void awaitRequests() {
		waitFor("the app's requests to come back", () -> shadowOf(Looper.getMainLooper()).isIdle() && Thread.getAllStackTraces().values().stream()
				.flatMap(Arrays::stream).noneMatch(frame -> frame.getClassName().startsWith(WebRequest.class.getName())));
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
		waitForLater("an activity to be started", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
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

	/** Waits as waitFor does, letting the app's timers run on meanwhile (for what the app does after a delay of its own). */
	protected static void waitForLater(String what, BooleanSupplier condition) {
		waitFor(what, () -> {
			idleFor(100);
			return condition.getAsBoolean();
		});
	}

	protected static void waitForText(Activity activity, String text) {
		waitFor("'" + text + "' on " + activity.getClass().getSimpleName(), () -> shows(activity, text));
	}

	protected static void waitForToast(String text) {
		waitFor("toast '" + text + "'", () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until the toast has been shown, even if a later toast has replaced it since. */
	protected static void waitForToastShown(String text) {
		waitFor("toast '" + text + "'", () -> ShadowToast.showedToast(text));
	}

	protected static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	/** Clicks the view, which must handle the click. */
	protected static void click(View view) {
		if (!view.performClick())
			fail("nothing handles a click on " + (view.getId() == View.NO_ID ? view : view.getResources().getResourceEntryName(view.getId())));
		idle();
	}

	/** Clicks the shown view of the activity with the id that handles clicks (dialogs and list rows of one screen share ids). */
	protected static void tap(Activity activity, int id) {
		View view = clickable(activity.getWindow().getDecorView(), id);
		if (view == null)
			fail("nothing shown handles a click on " + activity.getResources().getResourceEntryName(id));
		click(view);
	}

	/** Clicks the shown view with the text, or the clickable view that holds it (a list row). */
	protected static void clickText(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
		while (view != null && !view.isClickable())
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		if (view == null)
			fail("nothing to click on '" + text + "'");
		click(view);
	}

	/** A finger down and, a moment later, up on the view (for views that act on touches, not clicks). */
	protected static void touch(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	/** Drags the wheel by items (negative: up, bringing later items to the middle), slowly enough not to fling. */
	protected static void drag(WheelView wheel, int items) {
		float y = wheel.getHeight() / 2f, dy = items * wheel.TEXT_SIZE * 2;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, y + dy, 0));
		idle();
	}

	/** Pulls a PullToRefreshView up past its footer, as a finger would: the next page. A scroll view in it is scrolled to its end first. */
	protected static void pullUp(ViewGroup pull) {
		View list = pull.getChildAt(1); // the widget puts its header first
		if (list instanceof ScrollView)
			list.scrollTo(0, 1000000);
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] ys = { 800, 700, 100, 100 };
		for (int i = 0; i < actions.length; i++) {
			long now = SystemClock.uptimeMillis();
			MotionEvent event = MotionEvent.obtain(now, now, actions[i], 10, ys[i], 0);
			pull.dispatchTouchEvent(event);
			event.recycle();
			idle();
		}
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

	/** The first shown view under root that passes the test, or null. */
	protected static View find(View root, Predicate<View> test) {
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (test.test(root))
			return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), test);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The shown view of the activity with the id (of the dialogs that share it, the one shown). */
	protected static View shown(Activity activity, int id) {
		View view = find(activity.getWindow().getDecorView(), v -> v.getId() == id);
		if (view == null)
			fail("no shown " + activity.getResources().getResourceEntryName(id));
		return view;
	}

	/** The first shown view under root with the id that handles clicks, or null. */
	protected static View clickable(View root, int id) {
		return find(root, v -> v.getId() == id && v.hasOnClickListeners());
	}

	/** The views that show the markers on the map of the activity (a MapActivity). */
	protected static List<View> markers(Activity activity) {
		ViewGroup map = activity.findViewById(R.id.my_bmapView);
		List<View> markers = new ArrayList<View>();
		for (int i = 0; i < map.getChildCount(); i++)
			if (map.getChildAt(i).getTag() instanceof Marker)
				markers.add(map.getChildAt(i));
		return markers;
	}

	/** The view of the marker of user uid on the map of the activity, once the map shows it. */
	protected static View marker(Activity activity, String uid) {
		View[] found = new View[1];
		waitFor("the marker of user " + uid, () -> {
			for (View marker : markers(activity)) {
				String people = ((Marker) marker.getTag()).getExtraInfo().getString("people");
				if (found[0] == null && people != null && people.contains("\"uid\":" + uid + ","))
					found[0] = marker;
			}
			return found[0] != null;
		});
		return found[0];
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

	/**
	 * Registers a fresh user straight at the backend, as the app's register screens do (an SMS code, then the form), with password 123456
	 * and the form's other fields given in pairs: its uid. A user given no latitude and longitude stands at 0,0.
	 */
	protected static String register(String phone, String type, String... fields) throws Exception {
		post("validcode/sendSms", "mobile", phone, "type", "1");
		post("validcode/validSmsCode", "mobile", phone, "validCode", BackendServer.smsCode(phone));
		JSONObject r = post("user/register", and(new String[] { "telephone", phone, "password", "123456", "type", type }, fields));
		assertEquals(r.toString(), 1, r.getInt("state"));
		return r.getJSONObject("data").getString("uid");
	}

	/** Registers a user who stands at the phone's default location. */
	protected static String registerHere(String phone, String type, String... fields) throws Exception {
		return register(phone, type, and(fields, "latitude", "39.0842", "longitude", "117.2009"));
	}

	/** The form fields given, then more. */
	protected static String[] and(String[] fields, String... more) {
		String[] all = Arrays.copyOf(fields, fields.length + more.length);
		System.arraycopy(more, 0, all, fields.length, more.length);
		return all;
	}

	/** The user as the backend keeps it. */
	protected static JSONObject info(String uid) throws Exception {
		return post("user/info", "uid", uid, "queryUid", uid).getJSONObject("data").getJSONObject("user");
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

	/** A page as the phone's browser fetches it. */
	protected static String page(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		String page = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return page;
	}

	/** The phone's media store, as far as handing a camera a file to write goes (Android asks it to scan the file first). */
	public static class MediaStand extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			return new Bundle();
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
