/*
 * A trading-record row showing the recycler's portrait, name, staff number, recycle count and
 * rating, plus the order number and date. Most setters wrap the given string in a fixed Chinese
 * label, so callers pass bare values; setHeadImage chooses one of two drawables from a sex code.
 */
package com.mivazo.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltalia.frame.tag.XML;
import com.zaltalia.frame.widget.Widget;
import com.mivazo.citymine.R;

/**
 * 交易记录item：回收员头像、姓名、工号、回收次数、好评，订单号与日期
 */
public class TradingRecordItem extends Widget {

	@XML(id = R.id.iv_trade_head)
	private ImageView _iv_head;
	@XML(id = R.id.tv_trade_name)
	private TextView _tv_name;
	@XML(id = R.id.tv_trade_person_number)
	private TextView _tv_person_number;
	@XML(id = R.id.tv_trade_recycle_count)
	private TextView _tv_recycle_count;
	@XML(id = R.id.tv_trade_points)
	private TextView _tv_points;
	@XML(id = R.id.tv_trade_order_number)
	private TextView _tv_order_number;
	@XML(id = R.id.tv_trade_send_time)
	private TextView _tv_send_time;

	public TradingRecordItem(Context context, AttributeSet attrs) {
		// attrs is dropped; the row's views come from the item_trading_record layout.
		super(context, R.layout.item_trading_record);
	}

	/**
	 * @param sex 2 女, 其他 男
	 */
	public void setHeadImage(int sex) {
		// Only the value 2 picks the first drawable; 0, 1 or any unknown code gets the second.
		_iv_head.setBackgroundResource(sex == 2 ? R.drawable.jpg_youke_person_a : R.drawable.jpg_chakanyijiedan_1);
	}

	public void setNameB(String name) {
		_tv_name.setText(name);
	}

	public void setOrderNumber(String orderNumber) {
		// For example "A001" shows as "订单号:A001"; the date, staff number and rating setters work
		// the same way.
		_tv_order_number.setText("订单号:" + orderNumber);
	}

	public void setSendTime(String time) {
		_tv_send_time.setText("日期:" + time);
	}

	public void setPersonNumber(String number) {
		_tv_person_number.setText("工号:" + number);
	}

	public void setRecycleCount(String count) {
		// The count sits inside the label, so "12" shows as "回收12次".
		_tv_recycle_count.setText("回收" + count + "次");
	}

	public void setPoints(String points) {
		// Shown as given after the label, with no number formatting.
		_tv_points.setText("好评:" + points);
	}
}
