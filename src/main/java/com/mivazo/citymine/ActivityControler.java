/*
 * Keeps a static list of weak references to registered screens, so the list does not keep closed
 * screens alive. exit finishes every screen still referenced and not already finishing, then
 * empties the list.
 */
package com.mivazo.citymine;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The open screens, so that exit() can close them all.
 */
public class ActivityControler {
	private static List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	public static void addActivity(Activity activity) {
		activities.add(new WeakReference<Activity>(activity));
	}

	public static void exit() {
		for (WeakReference<Activity> ref : activities) {
			Activity activity = ref.get();
			if (activity != null && !activity.isFinishing())
				activity.finish();
		}
		activities.clear();
	}
}
