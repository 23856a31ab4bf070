/*
 * Robolectric tests that drive the account screens the way a person would, with clicks, typed text
 * and touches on the picker dialogs. They cover registering each user type, logging in, resetting
 * a password, logging out, being forced offline, and leaving with the back key, against the
 * backend that AppTest restarts before every test. A screen the app starts is opened with next,
 * while launch opens one directly with a hand-built intent, so many tests begin midway through a
 * flow. Replies come back on worker threads, so outcomes that need the backend are awaited with
 * waitFor or waitForToast. Checks that fail locally are read straight from the latest toast.
 */
package com.mivazo.citymine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import com.mivazo.activity.GetPWDOneActivity;
import com.mivazo.activity.GetPWDTwoActivity;
import com.mivazo.activity.LoginActivity;
import com.mivazo.activity.LoginOutActivity;
import com.mivazo.activity.MapActivity;
import com.mivazo.activity.RegisterB1B2Activity;
import com.mivazo.activity.RegisterB3Activity;
import com.mivazo.activity.RegisterCActivity;
import com.mivazo.activity.RegisterOneActivity;
import com.mivazo.common.FormatTool;
import com.mivazo.widget.WheelView;

import stubs.server.BackendServer;

/** Account jobs: register, log in, reset a password, log out, forced offline, leave. Phones 1390000xxxx. */
public class AccountTest extends AppTest {

	// ---- J4 register as a household (A)

	@Test
	public void registerHousehold() {
		// The app logs the new household in by itself, so CityMineApplication.user already holds
		// the registered phone and type A by the time the map opens.
		MapActivity map = registerHousehold("13900000001");
		assertEquals("13900000001", CityMineApplication.user.getString("telephone"));
		assertEquals("A", CityMineApplication.user.getString("type"));
		assertTrue(shows(map, "发布信息"));
	}

	@Test
	public void registerHouseholdInputChecks() {
		launch(MapActivity.class);
		RegisterOneActivity one = launch(RegisterOneActivity.class);
		// With every field empty the phone number is the first check to fail; the toast is read
		// without waiting because the check sends no request.
		click(one, R.id.btn_next);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		// registerOne fills a valid SMS code and identity 0, so the failures that follow come from
		// the password fields alone.
		registerOne(one, "13900000002", 0);
		type(one, R.id.et_pwd, "12345");
		type(one, R.id.et_repwd, "12345");
		click(one, R.id.btn_next);
		assertEquals("密码过于简单！", ShadowToast.getTextOfLatestToast());
		// Six digits in each field pass the length check, but the two values differ, so the match
		// check is reached.
		type(one, R.id.et_repwd, "123457");
		type(one, R.id.et_pwd, "123456");
		click(one, R.id.btn_next);
		assertEquals("输入的密码不匹配！", ShadowToast.getTextOfLatestToast());
		type(one, R.id.et_repwd, "123456");
		// With matching passwords, a wrong code replaces the one registerOne typed; only the
		// backend can refuse it, hence the wait for the toast.
		type(one, R.id.et_verif_code, "000000");
		click(one, R.id.btn_next);
		waitForToast("验证码错误或已过期");
	}

	/** Registers a household through the app's screens, which log the new user in: the map they open. */
	private MapActivity registerHousehold(String phone) {
		launch(MapActivity.class);
		click(launch(LoginActivity.class), R.id.btn_register);
		// next opens the RegisterOneActivity that the login screen's register button asked for.
		RegisterOneActivity one = registerOne(next(RegisterOneActivity.class), phone, 0);
		// For identity 0 the button carries the register label, since a household finishes on this
		// screen rather than going on to a second form.
		assertEquals("注   册", text(one, R.id.btn_next));
		type(one, R.id.et_pwd, "123456");
		type(one, R.id.et_repwd, "123456");
		click(one, R.id.btn_next);
		// The register request answers on a worker thread; next keeps running the main looper and
		// its timers until the app asks for the map.
		return next(MapActivity.class);
	}

	// ---- J5 register as B1 or B2

