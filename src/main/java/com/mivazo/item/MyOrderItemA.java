/*
 * Binds one order-record list row, built from R.layout.item_order_a, whose @XML fields name the
 * views it drives. A caller fills the row through setters for order number, date, taker name,
 * record and score, and avatar. It then calls setBottomViewShow to reveal the button group that
 * matches the order state. Click listeners are attached per button group, while setMainTag stores
 * one string on the clickable views so a shared listener can tell rows apart with getTag().
 * setNameAndNo and setRecordAndScore both toggle _ly_personB and _tv_noPerson, so whichever runs
 * last decides which of the two is shown.
 */
package com.mivazo.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltalia.frame.tag.XML;
import com.zaltalia.frame.widget.Widget;
import com.mivazo.citymine.R;
import com.mivazo.common.PbUtil;

/**
 * 订单记录的listview用这个
 * 
 */
public class MyOrderItemA extends Widget {

	@XML(id = R.id.tv_cancelOrder)
	private TextView			_tv_cancelOrder;
	@XML(id = R.id.ly_call)
	private LinearLayout		_ly_call;
	@XML(id = R.id.tv_nameAndNO)
	private TextView			_tv_nameAndNO;
	@XML(id = R.id.tv_orderNum)
	private TextView			_tv_orderNum;
	@XML(id = R.id.ly_main)
	private LinearLayout		_ly_main;
	@XML(id = R.id.tv_sendOrderTime)
	private TextView			_tv_sendOrderTime;
	@XML(id = R.id.iv_headImg)
	private ImageView			_iv_headImg;
	@XML(id = R.id.tv_trade_record)
	private TextView			_tv_trade_record;
	@XML(id = R.id.ly_mid)
	private LinearLayout		_ly_mid;
	@XML(id = R.id.tv_score)
	private TextView			_tv_score;
	@XML(id = R.id.tv_noPerson)
	private TextView			_tv_noPerson;
	@XML(id = R.id.ly_process_call)
	private LinearLayout		_ly_process_call;
	@XML(id = R.id.ly_Finish_call)
	private LinearLayout		_ly_Finish_call;
	@XML(id = R.id.ly_personB)
	private LinearLayout		_ly_personB;
	@XML(id = R.id.iv_complete_type)
	private ImageView			_iv_complete_type;
	@XML(id = R.id.ly_complete_top)
	private LinearLayout		_ly_complete_top;
	@XML(id = R.id.tv_complete_type)
	private TextView			_tv_complete_type;
	@XML(id = R.id.ly_content)
	private LinearLayout		_ly_content;
	@XML(id = R.id.ly_process)
	private LinearLayout		_ly_process;
	@XML(id = R.id.ly_process_ensure)
	private LinearLayout		_ly_process_ensure;
	@XML(id = R.id.ly_waiting_ensure)
	private LinearLayout		_ly_waiting_ensure;
	@XML(id = R.id.iv_delete)
	private ImageView			_iv_delete;
	
	/**
	 * The AttributeSet is accepted but not forwarded; only the context and the layout id reach the
	 * superclass.
	 */
	public MyOrderItemA(Context context, AttributeSet attrs) {
		super(context, R.layout.item_order_a);
	}

	/**
	 * 设置头布局是否显示，有时候不需要
	 */
	public void setLayoutTopVisable(int visable) {
		// Takes one of View.VISIBLE, View.INVISIBLE or View.GONE and affects only the header strip
		// that holds the completion icon and text.
		_ly_complete_top.setVisibility(visable);
	}

	/**
	 * 设置订单编号
	 */
	public void setOrderNum(String orderNum) {
		// Only the empty string is skipped, and the view then keeps whatever text it already had;
		// any other value is appended after the fixed label.
		if(!"".equals(orderNum)){
			_tv_orderNum.setText("订单号:"+orderNum);
		}
	}

