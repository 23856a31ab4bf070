/*
 * Shows a wait dialog from dialog_wait on a white background. Its main layout gets a listener that
 * does nothing, so taps on it are consumed and do not hide the dialog.
 */
package com.mivazo.dialog;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltalia.frame.tag.XML;
import com.zaltalia.frame.widget.WDialog;
import com.mivazo.citymine.R;

/**
 * 等待框
 */
public class WaitDialog extends WDialog {
	@XML(id = R.id.main_ly)
	private FrameLayout ly_main;

	public WaitDialog(Context context) {
		super(context, R.layout.dialog_wait, 0xFFFFFF);
		setMyDialogBackgroundColor(0xFFFFFFFF);
		ly_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}
}
