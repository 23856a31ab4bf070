/*
 * A dialog-styled activity that confirms an order action chosen by the caller. The caller passes
 * the extras "title" (action code), "content" (message shown) and "id" (order id). The heading is
 * fixed and the title extra only picks the action. Cancel just finishes. OK either asks the server
 * to finish or delete the order, or returns the id through setResult, and the server calls use the
 * user held in CityMineApplication.
 */
package com.mivazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltalia.frame.BObject;
import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.CityMineApplication;
import com.mivazo.citymine.R;
import com.mivazo.citymine.WebService;
import com.mivazo.common.PbUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteDialogActivity extends BaseActivity {
	@XML(id = R.id.cancle_bt)
	private Button cancle_bt;
	private String contentStr;
	@XML(id = R.id.content_xt)
	private TextView content_xt;
	private String id;
	@XML(id = R.id.ok_bt)
	private Button ok_bt;
	private WebService service;
	private String titleStr;
	@XML(id = R.id.title_xt)
	private TextView title_xt;
	private BObject user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.dialog_namal);
		// Runs after super.onCreate has set the layout, because init writes to the bound text
		// views and buttons.
		init();
	}

	private void init() {
		this.service = new WebService(this);
		this.user = CityMineApplication.user;
		this.titleStr = getIntent().getStringExtra("title");
		this.contentStr = getIntent().getStringExtra("content");
		this.id = getIntent().getStringExtra("id");
		// The heading is fixed text; titleStr is used only in OKOnClickListener.
		this.title_xt.setText("温馨提示");
		this.content_xt.setText(this.contentStr);
		this.cancle_bt.setOnClickListener(new CancleOnClickListener());
		this.ok_bt.setOnClickListener(new OKOnClickListener());
	}

	/**
	 * No wait dialog is shown. On state 1 it shows a toast and closes. Otherwise the dialog stays
	 * open with a generic error message.
	 */
	private void orderFinish() {
		service.orderFinish(user.getString("user_id"), id,
				new OnWebCallback() {
					
					@Override
					public void onException() {
						PbUtil.showMsg(DeleteDialogActivity.this, "服务器出现问题");
					}
					
					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						if (obj.getInt("state")==1) {
							PbUtil.showMsg(DeleteDialogActivity.this, "收货完成");
							finish();
						}else{
							PbUtil.showMsg(DeleteDialogActivity.this, "服务器出现问题");
						}
					}
				});
	}

	/**
	 * Closes the screen whether or not the delete succeeds; on failure it first shows the server's
	 * msg.
	 */
	private void orderDelete() {
		service.orderDelete(user.getString("user_id"), id,
				new OnWebCallback() {
					
					@Override
					public void onException() {
						PbUtil.showMsg(DeleteDialogActivity.this, "服务器出现问题");
					}
					
					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						if (obj.getInt("state")==1) {
							PbUtil.showMsg(DeleteDialogActivity.this, "删除成功");
							finish();
						}else{
							PbUtil.showMsg(context(), obj.getString("msg"));
							finish();
						}
					}
				});
	}

	class CancleOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			DeleteDialogActivity.this.finish();
		}
	}

	class OKOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {

			// the "title" extra selects the action: 2 finish order, 3 delete order, 4 return the id
			if (DeleteDialogActivity.this.titleStr.equals("2")) {
				orderFinish();
			} 
			else if (DeleteDialogActivity.this.titleStr.equals("3")) {
				orderDelete();
			}
			else if(DeleteDialogActivity.this.titleStr.equals("4")){
				// Returns the id with result code 2001, which the caller sees in onActivityResult.
				// Any other title value does nothing and leaves the dialog open.
				Intent intent=new Intent();
				intent.putExtra("id", id);
				setResult(2001,intent);
				finish();
			}
		}
	}
}
