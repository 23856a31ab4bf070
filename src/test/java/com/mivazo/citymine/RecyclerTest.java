/*
 * Drives recycler accounts through the app under Robolectric while the backend is reached directly
 * through post. Each test registers users straight at the backend with newUser and logs a recycler
 * in through recycler to reach its map. It then taps through the activities while placing orders
 * or changing prices at the backend. The uid field is set by recycler and read by later backend
 * queries, so recycler must run first in every test that uses it. Taps by row text go through tap,
 * near and waitForRow, which find a text view and climb its parents to the view that holds the
 * wanted id. Sound checks reach the voice service's sound pool by reflection.
 */
package com.mivazo.citymine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.ConcurrentModificationException;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import com.mivazo.activity.AddBcategoryWGActivity;
import com.mivazo.activity.ChangeIdentityActivity;
import com.mivazo.activity.ChangeIdentitySuccessActivity;
import com.mivazo.activity.InputAddressActivity;
import com.mivazo.activity.LoginActivity;
import com.mivazo.activity.MapActivity;
import com.mivazo.activity.MyOrderListBThreeActivity;
import com.mivazo.activity.MyOrderPersonaBActivity;
import com.mivazo.activity.OrderInformationBActivity;
import com.mivazo.activity.OrderInformationList1Activity;
import com.mivazo.activity.OrderInformationList3Activity;
import com.mivazo.activity.SearchActivity;
import com.mivazo.common.OpenVoiceService;
import com.mivazo.common.PlayNoticeVoice;
import com.mivazo.dialog.WaitDialog;
import com.mivazo.widget.WheelView;

import stubs.server.BackendServer;

/** Recycler (B1, B2) jobs: take orders, handle them, update prices, change identity. */
public class RecyclerTest extends AppTest {
	/**
	 * Set by each call to recycler and overwritten by the next one; tests read it afterwards to
	 * ask the backend about the logged-in recycler.
	 */
	private String uid;

	/** A fresh recycler, registered as newUser does, logged in on this device: its map. */
	private MapActivity recycler(String phone, String type, String village) throws Exception {
		// The village is passed as the village field: the B1 tests pass 0, and the B2 tests pass a
		// community id such as 201 or 202.
		uid = newUser(phone, type, "village", village);
		return login(phone, "123456");
	}

	/** A fresh user of the type, named 用户 and its phone's last six digits, registered straight at the backend with the fields given: its uid. */
	private static String newUser(String phone, String type, String... fields) throws Exception {
		// phone.substring(5) keeps the characters from index 5 on, so 13920000032 gives 000032 and
		// the name 用户000032 that the tests later look for in list rows. The extra fields are added
		// after these defaults by and.
		return register(phone, type, and(new String[] { "username", "用户" + phone.substring(5), "sex", "男", "age", "40" }, fields));
	}

	/** A household's broadcast order at this device's position, played straight at the backend, with the fields given: the order id. */
	private static String order(String household, String... fields) throws Exception {
		// The coordinates and radius are fixed, so every order lands at the same spot; callers add
		// fields such as pickTime, remark or items through and. The id comes from data.id of the
		// JSON reply, so a reply without it throws a JSONException and fails the test.
		return post("order/submit", and(new String[] { "submit.uid", household, "recycleNo", "", "longitude", "117.2009", "latitude", "39.0842",
				"raidus", "5000", "pickAddress", "南开区1号", "recycleName", "" }, fields)).getJSONObject("data").getString("id");
	}

	/** Clicks the shown view with the id next to the text: in the nearest enclosing view that holds one (a list row). */
	private static void tap(Activity activity, String near, int id) {
		View view = near(activity, near, id);
		// The failure message names the id by its resource entry name, such as ly_mid, rather than
		// by its number.
		if (view == null)
			fail(activity.getResources().getResourceEntryName(id) + " not shown by " + near);
		click(view);
	}

