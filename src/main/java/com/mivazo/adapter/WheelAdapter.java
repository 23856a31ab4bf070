package com.mivazo.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮(WheelView)的数据。getItem(int) gives the text the wheel draws; the View methods may
 * return null.
 */
public interface WheelAdapter {

	int getItemsCount();

	String getItem(int index);

	int getMaximumLength();

	View getEmptyItem(View convertView, ViewGroup parent);

	View getItem(int index, View convertView, ViewGroup parent);

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);
}
