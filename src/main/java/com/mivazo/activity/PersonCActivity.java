/*
 * Loads and shows another user's profile for a B3 or C account, with no editing.
 * BaseActivity.onCreate binds the @XML views and then calls onBindData, which reads the target
 * user's id and type from the intent, hides the other type's row group and starts getData;
 * onBindListener then wires the back button. getData sends the logged-in user's position and id
 * together with the target id. Its callback fills the rows of the same type from the reply's
 * data.user object, so type must be read before the request goes out.
 */
package com.mivazo.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.CityMineApplication;
import com.mivazo.citymine.R;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.WaitDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile of a B3 (单位) or C (废品站) user, read-only.
 */
public class PersonCActivity extends BaseActivity {

	/**
	 * Filled by BaseActivity.onCreate from the layout ids before onBindData runs, so they can be
	 * used there and in the callbacks.
	 */
	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;
	@XML(id = R.id.ly_back)
	private LinearLayout _ly_back;
	@XML(id = R.id.title_xt)
	private TextView _title_xt;
	@XML(id = R.id.tv_name)
	private TextView _tv_name;
	@XML(id = R.id.tv_phone)
	private TextView _tv_phone;
	@XML(id = R.id.tv_address)
	private TextView _tv_address;
	@XML(id = R.id.ly_b3)
	private LinearLayout _ly_b3;
	@XML(id = R.id.tv_company_property)
	private TextView _tv_company_property;
	@XML(id = R.id.tv_company_type)
	private TextView _tv_company_type;
	@XML(id = R.id.tv_company_fax)
	private TextView _tv_company_fax;
	@XML(id = R.id.tv_company_ticket)
	private TextView _tv_company_ticket;
	@XML(id = R.id.ly_c)
	private LinearLayout _ly_c;
	@XML(id = R.id.tv_sex)
	private TextView _tv_sex;
	@XML(id = R.id.tv_age)
	private TextView _tv_age;
	@XML(id = R.id.tv_work_time)
	private TextView _tv_work_time;
	@XML(id = R.id.tv_company_area)
	private TextView _tv_company_area;
	@XML(id = R.id.tv_pay_way)
	private TextView _tv_pay_way;
	@XML(id = R.id.tv_pay_time)
	private TextView _tv_pay_time;

	private WaitDialog waitDialog;
	private String user_id;
	/**
	 * Any value other than "B3", including a missing extra, is treated as C both here and when the
	 * reply is shown.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate so ActivityControler.exit can close this screen too.
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.activity_person_c);
	}

	@Override
	public void onBindData() {
		user_id = getIntent().getStringExtra(MapActivity.USER_ID);
		type = getIntent().getStringExtra(MapActivity.PERSON_TYPE);
		waitDialog = new WaitDialog(this);
		// Attached to _ly_main, which is why this runs in onBindData, after the views are bound.
		waitDialog.addTo(_ly_main);
		// B3 shows the company rows, C the scrap-station rows.
		if ("B3".equals(type)) {
			_title_xt.setText("单位资料");
			_ly_c.setVisibility(View.GONE);
		} else {
			_title_xt.setText("废品站资料");
			_ly_b3.setVisibility(View.GONE);
		}
		getData();
		super.onBindData();
	}

	private void getData() {
		// Only logged-in B3 and C users reach this page, and both have stored coordinates.
		waitDialog.show();
		service.getAroundPeopleInfo(CityMineApplication.user.getString("latitude"),
				CityMineApplication.user.getString("longitude"),
				CityMineApplication.user.getString("user_id"), user_id,
				new OnWebCallback() {

					@Override
					public void onException() {
						waitDialog.hide();
						PbUtil.showMsg(context(), "服务器出现问题");
					}

					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						waitDialog.hide();
						// state 1 means success; any other state shows the server's msg and leaves
						// the rows unfilled.
						if (obj.getInt("state") == 1) {
							JSONObject user = obj.getJSONObject("data").getJSONObject("user");
							_tv_phone.setText(user.getString("telephone"));
							// Dashes are dropped from the stored address, e.g. "广东-广州-天河" shows as
							// "广东广州天河".
							_tv_address.setText(user.getString("address").replace("-", ""));
							if ("B3".equals(type)) {
								_tv_name.setText(user.getString("company_name"));
								_tv_company_property.setText(user.getString("company_property"));
								_tv_company_type.setText(user.getString("company_type"));
								_tv_company_fax.setText(user.getString("company_fax"));
								_tv_company_ticket.setText(user.getString("company_ticket"));
							} else {
								_tv_name.setText(user.getString("username"));
								_tv_sex.setText(user.getString("sex"));
								_tv_age.setText(user.getString("age"));
								_tv_work_time.setText(user.getString("workTime"));
								_tv_company_area.setText(user.getString("company_area"));
								_tv_pay_way.setText(user.getString("pay_type"));
								_tv_pay_time.setText(user.getString("pay_timeline"));
							}
						} else {
							PbUtil.showMsg(context(), obj.getString("msg"));
						}
					}
				});
	}

	@Override
	public void onBindListener() {
		_ly_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish so the fade-out replaces the default exit animation.
				overridePendingTransition(R.anim.no_anim, R.anim.alpha_out);
			}
		});
		super.onBindListener();
	}
}
