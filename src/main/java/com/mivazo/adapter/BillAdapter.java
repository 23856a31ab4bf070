/*
 * Feeds a list of strings to a wheel picker through WheelAdapter. Only the count and the string at
 * an index come from the list. The view-building methods return null and the observer calls are
 * ignored, so list changes are not signalled.
 */
package com.mivazo.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BillAdapter implements WheelAdapter {

	String name = "";

	private List<String> bills;

	public BillAdapter(List<String> bill) {
		bills = bill;
	}

	@Override
	public int getItemsCount() {
		return bills.size();
	}

	@Override
	public String getItem(int index) {
		return bills.get(index);
	}

	@Override
	public int getMaximumLength() {
		return bills.size();
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {

	}
}
