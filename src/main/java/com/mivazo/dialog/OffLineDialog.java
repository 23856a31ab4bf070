/*
 * Dialog with a title, a message and two clickable text views, _tv_loginOut and _tv_loginAgain,
 * whose handlers the caller supplies.
 */
package com.mivazo.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaltalia.frame.tag.XML;
import com.zaltalia.frame.widget.WDialog;
import com.mivazo.citymine.R;
import com.mivazo.common.PbUtil;

public class OffLineDialog extends WDialog {
	@XML(id = R.id.title_xt)
	private TextView _title_xt;
	@XML(id = R.id.tv_content)
	private TextView _tv_content;
	@XML(id = R.id.tv_loginOut)
	private TextView _tv_loginOut;
	@XML(id = R.id.tv_loginAgain)
	private TextView _tv_loginAgain;

	public OffLineDialog(Context context) {
		super(context, R.layout.dialog_offline, 0x70000000);
		PbUtil.makeFontWide(_title_xt);
	}

	public void setTitle(String title) {
		// An empty string keeps the layout's text, both here and in setContent.
		if (!"".equals(title))
			_title_xt.setText(title);
	}

	public void setContent(String content) {
		if (!"".equals(content))
			_tv_content.setText(content);
	}

	public void setLoginOutClickListener(View.OnClickListener listener) {
		// No handler is set until this is called, and the same holds for the other action.
		_tv_loginOut.setOnClickListener(listener);
	}

	public void setLoginAgainClickListener(View.OnClickListener listener) {
		_tv_loginAgain.setOnClickListener(listener);
	}
}
