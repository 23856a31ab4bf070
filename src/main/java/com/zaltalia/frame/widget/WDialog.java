package com.zaltalia.frame.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

/**
 * A Widget laid over the screen on a background colour. It starts hidden and takes the taps
 * that fall on it.
 */
public class WDialog extends Widget {

	public WDialog(Context context, int layoutResId, int backgroundColor) {
		super(context, layoutResId);
		setMyDialogBackgroundColor(backgroundColor);
		setClickable(true);
		setVisibility(GONE);
	}

	public void setMyDialogBackgroundColor(int color) {
		setBackground(new ColorDrawable(color));
	}
}
