/*
 * Confirm dialog with a title, a message and cancel and OK buttons, whose labels and handlers the
 * caller sets. Tapping the backdrop hides it. An empty listener on the content panel consumes taps
 * there, so they never reach the backdrop.
 */
package com.mivazo.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.tag.XML;
import com.zaltalia.frame.widget.WDialog;
import com.mivazo.citymine.R;

public class NomalDialog extends WDialog {

	public NomalDialog(Context context) {
		super(context, R.layout.dialog_namal, 0x70000000);
		ly_main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});

		ly_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	@XML(id = R.id.main_ly)
	private RelativeLayout ly_main;

	@XML(id = R.id.content_ly)
	private RelativeLayout ly_content;

	@XML(id = R.id.title_xt)
	private TextView xt_title;

	@XML(id = R.id.content_xt)
	private TextView xt_content;

	@XML(id = R.id.cancle_bt)
	private Button bt_cancle;

	@XML(id = R.id.ok_bt)
	private Button bt_ok;

	public void setTitle(String title) {
		xt_title.setText(title);
	}

	public void setContent(String content) {
		xt_content.setText(content);
	}

	/**
	 * 设置取消按钮文本提示
	 * 
	 * @param text
	 */
	public void setCancelButtonText(String text) {
		// An empty string keeps the label from the layout; null passes the check and goes on to
		// setText.
		if (!"".equals(text))
			bt_cancle.setText(text);
	}

	/**
	 * 设置确定按钮文本提示
	 * 
	 * @param text
	 */
	public void setOkButtonText(String text) {
		if (!"".equals(text))
			bt_ok.setText(text);
	}

	/**
	 * 设置确定按钮tag
	 * 
	 * @param tag
	 */
	public void setOkButtonTag(String tag) {
		// A handler can read this back through view.getTag().
		if (!"".equals(tag)) {
			bt_ok.setTag(tag);
		}
	}

	public void setOkBtClick(View.OnClickListener click) {
		bt_ok.setOnClickListener(click);
	}

	public void setNoBtClick(View.OnClickListener click) {
		bt_cancle.setOnClickListener(click);
	}

}
