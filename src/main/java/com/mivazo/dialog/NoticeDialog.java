/*
 * Notice with one button, where the caller sets the title, the title colour, the message and the
 * button label. No backdrop tap hides it; the empty listener on the content panel keeps taps there
 * from reaching the views behind it.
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

public class NoticeDialog extends WDialog {
	@XML(id = R.id.title_xt)
	private TextView xt_title;
	@XML(id = R.id.content_ly)
	private RelativeLayout ly_content;
	@XML(id = R.id.content_xt)
	private TextView xt_content;
	@XML(id = R.id.ok_bt)
	private Button bt_ok;
	@XML(id = R.id.ly_main)
	private RelativeLayout ly_main;

	public NoticeDialog(Context context) {
		super(context, R.layout.dialog_notice, 0x70000000);
		ly_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Takes an ARGB int such as 0xFFFF0000.
	 */
	public void setTitleColor(int color) {
		xt_title.setTextColor(color);
	}

	public void setTitle(String title) {
		xt_title.setText(title);
	}

	public void setContent(String content) {
		xt_content.setText(content);
	}

	/**
	 * The label is replaced as given, with no check for an empty string.
	 */
	public void setButtonText(String text) {
		bt_ok.setText(text);
	}

	public void setOkBtClick(View.OnClickListener click) {
		bt_ok.setOnClickListener(click);
	}
}
