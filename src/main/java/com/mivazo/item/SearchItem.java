/*
 * Shows one search result built from R.layout.item_search, putting the result text in _tv_serachR
 * and a tag on _ly_main that the listener from setMainClickListener can read to tell which result
 * was tapped.
 */
package com.mivazo.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltalia.frame.tag.XML;
import com.zaltalia.frame.widget.Widget;
import com.mivazo.citymine.R;

public class SearchItem extends Widget {

	@XML(id = R.id.ly_main)
	private LinearLayout _ly_main;
	@XML(id = R.id.tv_serachR)
	private TextView _tv_serachR;

	public SearchItem(Context context, AttributeSet attrs) {
		super(context, R.layout.item_search);
	}

	public void setName(String name) {
		if (!"".equals(name)) {
			_tv_serachR.setText(name);
		}
	}

	public void setMainTag(String tag) {
		// An empty tag leaves the previous tag on _ly_main.
		if (!"".equals(tag)) {
			_ly_main.setTag(tag);
		}
	}

	public void setMainClickListener(View.OnClickListener listener) {
		_ly_main.setOnClickListener(listener);
	}
}
