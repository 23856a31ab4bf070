package com.mivazo.citymine;

import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import com.mivazo.activity.MapActivity;

import stubs.server.BackendServer;

public class HouseholdOrderTest extends AppTest {
	private static int next = 1;

	/** A fresh household (A) with an address near the seeded recyclers, registered straight at the backend. */
	private static String newHousehold() throws Exception {
		String phone = String.format("1391000%04d", next++);
		post("validcode/sendSms", "mobile", phone, "type", "1");
		post("validcode/validSmsCode", "mobile", phone, "validCode", BackendServer.smsCode(phone));
		JSONObject r = post("user/register", "telephone", phone, "password", "123456", "type", "A", "username", "孙先生", "sex", "男",
				"age", "40", "address", "天津市-河西区-友谊新村-5号楼101", "latitude", "39.085", "longitude", "117.202", "village", "201");
		assertTrue(r.toString(), r.getInt("state") == 1);
		return phone;
	}

	@Test
	public void probe() throws Exception {
		String phone = newHousehold();
		launch(MapActivity.class);
		waitFor("a location fix", () -> MapActivity.mylocation != null);
		MapActivity map = login(phone, "123456");
		idleFor(1000);
		System.out.println("VISIBLE: " + visibleTexts(map.getWindow().getDecorView()));
		System.out.println("USER: " + CityMineApplication.user.getString("macid") + " addr=" + CityMineApplication.user.getString("address"));
		System.out.println("GPS: " + com.mivazo.common.PbUtil.isGPSopen(map));
	}
}
