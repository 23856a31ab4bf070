/*
 * Full-screen sheet with two action buttons and a cancel button. A tap on cancel or on the
 * backdrop hides it. The caller supplies the two actions, can relabel them, and can remove bt_pic.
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

public class PicDialog extends WDialog {

	public PicDialog(Context context) {
		super(context, R.layout.dialog_pic, 0x70000000);
		// The layout is stretched to the screen, so a tap anywhere outside the buttons reaches the
		// backdrop listener.
		ly_main.getLayoutParams().width = SystemParams.SCREEN_WIDTH;
		ly_main.getLayoutParams().height = SystemParams.SCREEN_HEIGHT;
		ly_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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

	@XML(id = R.id.main_ly)
	private RelativeLayout ly_main;
	@XML(id = R.id.pic_bt)
	private Button bt_pic;
	@XML(id = R.id.photo_bt)
	private Button bt_photo;
	@XML(id = R.id.cancel_bt)
	private Button bt_cancel;

	public void setPicClick(View.OnClickListener click) {
		bt_pic.setOnClickListener(click);
	}

	public void setPhotoClick(View.OnClickListener click) {
		bt_photo.setOnClickListener(click);
	}

	/**
	 * Same as setPicClick, and the label is replaced as well; setPhotoClick has the same overload.
	 */
	public void setPicClick(String text, View.OnClickListener click) {
		bt_pic.setText(text);
		bt_pic.setOnClickListener(click);
	}

	public void setPhotoClick(String text, View.OnClickListener click) {
		bt_photo.setText(text);
		bt_photo.setOnClickListener(click);
	}
	
	public void setPicVisibilityGone(){
		// GONE also gives up the button's space, so the remaining buttons close up.
		bt_pic.setVisibility(View.GONE);
	}

}
