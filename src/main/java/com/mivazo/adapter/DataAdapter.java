/*
 * Generates count consecutive number labels once, at construction, and hands the list to
 * BillAdapter for the wheel; a count of zero or less gives an empty wheel.
 */
package com.mivazo.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 数字滚轮数据: count numbers from start, e.g. (1, 12) gives "1".."12".
 */
public class DataAdapter extends BillAdapter {

	public DataAdapter(int start, int count) {
		super(range(start, count));
	}

	private static List<String> range(int start, int count) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			list.add("" + (start + i));
		}
		return list;
	}
}
