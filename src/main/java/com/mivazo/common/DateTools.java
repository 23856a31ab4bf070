/*
 * Decides Gregorian leap years: 2000 is one, 1900 is not.
 */
package com.mivazo.common;

public class DateTools {

	public static boolean isLeapYear(int year) {
		return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
	}
}
