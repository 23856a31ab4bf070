/*
 * Launches, one at a time, screens that no route in the app reaches, passing each the intent
 * extras it needs, and checks them against the test backend. Users, orders and price lists are set
 * up through direct posts: a household submits an order, recyclers accept or finish it, and only
 * then does a screen open on the recycler's account. order builds the common 2 kg order, and row
 * picks a view from a list's first row after the looper has run. Some tests drive the activity
 * lifecycle by hand or swap the backend mid-test to check reloads and refused pages.
 */
package com.mivazo.citymine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.mivazo.activity.AcceptOrderActivity;
import com.mivazo.activity.AddBCategoryActivity;
import com.mivazo.activity.AddBcategoryWGActivity;
import com.mivazo.activity.DeleteDialogActivity;
import com.mivazo.activity.FirstBCategoryActivity;
import com.mivazo.activity.MapActivity;
import com.mivazo.activity.OrderCancleActivity;
import com.mivazo.activity.OrderFailureActivity;
import com.mivazo.activity.OrderInformationBActivit;
import com.mivazo.activity.OrderInformationBActivity;
import com.mivazo.activity.OrderListActivity;
import com.mivazo.activity.SecondBCategoryActivity;
import com.mivazo.activity.TransitActivity;
import com.mivazo.common.FormatTool;
import com.mivazo.dialog.WaitDialog;

import stubs.server.BackendServer;

/** J33: screens of other versions that no route opens, each launched with the extras its code reads. Fresh users: 1394000xxxx. */
public class OtherVersionsTest extends AppTest {

	/** An order of 2 kg newspaper by the household uid, far from the seeded recyclers (so none is pushed it): its id. */
	private static String order(String uid) throws Exception {
		// The items array names category 11 with a count of 2, so a recycler priced at 0.8 for it
		// shows 2 × 0.8 = 1.60. The value returned is data.id, which other posts use as the order
		// field.
		return post("order/submit", "submit.uid", uid, "latitude", "31.23", "longitude", "121.47", "raidus", "1000",
				"pickTime", "2026-06-01 09:00", "pickAddress", "上海市-黄浦区-南京东路100号", "items", "[{\"id\":11,\"count\":\"2\"}]")
				.getJSONObject("data").getString("id");
	}

	private static View row(Activity activity, int list, int item) {
		// Idles first so rows the adapter has just been given are laid out; the list needs at
		// least one child, or the lookup fails.
		idle();
		return ((ViewGroup) activity.findViewById(list)).getChildAt(0).findViewById(item);
	}

