/*
 * Drives the app's screens, dialogs, network callbacks, stored user and custom widgets under
 * Robolectric against the stub backend. Each test checks what is shown, which thread a reply
 * arrives on, or what values read back from storage. Tests that need an account register a fresh
 * phone from the shared counter, log in, and then act. The failure test repoints the backend proxy
 * at a port where nothing listens.
 */
package com.mivazo.citymine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.mivazo.activity.BaseActivity;
import com.mivazo.activity.LoginActivity;
import com.mivazo.activity.MapActivity;
import com.mivazo.activity.MyCollectActivity;
import com.mivazo.activity.RegisterB1B2Activity;
import com.mivazo.activity.RegisterOneActivity;
import com.mivazo.activity.SettingActivity;
import com.mivazo.dialog.AreaDialog;
import com.mivazo.dialog.NoticeDialog;
import com.mivazo.widget.PullToRefreshView;
import com.mivazo.widget.WheelView;
import com.zaltalia.frame.BObject;
import com.zaltalia.frame.net.OnWebCallback;

import stubs.server.BackendServer;

/** The rules of the framework and core classes that every job rests on. Phone numbers 13966000xxx. */
public class FrameworkTest extends AppTest {
	/**
	 * Counter behind the last three digits of each registered phone, for example 13966000001 on
	 * the first call. It is static, so numbers stay distinct across all tests of a run.
	 */
	private static int phones;

	// ---- @XML injection into dialogs (into screens: every screen test)

	@Test
	public void dialogsShowTheirTextAndTheirButtonHidesThem() throws Exception {
		// The clear-cache question must be absent before the click. That way the true that follows
		// comes from the click, and the final false comes from the cancel button.
		SettingActivity setting = launch(SettingActivity.class);
		assertFalse(shows(setting, "您确定要清除缓存吗？"));
		click(setting, R.id.ly_clear);
		assertTrue(shows(setting, "您确定要清除缓存吗？"));
		click(setting, R.id.cancle_bt);
		assertFalse(shows(setting, "您确定要清除缓存吗？"));

		// the notice that the map shows for a reply of code 1 closes on its OK
		MapActivity map = launch(MapActivity.class);
		// The notice dialog is a field of BaseActivity. It is read by reflection so the test can
		// fill it and show it itself, rather than needing a code-1 reply.
		java.lang.reflect.Field f = BaseActivity.class.getDeclaredField("dialogNotice");
		f.setAccessible(true);
		NoticeDialog notice = (NoticeDialog) f.get(map);
		notice.setContent("此回收商目前暂停接单，请选择其他回收商");
		notice.show();
		assertTrue(shows(map, "此回收商目前暂停接单，请选择其他回收商"));
		// performClick returns true only when a click listener is attached, so this also checks
		// that the OK button is wired.
		assertTrue(notice.findViewById(R.id.ok_bt).performClick());
		assertFalse(shows(map, "此回收商目前暂停接单，请选择其他回收商"));
	}

	// ---- replies and failures reach the right callback on the main thread

	@Test
	public void replyReachesOnCallbackOnTheMainThread() {
		// Filled on whichever thread the callback runs on; waitFor polls it until the single entry
		// appears.
		List<String> got = new ArrayList<String>();
		new WebService(launch(LoginActivity.class)).newsList(2, 2, recorder(got));
		waitFor("the reply", () -> !got.isEmpty());
		// page 2 of 2 holds the third of the three seeded news
		assertEquals("[main callback 1 1]", got.toString());
	}

	@Test
	public void failureReachesOnExceptionOnTheMainThread() throws Exception {
		List<String> got = new ArrayList<String>();
		LoginActivity login = launch(LoginActivity.class);
		// Binding to port 0 takes a free port, and closing it leaves a port where nothing listens.
		// The request is refused there, so the callback must land in onException.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		BackendServer.useAsProxy(closed.getLocalPort()); // the next test's startBackend points the proxy back
		new WebService(login).newsList(1, 10, recorder(got));
		waitFor("the failure", () -> !got.isEmpty());
		assertEquals("[main exception]", got.toString());
	}

	/**
	 * Each record names the thread. For a reply it adds the state field and the length of the list
	 * under data.data, which is how the expected string main callback 1 1 is built.
	 */
	private static OnWebCallback recorder(List<String> got) {
		return new OnWebCallback() {
			@Override
			public void onCallback(JSONObject obj) throws org.json.JSONException {
				got.add(thread() + " callback " + obj.getInt("state") + " " + obj.getJSONObject("data").getJSONArray("data").length());
			}

			@Override
			public void onException() {
				got.add(thread() + " exception");
			}

			// Gives main on the main looper and the thread's own name anywhere else, so an
			// off-main delivery shows up in the recorded string.
			private String thread() {
				return Looper.myLooper() == Looper.getMainLooper() ? "main" : Thread.currentThread().getName();
			}
		};
	}

	// ---- the stored user