	private static View near(Activity activity, String text, int id) {
		// Looks in the decor view for a TextView whose text contains the given text; contains
		// rather than equals, so a name or phone number inside a longer line still matches.
		View view = find(activity.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
		// Climbs from that text view through its parents and stops once a parent is not a View.
		// The first ancestor that holds the id is handed to clickable, so in a list the view found
		// belongs to the row of the text rather than to another row.
		for (; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null)
			if (view.findViewById(id) != null)
				return clickable(view, id);
		// This is null when no text matches or no ancestor holds the id; tap turns that into a
		// failure, and waitForRow polls again.
		return null;
	}

	/** Waits for a list row (which loads after a delay of its own) that shows the text and a view with the id. */
	private static void waitForRow(Activity activity, String text, int id) {
		// The label joins the id's entry name and the text, so a timeout names the row that never
		// appeared.
		waitForLater(activity.getResources().getResourceEntryName(id) + " by '" + text + "'", () -> near(activity, text, id) != null);
	}

	// J23 switch order taking off and on

	@Test
	public void orderTakingSwitchedOffAndOn() throws Exception {
		MapActivity map = recycler("13920000001", "B1", "0");
		tap(map, R.id.ly_stop_acceptOrder);
		waitForToast("您已停止接单，用户将无法对您下单");
		// Each switch is checked twice, by its toast and by the backend's acceptOrder field, which
		// is 0 after stopping and 1 after resuming.
		assertEquals(0, info(uid).getInt("acceptOrder"));
		tap(map, R.id.ly_begin_acceptOrder);
		waitForToast("您已恢复接单功能，请注意查看新订单");
		// Resuming must bring the stop control back, so that the switch can be turned off again.
		assertTrue(map.findViewById(R.id.ly_stop_acceptOrder).isShown());
		assertEquals(1, info(uid).getInt("acceptOrder"));
	}

	// J24 take a pushed order

	@Test
	public void pushedOrderGrabbed() throws Exception {
		MapActivity map = recycler("13920000011", "B1", "0");
		// The household is registered and its order placed only after login, so the order arrives
		// while the map is showing.
		order(newUser("13920000012", "A"));
		// The grab label holds four spaces to match the text the map shows, and the phone number
		// ties the push to this household.
		waitFor("the pushed order", () -> shows(map, "抢    单") && shows(map, "13920000012"));
		tap(map, R.id.accept_btn);
		OrderInformationBActivity info = next(OrderInformationBActivity.class);
		waitForText(info, "13920000012");
	}

	@Test
	public void everyPushedOrderRingsTheNewOrderSound() throws Exception {
		recycler("13920000111", "B1", "0");
		String household = newUser("13920000112", "A");
		order(household);
		// The service is built with the intent the app asked to start it with, then started with
		// start id 1.
		ServiceController<OpenVoiceService> voice = Robolectric.buildService(OpenVoiceService.class, startedService()).create().startCommand(0, 1);
		waitFor("the new order sound", () -> rang(voice.get()));
		// Clearing the record of played sounds lets the next rang check see only the second sound.
		speaker(voice.get()).clearPlayed();
		// a second order while the service still runs starts it again
		order(household);
		// A second start command, with start id 2, goes to the same running instance.
		voice.withIntent(startedService()).startCommand(0, 2);
		waitFor("the second new order sound", () -> rang(voice.get()));
		// the process ends while the service runs: the system creates the sticky service again in a new process, with no intent
		OpenVoiceService.playType = -1;
		// A null intent matches a sticky restart, in which the service is created again and
		// started with no intent.
		ServiceController<OpenVoiceService> again = Robolectric.buildService(OpenVoiceService.class, null).create().startCommand(0, 1);
		order(household);
		again.withIntent(startedService()).startCommand(0, 2);
		waitFor("the new order sound after the restart", () -> rang(again.get()));
		voice.destroy();
		again.destroy();
	}

	/** The service that the app asks to start, once it does. */
	private static Intent startedService() {
		// The wait only peeks, so it does not use up the intent; getNextStartedService then
		// removes it, so the next call waits for a new start.
		waitFor("a service to be started", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	/** Whether the service has played the new order sound. It plays on its timer's thread, so a look that meets the play half done looks again. */
	private static boolean rang(OpenVoiceService service) {
		try {
			// The check is by raw resource id, so any play of R.raw.new_order counts.
			return speaker(service).wasResourcePlayed(R.raw.new_order);
		} catch (ConcurrentModificationException | NullPointerException e) {
			// Either exception means the play was met half done on the other thread; returning
			// false makes waitFor look again.
			return false;
		}
	}

	/** The phone's speaker as the voice service plays on it: the sound pool that it has loaded. */
	private static ShadowSoundPool speaker(OpenVoiceService service) {
		try {
			// Reads two private fields by name, the service's playNoticeVoice and that object's
			// mSoundPool; renaming either of them breaks this lookup.
			Field voice = OpenVoiceService.class.getDeclaredField("playNoticeVoice"), pool = PlayNoticeVoice.class.getDeclaredField("mSoundPool");
			voice.setAccessible(true);
			pool.setAccessible(true);
			return shadowOf((SoundPool) pool.get(voice.get(service)));
		} catch (ReflectiveOperationException e) {
			// A missing field fails the test as an AssertionError, so callers declare no checked
			// exception.
			throw new AssertionError(e);
		}
	}

	@Test
	public void grabLostToAFasterRecycler() throws Exception {
		MapActivity map = recycler("13920000021", "B1", "0");
		// an earlier order was cancelled: the same notice then tells of that
		JPushInterface.deliver(CityMineApplication.user.getString("macid"), "订单已被取消", "{\"view\":\"cancelOrder\",\"data\":{\"id\":99}}");
		waitForText(map, "此订单已被取消");
		tap(map, R.id.ok_bt);
		String id = order(newUser("13920000022", "A"));
		String other = newUser("13920000023", "B1");
		waitFor("the pushed order", () -> shows(map, "抢    单"));
		// Another B1 accepts the order straight at the backend before this recycler taps, so the
		// tap comes too late.
		post("order/accept", "uid", other, "order", id, "total", "");
		tap(map, R.id.accept_btn);
		waitForText(map, "手慢了，此订单已被别人抢走");
	}

	// J25 handle orders

	@Test
	public void ordersHandledInTheOrderCentre() throws Exception {
		MapActivity map = recycler("13920000031", "B1", "0");
		String household = newUser("13920000032", "A");
		// The item has id 11, count 3 and price 0.6, which gives the total checked later: 3 × 0.6
		// = 1.80.
		String id = order(household, "pickTime", "2026-12-18 09:30", "remark", "放在门口", "items", "[{\"id\":11,\"count\":\"3\",\"price\":0.6}]");
		tap(map, R.id.fl_personal_center_img);
		tap(map, R.id.order_center_layout);
		MyOrderPersonaBActivity centre = next(MyOrderPersonaBActivity.class);
		waitForRow(centre, "用户000032", R.id.tv_accept);
		tap(centre, "用户000032", R.id.ly_mid);
		OrderInformationList1Activity offer = next(OrderInformationList1Activity.class);
		waitForText(offer, "13920000032");
		// Date, time and remark are joined with spaces so that one compare checks the submitted
		// pickTime and remark.
		assertEquals("2026-12-18 09:30 放在门口", text(offer, R.id.order_date_text) + " " + text(offer, R.id.order_time_text) + " " + text(offer, R.id.order_Remarks_text));
		click(offer, R.id.complete_btn);
		OrderInformationBActivity taken = next(OrderInformationBActivity.class);
		waitFor("the waiting button", () -> taken.findViewById(R.id.waitingFinish_btn).isShown());
		assertEquals("2026-12-18 09:30 放在门口 1.80", text(taken, R.id.order_date_text) + " " + text(taken, R.id.order_time_text) + " "
				+ text(taken, R.id.order_Remarks_text) + " " + text(taken, R.id.money_txt));
		// The household finishes the order at the backend, so it moves to the ongoing tab with a
		// completion control.
		post("order/finish", "uid", household, "order", id);
		// Backing out returns to the centre, which the test still holds in centre.
		click(taken, R.id.iv_back);
		tap(centre, R.id.btn_ongoing);
		waitForRow(centre, "用户000032", R.id.tv_complete);
		tap(centre, "用户000032", R.id.ly_mid);
		OrderInformationBActivity toReceive = next(OrderInformationBActivity.class);
		waitFor("the receipt button", () -> toReceive.findViewById(R.id.complete_btn).isShown());
		tap(toReceive, R.id.complete_btn);
		assertTrue(shows(toReceive, "您确定收货吗?"));
		tap(toReceive, R.id.ok_bt);
		OrderInformationList3Activity done = next(OrderInformationList3Activity.class);
		waitForText(done, "13920000032");
		// After receipt, the order shows under the completed tab, where its row gains a delete
		// control.
		tap(centre, R.id.btn_complete);
		waitForRow(centre, "用户000032", R.id.iv_delete);
		tap(centre, "用户000032", R.id.iv_delete);
		tap(centre, R.id.ok_bt);
		waitForToast("订单删除成功！");
	}

	@Test
	public void receiptWaitsForTheCustomer() throws Exception {
		MapActivity map = recycler("13920000041", "B1", "0");
		order(newUser("13920000042", "A"));
		// The order list is opened from the map's own button rather than from the personal centre.
		tap(map, R.id.ly_personB_order);
		MyOrderListBThreeActivity list = next(MyOrderListBThreeActivity.class);
		waitForRow(list, "用户000042", R.id.ly_ensure_accept);
		tap(list, "用户000042", R.id.ly_ensure_accept);
		waitForToast("接单成功!");
		waitForRow(list, "用户000042", R.id.ly_waiting_ensure);
		tap(list, "用户000042", R.id.ly_waiting_ensure);
		// The customer has not confirmed, so the waiting control only shows a message and receipt
		// is refused.
		assertTrue(shows(list, "请等待客户确认后，方可确认收货"));
	}

	@Test
	public void offerShowsTheRecyclersPricesAndAcceptsAtTheirTotal() throws Exception {
		MapActivity map = recycler("13920000111", "B1", "0");
		// The recycler's own price for category 11 is set to 0.8 before the order, which carries
		// 0.6.
		post("type/addCategoryToUser", "state", "1", "data", "[{\"user.uid\":\"" + uid + "\",\"category.id\":\"11\",\"price\":\"0.8\"}]");
		order(newUser("13920000112", "A"), "items", "[{\"id\":11,\"count\":\"3\",\"price\":0.6}]");
		tap(map, R.id.fl_personal_center_img);
		tap(map, R.id.order_center_layout);
		MyOrderPersonaBActivity centre = next(MyOrderPersonaBActivity.class);
		waitForRow(centre, "用户000112", R.id.tv_accept);
		tap(centre, "用户000112", R.id.ly_mid);
		OrderInformationList1Activity offer = next(OrderInformationList1Activity.class);
		// The offer shows the recycler's 0.80, not the 0.6 from the order.
		waitForText(offer, "0.80");
		assertTrue(shows(offer, "报纸"));
		// the recycler takes the order at the prices shown, even if the price list changes meanwhile
		post("type/addCategoryToUser", "state", "1", "data", "[{\"user.uid\":\"" + uid + "\",\"category.id\":\"11\",\"price\":\"0.9\"}]");
		click(offer, R.id.complete_btn);
		OrderInformationBActivity taken = next(OrderInformationBActivity.class);
		// Accepting keeps the 0.80 that was shown: 3 × 0.8 = 2.40, not 3 × 0.9 = 2.70.
		waitFor("the total", () -> text(taken, R.id.money_txt).equals("2.40"));
	}

	@Test
	public void orderListsKeptWhenTheNextPageFails() throws Exception {
		MapActivity map = recycler("13920000121", "B1", "0");
		order(newUser("13920000122", "A"));
		tap(map, R.id.ly_personB_order);
		MyOrderListBThreeActivity list = next(MyOrderListBThreeActivity.class);
		waitForRow(list, "用户000122", R.id.ly_ensure_accept);
		tap(map, R.id.fl_personal_center_img);
		tap(map, R.id.order_center_layout);
		MyOrderPersonaBActivity centre = next(MyOrderPersonaBActivity.class);
		waitForRow(centre, "用户000122", R.id.tv_accept);
		BackendServer.useAsProxy(1); // the network goes down
		// Both lists have loaded their first page, so pulling up asks each one for the next page
		// while the network is down.
		pullUp(list.findViewById(R.id.pull_v));
		pullUp(centre.findViewById(R.id.pull_v));
		// Once neither window holds a WaitDialog, both failed requests have returned.
		waitForLater("both failures", () -> find(list.getWindow().getDecorView(), v -> v instanceof WaitDialog) == null
				&& find(centre.getWindow().getDecorView(), v -> v instanceof WaitDialog) == null);
		// Rows that were already loaded must still be shown after the failure.
		assertTrue(shows(list, "用户000122") && shows(centre, "用户000122"));
	}

	// J26 update prices and categories

	@Test
	public void pricesEnteredOnThePageReachTheProfile() throws Exception {
		MapActivity map = recycler("13920000051", "B1", "0");
		// Sets the price of category 11 to 0.7, so the form can be checked for that value.
		post("type/addCategoryToUser", "state", "1", "data", "[{\"user.uid\":\"" + uid + "\",\"category.id\":\"11\",\"price\":\"0.7\"}]");
		tap(map, R.id.ly_updatePrice);
		// The update control asks first, and ok_bt in that dialog opens the price page.
		assertTrue(shows(map, "是否需要更新？"));
		tap(map, R.id.ok_bt);
		AddBcategoryWGActivity prices = next(AddBcategoryWGActivity.class);
		WebView page = prices.findViewById(R.id.webView);
		String url = "http://www.scrapapp.example/info/categoryEditAble?uid=" + uid;
		waitFor("the price page", () -> url.equals(shadowOf(page).getLastLoadedUrl()));
		// Robolectric's WebView runs no page: the test is the browser, which shows the form and runs its showConfirm()
		String form = page(url);
		// Category 11 shows the 0.7 set before, while category 33 has no price yet and shows an
		// empty value.
		assertTrue(form, form.contains("报纸 <input name=\"11\" value=\"0.7\">") && form.contains("易拉罐 <input name=\"33\" value=\"\">")
				&& form.contains("function showConfirm()"));
		// Posts what the form would submit: 0.9 for category 11, 8.5 for category 33, and an empty
		// price for category 12.
		post("type/addCategoryToUser", "state", "1", "data", "[{\"user.uid\":\"" + uid + "\",\"category.id\":\"11\",\"price\":\"0.9\"},"
				+ "{\"user.uid\":\"" + uid + "\",\"category.id\":\"33\",\"price\":\"8.5\"},{\"user.uid\":\"" + uid + "\",\"category.id\":\"12\",\"price\":\"\"}]");
		// Calls the page's WebInterface.submitCategoryFinish as the page's script would after
		// submitting; setAccessible lets the call go through even when the interface class is not
		// public.
		Object webInterface = shadowOf(page).getJavascriptInterface("WebInterface");
		Method finished = webInterface.getClass().getMethod("submitCategoryFinish");
		finished.setAccessible(true);
		finished.invoke(webInterface);
		// Idles for 300 ms before checking that the activity is finishing.
		idleFor(300);
		assertTrue(prices.isFinishing());
		// The query number is TJ followed by 1000 plus the uid, so uid 5 gives TJ1005. Two of the
		// three posted entries carry a price, and two entries are expected.
		assertEquals(2, post("type/queryType", "no", "TJ" + (1000 + Long.parseLong(uid))).getJSONArray("data").length());
		String profile = page(BackendServer.HOST + "info/category?uid=" + uid);
		// The profile must show the new prices, with 0.9 replacing the 0.7 from before.
		assertTrue(profile, profile.contains("报纸 0.9 元/公斤") && profile.contains("易拉罐 8.5 元/公斤"));
	}

	@Test
	public void pricesSubmittedOnlyFromSixPm() throws Exception {
		// This B2 recycler, with village 201, reaches its prices through the personal centre
		// rather than the map's update control.
		MapActivity map = recycler("13920000061", "B2", "201");
		tap(map, R.id.fl_personal_center_img);
		tap(map, R.id.price_layout);
		AddBcategoryWGActivity prices = next(AddBcategoryWGActivity.class);
		WebView page = prices.findViewById(R.id.webView);
		waitFor("the price page", () -> shadowOf(page).getLastLoadedUrl() != null); // no view holds the focus
		// The hour is read when the test runs, so the branch asserted depends on the clock: before
		// 18:00 a toast refuses, and from 18:00 the page is told to run showConfirm().
		boolean early = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 18;
		click(prices, R.id.btn_delete);
		if (early)
			assertEquals("此时段不允许更新价格和品类！", ShadowToast.getTextOfLatestToast());
		else
			assertEquals("javascript:showConfirm()", shadowOf(page).getLastLoadedUrl());
	}

	// J27 change identity

	@Test
	public void mobileRecyclerBecomesCommunityRecycler() throws Exception {
		MapActivity map = recycler("13920000071", "B1", "0");
		tap(map, R.id.ly_contact);
		ChangeIdentityActivity identity = next(ChangeIdentityActivity.class);
		waitForText(identity, "当前身份为流动回收商");
		click(identity, R.id.ly_changeIdentity);
		InputAddressActivity address = next(InputAddressActivity.class);
		assertTrue(shows(address, "南开区"));
		click(address, R.id.ly_choce_address);
		// Confirming the picker changes the shown district from the first value to another.
		touch(shown(address, R.id.ok_xt));
		assertTrue(shows(address, "和平区"));
		click(address, R.id.ly_partment);
		SearchActivity search = next(SearchActivity.class);
		waitForText(search, "五大道公寓");
		tap(search, "五大道公寓", R.id.ly_main);
		// The search's result intent is handed to the address screen by hand, under the search's
		// own intent as the request.
		shadowOf(address).receiveResult(search.getIntent(), Activity.RESULT_OK, shadowOf(search).getResultIntent());
		assertTrue(shows(address, "五大道公寓"));
		click(address, R.id.btn_save);
		// Saving asks for confirmation, and ok_bt confirms it.
		tap(address, R.id.ok_bt);
		waitForToast("变更成功，请等待后台审核！");
		waitForText(identity, "正在审核");
		// While the change is under review, the change control cannot be clicked.
		assertFalse(identity.findViewById(R.id.ly_changeIdentity).isClickable());
		// The backend records the request as turnCate B2 with the chosen community's villageId,
		// 102.
		JSONObject turn = post("userTurnCate/list", "uid", uid).getJSONObject("data");
		assertEquals("B2", turn.getString("turnCate"));
		assertEquals(102, turn.getInt("villageId"));
	}

	@Test
	public void communitySearchGetsTheAreaPicked() throws Exception {
		MapActivity map = recycler("13920000111", "B1", "0");
		tap(map, R.id.ly_contact);
		click(next(ChangeIdentityActivity.class), R.id.ly_changeIdentity);
		InputAddressActivity address = next(InputAddressActivity.class);
		click(address, R.id.ly_choce_address);
		// Drags the province wheel by −2 and later back by 2, so the second pick returns to the
		// first item; the assert in between proves that the first drag changed the province.
		drag((WheelView) shown(address, R.id.pro_wheel_v), -2);
		touch(shown(address, R.id.ok_xt));
		assertTrue(shows(address, "河北省"));
		click(address, R.id.ly_choce_address);
		drag((WheelView) shown(address, R.id.pro_wheel_v), 2);
		touch(shown(address, R.id.ok_xt)); // 天津-和平区: a city with no province above it
		click(address, R.id.ly_partment);
		SearchActivity search = next(SearchActivity.class);
		// For this city, the search gets the city's own name as its province extra.
		assertEquals("天津市", search.getIntent().getStringExtra("province"));
		waitForText(search, "五大道公寓");
	}

	@Test
	public void communityNeededToBecomeCommunityRecycler() throws Exception {
		MapActivity map = recycler("13920000081", "B1", "0");
		tap(map, R.id.ly_contact);
		ChangeIdentityActivity identity = next(ChangeIdentityActivity.class);
		waitForText(identity, "当前身份为流动回收商");
		click(identity, R.id.ly_changeIdentity);
		InputAddressActivity address = next(InputAddressActivity.class);
		// Saving with no community picked shows a toast and opens no confirmation dialog.
		click(address, R.id.btn_save);
		assertEquals("请选择服务小区！", ShadowToast.getTextOfLatestToast());
		assertFalse(shows(address, "您确定要变更身份吗？"));
	}

	@Test
	public void communityRecyclerBecomesMobileRecycler() throws Exception {
		// This B2 recycler has village 202, whose community name the identity screen must show.
		MapActivity map = recycler("13920000091", "B2", "202");
		tap(map, R.id.ly_contact);
		ChangeIdentityActivity identity = next(ChangeIdentityActivity.class);
		waitForText(identity, "当前身份为社区回收商");
		assertTrue(shows(identity, "梅江花园"));
		click(identity, R.id.ly_changeIdentity);
		tap(identity, R.id.ok_bt);
		waitForToast("变更成功，请等待后台审核！");
		waitForText(identity, "正在审核");
		// The backend records the request as turnCate B1.
		assertEquals("B1", post("userTurnCate/list", "uid", uid).getJSONObject("data").getString("turnCate"));
	}

	@Test
	public void approvedChangeLogsOut() throws Exception {
		recycler("13920000101", "B1", "0");
		// The screen is launched directly, not reached through the app's own flow.
		ChangeIdentitySuccessActivity approved = launch(ChangeIdentitySuccessActivity.class);
		assertTrue(shows(approved, "您的身份变更已通过审核，请重新登录!"));
		tap(approved, R.id.ok_bt);
		next(LoginActivity.class);
		waitFor("the logout", () -> CityMineApplication.user.isNull());
		// Logout is checked at the backend too, where loginState for this uid must be -1.
		assertEquals(-1, post("user/isLogin", "uid", uid, "macId", "").getJSONObject("data").getInt("loginState"));
	}
}
