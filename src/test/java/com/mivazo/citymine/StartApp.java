/*
 * Launches the app from its launcher intent and follows each next activity until the map appears.
 * It then waits for at least one marker, prints the visible texts and each marker's user, and
 * saves a PNG of the screen under target. GraphicsMode NATIVE makes Robolectric draw real pixels,
 * which the screenshot needs.
 */
package com.mivazo.citymine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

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
		// The launcher intent's component names the launch activity, so the start follows the
		// manifest rather than a fixed class.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity current = launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
		System.out.println("started " + current.getClass().getSimpleName());
		// Loops until a MapActivity appears, printing each activity on the way; the loop has no
		// limit of its own.
		while (!(current instanceof MapActivity)) {
			current = next();
			System.out.println("started " + current.getClass().getSimpleName());
		}
		Activity map = current;
		waitFor("the recyclers near the location", () -> markers(map).size() > 0);
		System.out.println("--- visible texts ---");
		System.out.print(visibleTexts(current.getWindow().getDecorView()));
		System.out.println("--- markers ---");
		for (View marker : markers(map))
			System.out.println(describe(((Marker) marker.getTag()).getExtraInfo()));
		View root = current.getWindow().getDecorView();
		// Measures and lays out the decor view at its current size before drawing, so the bitmap
		// matches the window.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/citymine-map.png");
		// Creates the target directory if it is absent.
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen saved to " + png.getAbsolutePath());
	}

	/** A marker's user, as the app put it in the marker's extra info. */
	private static String describe(Bundle extra) throws Exception {
		// The people extra holds a JSON string; latitude, longitude and distence are read with
		// get, so both numbers and strings print.
		JSONObject people = new JSONObject(extra.getString("people"));
		return people.getString("type") + " " + people.getString("username") + " " + people.getString("telephone") + " at "
				+ people.get("latitude") + "," + people.get("longitude") + ", " + people.get("distence") + " m";
	}
}
