package com.mivazo.citymine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;

import com.mivazo.activity.MapActivity;
import com.mivazo.activity.OrderInformationBActivity;

import stubs.server.BackendServer;

/** Recycler (B1, B2) jobs: take orders, handle them, update prices, change identity. */
public class RecyclerTest extends AppTest {
	private long uid;

	/** Registers a user straight at the backend, as the app's register screens would, and returns its uid. */
	private static long register(String phone, String type, String village) throws Exception {
		post("validcode/sendSms", "mobile", phone, "type", "1");
		post("validcode/validSmsCode", "mobile", phone, "validCode", BackendServer.smsCode(phone));
		JSONObject r = post("user/register", "telephone", phone, "password", "123456", "type", type, "username", "用户" + phone.substring(7),
				"sex", "男", "age", "40", "village", village);
		assertEquals(r.toString(), 1, r.getInt("state"));
		return r.getJSONObject("data").getLong("uid");
	}

	/** A fresh recycler logged in on this device, through the map the app starts with: returns its map. */
	private MapActivity recycler(String phone, String type, String village) throws Exception {
		uid = register(phone, type, village);
		launch(MapActivity.class);
		waitFor("a location fix", () -> MapActivity.mylocation != null);
		return login(phone, "123456");
	}

	/** A household's broadcast order at this device's position, played straight at the backend: returns the order id. */
	private static String order(long household) throws Exception {
		return post("order/submit", "submit.uid", "" + household, "recycleNo", "", "longitude", "117.2009", "latitude", "39.0842",
				"raidus", "5000", "remark", "", "pickTime", "", "pickAddress", "南开区1号", "items", "", "recycleName", "")
				.getJSONObject("data").getString("id");
	}

	/** Clicks the shown view with the id (dialogs share ids). */
	private static void tap(Activity activity, int id) {
		View view = shown(activity.getWindow().getDecorView(), id);
		assertNotNull(activity.getResources().getResourceEntryName(id) + " shown", view);
		view.performClick();
		idle();
	}

	private static View shown(View view, int id) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view.getId() == id)
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = shown(((ViewGroup) view).getChildAt(i), id);
			if (found != null)
				return found;
		}
		return null;
	}

	// J23 switch order taking off and on

	@Test
	public void orderTakingSwitchedOffAndOn() throws Exception {
		MapActivity map = recycler("13920000001", "B1", "0");
		tap(map, R.id.ly_stop_acceptOrder);
		waitForToast("您已停止接单，用户将无法对您下单");
		assertEquals(0, post("user/info", "uid", "" + uid, "queryUid", "" + uid).getJSONObject("data").getJSONObject("user").getInt("acceptOrder"));
		tap(map, R.id.ly_begin_acceptOrder);
		waitForToast("您已恢复接单功能，请注意查看新订单");
		assertTrue(map.findViewById(R.id.ly_stop_acceptOrder).isShown());
		assertEquals(1, post("user/info", "uid", "" + uid, "queryUid", "" + uid).getJSONObject("data").getJSONObject("user").getInt("acceptOrder"));
	}

	// J24 take a pushed order

	@Test
	public void pushedOrderGrabbed() throws Exception {
		MapActivity map = recycler("13920000011", "B1", "0");
		order(register("13920000012", "A", "0"));
		waitFor("the pushed order", () -> shows(map, "抢    单") && shows(map, "13920000012"));
		tap(map, R.id.accept_btn);
		OrderInformationBActivity info = next(OrderInformationBActivity.class);
		waitForText(info, "13920000012");
	}

	@Test
	public void grabLostToAFasterRecycler() throws Exception {
		MapActivity map = recycler("13920000021", "B1", "0");
		String id = order(register("13920000022", "A", "0"));
		long other = register("13920000023", "B1", "0");
		waitFor("the pushed order", () -> shows(map, "抢    单"));
		post("order/accept", "uid", "" + other, "order", id, "total", "");
		tap(map, R.id.accept_btn);
		waitForText(map, "手慢了，此订单已被别人抢走");
	}
}
