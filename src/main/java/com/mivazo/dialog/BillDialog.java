/*
 * A one-wheel picker whose fixed option list depends on type: receipt kinds, settlement periods,
 * payment methods or recycling modes. The list is filled once at construction. The root layout and
 * cancel both hide the dialog; the ok action comes from the caller, who reads getBill for the
 * option under the wheel.
 */
package com.mivazo.dialog;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.tag.XML;
import com.zaltalia.frame.widget.WDialog;
import com.zaltalia.system.SystemParams;
import com.mivazo.adapter.BillAdapter;
import com.mivazo.citymine.R;
import com.mivazo.listener.ItemClickListener;
import com.mivazo.listener.TextClickListener;
import com.mivazo.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 票据、结算、支付、回收方式选择
 * */
public class BillDialog extends WDialog {

	@XML(id = R.id.year_wheel_v)
	private WheelView v_year_wheel;

	@XML(id = R.id.main_ly)
	private RelativeLayout ly_main;

	@XML(id = R.id.ok_xt)
	private TextView xt_ok;

	@XML(id = R.id.cancel_xt)
	private TextView xt_cancel;

	// 当前类型的可选项
	private List<String> bills = new ArrayList<String>();

	/**
	 * Must be set before init(), which reads it to fill bills.
	 */
	private int type;

	public BillDialog(final Context context, final int type) {
		super(context, R.layout.dialog_school_day, 0x70000000);
		this.type = type;
		init();
	}

	private void init() {
		/*
		 * 1 收据类型 2财务结算方式 3支付类型 4回收方式
		 */
		if (type == 1) {
			bills.add("收据");
			bills.add("增值税专用发票");
			bills.add("增值税普通发票");
		} else if (type == 2) {
			bills.add("日结");
			bills.add("周结");
			bills.add("月结");
		} else if (type == 3) {
			bills.add("现金");
			bills.add("电汇");
		} else if (type == 4) {
			bills.add("个人");
			bills.add("社区回收");
			bills.add("流动回收");
		}

		// The root layout covers the screen, and the wheel spans its full width.
		ly_main.getLayoutParams().width = SystemParams.SCREEN_WIDTH;
		ly_main.getLayoutParams().height = SystemParams.SCREEN_HEIGHT;
		v_year_wheel.getLayoutParams().width = SystemParams.SCREEN_WIDTH;

		v_year_wheel.setAdapter(new BillAdapter(bills));
		v_year_wheel.setCyclic(false);
		v_year_wheel.setCurrentItem(0);
		// Text size is one twentieth of the screen width, e.g. 720 px gives 36.
		v_year_wheel.TEXT_SIZE = SystemParams.SCREEN_WIDTH / 20;
		v_year_wheel.setAdapter(new BillAdapter(bills));

		ly_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the root layout closes the dialog without a choice.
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
	 * The caller's click runs from the ok text's touch listener; each call replaces the previous
	 * one.
	 */
	public void setOkclick(final ItemClickListener click) {
		xt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		xt_ok.setOnTouchListener(new TextClickListener(click, 0xFFFFFFFF,
				0xFFff7b00));
	}

	public String getBill() {
		// Reads from the same list the adapter shows, so with type 2 and the wheel on index 1 this
		// returns "周结".
		return bills.get(v_year_wheel.getCurrentItem());
	}

}
