/*
 * ObservableScrollView calls this on its context after each scroll change.
 */
package com.mivazo.listener;

import com.mivazo.widget.ObservableScrollView;

/**
 * ScrollView滚动监听
 */
public interface ScrollViewListener {

	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
