/*
 * A frame holding one ImageView that fills it and shows the chosen photo; clicks on the image go
 * to the listener given to setImClick.
 */
package com.mivazo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 证件照片框：点击选图，显示裁剪后的照片
 */
public class HeadWidget extends FrameLayout {

	private ImageView _iv_image;

	public HeadWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		_iv_image = new ImageView(context);
		// CENTER_CROP scales the bitmap to cover the whole frame and trims what overflows, keeping
		// its proportions.
		_iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(_iv_image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setBitmap(Bitmap bitmap) {
		_iv_image.setImageBitmap(bitmap);
	}

	public void setImClick(OnClickListener onClickListener) {
		_iv_image.setOnClickListener(onClickListener);
	}
}
