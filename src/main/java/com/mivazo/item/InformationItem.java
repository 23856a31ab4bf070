/*
 * Renders one information list entry from item_information with an image, a title and a short
 * introduction. The tag and the click listener both sit on the main layout, so the click handler
 * can read the tag from the tapped view.
 */
package com.mivazo.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltalia.frame.tag.XML;
import com.zaltalia.frame.ui.UIImage;
import com.zaltalia.frame.widget.Widget;
import com.mivazo.citymine.Const;
import com.mivazo.citymine.R;

/**
 * @类说明:资讯列表item
 */
public class InformationItem extends Widget {
	@XML(id = R.id.ly_main)
	private LinearLayout _ly_main;
	@XML(id = R.id.iv_information_head)
	private ImageView _iv_information_head;
	@XML(id = R.id.tv_short_introduction)
	private TextView _tv_short_introduction;
	@XML(id = R.id.tv_title)
	private TextView _tv_title;

	public InformationItem(Context context, AttributeSet attrs) {
		super(context, R.layout.item_information);
	}

	public void setImage(String url) {
		// The image is loaded from the network through UIImage with Const.PATH_IMG and the
		// widget's handler, and the local zxun_mo drawable is passed in as well.
		UIImage.setNetImage(context, _iv_information_head, url, Const.PATH_IMG,
				R.drawable.zxun_mo, handler);
	}

	public void setTitle(String string) {
		_tv_title.setText(string);
	}

	public void setShortIntroduction(String string) {
		_tv_short_introduction.setText(string);
	}

	/**
	 * 设置ITEM的id
	 * 
	 * @param string
	 */
	public void setMainTag(String string) {
		_ly_main.setTag(string);
	}

	public void setMainClickListener(View.OnClickListener listener) {
		_ly_main.setOnClickListener(listener);
	}

}
