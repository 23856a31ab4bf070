/*
 * Collects a rating from one to five through a row of five tappable icons, with a description line
 * that changes with the choice. initView has to run before the dialog is shown: it sets the score
 * back to zero and rebuilds the icons, each tagged with its own index. The shared click listener
 * parses that tag, fills every icon up to and including it, and stores index + 1 as the score that
 * getPoints returns.
 */
package com.mivazo.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.tag.XML;
import com.zaltalia.frame.widget.WDialog;
import com.zaltalia.system.SystemParams;
import com.mivazo.citymine.R;
import com.mivazo.common.PbUtil;

public class EvaluationDialog extends WDialog {

	@XML(id = R.id.tv_title)
	private TextView _tv_title;
	@XML(id = R.id.tv_des)
	private TextView _tv_des;
	@XML(id = R.id.cancle_bt)
	private Button bt_cancle;
	@XML(id = R.id.ok_bt)
	private Button bt_ok;
	@XML(id = R.id.ly_point_content)
	private LinearLayout _ly_point_content;

	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;

	private int points = 0;

	public EvaluationDialog(Context context) {
		super(context, R.layout.dialog_evaluation, 0x70000000);
		PbUtil.makeFontWide(_tv_title);
	}

	public void initView() {
		points = 0;
		_tv_des.setText("交易已完成，请您给予评价！");
		// Clearing first means repeated calls don't stack up more than five icons.
		_ly_point_content.removeAllViews();
		// The size truncates the density before multiplying, so density 3.0 gives 78 px icons with
		// a 30 px right margin.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) SystemParams.DENSITY * 26, (int) SystemParams.DENSITY * 26);
		lp.setMargins(0, 0, (int) (10 * SystemParams.DENSITY), 0);
		for (int i = 0; i < 5; i++) {
			ImageView pointView = new ImageView(context);
			pointView.setBackgroundResource(R.drawable.icon_gerenzhuye_uncollected);
			// The tag is the index as a string, which the click listener parses back.
			pointView.setTag(i + "");
			pointView.setLayoutParams(lp);
			pointView.setOnClickListener(clickListener);
			_ly_point_content.addView(pointView);
		}
	}

	public void setOkBtClick(View.OnClickListener click) {
		bt_ok.setOnClickListener(click);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int index = Integer.valueOf(view.getTag().toString());
			setDes(index);
			// Tapping the third icon (index 2) stores a score of 3 and fills icons 0 to 2.
			points = index + 1;
			for (int i = 0; i < _ly_point_content.getChildCount(); i++) {
				if (i <= index) {
					_ly_point_content.getChildAt(i).setBackgroundResource(R.drawable.icon_gerenzhuye_collected);
				} else {
					_ly_point_content.getChildAt(i).setBackgroundResource(R.drawable.icon_gerenzhuye_uncollected);
				}
			}
		}
	};

	protected void setDes(int index) {
		// An index outside 0 to 4 leaves the description unchanged.
		switch (index) {
		case 0:
			setDesContent("很不满意！");
			break;
		case 1:
			setDesContent("不满意！");
			break;
		case 2:
			setDesContent("一般！");
			break;
		case 3:
			setDesContent("满意！");
			break;
		case 4:
			setDesContent("很满意！");
			break;

		default:
			break;
		}
	}

	private void setDesContent(String content) {
		_tv_des.setText(content);
	}

	public void setTitle(String title) {
		_tv_title.setText(title);
	}

	public void setNoBtClick(View.OnClickListener click) {
		bt_cancle.setOnClickListener(click);
	}

	public int getPoints() {
		return points;
	}
}
