/*
 * Two-button dialog with a line of text: the caller sets each button's label, background and click
 * handler, and can show or hide the text.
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

public class Bot2BtsDialog extends WDialog {

	public Bot2BtsDialog(Context context) {
		super(context, R.layout.dialog_bot_2bts, 0x70000000);
	}

	@XML(id = R.id.main_ly)
	private RelativeLayout ly_main;

	@XML(id = R.id.bt1)
	private Button bt1;

	@XML(id = R.id.bt2)
	private Button bt2;

	@XML(id = R.id.xt)
	private TextView xt;

	public void setBt1(int res, String text) {
		bt1.setText(text);
		// The background comes from a drawable resource id, while the label is plain text.
		bt1.setBackgroundResource(res);
	}

	public void setBt2(int res, String text) {
		bt2.setText(text);
		bt2.setBackgroundResource(res);
	}

	public void setText(String text) {
		xt.setText(text);
	}

	public String getPhone() {
		// Returns the current label of bt1, trimmed.
		return bt1.getText().toString().trim();
	}

	public void setBt1Click(View.OnClickListener click) {
		bt1.setOnClickListener(click);
	}

	public void setBt2Click(View.OnClickListener click) {
		bt2.setOnClickListener(click);
	}

	/**
	 * Takes a View visibility constant such as View.GONE.
	 */
	public void setTextVisibility(int visibility) {
		xt.setVisibility(visibility);
	}
}
