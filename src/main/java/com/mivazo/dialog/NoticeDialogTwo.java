/*
 * Notice with a picture, a message and one OK button; the caller sets the image resource, the text
 * and the OK handler.
 */
package com.mivazo.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltalia.frame.tag.XML;
import com.zaltalia.frame.widget.WDialog;
import com.mivazo.citymine.R;

public class NoticeDialogTwo extends WDialog {
	@XML(id = R.id.iv_picture)
	private ImageView _iv_picture;

	@XML(id = R.id.ok_bt)
	private Button _ok_bt;

	@XML(id = R.id.tv_notice_content)
	private TextView _tv_notice_content;

	public NoticeDialogTwo(Context context) {
		super(context, R.layout.dialog_notice_two, 0x70000000);
	}

	public void setPicture(int source) {
		// The picture is set as the view's background, so it is scaled to the view's size.
		_iv_picture.setBackgroundResource(source);
	}

	public void setNoticeContent(String content) {
		// An empty string keeps the text from the layout.
		if (!"".equals(content))
			_tv_notice_content.setText(content);
	}

	public void setOkOnClickListener(View.OnClickListener listener) {
		_ok_bt.setOnClickListener(listener);
	}
}
