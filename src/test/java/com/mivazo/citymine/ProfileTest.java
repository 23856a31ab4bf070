package com.mivazo.citymine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.mivazo.activity.MapActivity;
import com.mivazo.activity.PersonActivity;

import org.json.JSONObject;
import org.junit.Test;

import stubs.server.BackendServer;

/** Profiles and contacts: view a profile (J3), blacklist (J19), favourites (J20), calls (J21), edit my profile (J22). */
public class ProfileTest extends AppTest {

	// J3: an A taps a recycler on the map and sees its counts and price list
	@Test
	public void recyclerProfileFromMarker() throws Exception {
		register("13930000001", "A", "username", "孙先生", "address", "天津市-河西区-友谊新村-1号楼", "latitude", "39.0842", "longitude", "117.2009");
		MapActivity map = signIn("13930000001");
		click(marker(map, 2));
		PersonActivity person = next(PersonActivity.class);
		waitForText(person, "回收记录：36次");
		assertTrue(shows(person, "李师傅") && shows(person, "TJ1002") && shows(person, "好评：9.0") && shows(person, "参考价格"));
		assertEquals(BackendServer.HOST + "info/category?uid=2", shadowOf((WebView) person.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/** Opens the map, which locates the phone, then logs in from the login screen. */
	private MapActivity signIn(String phone) {
		launch(MapActivity.class);
		waitFor("the phone's location", () -> MapActivity.mylocation != null);
		return login(phone, "123456");
	}

	/** Registers a user straight at the backend, as the register screens do; returns its uid. */
	private static String register(String phone, String type, String... fields) throws Exception {
		post("validcode/sendSms", "mobile", phone, "type", "1");
		post("validcode/validSmsCode", "mobile", phone, "validCode", BackendServer.smsCode(phone));
		String[] all = new String[fields.length + 6];
		System.arraycopy(new String[] { "telephone", phone, "password", "123456", "type", type }, 0, all, 0, 6);
		System.arraycopy(fields, 0, all, 6, fields.length);
		JSONObject r = post("user/register", all);
		assertEquals(r.toString(), 1, r.getInt("state"));
		return r.getJSONObject("data").getString("uid");
	}

	/** The map's marker icon of the user uid, once the map shows it. */
	private static View marker(MapActivity map, long uid) {
		ViewGroup mapView = StartApp.findMap(map.getWindow().getDecorView());
		View[] found = new View[1];
		waitFor("the marker of user " + uid, () -> {
			for (int i = 0; i < mapView.getChildCount(); i++)
				if (mapView.getChildAt(i).getTag() instanceof Marker) {
					String people = ((Marker) mapView.getChildAt(i).getTag()).getExtraInfo().getString("people");
					if (people != null && people.contains("\"uid\":" + uid + ","))
						found[0] = mapView.getChildAt(i);
				}
			return found[0] != null;
		});
		return found[0];
	}

	private static void click(View view) {
		assertTrue(view.performClick());
		idle();
	}
}
