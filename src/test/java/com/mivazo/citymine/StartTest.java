package com.mivazo.citymine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mivazo.activity.GuideActivity;
import com.mivazo.activity.LoginActivity;
import com.mivazo.activity.MapActivity;
import com.mivazo.activity.WelcomeActivity;

import org.junit.Test;

/** J1 start and J2 browse the map, as a guest. */
public class StartTest extends AppTest {

	@Test
	public void welcomeThenGuideCountdownThenMap() {
		launch(WelcomeActivity.class);
		GuideActivity guide = next(GuideActivity.class);
		idleFor(1000);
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
}
