/*
 * Lets a user file a complaint against an order by ticking reasons. The caller passes the other
 * party's id and the order id as the USER_B_id and ORDER_ID extras. On submit, at least one box
 * must be ticked; the ticked labels are joined and sent to WebService.myComplaint with the current
 * user's id. On success the boxes are cleared and a notice dialog opens, and its OK closes the
 * screen. Back also clears the boxes, hides the keyboard and finishes with a fade-out.
 */
package com.mivazo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.CityMineApplication;
import com.mivazo.citymine.R;
import com.mivazo.citymine.WebService;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.NoticeDialog;
import com.mivazo.dialog.WaitDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintActivity extends BaseActivity {
	/**
	 * Extra keys read in onBindData. getStringExtra returns null for a missing extra, which
	 * replaces the "" defaults.
	 */
	public static String USER_B_id = "USER_B_id";
	public static String ORDER_ID = "ORDER_ID";

	@XML(id = R.id.btn_submit)
	private Button _btn_submit;
	@XML(id = R.id.cb_1)
	private CheckBox _cb_1;
	@XML(id = R.id.cb_2)
	private CheckBox _cb_2;
	@XML(id = R.id.cb_3)
	private CheckBox _cb_3;
	@XML(id = R.id.cb_4)
	private CheckBox _cb_4;
	@XML(id = R.id.cb_5)
	private CheckBox _cb_5;
	@XML(id = R.id.cb_6)
	private CheckBox _cb_6;
	@XML(id = R.id.et_content)
	private EditText _et_content;
	@XML(id = R.id.iv_back)
	private ImageView _iv_back;
	@XML(id = R.id.ly_checkbox)
	private LinearLayout _ly_checkbox;
	@XML(id = R.id.ly_complaint)
	private LinearLayout _ly_complaint;
	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;
	@XML(id = R.id.title_xt)
	private TextView _tv_title;
	private NoticeDialog noticeDialog;
	private WebService service;

	private String userB_id = "";
	private String order_id = "";
	private WaitDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.activity_complaint);
	}

	@Override
	public void onBindData() {
		// Made visible here because the Back handler checks this visibility before clearing the
		// boxes.
		_ly_complaint.setVisibility(View.VISIBLE);
		userB_id = this.getIntent().getStringExtra(USER_B_id);
		order_id = this.getIntent().getStringExtra(ORDER_ID);
		waitDialog = new WaitDialog(this);
		waitDialog.addTo(this._ly_main);
		noticeDialog = new NoticeDialog(this);
		noticeDialog.setTitle("温馨提示");
		noticeDialog.setContent("您的投诉已被记录，我们会针对性进行调查，"
				+ "并于3个工作日内向您进行反馈，感谢您的支持。");
		noticeDialog.addTo(_ly_main);
		service = new WebService(this);
		super.onBindData();
	}

	@Override
	public void onBindListener() {
		_iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (_ly_complaint.getVisibility() == View.VISIBLE) {
					// Clears the ticks before the screen closes.
					resetCheckBox();
				}
				PbUtil.hideSoftInput(_et_content);
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.alpha_out);

			}
		});

		this._btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// isSelectContent checks the six box fields, while getContent walks the
				// container's children. The "" check only differs from it if the container holds
				// boxes other than those six.
				if (!isSelectContent()) {
					PbUtil.showMsg(context(), "请选择投诉内容！");
				} else if ("".equals(getContent())) {
					PbUtil.showMsg(context(), "请选择投诉内容！");
				} else {
					submitContent(getContent());
				}

			}
		});
		noticeDialog.setOkBtClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noticeDialog.hide();
				finish();
			}
		});
		super.onBindListener();
	}

	protected void resetCheckBox() {
		// Casts every child of _ly_checkbox to CheckBox, so that container must hold only check
		// boxes; any other view throws ClassCastException.
		for (int i = 0; i < _ly_checkbox.getChildCount(); i++) {
			CheckBox child = (CheckBox) _ly_checkbox.getChildAt(i);
			child.setChecked(false);
		}
	}

	private void submitContent(String content) {
		waitDialog.show();
		// Takes the user id straight from CityMineApplication.user. Extras missing from the intent
		// are sent as null.
		service.myComplaint(CityMineApplication.user.getString("user_id"),
				userB_id, order_id, content, new OnWebCallback() {

					@Override
					public void onException() {
						waitDialog.hide();
						PbUtil.showMsg(context(), "服务器出现问题");
					}

					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						waitDialog.hide();
						if (obj.getInt("state") == 1) {
							// The boxes are cleared only after the server accepts, so a failed
							// submit keeps the user's selection.
							resetCheckBox();
							noticeDialog.show();
						} else {
							PbUtil.showMsg(context(), obj.getString("msg"));
						}
					}
				});
	}

	/**
	 * True when any of the six named fields is checked. A box added to the layout must also be
	 * added here.
	 */
	public boolean isSelectContent() {
		if (_cb_1.isChecked() || _cb_2.isChecked() || _cb_3.isChecked()
				|| _cb_4.isChecked() || _cb_5.isChecked() || _cb_6.isChecked()) {
			return true;
		} else {
			return false;
		}

	}

	// joins the labels of all checked boxes, each followed by a comma
	private String getContent() {
		// Example: if two boxes labelled A and B are checked, the loop builds "A," and then
		// "A,B,".
		String contentString = "";
		for (int i = 0; i < _ly_checkbox.getChildCount(); i++) {
			CheckBox child = (CheckBox) _ly_checkbox.getChildAt(i);
			if (child.isChecked()) {
				contentString += child.getText().toString() + ",";
			}
		}
		return contentString;
	}

}
