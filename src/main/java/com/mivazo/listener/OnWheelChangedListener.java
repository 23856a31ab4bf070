/*
 * WheelView calls it with old and new index after a user scroll.
 */
package com.mivazo.listener;

import com.mivazo.widget.WheelView;

/**
 * 滚轮选中项改变
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
