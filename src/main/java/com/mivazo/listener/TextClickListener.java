/*
 * Colors a touched TextView and reports the click through ItemClickListener. The view passed to
 * onTouch must be a TextView, since each handled action casts it.
 */
package com.mivazo.listener;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 文字按钮：按下时换成pressColor，松开时恢复normalColor并回调click。
 * Returns false so the view's own click handling still gets the touches.
 */
public class TextClickListener implements View.OnTouchListener {

	private ItemClickListener click;
	private int pressColor;
	private int normalColor;

	public TextClickListener(ItemClickListener click, int pressColor, int normalColor) {
		this.click = click;
		this.pressColor = pressColor;
		this.normalColor = normalColor;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			((TextView) v).setTextColor(pressColor);
			break;
		case MotionEvent.ACTION_UP:
			((TextView) v).setTextColor(normalColor);
			// ACTION_UP fires the click even when the finger is lifted outside the view; only
			// ACTION_CANCEL restores the color without a click.
			if (click != null) {
				click.click(v);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			((TextView) v).setTextColor(normalColor);
			break;
		}
		return false;
	}
}
