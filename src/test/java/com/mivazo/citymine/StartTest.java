package com.mivazo.citymine;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.mivazo.activity.GuideActivity;
import com.mivazo.activity.MapActivity;
import com.mivazo.activity.WelcomeActivity;

public class StartTest extends AppTest {

	@Test
	public void welcomeThenGuideCountdownThenMap() {
		launch(WelcomeActivity.class);
		waitFor("the welcome timer", () -> org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		GuideActivity guide = next(GuideActivity.class);
		idleFor(1000);
		assertTrue(shows(guide, "3"));
		idleFor(3000);
		MapActivity map = next(MapActivity.class);
		assertTrue(map != null);
	}
}
