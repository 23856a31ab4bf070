// Stand-in for the SlidingMenu library's SlidingMenu: wraps an activity's content and keeps a menu layout behind it; showing the menu slides the content aside, a tap on the content left in view closes it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnCloseListener {
		void onClose();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	/** The menu is child 0, so findViewById finds menu views before content views. */
	private final FrameLayout behind, above;
	private boolean showing;
	private int mode, touchModeAbove, shadowWidth;
	private float behindScrollScale, fadeDegree;
	private OnOpenListener openListener;
	private OnOpenedListener openedListener;
	private OnCloseListener closeListener;
	private OnClosedListener closedListener;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(GONE);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Moves the activity's content into this view and puts this view in its place; may be called again with a new menu. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			above.addView(child);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, behind, true);
	}

	public boolean isMenuShowing() {
		return showing;
	}

	/**
	 * The animate flag is ignored, and onOpen and onOpened both fire at once. The SlidingMenu
	 * library instead slides the menu in and calls onOpened only when the slide ends.
	 */
	public void showMenu(boolean animate) {
		if (showing) {
			return;
		}
		showing = true;
		behind.setVisibility(VISIBLE);
		if (openListener != null) {
			openListener.onOpen();
		}
		if (openedListener != null) {
			openedListener.onOpened();
		}
	}

	public void showContent(boolean animate) {
		if (!showing) {
			return;
		}
		showing = false;
		behind.setVisibility(GONE);
		above.setTranslationX(0);
		if (closeListener != null) {
			closeListener.onClose();
		}
		if (closedListener != null) {
			closedListener.onClosed();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		above.setTranslationX(showing ? behind.getWidth() : 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (showing && event.getAction() == MotionEvent.ACTION_DOWN && event.getX() >= behind.getWidth()) {
			showContent(true);
			return true;
		}
		return false;
	}

	public void setBehindOffsetRes(int resId) {
		((LayoutParams) behind.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(resId);
		behind.requestLayout();
	}

	/**
	 * This stub only stores the shadow width, mode, touch mode, scroll scale and fade degree and
	 * never uses them. The SlidingMenu library uses them for drawing and dragging.
	 */
	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}
}
