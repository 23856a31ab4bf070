/*
 * Builds a full-screen dialog from dialog_pic_two with two action buttons and a cancel button. The
 * constructor sets up dismissal by itself. Callers attach the two actions through the setter
 * pairs, which can also relabel the buttons, and setPicVisibilityGone removes one of the choices.
 */
package com.mivazo.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zaltalia.frame.tag.XML;
import com.zaltalia.frame.widget.WDialog;
import com.zaltalia.system.SystemParams;
import com.mivazo.citymine.R;

/**
 * 拍照弹出框
 */
public class PicDialogTwo extends WDialog {
	@XML(id = R.id.cancel_bt)
	private Button bt_cancel;
	@XML(id = R.id.photo_bt)
	private Button bt_photo;
	@XML(id = R.id.pic_bt)
	private Button bt_pic;

	@XML(id = R.id.main_ly)
	private RelativeLayout ly_main;

	public PicDialogTwo(Context context) {
		super(context, R.layout.dialog_pic_two, 0x70000000);
		// The annotated views are used right after the super call, so they must already be bound
		// by then. The main layout is stretched to the screen size so that its click area covers
		// the whole window.
		ly_main.getLayoutParams().width = SystemParams.SCREEN_WIDTH;
		ly_main.getLayoutParams().height = SystemParams.SCREEN_HEIGHT;
		ly_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the backdrop or on cancel only hides the dialog; neither path calls the
				// listeners set below.
				hide();
			}
		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}
		});
	}

	/**
	 * 设置拍照监听
	 * 
	 * @param click
	 */
	public void setPicClick(View.OnClickListener click) {
		bt_pic.setOnClickListener(click);
	}

	/**
	 * 从手机相册里选择照片
	 * 
	 * @param click
	 */
	public void setPhotoClick(View.OnClickListener click) {
		bt_photo.setOnClickListener(click);
	}

	/**
	 * 设置拍照监听
	 * 
	 * @param click
	 */
	public void setPicClick(String text, View.OnClickListener click) {
		bt_pic.setText(text);
		bt_pic.setOnClickListener(click);
	}

	/**
	 * 从手机相册里选择照片
	 * 
	 * @param click
	 */
	public void setPhotoClick(String text, View.OnClickListener click) {
		bt_photo.setText(text);
		bt_photo.setOnClickListener(click);
	}

	/**
	 * 隐藏拍照按钮
	 */
	public void setPicVisibilityGone() {
		bt_pic.setVisibility(View.GONE);
	}
}
