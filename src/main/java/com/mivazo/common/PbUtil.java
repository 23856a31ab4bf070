/*
 * Static helpers for screens: toasts, hiding the keyboard, number, distance and date formatting,
 * device-state queries, size and delete walks over folders, and range limits on number fields. The
 * range limits attach a RangeWatcher to an EditText; after each edit it parses the text again and
 * replaces a value outside the range with the bound it crossed. The two folder helpers recurse
 * through listFiles and treat a null result as a plain file.
 */
package com.mivazo.common;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class PbUtil {

	public static void showMsg(Context context, Object msg) {
		Toast.makeText(context, String.valueOf(msg), Toast.LENGTH_SHORT).show();
	}

	public static void hideSoftInput(EditText editText) {
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/** Two decimals with '.', so that the text parses back as a double. */
	public static String getFen(double value) {
		// Locale.US keeps the separator a point whatever the device language; for example 3.5
		// gives "3.50".
		return String.format(Locale.US, "%.2f", value);
	}

	public static String makeDoubleToOnePoint(double value) {
		return String.format(Locale.US, "%.1f", value);
	}

	public static String getMoneyStr(double value) {
		return getFen(value);
	}

	/** Splits on sep taken literally. */
	public static String[] subString(String s, String sep) {
		// Quoting matters because split takes a regex: unquoted, a "|" separator would split
		// between every character. Quoted, "a|b" gives ["a", "b"]; split drops trailing empty
		// pieces, so "a|b|" also gives two.
		return s.split(Pattern.quote(sep));
	}

	/** The type of the connected network, -1 when there is none. */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getType gives a ConnectivityManager constant such as TYPE_WIFI or TYPE_MOBILE; -1
		// matches none of them, so callers can compare the result with those constants directly.
		return info != null && info.isConnected() ? info.getType() : -1;
	}

	public static String getString(Calendar calendar, String pattern) {
		// A new formatter is made on each call, so no SimpleDateFormat, which keeps mutable state,
		// is shared between callers.
		return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
	}

	public static String nowString() {
		// 24-hour clock with seconds, in the device's default time zone.
		return getString(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss");
	}

	public static boolean isGPSopen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isSIM(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only the READY state counts; a SIM that is absent, locked or still loading reads as
		// false.
		return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/** "850米" below a kilometre, else "1.2公里". */
	public static String getDis(long meters) {
		// For example 999 gives "999米", and 1500 gives 1.5, printed with one decimal as "1.5公里".
		return meters < 1000 ? meters + "米" : makeDoubleToOnePoint(meters / 1000.0) + "公里";
	}

	/** The device MAC with colons, "" when unknown. */
	public static String getMac(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		// Each lookup in the chain can give null, and any null ends in "".
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		return mac == null ? "" : mac;
	}

	public static void makeFontWide(TextView textView) {
		textView.getPaint().setFakeBoldText(true);
	}

	/** Size of a file or folder in megabytes. */
	public static double getFileSize(File file) {
		// 1048576 is 1024 × 1024 bytes, so 3145728 bytes gives 3.0.
		return bytes(file) / 1048576.0;
	}

	private static long bytes(File file) {
		// listFiles gives null for a plain file or a path that does not exist, which ends the
		// recursion with length(); a folder sums its children, so an empty folder counts 0.
		File[] files = file.listFiles();
		if (files == null)
			return file.length();
		long size = 0;
		for (File f : files)
			size += bytes(f);
		return size;
	}

	/** Deletes what the folder holds, and the folder itself when deleteThisPath. */
	public static void deleteFolderFile(String path, boolean deleteThisPath) {
		File file = new File(path);
		// Children are deleted first because File.delete cannot remove a folder that still holds
		// entries; each child is passed true, so nested folders are emptied from the bottom up.
		File[] files = file.listFiles();
		if (files != null)
			for (File f : files)
				deleteFolderFile(f.getPath(), true);
		if (deleteThisPath)
			file.delete();
	}

	/** Keeps a whole number typed in editText within [min, max], showing maxMsg or minMsg (if not null) when it is cut. type is unused. */
	public static void setReginInt(int type, Context context, EditText editText, int max,
			int min, String maxMsg, String minMsg) {
		// true makes the watcher write a crossed bound back as a whole number.
		editText.addTextChangedListener(new RangeWatcher(context, max, min, maxMsg, minMsg, true));
	}

	/** As setReginInt, for a decimal number, with one message for both bounds. */
	public static void setRegin(int type, Context context, EditText editText, double max,
			double min, String msg) {
		// false writes a bound back as a double, so a max of 100 comes back as "100.0".
		editText.addTextChangedListener(new RangeWatcher(context, max, min, msg, msg, false));
	}

	/**
	 * The int bounds of setReginInt are widened to double, so one watcher serves both setters.
	 */
	private static class RangeWatcher implements TextWatcher {
		private Context context;
		private double max, min;
		private String maxMsg, minMsg;
		private boolean whole;

		RangeWatcher(Context context, double max, double min, String maxMsg, String minMsg,
				boolean whole) {
			this.context = context;
			this.max = max;
			this.min = min;
			this.maxMsg = maxMsg;
			this.minMsg = minMsg;
			this.whole = whole;
		}

		@Override
		public void afterTextChanged(Editable s) {
			double value;
			try {
				// Text that is not a number, such as "", "-" or ".", is left as it is, so a number
				// can still be typed partway.
				value = Double.parseDouble(s.toString());
			} catch (NumberFormatException e) {
				return;
			}
			// Bounds themselves count as inside the range.
			if (value <= max && value >= min)
				return;
			double bound = value > max ? max : min;
			String msg = value > max ? maxMsg : minMsg;
			// Replacing the text runs afterTextChanged again, but the bound now lies in the range,
			// so that pass returns at once. For example, whole with max 10, typing "15" becomes
			// "10".
			s.replace(0, s.length(), whole ? String.valueOf((long) bound) : String.valueOf(bound));
			if (msg != null)
				showMsg(context, msg);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
}