	@Test
	public void storedUserReadsBackUnderTheKeysTheScreensUse() throws Exception {
		// The counter is shared with pullingDownAListReloadsIt, so each test gets a number no
		// other test has used.
		String phone = String.format("13966000%03d", ++phones);
		long uid = Long.parseLong(register(phone, "B2", "username", "王师傅", "sex", "男", "age", "41", "address", "天津-和平区-南市花园",
				"village", "101"));
		login(phone, "123456");
		BObject user = CityMineApplication.user;
		// The employee number must be TJ followed by 1000 plus the user id, so user id 7 gives
		// TJ1007. The integral starts at 0.
		assertEquals(uid + "|B2|王师傅|" + phone + "|男|41|天津-和平区-南市花园|101|南市花园|TJ" + (1000 + uid) + "|0|39.1235|117.1871",
				String.join("|", user.getString("user_id"), user.getString("type"), user.getString("nick_name"),
						user.getString("telephone"), user.getString("sex"), user.getString("age"), user.getString("address"),
						user.getString("village"), user.getString("password"), user.getString("number"),
						user.getString("integral"), user.getString("latitude"), user.getString("longitude")));
		// macid only has to be non-empty here; its value becomes the expected stored value below.
		assertFalse(user.getString("macid").isEmpty());

		SQlite sqlite = new SQlite(RuntimeEnvironment.getApplication(), "cityMine_db");
		// Writes a new name, sex, age and coordinates. The expected string below shows that type,
		// village and number are left as they were.
		sqlite.updatePersonInformationtoDatabase("李师傅", phone, "女", "42", "39.1", "117.2", "", "", "", " ", " ", " ", " ",
				" ", " ", " ", "101");
		sqlite.upIntegral("120");
		user = sqlite.getUser();
		assertEquals(uid + "|B2|李师傅|女|42|39.1|117.2|101|南市花园|TJ" + (1000 + uid) + "|120|" + CityMineApplication.user.getString("macid"),
				String.join("|", user.getString("user_id"), user.getString("type"), user.getString("nick_name"),
						user.getString("sex"), user.getString("age"), user.getString("latitude"), user.getString("longitude"),
						user.getString("village"), user.getString("password"), user.getString("number"),
						user.getString("integral"), user.getString("macid")));
		// After loginOut the stored user reads back as a null object, not as the last values.
		sqlite.loginOut();
		assertTrue(sqlite.getUser().isNull());
	}

	// ---- widgets

	@Test
	public void areaWheelsPickAndTellTheirListenersAndIgnoreAPullPastTheirEnd() {
		Intent intent = new Intent().putExtra(RegisterOneActivity.PHONE_NUMBER, "13966000999").putExtra(RegisterOneActivity.ROLE, "B1");
		RegisterB1B2Activity register = launch(RegisterB1B2Activity.class, intent);
		click(register, R.id.ly_choce_address);
		WheelView province = register.findViewById(R.id.pro_wheel_v);
		View dialog = province;
		// Climbs the parent chain from the province wheel until it reaches the AreaDialog view.
		// The city wheel and the OK button are then looked up inside that same picker.
		while (!(dialog instanceof AreaDialog))
			dialog = (View) dialog.getParent();
		WheelView city = dialog.findViewById(R.id.city_wheel_v);
		drag(province, -3); // 天津 → 北京 → 河北, then past the last province: nothing more to pick
		drag(city, -1); // 石家庄 → 唐山
		touch(dialog.findViewById(R.id.ok_xt));
		assertEquals("河北-唐山-路南区", text(register, R.id.tv_area));
	}

	@Test
	public void pullingDownAListReloadsIt() throws Exception {
		String phone = String.format("13966000%03d", ++phones);
		String uid = register(phone, "A");
		post("user/addBlackOrFavour", "uid", uid, "beAddUser", "2", "type", "collect");
		login(phone, "123456");
		MyCollectActivity collect = launch(MyCollectActivity.class);
		LinearLayout list = collect.findViewById(R.id.ly_collect_content);
		waitFor("the first row", () -> list.getChildCount() == 1);
		post("user/addBlackOrFavour", "uid", uid, "beAddUser", "3", "type", "collect"); // collected on another phone
		PullToRefreshView pull = collect.findViewById(R.id.pull_v);
		long t = SystemClock.uptimeMillis();
		// Four events 100 ms apart: DOWN at y=1, MOVE to 1+step, MOVE to 1+3·step, and UP at that
		// point. For a height of 400, step is 100, so the finger ends 300 px down, three quarters
		// of the view.
		int step = pull.getHeight() / 4;
		for (int i = 0; i < 4; i++)
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE, 10, 1 + (i == 0 ? 0 : i == 1 ? step : 3 * step), 0));
		// The refreshing label must be visible right after the UP, before the reload reply
		// arrives. It must be gone once the second row is in the list.
		assertTrue(visibleTexts(pull).startsWith("正在刷新..."));
		waitFor("the reloaded list", () -> list.getChildCount() == 2);
		assertFalse(visibleTexts(pull).contains("正在刷新..."));
	}
}
