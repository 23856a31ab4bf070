/*
 * Runs the household's order jobs end to end. A fresh household registers and logs in through
 * home(), while recyclers register and log in by posting straight to the backend. Orders are
 * submitted, accepted, finished and cancelled by direct posts while the screens under test are
 * clicked and polled. Each test then reads the order back from the backend to check its status,
 * score or fields, alongside the toasts, dialogs and views the app shows. The field uid, set by
 * home(), ties the posting helpers to the current household, so home() must run before submit,
 * finished, myOrders or resent.
 */
package com.mivazo.citymine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import com.mivazo.activity.ComplaintActivity;
import com.mivazo.activity.FirstCategoryActivity;
import com.mivazo.activity.MapActivity;
import com.mivazo.activity.MyOrderPersonAActivity;
import com.mivazo.activity.OrderDetialAActivity;
import com.mivazo.activity.PersonActivity;
import com.mivazo.activity.SecondCategoryActivity;
import com.mivazo.activity.SendOrderActivity;
import com.mivazo.activity.ThridCategoryActivity;
import com.mivazo.widget.WheelView;

import stubs.server.BackendServer;

/** Household (A) order jobs J11-J18: post, follow, detail, list, rate, complain. Phones 1391000xxxx. */
public class HouseholdOrderTest extends AppTest {
	/**
	 * The refusal shown when an order is tried outside order hours. Tests pick hours 9, 10 and 12
	 * to pass the check and hours 5 and 20 to fail it.
	 */
	private static final String HOURS = "尊敬的用户：请您于7:00到18:00之间下单~";
	/**
	 * Captured once when the class loads, before any atHour call, so restoreClock can put the real
	 * zone back.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();
	/**
	 * Shared by home() and recycler() for the last four digits of each phone, so every account in
	 * a run is new: 1 gives 13910000001, 2 gives 13910000002.
	 */
	private static int nextPhone = 1;
	/**
	 * The current household's user id. home() sets it, and submit, finished, myOrders, resent and
	 * the direct posts read it.
	 */
	private String uid;

	@After
	public void restoreClock() {
		// TimeZone.setDefault is process-wide, so without this step a zone shifted by atHour would
		// carry into every later test's clock.
		TimeZone.setDefault(ZONE);
	}

	// ---- J11 quick order from the map

	@Test
	public void quickOrderFromTheMapOpensItsDetail() throws Exception {
		MapActivity map = home();
		// The hour is set after login and before the click that sends the order, which is the step
		// where the refusal appears in the next test.
		atHour(12);
		click(map, R.id.ly_sendMessage);
		OrderDetialAActivity detail = next(OrderDetialAActivity.class);
		assertEquals("信息发布成功！", ShadowToast.getTextOfLatestToast());
		waitForText(detail, "天津市-河西区-友谊新村-5号楼101");
		assertTrue(detail.findViewById(R.id.btn_d_waiting_cancle_order).isShown());
		// MapActivity.orderId is a static holding the new order's id. The order was pushed to all
		// recyclers around and is still at start.
		JSONObject order = order(MapActivity.orderId);
		assertEquals("start", order.getString("status"));
		assertTrue(order.getBoolean("pushToAround"));
	}

	@Test
	public void quickOrderRefusedOutsideOrderHours() throws Exception {
		MapActivity map = home();
		atHour(20);
		click(map, R.id.ly_sendMessage);
		assertTrue(shows(map, HOURS));
		// No screen was started and the start tab is empty, so no order was created.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(0, myOrders("start").length());
	}

	// ---- J12 order from a chosen recycler

	@Test
	public void orderFromARecyclerWithPrices() throws Exception {
		// b holds {uid, phone, name, 工号} of a recycler with a price for category 11.
		String[] b = recycler(true);
		MapActivity map = home();
		// Tapping the recycler's marker opens its person screen. An order sent from there goes to
		// this recycler only: pushToAround is false and needAccept holds its uid.
		click(marker(map, b[0]));
		PersonActivity person = next(PersonActivity.class);
		waitForText(person, b[2]);
		atHour(9);
		click(person, R.id.btn_send_message);
		OrderDetialAActivity detail = next(OrderDetialAActivity.class);
		waitForText(detail, b[2]);
		JSONObject order = order(MapActivity.orderId);
		assertFalse(order.getBoolean("pushToAround"));
		assertEquals(b[0], order.getJSONObject("needAccept").getString("uid"));
	}

