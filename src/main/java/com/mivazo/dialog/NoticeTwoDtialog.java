/*
 * Notice with a title, two lines of content and a close icon whose handler the caller supplies.
 * The empty listener on the main layout consumes taps on it, so a tap outside the content does
 * nothing; only the close handler acts.
 */
package com.mivazo.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.tag.XML;
import com.zaltalia.frame.widget.WDialog;
import com.mivazo.citymine.R;

public class NoticeTwoDtialog extends WDialog {
	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;
	@XML(id = R.id.tv_title)
	private TextView _tv_title;
	@XML(id = R.id.tv_content_one)
	private TextView _tv_content_one;
	@XML(id = R.id.tv_content_two)
	private TextView _tv_content_two;
	@XML(id = R.id.btn_close)
	private ImageView _btn_close;

	public NoticeTwoDtialog(Context context) {
		super(context, R.layout.dialog_two_notice, 0x70000000);

		_ly_main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	public void setTitle(String title) {
		_tv_title.setText(title);
	}

	public void setContentOne(String contentOne) {
		_tv_content_one.setText(contentOne);
	}

	public void setContentTwo(String contentTwo) {
		// The second line changes only when the text is not empty. In that case it also turns
		// opaque dark grey (0xFF333333).
		if (!"".equals(contentTwo)) {
			_tv_content_two.setTextColor(0xFF333333);
			_tv_content_two.setText(contentTwo);
		}
	}

	public void setCloseClickListener(View.OnClickListener clickListener) {
		// No handler is set until this is called.
		_btn_close.setOnClickListener(clickListener);
	}
}