	/**
	 * 设置底部显示的按钮
	 * 
	 * @param orderType
	 *            订单状态
	 * @param isPushToAround
	 *            是否是周边列表
	 */
	public void setBottomViewShow(String orderType, boolean isPushToAround) {
		// The branches only switch views to VISIBLE and never hide them, so views made visible by
		// an earlier call on the same row stay visible. An unrecognised state changes nothing, and
		// a null orderType throws NullPointerException.
		if (orderType.equals("start")) {// 显示取消订单按钮
			_tv_cancelOrder.setVisibility(View.VISIBLE);
		} else if (orderType.equals("processing")
				|| orderType.equals("afinish")) {// 显示确认完成按钮，或者等待确认按钮
			_ly_process.setVisibility(View.VISIBLE);
			// _ly_process is the shared container; this inner check shows the confirm-finish
			// button for "processing" or the waiting-for-confirmation button for "afinish".
			if (orderType.equals("processing")) {
				_ly_process_ensure.setVisibility(View.VISIBLE);
				
			} else if (orderType.equals("afinish")) {
				_ly_waiting_ensure.setVisibility(View.VISIBLE);
			} 
			
		} else if (orderType.equals("finish_cancel")) {// 显示已取消的打电话
			// For "finish_cancel" the phone button appears only when isPushToAround is false; the
			// flag is ignored for every other state.
			if (!isPushToAround) {// 如果不是周边的请求，则需要显示打电话按钮
				_ly_Finish_call.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 设置等待确认按钮的点击事件
	 */
	public void setWaitEnsureClickListener(View.OnClickListener clickListener){
		_ly_waiting_ensure.setOnClickListener(clickListener);
	}

	/**
	 * 设置取消订单的点击事件
	 */
	public void setCancelOrderClickListener(View.OnClickListener clickListener) {
		_tv_cancelOrder.setOnClickListener(clickListener);
	}

	/**
	 * 设置下单日期
	 */
	public void setSendTime(String time) {
		if(!"".equals(time)){
			// Keeps the first ten characters, so a 19-character timestamp made of a date followed
			// by a time keeps only its date part. A non-empty string shorter than ten characters
			// throws StringIndexOutOfBoundsException.
			_tv_sendOrderTime.setText("下单日期:"+time.substring(0, 10));
		}
	}

	/**
	 * 设置电话按钮监听事件
	 */
	public void setCallClickListener(View.OnClickListener clickListener) {
		_ly_process_call.setOnClickListener(clickListener);
		// Both call buttons share one listener; setPhoneNumberTag stores the number on the same
		// two views, so the listener can read it from whichever view was clicked.
		_ly_Finish_call.setOnClickListener(clickListener);
	}

	/**
	 * 设置交易记录和平均分，没有时，显示无商家接单
	 */
	public void setRecordAndScore(String record, String score) {
		// An empty record means no taker, so the taker block is hidden and the no-person text is
		// shown instead.
		if(!"".equals(record)){
			_ly_personB.setVisibility(View.VISIBLE);
			_tv_noPerson.setVisibility(View.GONE);
			_tv_trade_record.setText("回收记录:"+record+"次");
			// score is parsed with Double.valueOf only in this branch, so a non-numeric score
			// throws NumberFormatException here; the parsed value is then formatted by
			// PbUtil.makeDoubleToOnePoint. For example, record "12" gives "回收记录:12次".
			_tv_score.setText("好评:"+PbUtil.makeDoubleToOnePoint(Double.valueOf(score)));
		}else{
			_ly_personB.setVisibility(View.GONE);
			_tv_noPerson.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置电话按钮的Tag
	 */
	public void setPhoneNumberTag(String phone){
		// With an empty phone, the tags already on both call buttons are left unchanged.
		if(!"".equals(phone)){
			_ly_process_call.setTag(phone);
			_ly_Finish_call.setTag(phone);
		}
	}

	/**
	 * 设置已完成和取消订单的颜色和文字 true:已完成 false:已取消
	 */
	public void setCompleteTextAndColor(boolean isComplete) {
		// true gives "已完成" with the icon_complete drawable, and false gives "已取消" with
		// icon_cancle; both colours are fully opaque ARGB ints.
		if (isComplete) {
			_tv_complete_type.setText("已完成");
			_tv_complete_type.setTextColor(0xff59c48b);
			_iv_complete_type.setBackgroundResource(R.drawable.icon_complete);
		} else {
			_tv_complete_type.setText("已取消");
			_tv_complete_type.setTextColor(0xff999999);
			_iv_complete_type.setBackgroundResource(R.drawable.icon_cancle);
		}
	}
	
	/**
	 * 主要点击事件监听的Tag
	 */
	public void setMainTag(String tag){
		// Tags every view that takes the main, delete, cancel or confirm-finish listener, so one
		// listener can identify the order from any of them. The call buttons are tagged separately
		// by setPhoneNumberTag, and the waiting button is not tagged here.
		_ly_main.setTag(tag);
		_iv_delete.setTag(tag);
		_ly_complete_top.setTag(tag);
		_ly_content.setTag(tag);
		_ly_call.setTag(tag);
		_ly_mid.setTag(tag);
		_tv_cancelOrder.setTag(tag);
		_ly_process_ensure.setTag(tag);
	}
	
	/**
	 * 设置确认完成按钮的点击事件
	 */
	public void setEnsureFinishClickListener(View.OnClickListener clickListener){
		_ly_process_ensure.setOnClickListener(clickListener);
	}
	
	/**
	 * 设置删除订单监听事件
	 * */
	public void setDeleteClickListener(View.OnClickListener listener){
		_iv_delete.setOnClickListener(listener);
	}
	
	/**
	 * 设置主体部分的点击事件
	 */
	public void setMainClickListener(View.OnClickListener listener){
		// _ly_call is in this group, so tapping it fires the main listener, not the call listener
		// set on _ly_process_call and _ly_Finish_call.
		_ly_main.setOnClickListener(listener);
		_ly_complete_top.setOnClickListener(listener);
		_ly_mid.setOnClickListener(listener);
		_ly_content.setOnClickListener(listener);
		_ly_call.setOnClickListener(listener);
	}
	
	/**
	 * 设置接单人的姓名和工号，没有时显示暂未有人抢单
	 */
	public void setNameAndNo(String name,String no){
		// Both branches make _ly_call visible. An empty name shows a placeholder in a fixed grey
		// and hides the taker block, while a non-empty name shows "name | 工号:no" together with the
		// block.
		if("".equals(name)){
			_ly_call.setVisibility(View.VISIBLE);
			_tv_nameAndNO.setText("暂未有人抢单");
			_tv_nameAndNO.setTextColor(0xff666666);
			_ly_personB.setVisibility(View.GONE);
			_tv_noPerson.setVisibility(View.VISIBLE);
		}else{
			_ly_call.setVisibility(View.VISIBLE);
			_ly_personB.setVisibility(View.VISIBLE);
			_tv_noPerson.setVisibility(View.GONE);
			_tv_nameAndNO.setText(name+" | "+"工号:"+no);
		}
	}
	
	/**
	 * 设置订单已取消的提示
	 */
	public void setNotice(){
		// Changes only the text of _tv_noPerson; whether it is visible is still decided by
		// setNameAndNo or setRecordAndScore.
		_tv_noPerson.setText("订单已取消");
	}
	
	/**
	 * 设置头像背景
	 * */
	public void setHeadBackground(int type){
		// Any type other than 1 or 2 falls back to a third drawable, so this method always
		// replaces the avatar background.
		if(type==1){
			_iv_headImg.setBackgroundResource(R.drawable.jpg_chakanyijiedan_1);
		}else if(type==2){
			_iv_headImg.setBackgroundResource(R.drawable.person_arround);
		}else{
			_iv_headImg.setBackgroundResource(R.drawable.jpg_youke_person_a);
		}
	}
}
