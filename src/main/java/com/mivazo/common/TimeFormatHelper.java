/*
 * Static helpers for countdown displays: ARGB colors for the seconds left, and minute:second text.
 */
package com.mivazo.common;

public abstract class TimeFormatHelper {

	public static int determineColor(int secondsLeft, int warningStartsAt) {
		// With warningStartsAt 10: 11 gives green, 5 gives yellow, and 0 or less gives red.
		if (secondsLeft <= 0) {
			return 0xffff0000; // Red
		} else if (secondsLeft <= warningStartsAt) {
			return 0xffffff00; // Yellow
		} else {
			return 0xff00ff00; // Green
		}
	}
	
	public static int determineColor(int secondsLeft) {
		if (secondsLeft <= 0) {
			return 0xff929191; 
		}else{
			return 0xffff7b00;
		}
	}
	

	/**
	 * 125 gives "2:05". Only the seconds are padded, so 600 gives "10:00".
	 */
	public static String formatTime(int seconds) {
		return Integer.toString(seconds / 60) + ":"
				+ padWithZeros(seconds % 60);
	}
	
	public static String formatTime(float seconds) {
		// The cast truncates toward zero, so 59.9 shows "0:59".
		return formatTime((int)seconds);
	}

	private static String padWithZeros(int seconds) {
		return seconds < 10 ? "0" + seconds : Integer.toString(seconds);
	}
}