	@Test
	public void registerMobileRecycler() {
		// The map is kept because the success notice is awaited on it, not on the register
		// screens.
		MapActivity map = launch(MapActivity.class);
		RegisterOneActivity one = registerOne(launch(RegisterOneActivity.class), "13900000011", 2);
		// For identity 2 this screen hides the confirm-password field; the password is entered on
		// the RegisterB1B2Activity form instead.
		assertFalse(shows(one, "确认密码"));
		click(one, R.id.btn_next);
		RegisterB1B2Activity b = next(RegisterB1B2Activity.class);
		// The phone typed on the first screen reaches the second form through the starting intent.
		assertEquals("13900000011", text(b, R.id.tv_phone));
		fillB1(b, "123456");
		click(b, R.id.btn_register);
		// The notice shows on the map that was already open, and the app then starts another
		// MapActivity, which next consumes.
		waitForText(map, "您的流动回收商申请已成功提交");
		next(MapActivity.class);
	}

	@Test
	public void registerRecyclerInputChecks() {
		// registerIntent supplies the extras directly, so the form is tested without the SMS step.
		RegisterB1B2Activity b = launch(RegisterB1B2Activity.class, registerIntent("B1", "13900000012"));
		click(b, R.id.btn_register);
		assertEquals("请将信息填写完整!", ShadowToast.getTextOfLatestToast());
		// fillB1 completes every field, photos included, so only the five-digit password is left
		// to fail.
		fillB1(b, "12345");
		click(b, R.id.btn_register);
		assertEquals("密码长度不能小于6位！", ShadowToast.getTextOfLatestToast());
		// Fresh six-digit passwords that differ by one digit get past the length check to the
		// match check.
		type(b, R.id.et_pwd, "123457");
		type(b, R.id.et_repwd, "123456");
		click(b, R.id.btn_register);
		assertEquals("输入的密码不匹配！", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Each photo call runs the camera and crop round trip, so all three picture frames hold a
	 * bitmap before the passwords are typed.
	 */
	private void fillB1(Activity b, String pwd) {
		type(b, R.id.et_realName, "孙师傅");
		type(b, R.id.et_userAge, "40");
		photo(b, R.id.hw_front);
		photo(b, R.id.hw_behind);
		photo(b, R.id.hw_front_person);
		type(b, R.id.et_pwd, pwd);
		type(b, R.id.et_repwd, pwd);
	}

	// ---- J6 register as B3 or C (started as RegisterOneActivity would start them)

	@Test
	public void registerCompany() {
		RegisterB3Activity b3 = launch(RegisterB3Activity.class, registerIntent("B3", "13900000021"));
		fillB3(b3, "123456");
		click(b3, R.id.btn_register);
		waitForToast("用户信息提交成功，请等待信息审核！");
		next(MapActivity.class);
		// Besides starting the map, the company form must finish itself so that it is not left on
		// the stack beneath the map.
		assertTrue(b3.isFinishing());
	}

	@Test
	public void registerCompanyInputChecks() {
		RegisterB3Activity b3 = launch(RegisterB3Activity.class, registerIntent("B3", "13900000022"));
		click(b3, R.id.btn_register);
		assertEquals("请将信息填写完整！", ShadowToast.getTextOfLatestToast());
		// fillB3 completes the form, so the short password is the only failure; the toast text
		// differs from the B1 form's only in its closing mark.
		fillB3(b3, "12345");
		click(b3, R.id.btn_register);
		assertEquals("密码长度不能小于6位!", ShadowToast.getTextOfLatestToast());
		type(b3, R.id.et_repwd, "123457");
		type(b3, R.id.et_pwd, "123456");
		click(b3, R.id.btn_register);
		assertEquals("输入的密码不匹配！", ShadowToast.getTextOfLatestToast());
	}

	private void fillB3(Activity b3, String pwd) {
		type(b3, R.id.et_companyName, "津南纸业");
		type(b3, R.id.et_companyNature, "民营");
		type(b3, R.id.et_companyClass, "造纸");
		type(b3, R.id.et_fax, "022-12345678");
		// The invoice choice opens a wheel dialog; pick turns it to index 1, the item whose text
		// the next line asserts.
		click(b3, R.id._ly_choce_bill);
		pick(b3, 1);
		assertEquals("增值税专用发票", text(b3, R.id.tv_bill));
		click(b3, R.id.ly_choce_address);
		// -1 keeps the address picker at its initial wheel items, which is enough for the form to
		// count the address as filled.
		pick(b3, -1);
		type(b3, R.id.et_detail_address, "卫津路1号");
		photo(b3, R.id.hw_bill);
		type(b3, R.id.et_pwd, pwd);
		type(b3, R.id.et_repwd, pwd);
	}

	@Test
	public void registerStation() {
		RegisterCActivity c = launch(RegisterCActivity.class, registerIntent("C", "13900000031"));
		fillC(c, "123456", "123456");
		click(c, R.id.btn_register);
		waitForToast("用户信息提交成功，请等待信息审核！");
		next(MapActivity.class);
	}

	@Test
	public void registerStationInputChecks() {
		RegisterCActivity c = launch(RegisterCActivity.class, registerIntent("C", "13900000032"));
		click(c, R.id.btn_register);
		assertEquals("请将信息填写完整!", ShadowToast.getTextOfLatestToast());
		// Everything is filled except that the confirm password differs by one digit, so the
		// mismatch is the only failure left.
		fillC(c, "123456", "123457");
		click(c, R.id.btn_register);
		assertEquals("输入的密码不匹配！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerStationWorkTimeKeepsTheMonthsDays() {
		RegisterCActivity c = launch(RegisterCActivity.class, registerIntent("C", "13900000033"));
		assertEquals("1981-01-31", workTime(c, -1, 0, -40)); // from 1980-01-01: the year turns, January keeps its 31 days
		assertEquals("1980-02-29", workTime(c, 1, -1, 0)); // back in the leap year, February ends at day 29
	}

	/** Opens the work-time picker, which keeps its wheels, turns them by the items given and takes the date: as the screen shows it. */
	private static String workTime(RegisterCActivity c, int years, int months, int days) {
		click(c, R.id.ly_choce_work_time);
		// The day wheel turns before year and month, so the day is set while the month is still
		// January. Because the picker keeps its wheels, the second call starts from 1981-01-31;
		// its year and month drags then move to February 1980, and day 31 is cut to 29.
		drag((WheelView) shown(c, R.id.day_wheel_v), days);
		drag((WheelView) shown(c, R.id.year_wheel_v), years);
		drag((WheelView) shown(c, R.id.month_wheel_v), months);
		touch(shown(c, R.id.ok_xt));
		// The date is read from the form's three text views, not from the wheels, so the test
		// checks what OK copied back onto the form.
		return text(c, R.id.tv_year) + "-" + text(c, R.id.tv_month) + "-" + text(c, R.id.tv_day);
	}

	private void fillC(Activity c, String pwd, String repwd) {
		type(c, R.id.et_realName, "周站长");
		type(c, R.id.et_userAge, "45");
		click(c, R.id.ly_choce_work_time);
		// -1 accepts the work-time picker's initial date, as the address picker is accepted below.
		pick(c, -1);
		click(c, R.id.ly_choce_address);
		pick(c, -1);
		type(c, R.id.et_detail_address, "复康路2号");
		type(c, R.id.et_acreage, "300");
		click(c, R.id.ly_choce_payWay);
		// Index 1 on the pay-way wheel and index 2 on the pay-time wheel give the two texts
		// asserted after both picks.
		pick(c, 1);
		click(c, R.id.ly_choce_payTime);
		pick(c, 2);
		assertEquals("电汇", text(c, R.id.tv_pay_way));
		assertEquals("月结", text(c, R.id.tv_pay_time));
		// A station form has four picture frames, one more than fillB1 fills.
		for (int id : new int[] { R.id.hw_front, R.id.hw_behind, R.id.hw_front_person, R.id.hw_car })
			photo(c, id);
		type(c, R.id.et_pwd, pwd);
		type(c, R.id.et_repwd, repwd);
	}

	@Test
	public void registerCameraCancelled() throws Exception {
		RegisterB3Activity b3 = launch(RegisterB3Activity.class, registerIntent("B3", "13900000023"));
		// Both screens are launched in the same test and handled in turn by the loop below.
		RegisterCActivity c = launch(RegisterCActivity.class, registerIntent("C", "13900000033"));
		for (Activity screen : new Activity[] { b3, c }) {
			int frame = screen == b3 ? R.id.hw_bill : R.id.hw_front;
			// The camera is chosen and answered with RESULT_CANCELED and no data, so the screen
			// has no picture to crop.
			ShadowActivity shadow = pickPicture(screen, frame, R.id.photo_bt, Activity.RESULT_CANCELED, null);
			// settle gives any worker thread the screen may have started time to ask for a crop,
			// so a late request would still be caught by the null check.
			settle();
			assertNull("a crop after a cancelled camera", shadow.peekNextStartedActivityForResult());
		}
	}

	@Test
	public void registerGalleryItemNotAnImage() throws Exception {
		// Registers the gallery provider under the authority that the item's content URI names, so
		// the screen's query and openFile calls reach GalleryStand.
		Robolectric.setupContentProvider(GalleryStand.class, "gallery");
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as a phone decodes: no image, no bitmap
		Intent item = new Intent().setData(Uri.parse("content://gallery/images/1"));
		RegisterB3Activity b3 = launch(RegisterB3Activity.class, registerIntent("B3", "13900000024"));
		RegisterCActivity c = launch(RegisterCActivity.class, registerIntent("C", "13900000034"));
		for (Activity screen : new Activity[] { b3, c }) {
			int frame = screen == b3 ? R.id.hw_bill : R.id.hw_car;
			// Resetting before each pass stops the second screen's wait from passing on the toast
			// left by the first screen.
			ShadowToast.reset();
			ShadowActivity shadow = pickPicture(screen, frame, R.id.pic_bt, Activity.RESULT_OK, item);
			waitForToast("获取图库文件失败");
			settle();
			assertNull("a crop of no image", shadow.peekNextStartedActivityForResult());
		}
	}

	/** Taps the picture frame and the source (camera or gallery), and answers that source with the result given. */
	private static ShadowActivity pickPicture(Activity activity, int frameId, int sourceId, int resultCode, Intent data) {
		((ViewGroup) activity.findViewById(frameId)).getChildAt(0).performClick();
		// tap picks the shown camera or gallery button among the dialogs that share its id.
		tap(activity, sourceId);
		ShadowActivity shadow = shadowOf(activity);
		// Answers the request the screen started, as the camera or gallery would;
		// getNextStartedActivityForResult also removes it, so a later peek sees only what is
		// started afterwards.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, resultCode, data);
		idle();
		return shadow;
	}

	/** Gives the screen's worker threads half a second to start what they would. */
	private static void settle() throws InterruptedException {
		// Twenty-five rounds of idle plus a 20 ms sleep make the half second; idle alone would not
		// give other threads time to run.
		for (int i = 0; i < 25; i++) {
			idle();
			Thread.sleep(20);
		}
	}

	/** The phone's gallery with one item that has no file path and whose bytes are no image. */
	public static class GalleryStand extends MediaStand {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The single null value fits a one-column projection and means the item has no file
			// path, so the screen must read the item's bytes through openFile.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { null });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Each call rewrites a small text file in the provider's cache directory and hands it
			// out read-only; once invalid image data is disallowed, decoding it yields no bitmap.
			File file = new File(getContext().getCacheDir(), "note.txt");
			try {
				Files.write(file.toPath(), "a note, no image".getBytes());
			} catch (IOException e) {
				throw new FileNotFoundException(e.toString());
			}
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}
	}

	// ---- J7 log in as each type

	@Test
	public void logInAsEachType() throws Exception {
		// register creates the account at the backend with password 123456, so login can use it at
		// once.
		register("13900000041", "A", "username", "吴女士", "company_name", "吴女士");
		MapActivity a = login("13900000041", "123456");
		// After login the push tags hold only the user's type, which the test checks for A, B1 and
		// C.
		assertEquals(Set.of("A"), JPushInterface.getTags());
		click(a, R.id.fl_personal_center_img);
		assertTrue(shows(a, "黑名单") && shows(a, "发布信息"));
		register("13900000042", "B1", "username", "郑师傅", "company_name", "郑师傅");
		MapActivity b1 = login("13900000042", "123456");
		// A B1 map shows the change-identity entry and has no publish entry, without the personal
		// menu being opened.
		assertTrue(shows(b1, "变更身份") && !shows(b1, "发布信息"));
		assertEquals(Set.of("B1"), JPushInterface.getTags());
		// waitForToastShown is used because later toasts may already have replaced this one as the
		// latest.
		waitForToastShown("您当前没有分类，请在18:00~22:00时提交分类");
		register("13900000043", "B3", "username", "河东化工", "company_name", "河东化工");
		MapActivity b3 = login("13900000043", "123456");
		click(b3, R.id.fl_personal_center_img);
		assertTrue(shows(b3, "河东化工") && !shows(b3, "黑名单") && !shows(b3, "变更身份"));
		register("13900000044", "C", "username", "北辰回收站", "company_name", "北辰回收站");
		MapActivity c = login("13900000044", "123456");
		click(c, R.id.fl_personal_center_img);
		assertTrue(shows(c, "北辰回收站") && shows(c, "13900000044") && !shows(c, "黑名单"));
		assertEquals(Set.of("C"), JPushInterface.getTags());
	}

	@Test
	public void menuOpensAgainAfterTheAppHidesIt() throws Exception {
		register("13900000046", "A", "username", "何女士", "company_name", "何女士");
		MapActivity a = login("13900000046", "123456");
		click(a, R.id.fl_personal_center_img);
		assertTrue(shows(a, "黑名单"));
		a.sendBroadcast(new Intent("HIDE_SLIDEMENU"));
		idle();
		assertFalse(shows(a, "黑名单"));
		click(a, R.id.fl_personal_center_img);
		assertTrue(shows(a, "黑名单"));
	}

	@Test
	public void logInInputChecks() throws Exception {
		launch(MapActivity.class);
		LoginActivity login = launch(LoginActivity.class);
		// The check runs before any account exists, since empty fields are refused on the phone.
		click(login, R.id.btn_login);
		assertEquals("用户名或密码不能为空！", ShadowToast.getTextOfLatestToast());
		register("13900000045", "A", "username", "冯女士", "company_name", "冯女士");
		type(login, R.id.et_userName, "13900000045");
		type(login, R.id.et_pwd, "12345");
		click(login, R.id.btn_login);
		assertEquals("密码长度不能小于6位！", ShadowToast.getTextOfLatestToast());
		// A six-digit but wrong password passes the local check, and only the backend refuses it.
		type(login, R.id.et_pwd, "654321");
		click(login, R.id.btn_login);
		waitForToast("用户名或密码错误");
	}

	// ---- J8 forgotten password

	@Test
	public void resetForgottenPassword() throws Exception {
		String phone = "13900000051";
		register(phone, "A", "username", "陈女士", "company_name", "陈女士");
		launch(MapActivity.class);
		click(launch(LoginActivity.class), R.id.tv_forgot_pwd);
		GetPWDOneActivity one = next(GetPWDOneActivity.class);
		type(one, R.id.et_phone, phone);
		click(one, R.id.btn_yanzhengma);
		waitForToast("验证码获取成功！");
		// BackendServer.smsCode reads the code that the backend issued for this phone after the
		// request just made.
		type(one, R.id.et_verif_code, BackendServer.smsCode(phone));
		click(one, R.id.btn_next);
		GetPWDTwoActivity two = next(GetPWDTwoActivity.class);
		type(two, R.id.et_pwd, "abcdef");
		type(two, R.id.et_repwd, "abcdef");
		click(two, R.id.btn_submit);
		waitForToast("新密码设置成功！");
		// Once the new password is saved, the app starts the login screen, where only the new
		// password is then used.
		LoginActivity login = next(LoginActivity.class);
		type(login, R.id.et_userName, phone);
		type(login, R.id.et_pwd, "abcdef");
		click(login, R.id.btn_login);
		next(MapActivity.class);
		assertEquals(phone, CityMineApplication.user.getString("telephone"));
	}

	@Test
	public void resetPasswordInputChecks() throws Exception {
		String phone = "13900000052";
		register(phone, "A", "username", "褚女士", "company_name", "褚女士");
		GetPWDOneActivity one = launch(GetPWDOneActivity.class);
		click(one, R.id.btn_next);
		assertEquals("请输入电话号码！", ShadowToast.getTextOfLatestToast());
		type(one, R.id.et_phone, phone);
		type(one, R.id.et_verif_code, "000000");
		click(one, R.id.btn_next);
		waitForToast("验证码错误或已过期");
		// Launched directly with the phone extra, skipping the code step that just failed.
		GetPWDTwoActivity two = launch(GetPWDTwoActivity.class, new Intent().putExtra(Const.PHONE, phone));
		type(two, R.id.et_pwd, "abc");
		type(two, R.id.et_repwd, "abc");
		click(two, R.id.btn_submit);
		// Three letters fail the length check; the next pair has a valid length but differs by its
		// last letter.
		assertEquals("密码长度必须必须在6~20位之间！", ShadowToast.getTextOfLatestToast());
		type(two, R.id.et_repwd, "abcdeg");
		type(two, R.id.et_pwd, "abcdef");
		click(two, R.id.btn_submit);
		assertEquals("两次输入的密码不匹配！", ShadowToast.getTextOfLatestToast());
	}

	// ---- J9 log out, from the household's menu and from the recycler's main view

	@Test
	public void logOutFromMenuAndFromMainView() throws Exception {
		register("13900000061", "A", "username", "卫女士", "company_name", "卫女士");
		MapActivity a = login("13900000061", "123456");
		click(a, R.id.fl_personal_center_img);
		// quit_layout only opens a confirmation dialog; logging out happens on ok_bt.
		click(a, R.id.quit_layout);
		assertTrue(shows(a, "您真的要退出登录吗？"));
		tap(a, R.id.ok_bt);
		// Logging out is a request, so the test waits until the app clears
		// CityMineApplication.user.
		waitFor("the household logged out", () -> CityMineApplication.user.isNull());
		assertEquals("退出登录成功！", ShadowToast.getTextOfLatestToast());
		// With no user logged in, the personal-centre button starts the login screen instead of
		// opening the menu.
		click(a, R.id.fl_personal_center_img);
		next(LoginActivity.class);
		register("13900000062", "B2", "username", "蒋大姐", "company_name", "蒋大姐");
		MapActivity b = login("13900000062", "123456");
		// A B2 user logs out from ly_exit on the map itself rather than from the menu.
		click(b, R.id.ly_exit);
		tap(b, R.id.ok_bt);
		waitFor("the recycler logged out", () -> CityMineApplication.user.isNull());
		assertFalse(shows(b, "变更身份"));
	}

	@Test
	public void logOutBeforeTheFirstLocationFix() throws Exception {
		register("13900000063", "B1", "username", "沈师傅", "company_name", "沈师傅");
		login("13900000063", "123456");
		// the app started again with the GPS off: the map has had no fix
		MapActivity.mylocation = null;
		LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With the GPS provider off, the map asks to open it; cancelling leaves mylocation null
		// while the user logs out.
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MapActivity b = launch(MapActivity.class);
		assertTrue(shows(b, "您的GPS尚未开启，是否前去开启？"));
		tap(b, R.id.cancle_bt);
		click(b, R.id.ly_exit);
		tap(b, R.id.ok_bt);
		waitFor("the recycler logged out", () -> CityMineApplication.user.isNull());
	}

	// ---- J10 forced offline: the same account logs in on another phone

	@Test
	public void forcedOfflineThenLogInAgain() throws Exception {
		LoginOutActivity out = forcedOffline("13900000071", false);
		click(out, R.id.tv_loginAgain);
		waitFor("the notice closing", () -> out.isFinishing());
		String uid = CityMineApplication.user.getString("user_id");
		// The backend is asked on behalf of the other phone's macId; after logging in again here,
		// it answers loginState 0, while the log-out test below gets 1.
		assertEquals(0, post("user/isLogin", "uid", uid, "macId", "other-phone").getJSONObject("data").getInt("loginState"));
	}

	@Test
	public void forcedOfflineThenLogOut() throws Exception {
		LoginOutActivity out = forcedOffline("13900000072", false);
		String uid = CityMineApplication.user.getString("user_id");
		click(out, R.id.tv_loginOut);
		waitForToast("退出登录成功！");
		assertTrue(CityMineApplication.user.isNull());
		assertTrue(out.isFinishing());
		assertEquals(1, post("user/isLogin", "uid", uid, "macId", "other-phone").getJSONObject("data").getInt("loginState"));
	}

	@Test
	public void forcedOfflineNoticeShowsAfterAnEarlierLogOutToo() throws Exception {
		// All checks sit in forcedOffline; this test runs only its earlier-logout path.
		forcedOffline("13900000073", true);
	}

	/**
	 * Registers in the app (or, with an earlier log out, at the backend, then logs in and out and in again), then logs in on another
	 * phone; the app, started again, learns it and shows the notice after the map's next look around.
	 */
	private LoginOutActivity forcedOffline(String phone, boolean loggedOutBefore) throws Exception {
		MapActivity here;
		if (loggedOutBefore) {
			register(phone, "A", "username", "韩女士", "company_name", "韩女士");
			MapActivity before = login(phone, "123456");
			click(before, R.id.fl_personal_center_img);
			click(before, R.id.quit_layout);
			tap(before, R.id.ok_bt);
			waitFor("the household logged out", () -> CityMineApplication.user.isNull());
			here = login(phone, "123456");
		} else
			here = registerHousehold(phone);
		// Waiting for the map's own check to store IS_LOGIN as 1 first means the later wait for 0
		// sees a change, not the starting value.
		waitFor("the map's login check", () -> "1".equals(FormatTool.getStringValue(here, Const.IS_LOGIN)));
		// Logging in at the backend with another macId and a location is what takes this phone's
		// session off.
		post("user/loginCheck", "username", phone, "password", "123456", "macId", "other-phone", "longitude", "117.2", "latitude", "39.08");
		// A new MapActivity plays the part of the app starting again; its check stores IS_LOGIN as
		// 0.
		MapActivity map = launch(MapActivity.class);
		waitFor("the login check", () -> "0".equals(FormatTool.getStringValue(map, Const.IS_LOGIN)));
		// The refresh button makes the map look around, which starts LoginOutActivity; next waits
		// for it.
		click(map, R.id.iv_refrash);
		LoginOutActivity out = next(LoginOutActivity.class);
		assertTrue(shows(out, "下线通知") && visibleTexts(out.getWindow().getDecorView()).contains("在另一台移动设备上登录"));
		return out;
	}

	// ---- J32 leave the app: back twice on the map

	@Test
	public void backTwiceLeavesTheApp() {
		MapActivity map = launch(MapActivity.class);
		// The first back press only shows the warning toast and leaves the map open; the second
		// press finishes it.
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(map.isFinishing());
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(map.isFinishing());
	}

	// ---- helpers

	/** Fills phone and SMS code and picks the identity (0 个人, 1 社区回收, 2 流动回收). */
	private RegisterOneActivity registerOne(RegisterOneActivity one, String phone, int identity) {
		type(one, R.id.et_phone, phone);
		// The code button asks the backend to send an SMS; its success toast must arrive before
		// smsCode can read the issued code.
		click(one, R.id.btn_yanzhengma);
		waitForToast("验证码获取成功！");
		type(one, R.id.et_verif_code, BackendServer.smsCode(phone));
		click(one, R.id.ly_choce_identity);
		// The identity dialog's wheel shares the year_wheel_v id, which pick turns to the identity
		// index.
		pick(one, identity);
		return one;
	}

	private static Intent registerIntent(String role, String phone) {
		return new Intent().putExtra(RegisterOneActivity.ROLE, role).putExtra(RegisterOneActivity.PHONE_NUMBER, phone);
	}

	/** Turns the wheel of the choice dialog now shown to item index (-1: leave the wheels), and taps its OK, which listens to touches. */
	private static void pick(Activity activity, int index) {
		// OK is found before the wheel is turned, as the shown view with that id, so the dialog
		// now open is used even where others share the ids.
		View ok = shown(activity, R.id.ok_xt);
		if (index >= 0)
			((WheelView) shown(activity, R.id.year_wheel_v)).setCurrentItem(index);
		touch(ok);
	}

	/** Taps the picture frame, chooses the camera, and answers the camera and then the cropper as the system would. */
	private static void photo(Activity activity, int frameId) {
		((ViewGroup) activity.findViewById(frameId)).getChildAt(0).performClick();
		tap(activity, R.id.photo_bt);
		ShadowActivity shadow = shadowOf(activity);
		// The camera answers with no data, and the screen then asks for the cropper, possibly from
		// another thread, so the request is awaited instead of read at once.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		waitFor("the cropper", () -> shadow.peekNextStartedActivityForResult() != null);
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The cropper answers with an 8x8 ARGB bitmap under the extra named data.
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		idle();
	}
}
