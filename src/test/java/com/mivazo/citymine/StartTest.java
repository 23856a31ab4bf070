/*
 * Robolectric tests of the app's opening flow and of the map as seen by a guest. The welcome
 * screen leads to the guide, whose countdown shows 3 and then 2 before the map opens; a tap on the
 * countdown opens the map at once. On the map a guest can close the notice, sees four markers, can
 * refresh, and is sent to login on tapping a marker. The last test opens the map with network and
 * GPS off, then turns both on across a stop and restart.
 */
package com.mivazo.citymine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.mivazo.activity.GuideActivity;
import com.mivazo.activity.LoginActivity;
import com.mivazo.activity.MapActivity;
import com.mivazo.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J1 start and J2 browse the map, as a guest. */
public class StartTest extends AppTest {

	@Test
	public void welcomeThenGuideCountdownThenMap() {
		launch(WelcomeActivity.class);
		GuideActivity guide = next(GuideActivity.class);
		idleFor(1000);
		// Each idleFor(1000) moves one second on, so the countdown reads 3 after the first and 2
		// after the second.
		assertEquals("3", text(guide, R.id.tv_time));
		idleFor(1000);
		assertEquals("2", text(guide, R.id.tv_time));
		next(MapActivity.class);
	}

	@Test
	public void tapOnTheCountdownSkipsIt() {
		launch(WelcomeActivity.class);
		GuideActivity guide = next(GuideActivity.class);
		click(guide, R.id.ly_time);
		next(MapActivity.class);
		// Skipping finishes the guide instead of leaving it behind the map.
		assertTrue(guide.isFinishing());
	}

	@Test
	public void guestSeesNearbyRecyclersRefreshesAndMustLogInToOpenOne() {
		MapActivity map = launch(MapActivity.class);
		assertTrue(shows(map, "天津部分地区已经开通回收服务，其他地区将陆续开通"));
		click(map, R.id.iv_close_notice);
		assertEquals(View.GONE, map.findViewById(R.id.ly_notice).getVisibility());

		waitFor("the B1 and B2 recyclers near the location", () -> markers(map).size() == 4);

		click(map, R.id.iv_refrash);
		waitForToast("刷新成功");

		markers(map).get(0).performClick();
		next(LoginActivity.class);
	}

	@Test
	public void mapOpenedWithoutNetworkAndGpsWorksOnceBothAreOn() {
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The active network is saved here so that the same one can be put back before the
		// restart; setting it to null makes the map see no connection.
		NetworkInfo wifi = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
		MapActivity map = controller.get();
		assertEquals("当前没有网络，请检查！", ShadowToast.getTextOfLatestToast());
		click(map, R.id.iv_back); // my location, before any fix
		// Stopping first means that restart and resume run the map's onRestart, onStart and
		// onResume again, this time with network and GPS on.
		controller.pause().stop();
		shadowOf(net).setActiveNetworkInfo(wifi);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		controller.restart().resume();
		waitFor("the B1 and B2 recyclers near the location", () -> markers(map).size() == 4);
		click(map, R.id.iv_back);
	}
}