	@Test
	public void transitChecksTheStoredLoginThenOpensTheMap() throws Exception {
		registerHere("13940000011", "A");
		login("13940000011", "123456");
		post("user/loginCheck", "username", "13940000011", "password", "123456", "macId", "0a1b2c3d4e5f"); // the same account on another phone
		TransitActivity transit = launch(TransitActivity.class);
		// peek leaves the start queued, so next can still take it and check that it is the map.
		waitFor("the map to be asked for", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// After the same account logged in elsewhere, the stored login flag reads 0, yet a login
		// time has still been written.
		assertEquals("0", FormatTool.getStringValue(transit, Const.IS_LOGIN));
		assertNotEquals("", FormatTool.getStringValue(transit, "LOGIN_TIME"));
		next(MapActivity.class);
		// Transit closes itself once it hands over to the map.
		assertTrue(transit.isFinishing());
	}

	@Test
	public void acceptOrderLostToAQuickerRecyclerShowsTheFailure() throws Exception {
		String a = registerHere("13940000012", "A", "username", "孙先生");
		// Two recyclers: the rival serves only to take the order first.
		String rival = registerHere("13940000013", "B1"), b = registerHere("13940000014", "B1");
		// Only b gets category 11, at 0.8, so its screen prices the two-unit order at 1.60.
		post("type/addCategoryToUser", "state", "1", "data", "[{\"user.uid\":\"" + b + "\",\"category.id\":\"11\",\"price\":\"0.8\"}]");
		String id = order(a);
		login("13940000014", "123456");
		// With qiangdan set to true, the button carries the spaced label asserted below.
		AcceptOrderActivity accept = launch(AcceptOrderActivity.class, new Intent().putExtra("id", id).putExtra("qiangdan", true));
		waitForText(accept, "1.60");
		assertTrue(shows(accept, "孙先生"));
		// The long address is cut short and ends in three dots.
		assertTrue(shows(accept, "上海市-黄浦区-南..."));
		assertEquals("抢    单", text(accept, R.id.accept_btn));
		// The rival takes the order through the backend after the screen has loaded, so the screen
		// still offers it when b clicks.
		post("order/accept", "uid", rival, "order", id, "total", "0");
		click(accept, R.id.accept_btn);
		OrderFailureActivity failure = next(OrderFailureActivity.class);
		// Losing the race closes the accept screen and opens the failure notice in its place.
		assertTrue(accept.isFinishing());
		assertTrue(shows(failure, "手慢了，此订单已被别人抢走"));
		click(failure, R.id.accept_btn);
		assertTrue(failure.isFinishing());
	}

	@Test
	public void acceptOrderOfNoItemsIsTaken() throws Exception {
		String a = registerHere("13940000018", "A", "username", "吴先生");
		registerHere("13940000019", "B1");
		// The same order that order builds, but with no items.
		String id = post("order/submit", "submit.uid", a, "latitude", "31.23", "longitude", "121.47", "raidus", "1000",
				"pickTime", "2026-06-01 09:00", "pickAddress", "上海市-黄浦区-南京东路100号").getJSONObject("data").getString("id");
		login("13940000019", "123456");
		AcceptOrderActivity accept = launch(AcceptOrderActivity.class, new Intent().putExtra("id", id));
		waitForText(accept, "吴先生");
		// With no items the total is 0.00.
		assertEquals("0.00", text(accept, R.id.allmoney_dialog_txt));
		click(accept, R.id.accept_btn);
		// A zero total does not block the accept; it leads to the order's detail screen.
		next(OrderInformationBActivity.class);
	}

	@Test
	public void orderListReloadsFromTheFirstPageAndEndsARefusedRefresh() throws Exception {
		String a = registerHere("13940000020", "A", "username", "郑先生"), b = registerHere("13940000021", "B1");
		// Eleven accepted orders, one more than a first page of ten, so the second page holds
		// exactly one.
		for (int i = 0; i < 11; i++)
			post("order/accept", "uid", b, "order", order(a), "total", "0");
		login("13940000021", "123456");
		// Built through a controller rather than launch, so the test can later drive the lifecycle
		// by hand.
		ActivityController<OrderListActivity> screen = Robolectric.buildActivity(OrderListActivity.class).setup();
		OrderListActivity list = screen.get();
		ListView rows = list.findViewById(R.id.order_center_list);
		// The wait dialog disappearing marks the first load as done.
		waitFor("the orders to take", () -> find(list.getWindow().getDecorView(), v -> v instanceof WaitDialog) == null);
		// The second tab lists the orders this recycler has taken.
		click(list, R.id.navigation2_txt);
		waitFor("the first page", () -> rows.getCount() == 10);
		// Moves to the last of the ten rows first, so the pull starts from the end of the list.
		rows.setSelection(9);
		pullUp(list.findViewById(R.id.pull_v));
		waitFor("the second page", () -> rows.getCount() == 11);
		screen.pause().stop().restart().start().resume(); // the user leaves the screen and comes back
		waitFor("the reload", () -> find(list.getWindow().getDecorView(), v -> v instanceof WaitDialog) == null);
		assertEquals(10, rows.getCount()); // the first page again
		BackendServer other = BackendServer.start(0); // a backend that does not know this recycler
		BackendServer.useAsProxy(other.port());
		rows.setSelection(9);
		pullUp(list.findViewById(R.id.pull_v));
		// The new backend has no such user, so the page request is refused with that message.
		waitForToast("用户不存在");
		other.stop();
		// After the refusal the footer no longer shows the loading text.
		assertFalse(shows(list, "正在加载..."));
	}

	@Test
	public void orderListConfirmsReceiptThenDeletesTheFinishedOrder() throws Exception {
		String a = registerHere("13940000015", "A", "username", "周先生"), b = registerHere("13940000016", "B1");
		String id = order(a);
		// Accepted by b and finished by the household, so the order now waits only for b to
		// confirm receipt.
		post("order/accept", "uid", b, "order", id, "total", "0");
		post("order/finish", "uid", a, "order", id); // the household has been paid
		login("13940000016", "123456");
		OrderListActivity list = launch(OrderListActivity.class);
		waitFor("the orders to take", () -> find(list.getWindow().getDecorView(), v -> v instanceof WaitDialog) == null);
		click(list, R.id.navigation2_txt);
		waitForText(list, "周先生");
		// The first row's complete label opens the receipt dialog.
		row(list, R.id.order_center_list, R.id.complete_txt).performClick();
		DeleteDialogActivity receipt = next(DeleteDialogActivity.class);
		assertTrue(shows(receipt, "您确定收货吗"));
		click(receipt, R.id.ok_bt);
		waitForToast("收货完成");
		// After receipt the order shows on the third tab, where it can be deleted.
		click(list, R.id.navigation3_txt);
		waitForText(list, "删除");
		row(list, R.id.order_center_list, R.id.delete_img).performClick();
		DeleteDialogActivity delete = next(DeleteDialogActivity.class);
		click(delete, R.id.ok_bt);
		waitForToast("删除成功");
		// Reopening the third tab after the delete finds nothing, hence the empty-list toast.
		click(list, R.id.navigation3_txt);
		waitForToast("暂无订单！");
	}

	@Test
	public void priceListUploadsThenPicksACategoryTwoLevelsDown() throws Exception {
		String b = registerHere("13940000017", "B1");
		// b starts with category 12 at 0.6, the row the price screen then shows.
		post("type/addCategoryToUser", "state", "1", "data", "[{\"user.uid\":\"" + b + "\",\"category.id\":\"12\",\"price\":\"0.6\"}]");
		login("13940000017", "123456");
		AddBCategoryActivity prices = launch(AddBCategoryActivity.class);
		waitForText(prices, "纸箱");
		// The new price, 0.7, replaces 0.6 in that row.
		type(prices, R.id.price_etxt, "0.7");
		click(prices, R.id.submit_layout);
		waitForToast("上传成功");
		// The backend is queried by recycler number, TJ followed by 1000 plus the uid, so uid 17
		// gives TJ1017; a delta of 0 asks for exactly 0.7.
		assertEquals(0.7, post("type/queryType", "no", "TJ" + (1000 + Long.parseLong(b)))
				.getJSONArray("data").getJSONObject(0).getDouble("price"), 0);
		click(prices, R.id.ly_add_class);
		FirstBCategoryActivity first = next(FirstBCategoryActivity.class);
		waitForText(first, "金属");
		((ViewGroup) first.findViewById(R.id.ly_content)).getChildAt(2).findViewById(R.id.ly_content).performClick();
		SecondBCategoryActivity second = next(SecondBCategoryActivity.class);
		waitForText(second, "易拉罐");
		((ViewGroup) second.findViewById(R.id.ly_content)).getChildAt(2).findViewById(R.id.ly_content).performClick();
		// getNextStartedActivity takes that start, and its component names the class because the
		// intent is explicit.
		assertEquals(AddBcategoryWGActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// Picking a category closes the second-level screen.
		assertTrue(second.isFinishing());
	}

	@Test
	public void categoryChosenTwiceIsRefused() {
		// No login: the screen opens on category 3 straight from its extra.
		SecondBCategoryActivity second = launch(SecondBCategoryActivity.class, new Intent().putExtra("id", "3"));
		waitForText(second, "易拉罐");
		((ViewGroup) second.findViewById(R.id.ly_content)).getChildAt(2).findViewById(R.id.ly_content).performClick();
		SecondBCategoryActivity again = launch(SecondBCategoryActivity.class, new Intent().putExtra("id", "3"));
		waitForText(again, "易拉罐");
		((ViewGroup) again.findViewById(R.id.ly_content)).getChildAt(2).findViewById(R.id.ly_content).performClick();
		assertEquals("所选品类已经存在，请重新选择！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void orderCancelledNoticeCloses() {
		OrderCancleActivity notice = launch(OrderCancleActivity.class);
		assertTrue(shows(notice, "订单已被取消"));
		click(notice, R.id.accept_btn);
		assertTrue(notice.isFinishing());
	}

	@Test
	public void orderInformationStubShowsTheOrderLayout() {
		OrderInformationBActivit info = launch(OrderInformationBActivit.class);
		// Only the layout is checked; the screen is launched with no extras.
		assertTrue(info.findViewById(R.id.order_information_list) instanceof ListView);
	}
}
