/*
 * Activity that edits a personal profile: name, age and sex, prefilled from
 * CityMineApplication.user. Coordinates are fixed once in init. For type "B2" they come from the
 * stored latitude and longitude; otherwise they come from MapActivity.mylocation. Save validates
 * the form, posts through WebService, and on state 1 updates SQLite, reloads the app-wide user,
 * broadcasts the change and closes. A separate button opens PersonActivity for this user.
 */
package com.mivazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.BObject;
import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.CityMineApplication;
import com.mivazo.citymine.R;
import com.mivazo.citymine.SQlite;
import com.mivazo.citymine.WebService;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.BirthDialog;
import com.mivazo.dialog.WaitDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPersonBinformation extends BaseActivity {
	@XML(id = R.id.et_name)
	private EditText _et_name;
	@XML(id = R.id.et_age)
	private EditText _et_age;
	@XML(id = R.id.ly_apartment)
	private LinearLayout _ly_apartment;
	@XML(id = R.id.btn_save)
	private Button _btn_save;
	// 返回
	@XML(id = R.id.iv_back)
	private ImageView _iv_back;
	// 性别
	@XML(id = R.id.radioMale)
	private RadioButton _radioMale;
	@XML(id = R.id.radioFemale)
	private RadioButton _radioFemale;
	@XML(id = R.id.btn_personB)
	private Button _btn_personB;
	// 小区
	@XML(id = R.id.tv_apartment)
	private TextView _tv_apartment;
	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;
	// 电话
	@XML(id = R.id.et_phone)
	private TextView _et_phone;
	private BObject user;
	private WaitDialog waitDialog;
	private WebService service;
	private SQlite sQlite;
	private BirthDialog birthDialog;
	private String time;
	private String workTime = "";
	private String username = "";
	private String sex = "";
	private String age = "";
	private String worksTime = "";
	/**
	 * Village value read from the user and sent back unchanged on save.
	 */
	private String partmentIdString = "";
	private String[] ary;
	/**
	 * Filled once in init, never from the form, and sent as is with every save.
	 */
	private double latitude = 0;
	private double longitude = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.activity_edit_b);
	}

	@Override
	public void onBindData() {
		service = new WebService(this);
		user = CityMineApplication.user;
		init();
		_btn_save.setOnClickListener(new SaveOnClickListener());
		super.onBindData();
	}

	private void init() {
		partmentIdString = user.getString("village");
		// For "B2" users the apartment row is shown and the coordinates are parsed from stored
		// strings. Double.valueOf throws on a null or non-numeric value. The apartment label shows
		// the value stored under "password".
		if (user.getString("type").equals("B2")) {
			_ly_apartment.setVisibility(View.VISIBLE);
			longitude = Double.valueOf(user.getString("longitude"));
			latitude = Double.valueOf(user.getString("latitude"));
			_tv_apartment.setText(user.getString("password"));
		} else {
			// Reads the static MapActivity.mylocation at init, so it must already be non-null when
			// this screen opens.
			longitude = MapActivity.mylocation.getLongitude();
			latitude = MapActivity.mylocation.getLatitude();
		}
		waitDialog = new WaitDialog(this);
		waitDialog.addTo(_ly_main);
		birthDialog = new BirthDialog(this, 1);
		sQlite = new SQlite(context(), "cityMine_db");
		birthDialog.addTo(_ly_main);
		_et_name.setText(user.getString("nick_name"));
		_et_age.setText(user.getString("age"));
		_et_phone.setText(user.getString("telephone"));
		_iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		PbUtil.setReginInt(1, this, _et_age, 150, 1, null, null);
		// Any stored sex other than "男", including empty, checks the female button.
		if (user.getString("sex").equals("男")) {
			_radioMale.setChecked(true);
		} else {
			_radioFemale.setChecked(true);

		}
	}

	private void checkAndSave() {
		username = _et_name.getText().toString();
		age = _et_age.getText().toString();
		// Sex is derived from the female radio button, so it is always either "女" or "男".
		sex = _radioFemale.isChecked() ? "女" : "男";
		// Checks run in order; the first empty field shows its message and nothing is sent.
		if (username.equals("")) {
			PbUtil.showMsg(context(), "姓名不能为空！");
		} else if (age.equals("")) {
			PbUtil.showMsg(context(), "年龄不能为空！");
		} else if (sex.equals("")) {
			PbUtil.showMsg(context(), "性别不能为空！");
		} else {
			changeMyInfo();
		}
	}

	private void hideSoftKeyBoard() {
		PbUtil.hideSoftInput(_et_name);
		PbUtil.hideSoftInput(_et_age);
	}

	private void changeMyInfo() {
		waitDialog.show();
		// Arguments are positional. The phone sent is the stored telephone, not the text in
		// _et_phone, and the company fields are empty strings.
		service.changeMyInfo(user.getString("user_id"), username, sex, age, "",
				latitude, longitude, worksTime, user.getString("telephone"),
				"", "", "", "", "", "", "", "", partmentIdString,
				new OnWebCallback() {

					@Override
					public void onException() {
						PbUtil.showMsg(context(), "服务器出现问题");
						waitDialog.hide();
					}

					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						waitDialog.hide();
						// State 1 means success. Otherwise the server's msg is shown and the
						// screen stays open.
						if (obj.getInt("state") == 1) {
							sQlite.updatePersonInformationtoDatabase(username,
									user.getString("telephone"), sex, age,
									latitude + "", longitude + "", worksTime,
									" ", " ", " ", " ", " ", " ", " ", " ", " ",
									partmentIdString);
							// Reloading from SQLite makes the app-wide user match the saved row
							// before receivers of the broadcast read it.
							CityMineApplication.user = sQlite.getUser();
							sendBroadcast(new Intent(
									MapActivity.UPDATE_INFORMATION));
							PbUtil.showMsg(context(), "修改成功！");
							finish();
							overridePendingTransition(R.anim.no_anim,
									R.anim.alpha_out);
							finish();
						} else {
							PbUtil.showMsg(context(), obj.getString("msg"));
						}
					}
				});
	}

	class SaveOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			checkAndSave();
		}
	}

	@Override
	public void onBindListener() {
		// Opens PersonActivity with the user's type and id as extras; it does not save the form
		// first.
		_btn_personB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context(), PersonActivity.class);
				intent.putExtra(MapActivity.PEOPLE_TYPE,
						user.getString("type"));
				intent.putExtra(MapActivity.USER_ID, user.getString("user_id"));
				startActivity(intent);
			}
		});
		super.onBindListener();
	}
}
