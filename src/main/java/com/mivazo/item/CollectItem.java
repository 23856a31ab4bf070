/*
 * Displays one list row with a name and number, a recycle count, a rating text and a head image,
 * plus a delete image or a blacklist button chosen by showButton. setMainTag stores the same tag
 * on the row, the delete image and the button, so whichever of their click listeners fires can
 * read the tag from the tapped view.
 */
package com.mivazo.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltalia.frame.tag.XML;
import com.zaltalia.frame.widget.Widget;
import com.mivazo.citymine.R;

/**
 * 收藏列表项
 */
public class CollectItem extends Widget {

	@XML(id = R.id.ly_main)
	private LinearLayout _ly_main;
	@XML(id = R.id.iv_headImg)
	private ImageView _iv_headImg;
	@XML(id = R.id.tv_name)
	private TextView _tv_name;
	@XML(id = R.id.tv_recycle_count)
	private TextView _tv_recycle_count;
	@XML(id = R.id.tv_good_points)
	private TextView _tv_good_points;
	@XML(id = R.id.iv_delete)
	private ImageView _iv_delete;
	@XML(id = R.id.btn_pull_out_blackList)
	private Button _btn_pull_out_blackList;

	public CollectItem(Context context, AttributeSet attrs) {
		super(context, R.layout.item_collect);

	}

	public void setNameAndNo(String name,String no) {
		// Names longer than six characters are cut to six characters plus an ellipsis, so
		// "abcdefgh" with number "12" shows as "abcdef... (12)". A null name throws.
		if(name.length()>6){
			name=name.substring(0, 6)+"...";
		}
		_tv_name.setText( name+" ("+no+")");
	}

	public void setRecycleCount(String string) {
		_tv_recycle_count.setText("回收" + string + "次");
	}

	public void setPoints(String string) {
		_tv_good_points.setText("好评:" + string);
	}

	public void setMainTag(String string) {
		_ly_main.setTag(string);
		_iv_delete.setTag(string);
		_btn_pull_out_blackList.setTag(string);
	}

	public void setMainClickListener(View.OnClickListener onClickListener) {
		_ly_main.setOnClickListener(onClickListener);
	}

	public void setDeleteClickListener(View.OnClickListener onClickListener) {
		_iv_delete.setOnClickListener(onClickListener);
	}

	public void setPullToBlackList(View.OnClickListener onClickListener) {
		_btn_pull_out_blackList.setOnClickListener(onClickListener);
	}

	public void setHeadImage(boolean sex) {
		// Only true changes the head image; false leaves the layout's default.
		if (sex) {
			// 女
			_iv_headImg.setBackgroundResource(R.drawable.jpg_youke_person_a);
		}
	}

	/**
	 * 按类型显示按钮
	 * 
	 * @param type
	 *            1显示删除按钮 2显示移出黑名单按钮
	 */
	public void showButton(int type) {
		// This only ever shows a button and never hides one, so calling with 1 and then 2 leaves
		// both visible; any other value changes nothing.
		if (type == 1) {
			_iv_delete.setVisibility(View.VISIBLE);
		} else if (type == 2) {
			_btn_pull_out_blackList.setVisibility(View.VISIBLE);

		}
	}

}