	@Test
	public void noOrderToARecyclerWithoutPrices() throws Exception {
		String[] b = recycler(false);
		MapActivity map = home();
		click(marker(map, b[0]));
		PersonActivity person = next(PersonActivity.class);
		// A recycler without a price list shows this text on its person screen, and its order
		// button only raises the refusal below.
		waitForText(person, "该回收商暂未更新价格表");
		click(person, R.id.btn_send_message);
		assertTrue(shows(person, "抱歉，该回收商暂时没有公布价格，您还不能对他下单，请稍后再试！"));
		assertEquals(0, myOrders("start").length());
	}

	// ---- J13 itemised order: categories, then date, time, address, remark

	@Test
	public void itemisedOrderThroughTheCategories() throws Exception {
		home();
		Intent intent = new Intent().putExtra(PersonActivity.GONG_HAO, ""); // as ThridCategoryActivity's add row starts it
		FirstCategoryActivity first = launch(FirstCategoryActivity.class, intent);
		waitForText(first, "废纸");
		clickText(first, "废纸");
		SecondCategoryActivity second = next(SecondCategoryActivity.class);
		waitForText(second, "报纸");
		clickText(second, "报纸");
		ThridCategoryActivity third = next(ThridCategoryActivity.class);
		// One press of the add button; the backend later records count 2 for 报纸.
		tap(third, R.id.iv_add);
		click(third, R.id.btn_next);
		SendOrderActivity send = next(SendOrderActivity.class);
		assertTrue(shows(send, "报纸"));
		// Both pickers are confirmed without turning a wheel, which gives today at 00:00 as the
		// pickTime checked below.
		click(send, R.id.ly_choce_date);
		touch(shown(send, R.id.ok_xt));
		click(send, R.id.ly_choce_time);
		touch(shown(send, R.id.ok_xt));
		type(send, R.id.et_remark, "下午在家");
		click(send, R.id.btn_sendOrder);
		next(MapActivity.class);
		assertEquals("信息发布成功！", ShadowToast.getTextOfLatestToast());
		JSONObject order = myOrders("start").getJSONObject(0);
		assertEquals("下午在家", order.getString("remark"));
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + " 00:00", order.getString("pickTime")); // today, as picked
		JSONObject item = order.getJSONArray("recycleItems").getJSONObject(0);
		assertEquals("报纸", item.getJSONObject("category").getString("name"));
		assertEquals("2", item.getString("count"));
	}

	@Test
	public void countsKeptWhenAnotherRowIsDeleted() {
		// Two rows are built through the category screens: 报纸 first, then 纸箱 from the add-class
		// row.
		ThridCategoryActivity third = paper(launch(FirstCategoryActivity.class, new Intent().putExtra(PersonActivity.GONG_HAO, "")), "报纸");
		click(third, R.id.ly_add_class);
		third = paper(next(FirstCategoryActivity.class), "纸箱");
		ViewGroup rows = third.findViewById(R.id.ly_content);
		// Two presses on the second row, 纸箱, take its count to 3, the value that must survive the
		// delete.
		click(rows.getChildAt(1).findViewById(R.id.iv_add));
		click(rows.getChildAt(1).findViewById(R.id.iv_add));
		// Enters delete mode, selects the first row (报纸), and confirms with next and the
		// question's OK. The remaining row must keep its own count rather than take the deleted
		// row's.
		click(third, R.id.btn_delete);
		click(rows.getChildAt(0).findViewById(R.id.ly_main));
		click(third, R.id.btn_next);
		tap(third, R.id.ok_bt);
		assertEquals(1, rows.getChildCount());
		assertTrue(shows(third, "纸箱"));
		assertEquals("3", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_count)).getText().toString());
	}

	/** Picks the item under 废纸 from the first category screen: the list of chosen items that opens. */
	private ThridCategoryActivity paper(FirstCategoryActivity first, String item) {
		waitForText(first, "废纸");
		clickText(first, "废纸");
		SecondCategoryActivity second = next(SecondCategoryActivity.class);
		waitForText(second, item);
		clickText(second, item);
		return next(ThridCategoryActivity.class);
	}

	@Test
	public void itemisedOrderNeedsDateAndTime() throws Exception {
		home();
		Intent intent = new Intent().putExtra(PersonActivity.GONG_HAO, "")
				.putExtra(ThridCategoryActivity.ORDER_ARRAY, "[{\"id\":11,\"name\":\"报纸\",\"unit\":\"公斤\",\"price\":0,\"count\":\"1\"}]");
		// Launched straight with one item in the order array, which reaches the date and time
		// checks without going through the category screens.
		SendOrderActivity send = launch(SendOrderActivity.class, intent);
		// The date is checked first. With neither chosen the date message appears; with only the
		// date chosen the time message appears. No order is created in either case.
		click(send, R.id.btn_sendOrder);
		assertEquals("请选择回收日期！", ShadowToast.getTextOfLatestToast());
		click(send, R.id.ly_choce_date);
		touch(shown(send, R.id.ok_xt));
		click(send, R.id.btn_sendOrder);
		assertEquals("请选择回收时间!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, myOrders("start").length());
	}

	@Test
	public void itemisedOrderDateFollowsTheCalendar() throws Exception {
		home();
		Intent intent = new Intent().putExtra(PersonActivity.GONG_HAO, "")
				.putExtra(ThridCategoryActivity.ORDER_ARRAY, "[{\"id\":11,\"name\":\"报纸\",\"unit\":\"公斤\",\"price\":0,\"count\":\"1\"}]");
		SendOrderActivity send = launch(SendOrderActivity.class, intent);
		// A negative drag moves a wheel to later items. A drag of -40 on the day wheel runs past
		// the last day and stops there.
		LocalDate today = LocalDate.now();
		int next = today.getYear() + 1;
		assertEquals(YearMonth.from(today).atEndOfMonth().toString(), pickDate(send, 0, 0, -40)); // this month ends at its own last day
		assertEquals(next + "-01-01", pickDate(send, -1, 0, 0)); // a later year starts at January 1
		// Turning the year to next year restarts at January 1, as the line above checks. From
		// January, -3 on the month gives April, whose last day is the 30th. -1 gives February,
		// whose 28 or 29 YearMonth works out from the leap year.
		assertEquals(next + "-04-30", pickDate(send, -1, -3, -40));
		assertEquals(YearMonth.of(next, 2).atEndOfMonth().toString(), pickDate(send, -1, -1, -40));
	}

	// ---- J14 follow the live order on the map

	@Test
	public void acceptedOrderShowsOnTheMapAndIsCancelledThere() throws Exception {
		// A recycler without prices can still accept an order sent to all around.
		String[] b = recycler(false);
		MapActivity map = home();
		// submit with an empty 工号 sends the order to all recyclers around, as the quick order
		// does.
		String id = submit("");
		accept(b[0], id);
		// The map learns of the acceptance with no action from the test and shows the receiving
		// panel.
		waitFor("the accepted order's panel", () -> map.findViewById(R.id.ly_order_receiving).isShown());
		// The panel shows name/ 工号:no. The distance must read as a whole number of metres, and the
		// assertion message carries the actual text if it does not.
		assertEquals(b[2] + "/ 工号:" + b[3], text(map, R.id.tv_nameB));
		assertTrue(text(map, R.id.tv_distance), text(map, R.id.tv_distance).matches("距您约\\d+米"));
		click(map, R.id.ly_order_receiving);
		// The panel opens the detail of the accepted order, passing its id under the extra named
		// order.
		assertEquals(id, next(OrderDetialAActivity.class).getIntent().getStringExtra("order"));
		click(map, R.id.btn_send_message);
		assertTrue(shows(map, "您确定要取消订单吗？"));
		// After the cancel the order is finish_cancel, and the map offers its send button again.
		tap(map, R.id.ok_bt);
		waitForToast("订单取消成功！");
		assertEquals("finish_cancel", order(id).getString("status"));
		assertTrue(map.findViewById(R.id.ly_sendMessage).isShown());
	}

	@Test
	public void cancelAndFinishPushesReachTheMap() throws Exception {
		String[] b = recycler(false);
		MapActivity map = home();
		String id = submit("");
		accept(b[0], id);
		waitFor("the accepted order's panel", () -> map.findViewById(R.id.ly_order_receiving).isShown());
		// The push goes to this user's macid, with a cancelOrder view and the order id. The map
		// reacts by showing the cancelled notice.
		JPushInterface.deliver(CityMineApplication.user.getString("macid"), "订单已被取消",
				"{\"view\":\"cancelOrder\",\"data\":{\"id\":" + id + "}}"); // as the server sends it
		waitForText(map, "此订单已被取消");
		// Both sides post finish. The second post, by the recycler, brings the map back to its
		// send button.
		post("order/finish", "uid", uid, "order", id);
		post("order/finish", "uid", b[0], "order", id); // the recycler confirms: the server pushes finishOrder
		waitFor("the map back to 发布信息", () -> map.findViewById(R.id.ly_sendMessage).isShown());
		assertFalse(map.findViewById(R.id.ly_order_receiving).isShown());
		// A finish is worth 10 points to a fresh household, read from the in-memory user.
		assertEquals("10", CityMineApplication.user.getString("integral"));
	}

	@Test
	public void resentOrderCountsDownOnceUntilTheMapCloses() throws Exception {
		home();
		// Builds a map of its own so the test can pause, stop and destroy it, and then check that
		// its timer stops. The map that home() returns is not used here.
		ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
		MapActivity map = controller.get();
		String id = resent(map);
		// Cancelling and resending starts a second countdown. The check of at least 3000 ms shows
		// a single timer runs: two timers each stepping would reach 2:56 in about half that time.
		post("order/cancel", "uid", uid, "order", id); // cancelled on another phone, and sent again here
		resend(map);
		long start = System.currentTimeMillis();
		waitFor("the countdown at 2:56", () -> "2:56".equals(text(map, R.id.tv_count_down)));
		assertTrue(System.currentTimeMillis() - start >= 3000); // a second a step
		// After destroy, the shown value must stay the same for 1.5 s, longer than one tick of a
		// second.
		controller.pause().stop().destroy();
		String left = text(map, R.id.tv_count_down);
		long end = System.currentTimeMillis() + 1500;
		waitFor("a second and a half", () -> System.currentTimeMillis() > end);
		assertEquals(left, text(map, R.id.tv_count_down));
	}

	@Test
	public void resentOrderCancelledWhenTheCountdownEndsUntaken() throws Exception {
		String[] b = recycler(false);
		MapActivity map = home();
		String id = resent(map);
		// With nobody accepting, the end of the countdown cancels the order itself and leaves 0:00
		// on screen.
		lastSecond(map);
		waitForToast("订单取消成功！");
		assertEquals("finish_cancel", order(id).getString("status"));
		assertEquals("0:00", text(map, R.id.tv_count_down));
		// The same order is sent again and accepted this time. When its countdown ends three
		// seconds later, the order is still processing.
		resend(map);
		accept(b[0], id);
		waitFor("the accepted order's panel", () -> map.findViewById(R.id.ly_order_receiving).isShown());
		lastSecond(map);
		long end = System.currentTimeMillis() + 3000;
		waitFor("the countdown's end", () -> System.currentTimeMillis() > end);
		assertEquals("processing", order(id).getString("status"));
	}

	// ---- J15 order detail: cancel, resend, confirm the cash, call

	@Test
	public void orderDetailCancelResendConfirmAndCall() throws Exception {
		// The recycler has price 0.8 for category 11. The detail uses that price in place of the 0
		// sent with the order.
		String[] b = recycler(true);
		home();
		// Two items: category 11 with count 3 at price 0, and category 12 with count 2 at 0.5.
		// pickTime and remark come back as shown text.
		String id = submit("", "pickTime", "2026-12-18 09:30", "remark", "请按门铃",
				"items", "[{\"id\":11,\"count\":\"3\",\"price\":0},{\"id\":12,\"count\":\"2\",\"price\":0.5}]");
		OrderDetialAActivity detail = detail(id);
		assertTrue(shows(detail, "2026-12-18 09:30") && shows(detail, "请按门铃") && shows(detail, "纸箱"));
		click(detail, R.id.btn_d_waiting_cancle_order);
		assertTrue(shows(detail, "您确定要取消该订单吗？"));
		tap(detail, R.id.ok_bt);
		waitFor("the resend button", () -> detail.findViewById(R.id.btn_d_finish_cancle_resend).isShown());
		assertEquals("finish_cancel", order(id).getString("status"));
		// Inside order hours, so the resend goes through and the order returns to start.
		atHour(10);
		click(detail, R.id.btn_d_finish_cancle_resend);
		tap(detail, R.id.ok_bt);
		waitForToast("发送成功！");
		assertEquals("start", order(id).getString("status"));
		accept(b[0], id); // the map tells the detail to reload
		waitFor("the confirm button", () -> detail.findViewById(R.id.btn_ensure_finish).isShown());
		// 3 × 0.80 + 2 × 0.50 = 2.40 + 1.00 = 3.40.
		assertEquals("3.40", text(detail, R.id.tv_d_total_price)); // 报纸 at the recycler's 0.80 and 纸箱 at 0.50
		assertTrue(shows(detail, "0.80"));
		click(detail, R.id.btn_ensure_finish);
		assertTrue(shows(detail, "请您确认是否已收到回收商的现金？"));
		// Confirming the cash moves the order to afinish. The waiting button then shows until the
		// recycler confirms.
		tap(detail, R.id.ok_bt);
		waitFor("the waiting button", () -> detail.findViewById(R.id.btn_waiting_ensure).isShown());
		assertEquals("afinish", order(id).getString("status"));
		click(detail, R.id.btn_call);
		// bt1 in the call dialog starts an ACTION_CALL to the recycler's phone, b[1].
		tap(detail, R.id.bt1);
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + b[1], call.getDataString());
	}

	@Test
	public void resendToTheRecyclerRefusedOutsideOrderHours() throws Exception {
		String[] b = recycler(true);
		home();
		// Sent to the recycler by 工号 b[3], then set to finish_cancel by a direct post, so the
		// detail offers resending to this recycler.
		String id = submit(b[3]);
		post("order/cancel", "uid", uid, "order", id, "status", "finish_cancel");
		OrderDetialAActivity detail = detail(id);
		// Hour 5 is before 7:00, so the refusal appears and the status stays finish_cancel.
		atHour(5);
		click(detail, R.id.btn_d_finish_cancle_resend_to_B);
		assertTrue(shows(detail, HOURS));
		assertEquals("finish_cancel", order(id).getString("status"));
	}

	// ---- J16 my orders: the three tabs, paging, row actions, delete

	@Test
	public void myOrdersTabsPagingAndRowActions() throws Exception {
		String[] b = recycler(false);
		MapActivity map = home();
		// 13 orders in all: 11 left waiting, one accepted (ongoing) and one finished (done).
		for (int i = 0; i < 11; i++)
			submit("");
		String ongoing = submit(""), done = submit("");
		accept(b[0], ongoing);
		finished(b[0], done);
		click(map, R.id.fl_personal_center_img);
		tap(map, R.id.order_layout);
		MyOrderPersonAActivity list = next(MyOrderPersonAActivity.class);
		ViewGroup rows = list.findViewById(R.id.ly_order_content);
		// Waiting tab: 11 orders at 10 a page give 10 rows. One pull up gives 11 rows, and a
		// second pull shows the all-loaded toast.
		waitForLater("the first page", () -> rows.getChildCount() == 10);
		pullUp(list.findViewById(R.id.pull_v));
		waitForLater("the second page", () -> rows.getChildCount() == 11);
		pullUp(list.findViewById(R.id.pull_v));
		waitForLater("the end of the list", () -> "已加载全部！".equals(ShadowToast.getTextOfLatestToast()));
		// Cancelling the top waiting row drops the list to 10 rows.
		rows.getChildAt(0).findViewById(R.id.tv_cancelOrder).performClick();
		waitForToast("订单取消成功！");
		waitForLater("the list without the cancelled order", () -> rows.getChildCount() == 10);
		click(list, R.id.btn_ongoing);
		// Ongoing tab: only the accepted order, shown as name | 工号:no.
		waitForLater("the ongoing order", () -> rows.getChildCount() == 1 && shows(list, b[2] + " | 工号:" + b[3]));
		rows.getChildAt(0).findViewById(R.id.ly_process_ensure).performClick();
		tap(list, R.id.ok_bt);
		// Confirming moves the order to afinish. Its waiting action then opens the
		// wait-for-recycler notice, not the out-of-hours one.
		waitForLater("the confirmed order", () -> rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.ly_waiting_ensure).isShown());
		assertEquals("afinish", order(ongoing).getString("status"));
		rows.getChildAt(0).findViewById(R.id.ly_waiting_ensure).performClick();
		assertTrue(shows(list, "请等待回收商进行 “确认收货”") && !shows(list, "不在服务时间"));
		rows.getChildAt(0).findViewById(R.id.ly_process_call).performClick();
		assertEquals("tel:" + b[1], shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		// Finished tab: the finished order and the one cancelled above make 2 rows, then 1 after
		// the delete.
		click(list, R.id.btn_complete);
		waitForLater("the finished and the cancelled order", () -> rows.getChildCount() == 2 && shows(list, "已完成") && shows(list, "已取消"));
		rows.getChildAt(0).findViewById(R.id.iv_delete).performClick();
		assertTrue(shows(list, "您确定要删除该订单吗？"));
		tap(list, R.id.ok_bt);
		waitForToast("订单删除成功！");
		waitForLater("the list without the deleted order", () -> rows.getChildCount() == 1);
		// Tapping the remaining row opens its detail.
		rows.getChildAt(0).findViewById(R.id.ly_content).performClick();
		next(OrderDetialAActivity.class);
	}

	@Test
	public void myOrdersKeptWhenTheNextPageFails() throws Exception {
		MapActivity map = home();
		submit("");
		click(map, R.id.fl_personal_center_img);
		tap(map, R.id.order_layout);
		MyOrderPersonAActivity list = next(MyOrderPersonAActivity.class);
		ViewGroup rows = list.findViewById(R.id.ly_order_content);
		waitForLater("the first page", () -> rows.getChildCount() == 1);
		BackendServer.useAsProxy(1); // the network goes down
		pullUp(list.findViewById(R.id.pull_v));
		waitForLater("the failure", () -> "服务器出现问题".equals(ShadowToast.getTextOfLatestToast()));
		// The failed page shows the server toast and keeps the rows already loaded on screen.
		assertTrue(rows.isShown());
	}

	// ---- J17 rate a finished order

	@Test
	public void rateAFinishedOrderForPoints() throws Exception {
		String[] b = recycler(false);
		home();
		String id = submit("");
		finished(b[0], id);
		OrderDetialAActivity detail = detail(id);
		waitFor("the rating button", () -> detail.findViewById(R.id.btn_d_finish_evaluation).isShown());
		click(detail, R.id.btn_d_finish_evaluation);
		assertTrue(shows(detail, "进行评级 ！"));
		((ViewGroup) shown(detail, R.id.ly_point_content)).getChildAt(3).performClick();
		// Child 3 of the point row, the fourth star, brings up 满意. After OK the order is stored as
		// score 8.
		assertTrue(shows(detail, "满意！"));
		tap(detail, R.id.ok_bt);
		next(MapActivity.class);
		assertEquals("评价上传成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("evaluate", order(id).getString("status"));
		assertEquals(8, order(id).getInt("score"));
		// 15 points, against the 10 that a finish alone gives in cancelAndFinishPushesReachTheMap.
		assertEquals("15", CityMineApplication.user.getString("integral"));
	}

	@Test
	public void ratingNeedsAStar() throws Exception {
		String[] b = recycler(false);
		home();
		String id = submit("");
		finished(b[0], id);
		OrderDetialAActivity detail = detail(id);
		waitFor("the rating button", () -> detail.findViewById(R.id.btn_d_finish_evaluation).isShown());
		click(detail, R.id.btn_d_finish_evaluation);
		// OK with no star chosen shows the toast and leaves the order at finish.
		tap(detail, R.id.ok_bt);
		assertEquals("您还没有选择星级！", ShadowToast.getTextOfLatestToast());
		assertEquals("finish", order(id).getString("status"));
	}

	// ---- J18 complain about a recycler

	@Test
	public void complainAboutTheRecycler() throws Exception {
		String[] b = recycler(false);
		home();
		String id = submit("");
		accept(b[0], id);
		OrderDetialAActivity detail = detail(id);
		// The complaint link shows on the detail once the order has been accepted.
		waitFor("the complaint link", () -> detail.findViewById(R.id.tv_complain).isShown());
		click(detail, R.id.tv_complain);
		ComplaintActivity complaint = next(ComplaintActivity.class);
		// Two reasons are ticked. After submit the thank-you text appears, and its OK closes the
		// screen.
		complaint.findViewById(R.id.cb_1).performClick();
		complaint.findViewById(R.id.cb_3).performClick();
		click(complaint, R.id.btn_submit);
		waitForText(complaint, "您的投诉已被记录，我们会针对性进行调查，并于3个工作日内向您进行反馈，感谢您的支持。");
		tap(complaint, R.id.ok_bt);
		assertTrue(complaint.isFinishing());
	}

	@Test
	public void complaintNeedsAReason() throws Exception {
		String[] b = recycler(false);
		home();
		String id = submit("");
		accept(b[0], id);
		// Launched straight with the recycler's uid and the order id as extras. Submitting with no
		// box ticked is refused.
		Intent intent = new Intent().putExtra(ComplaintActivity.USER_B_id, b[0]).putExtra(ComplaintActivity.ORDER_ID, id);
		ComplaintActivity complaint = launch(ComplaintActivity.class, intent);
		click(complaint, R.id.btn_submit);
		assertEquals("请选择投诉内容！", ShadowToast.getTextOfLatestToast());
		assertFalse(shows(complaint, "感谢您的支持。"));
	}

	// ---- helpers

	/** A fresh household with an address, logged in through the app. */
	private MapActivity home() throws Exception {
		// A nextPhone of 1 gives 13910000001. The address set here is the text detail() waits for.
		String phone = String.format("1391000%04d", nextPhone++);
		uid = register(phone, "A", "username", "孙先生", "sex", "男", "age", "40", "latitude", "39.085", "longitude", "117.202",
				"address", "天津市-河西区-友谊新村-5号楼101", "village", "201");
		return login(phone, "123456");
	}

	/** A fresh B1 recycler near the household, logged in on its own phone: {uid, phone, name, 工号}. */
	private static String[] recycler(boolean prices) throws Exception {
		// The same nextPhone value goes into the phone and the name before the increment. The
		// second account, for example, gets phone 13910000002 and name suffix 2.
		String phone = String.format("1391000%04d", nextPhone);
		register(phone, "B1", "username", "周师傅" + nextPhone++, "sex", "男", "age", "40", "latitude", "39.085", "longitude", "117.202");
		// Logs in with its own macId, at a point 0.0005 degrees from the household's.
		JSONObject b = post("user/loginCheck", "username", phone, "password", "123456", "macId", "recycler" + phone,
				"latitude", "39.0855", "longitude", "117.2025").getJSONObject("data");
		if (prices)
			post("type/addCategoryToUser", "data", "[{\"user.uid\":" + b.getLong("uid") + ",\"category.id\":11,\"price\":\"0.8\"}]");
		return new String[] { b.getString("uid"), phone, b.getString("username"), b.getString("no") };
	}

	/** An order of this household with the fields given, posted straight to the backend (to the recycler with 工号 no, or to all around). */
	private String submit(String no, String... fields) throws Exception {
		// The base fields come first and the given fields follow them in the array passed to
		// and(...). raidus is 5000 around the household's point.
		return post("order/submit", and(new String[] { "submit.uid", uid, "recycleNo", no, "longitude", "117.202", "latitude", "39.085",
				"raidus", "5000" }, fields)).getJSONObject("data").getString("id");
	}

	private static void accept(String recycler, String id) throws Exception {
		// Sends total 0 with the acceptance; the reply's data.success must be true.
		assertTrue(post("order/accept", "uid", recycler, "order", id, "total", "0").getJSONObject("data").getBoolean("success"));
	}

	private void finished(String recycler, String id) throws Exception {
		accept(recycler, id);
		// The household's finish comes first, then the recycler's. Only the second is checked for
		// state 1.
		post("order/finish", "uid", uid, "order", id);
		assertEquals(1, post("order/finish", "uid", recycler, "order", id).getInt("state"));
	}

	private static JSONObject order(String id) throws Exception {
		// Reads the order as the backend holds it, independent of what the app shows.
		return post("order/detail", "order", id).getJSONObject("data");
	}

	private JSONArray myOrders(String tab) throws Exception {
		// First page, 10 to a page, of this household's orders in the given tab. Tests pass start
		// for the waiting tab.
		return post("order/my", "uid", uid, "type", "A", "status", tab, "page", "1", "limit", "10").getJSONObject("data").getJSONArray("data");
	}

	/** A quick order from the map, cancelled, then sent again from the map: its id. */
	private String resent(MapActivity map) throws Exception {
		// Hour 12 so the quick order passes the order-hours check.
		atHour(12);
		click(map, R.id.ly_sendMessage);
		next(OrderDetialAActivity.class);
		// Read right after the detail opens, while the static still holds this order's id.
		String id = MapActivity.orderId;
		post("order/cancel", "uid", uid, "order", id);
		resend(map);
		return id;
	}

	/** The resend button of the map's no-answer panel, which the map never shows, and the OK of its question. */
	private static void resend(MapActivity map) {
		// Clears the last toast so waitForToast cannot match a 重新发送成功 left by an earlier resend.
		ShadowToast.reset();
		click(map, R.id.btn_resend_order);
		tap(map, R.id.ok_bt);
		waitForToast("重新发送成功！");
	}

	/** Brings the map's countdown, which runs three minutes on a timer of its own, to its last second. */
	private static void lastSecond(MapActivity map) throws Exception {
		Field time = MapActivity.class.getDeclaredField("time");
		time.setAccessible(true);
		// Setting the private float time to 1 leaves a single tick before the countdown ends and
		// shows 0:00.
		time.setFloat(map, 1);
	}

	/** The order detail as the map and the list open it. */
	private OrderDetialAActivity detail(String id) {
		// A static flag, set before each launch so a value left by another screen or test does not
		// change how this detail opens.
		GlobalVariable.isFromList = false;
		OrderDetialAActivity detail = launch(OrderDetialAActivity.class, new Intent().putExtra("order", id));
		waitForText(detail, "天津市-河西区-友谊新村-5号楼101");
		return detail;
	}

	/** Opens the date picker afresh, turns its year, month and day wheels by the items given, takes the date: as the screen shows it. */
	private static String pickDate(SendOrderActivity send, int years, int months, int days) {
		click(send, R.id.ly_choce_date);
		drag((WheelView) shown(send, R.id.year_wheel_v), years);
		drag((WheelView) shown(send, R.id.month_wheel_v), months);
		drag((WheelView) shown(send, R.id.day_wheel_v), days);
		touch(shown(send, R.id.ok_xt));
		// Joins the three parts the screen shows with hyphens into year-month-day, the form the
		// calendar test compares against.
		return text(send, R.id.tv_year) + "-" + text(send, R.id.tv_month) + "-" + text(send, R.id.tv_day);
	}

	/** The order wall clock reads the default time zone: one where it is now the given hour. */
	private static void atHour(int hour) {
		// The offset falls in -12..11 hours. For hour 20 at 22:00 UTC, floorMod(20-22+12, 24) is
		// 10, and minus 12 gives -2, where the clock reads 20:00. For hour 12 at 03:00 UTC the
		// same steps give +9.
		int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
	}
}
