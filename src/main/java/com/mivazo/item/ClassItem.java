/*
 * Renders one category entry from item_class with an optional head image and a name. The
 * background colour, click listener and tag all go to the inner content layout, so callers style
 * and handle that layout rather than the widget itself.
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
import com.zaltalia.system.SystemParams;
import com.mivazo.citymine.Const;
import com.mivazo.citymine.R;

/**
 * @类说明:分类item
 */
public class ClassItem extends Widget {

	@XML(id = R.id.ly_main)
	private LinearLayout _ly_main;
	@XML(id = R.id.ly_content)
	private LinearLayout _ly_content;
	@XML(id = R.id.iv_class_head)
	private ImageView _iv_class_head;
	@XML(id = R.id.tv_class_name)
	private TextView _tv_class_name;

	public ClassItem(Context context, AttributeSet attrs) {
		super(context, R.layout.item_class);
	}

	@Override
	public void setBackgroundColor(int color) {
		_ly_content.setBackgroundColor(color);
	}

	public void setHeadImage(String url) {
		UIImage.setNetImage(context, _iv_class_head, url, Const.PATH_IMG, handler);
	}

	public void setName(String name) {
		_tv_class_name.setText(name);
	}
	
	public void setLeftMargin(int margin){
		// The margin is scaled by screen density, so 10 at density 2.0 becomes 20 pixels. New
		// wrap-content params replace the name view's previous ones and discard any other settings
		// they had.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin=(int) (margin*SystemParams.DENSITY);
		_tv_class_name.setLayoutParams(lp);
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener listener){
		_ly_content.setOnClickListener(listener);
	}

	public void setMainTag(String string) {
		_ly_content.setTag(string);
	}

	/**
	 * 设置头像的可见性
	 * @param visable
	 */
	public void setHeadVisable(int visable) {
		_iv_class_head.setVisibility(visable);
	}



}
