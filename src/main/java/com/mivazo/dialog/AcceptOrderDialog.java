/*
 * A dialog that shows one order before it is accepted. The setters fill the avatar, name, pickup
 * time, address and total; setItem builds one BAcceptDialogItem row per good from a JSON array.
 * The caller supplies the listeners for the accept and back buttons, and setButtonShow picks the
 * accept label.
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
import com.mivazo.citymine.R;
import com.mivazo.common.PbUtil;
import com.mivazo.item.BAcceptDialogItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class AcceptOrderDialog extends WDialog {
	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;
	@XML(id = R.id.head_dialog_img)
	private ImageView _head_dialog_img;
	@XML(id = R.id.name_dialog_txt)
	private TextView nameDialogTxt;
	@XML(id = R.id.time_dialog_txt)
	private TextView timeDialogTxt;
	@XML(id = R.id.address_dialog_txt)
	private TextView addressDialogTxt;
	@XML(id = R.id.ly_content)
	private LinearLayout _ly_content;
	@XML(id = R.id.allmoney_dialog_txt)
	private TextView allmoneyDialogTxt;
	@XML(id = R.id.accept_btn)
	private Button acceptBtn;
	@XML(id = R.id.back_btn)
	private Button backBtn;

	public AcceptOrderDialog(Context context) {
		super(context, R.layout.accept_orders_dialog, 0x70000000);
	}

	/**
	 * 根据性别设置头像
	 * */
	public void setHeadIamge(String sex) {
		// sex must not be null. Only exactly "男" picks the first image; any other value picks the
		// second.
		if (sex.equals("男")) {
			_head_dialog_img
			.setBackgroundResource(R.drawable.jpg_chakanyijiedan_1);
		} else {
			_head_dialog_img
					.setBackgroundResource(R.drawable.jpg_youke_person_a);
		}
	}

	/**
	 * 设置姓名
	 * */
	public void setPersonName(String personName) {
		// An empty string keeps whatever the view already shows, so a reused dialog can still
		// display the last order's value.
		if (!"".equals(personName)) {
			nameDialogTxt.setText(personName);
		}
	}

	/**
	 * 设置时间
	 * */
	public void setTime(String time) {
		if (!"".equals(time)) {
			// The time is shown after a fixed label prefix.
			timeDialogTxt.setText("取物时间：" + time);
		}
	}

	/**
	 * 设置地址
	 * */
	public void setAddress(String address) {
		if (!"".equals(address)) {
			addressDialogTxt.setText(address);
		}
	}

	/**
	 * 设置合计
	 * */
	public void setTotalMoney(String money) {
		if (!"".equals(money)) {
			allmoneyDialogTxt.setText(money);
		}
	}

	/**
	 * 清空数据
	 * */
	public void clearData() {
		_ly_content.removeAllViews();
	}

	/**
	 * 设置所有物品信息
	 * */
	public void setItem(JSONArray itemArray) {
		// Old rows are removed first so repeated calls don't stack lists.
		_ly_content.removeAllViews();
		try {
			// Each element needs name, count and price keys. A missing key or an unparsable price
			// throws; the catch below ends the loop and keeps the rows added so far.
			for (int i = 0; i < itemArray.length(); i++) {
				BAcceptDialogItem item = new BAcceptDialogItem(context);
				JSONObject itemObject = itemArray.getJSONObject(i);
				item.setName(itemObject.getString("name"));
				item.setNumber(itemObject.getString("count"));
				// The price string is parsed as a double before being passed to PbUtil.getFen.
				item.setMoney(PbUtil.getFen(Double.valueOf(itemObject
						.getString("price"))));
				_ly_content.addView(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setButtonShow(boolean pushToAround) {
		// true shows the grab label, false the confirm label.
		if (pushToAround) {
			acceptBtn.setText("抢    单");
		} else {
			acceptBtn.setText("确定接单");
		}
	}

	/**
	 * 监听响应
	 * */
	public void setOkBtClick(View.OnClickListener click) {
		// Each call replaces the button's earlier listener.
		acceptBtn.setOnClickListener(click);
	}

	public void setNoBtClick(View.OnClickListener click) {
		backBtn.setOnClickListener(click);
	}

}
