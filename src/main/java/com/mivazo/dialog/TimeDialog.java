/*
 * Shows a three-wheel picker in a full-screen layout and reports the choice as an hour:minute
 * string. init gives each wheel a third of the screen width and binds its final adapter. getTime
 * reads the middle and right wheels as the two numbers, and the left wheel shows only the single
 * entry in title. Backdrop and cancel taps hide the widget, while the confirm action is delivered
 * through the touch listener that setOkclick installs.
 */
package com.mivazo.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.tag.XML;
import com.zaltalia.frame.widget.Widget;
import com.zaltalia.system.SystemParams;
import com.mivazo.adapter.BillAdapter;
import com.mivazo.adapter.DataAdapter;
import com.mivazo.adapter.SexAdapter;
import com.mivazo.citymine.R;
import com.mivazo.listener.ItemClickListener;
import com.mivazo.listener.TextClickListener;
import com.mivazo.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class TimeDialog extends Widget {
	private List<String> title=new ArrayList<String>();
	@XML(id = R.id.main_ly)
	private RelativeLayout ly_main;
	@XML(id = R.id.cancel_xt)
	private TextView xt_cancel;
	@XML(id = R.id.ok_xt)
	private TextView xt_ok;
	@XML(id = R.id.year_wheel_v)
	private WheelView v_year_wheel;
	@XML(id = R.id.month_wheel_v)
	private WheelView v_month_wheel;
	@XML(id = R.id.day_wheel_v)
	private WheelView v_day_wheel;

	/**
	 * The attrs argument is not used; init runs here, after the super call has made the annotated
	 * views available.
	 */
	public TimeDialog(Context context, AttributeSet attrs) {
		super(context, R.layout.dialog_birth);
		init();
	}

	public void init() {
		title.add("时间");
		ly_main.getLayoutParams().width = SystemParams.SCREEN_WIDTH;
		ly_main.getLayoutParams().height = SystemParams.SCREEN_HEIGHT;
		v_month_wheel.getLayoutParams().width = SystemParams.SCREEN_WIDTH / 3;
		v_year_wheel.getLayoutParams().width = SystemParams.SCREEN_WIDTH / 3;
		v_day_wheel.getLayoutParams().width = SystemParams.SCREEN_WIDTH / 3;
		
		v_year_wheel.setAdapter(new SexAdapter());
		v_year_wheel.setCyclic(false);
		v_year_wheel.setCurrentItem(0);
		v_year_wheel.TEXT_SIZE = SystemParams.SCREEN_WIDTH / 20;
		
		v_month_wheel.setAdapter(new SexAdapter());
		v_month_wheel.setCyclic(true);
		v_month_wheel.setCurrentItem(0);
		v_month_wheel.TEXT_SIZE = SystemParams.SCREEN_WIDTH / 20;
		
		v_day_wheel.setAdapter(new SexAdapter());
		v_day_wheel.setCyclic(true);
		v_day_wheel.setCurrentItem(0);
		v_day_wheel.TEXT_SIZE = SystemParams.SCREEN_WIDTH / 20;

		
		// These adapters replace the ones set above, so they are the ones the wheels show.
		v_year_wheel.setAdapter(new BillAdapter(title));
		v_month_wheel.setAdapter(new DataAdapter(0, 24));
		v_day_wheel.setAdapter(new DataAdapter(0, 60));

		// 点击背景关闭
		ly_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}
		});
		xt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}
		});
	}

	/**
	 * 设置确定按钮的点击监听
	 */
	public void setOkclick(ItemClickListener click) {
		// The click listener is empty. The passed listener is reached only through
		// TextClickListener, installed as a touch listener with two extra int arguments.
		xt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		xt_ok.setOnTouchListener(new TextClickListener(click, 0xFFCCCCCC,0xFFFF7B00));
	}

	/**
	 * 获取选择的时间
	 * @return 时:分
	 */
	public String getTime() {
		// Wheel indices are used directly as numbers and padded to two digits, so indices 7 and 5
		// give 07:05, and 14 and 30 give 14:30.
		int hour=v_month_wheel.getCurrentItem();
		int minute=v_day_wheel.getCurrentItem();
		String str_hour=hour<10?("0"+hour):(""+hour);
		String str_minute=minute<10?("0"+minute):(""+minute);
		return str_hour+":"+str_minute;
	}
}
