/*
 * One-method callback given the clicked view; TextClickListener calls it on release.
 */
package com.mivazo.listener;

import android.view.View;

/**
 * 点击回调（对话框确定按钮等）
 */
public interface ItemClickListener {

	void click(View v);
}
