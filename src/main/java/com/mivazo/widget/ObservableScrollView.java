package com.mivazo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.mivazo.listener.ScrollViewListener;

/**
 * 报告滚动位置的ScrollView. Nothing registers a listener, so the screen that holds it is told
 * when it is a ScrollViewListener.
 */
public class ObservableScrollView extends ScrollView {

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (getContext() instanceof ScrollViewListener) {
			((ScrollViewListener) getContext()).onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
