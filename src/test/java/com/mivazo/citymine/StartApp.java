package com.mivazo.citymine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.mivazo.activity.MapActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in its host as a phone would, from the launcher to the map, against the backend stand-in.
 * Not part of the test run; the README's start command runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity current = launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
		System.out.println("started " + current.getClass().getSimpleName());
		while (!(current instanceof MapActivity)) {
			current = next();
			System.out.println("started " + current.getClass().getSimpleName());
		}
		MapView map = findMap(current.getWindow().getDecorView());
		waitFor("the recyclers near the location", () -> markers(map) > 0);
		System.out.println("--- visible texts ---");
		System.out.print(visibleTexts(current.getWindow().getDecorView()));
		System.out.println("--- markers ---");
		for (int i = 0; i < map.getChildCount(); i++)
			if (map.getChildAt(i).getTag() instanceof Marker)
				System.out.println(describe(((Marker) map.getChildAt(i).getTag()).getExtraInfo()));
		View root = current.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/citymine-map.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen saved to " + png.getAbsolutePath());
	}

	static int markers(MapView map) {
		int count = 0;
		for (int i = 0; i < map.getChildCount(); i++)
			if (map.getChildAt(i).getTag() instanceof Marker)
				count++;
		return count;
	}

	static MapView findMap(View view) {
		if (view instanceof MapView)
			return (MapView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				MapView map = findMap(((ViewGroup) view).getChildAt(i));
				if (map != null)
					return map;
			}
		return null;
	}

	/** A marker's user, as the app put it in the marker's extra info. */
	private static String describe(Bundle extra) throws Exception {
		JSONObject people = new JSONObject(extra.getString("people"));
		return people.getString("type") + " " + people.getString("username") + " " + people.getString("telephone") + " at "
				+ people.get("latitude") + "," + people.get("longitude") + ", " + people.get("distence") + " m";
	}
}
