/*
 * Edits the signed-in user's profile. init fills the form from CityMineApplication.user, splitting
 * the stored address on "-" into four parts (with province) or three (without). The area and bill
 * dialogs fill the picker text views. Save validates the fields, then geocodes the address with
 * the Baidu GeoCoder. onGetGeoCodeResult stores the coordinates and calls changeMyInfo, which
 * posts the update, rewrites the local SQLite copy, reloads the app-wide user, broadcasts the
 * change and closes the screen.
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

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zaltalia.frame.BObject;
import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.CityMineApplication;
import com.mivazo.citymine.R;
import com.mivazo.citymine.SQlite;
import com.mivazo.citymine.WebService;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.AreaDialog;
import com.mivazo.dialog.BillDialog;
import com.mivazo.dialog.WaitDialog;
import com.mivazo.listener.ItemClickListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人个人信息
 *
 * Edits the signed-in user's profile. Saving first geocodes the entered address, and only a
 * successful geocode goes on to send the update.
 */
public class EditPersonCinformation extends BaseActivity implements OnGetGeoCoderResultListener {
	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;
	@XML(id = R.id.et_name)
	private EditText _et_name;
	@XML(id = R.id.et_phone)
	private TextView _et_phone;
	@XML(id = R.id.radioMale)
	private RadioButton _radioMale;
	@XML(id = R.id.radioFemale)
	private RadioButton _radioFemale;
	@XML(id = R.id.et_age)
	private EditText _et_age;
	@XML(id = R.id.ly_address)
	private LinearLayout _ly_address;

	@XML(id = R.id.tv_city)
	private TextView _tv_city;
	@XML(id = R.id.tv_area)
	private TextView _tv_area;

	@XML(id = R.id.btn_save)
	private Button _btn_save;
	@XML(id = R.id.iv_back)
	private ImageView _iv_back;
	@XML(id = R.id.et_detial_address)
	private EditText _et_detial_address;
	@XML(id = R.id.province)
	private TextView _province;
	@XML(id = R.id.tv_pro)
	private TextView _tv_pro;

	@XML(id = R.id.mode_txt)
	private TextView modeTxt;
	@XML(id = R.id.limit_txt)
	private TextView limitTxt;

	@XML(id = R.id.area_txt)
	private TextView areaTxt;

	/**
	 * Form values are captured at save time and read again later by changeMyInfo and its success
	 * callback, so they must not change between the geocode request and the reply.
	 */
	private String username = "";
	private String sex = "";
	private String age = "";
	private String worksTime = "";
	private String address = "";
	private String addressStr = "";
	private String modeStr = "";
	private String limitStr = "";

	private WaitDialog waitDialog;
	private WebService service;
	private AreaDialog areaDialog;

	private BObject user;
	private SQlite sQlite;

	private BillDialog payWayDialog;
	private BillDialog payTimeDialog;

	private GeoCoder geoCoder;
	/**
	 * Set only by a geocode result that has a location; otherwise they keep their earlier value,
	 * which starts at 0.0.
	 */
	private double latitude;
	private double longitude;

	private String[] aryAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.activity_edit_c);
	}


	@Override
	public void onBindData() {
		hideSoftKeyBoard();
		// The geocoder reports back to this activity through onGetGeoCodeResult, which drives the
		// rest of the save.
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);

		service = new WebService(this);
		// user must be set before init, because init reads it to prefill the form.
		user = CityMineApplication.user;
		init();
		super.onBindData();
	}

	@Override
	public void onBindListener() {

		_btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				username = _et_name.getText().toString();
				age = _et_age.getText().toString();

				// Any state other than the female button being checked yields male, so sex is set
				// on every save.
				if (_radioFemale.isChecked()) {
					sex = "女";
				} else {
					sex = "男";
				}

				String province = "";
				// The province prefix is added only when the province row is shown. For example,
				// province "P", city "C", area "A" and detail "D" give "P-C-A-D", and with the row
				// hidden they give "C-A-D". These are the four- and three-part forms that init
				// splits.
				if (_tv_pro.getVisibility() == View.VISIBLE) {
					province = _tv_pro.getText().toString() + "-";
				}

				addressStr = province + _tv_city.getText() + "-"
						+ _tv_area.getText() + "-"
						+ _et_detial_address.getText();

				modeStr = modeTxt.getText().toString();
				limitStr = limitTxt.getText().toString();

				// Checks run in order and report only the first empty field; nothing is sent until
				// all pass.
				if (username.equals("")) {
					PbUtil.showMsg(context(), "姓名不能为空！");
				} else if (age.equals("")) {
					PbUtil.showMsg(context(), "年龄不能为空！");
				} else if (sex.equals("")) {
					PbUtil.showMsg(context(), "性别不能为空！");
				} else if (modeStr.equals("")) {
					PbUtil.showMsg(context(), "类型不能为空");
				} else if (limitStr.equals("")) {
					PbUtil.showMsg(context(), "期限不能为空");
				} else {

					// The geocode query uses the city plus the area joined directly to the detail
					// text, with no separator. The province is not sent.
					String city = _tv_city.getText().toString();
					String detialAddress = _tv_area.getText().toString()
							+ _et_detial_address.getText().toString();

					// On geocode failure the callback hides this dialog. On success, changeMyInfo
					// shows it again and its web callback hides it.
					waitDialog.show();
					geoCoder.geocode(new GeoCodeOption().city(city).address(
							detialAddress));

				}
			}
		});
		_iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyBoard();
				finish();
			}
		});

		_ly_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyBoard();
				areaDialog.show();

			}
		});
		// A three-part area such as "P-C-A" shows the province row. Any other result is read as
		// city and area only. The detail text field is left unchanged.
		areaDialog.setOkclick(new ItemClickListener() {

			@Override
			public void click(View v) {
				address = areaDialog.getArea();
				String[] ary = PbUtil.subString(address, "-");
				if (ary.length == 3) {
					_tv_pro.setVisibility(View.VISIBLE);
					_province.setVisibility(View.VISIBLE);
					_tv_pro.setText(ary[0]);
					_tv_city.setText(ary[1]);
					_tv_area.setText(ary[2]);
				} else {
					_tv_pro.setVisibility(View.GONE);
					_province.setVisibility(View.GONE);
					_tv_city.setText(ary[0]);
					_tv_area.setText(ary[1]);
				}
				areaDialog.hide();
			}
		});

		modeTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyBoard();
				payWayDialog.show();

			}
		});

		// The chosen bill text goes into modeTxt, which save reads as the type; payTimeDialog
		// below fills limitTxt the same way.
		payWayDialog.setOkclick(new ItemClickListener() {

			@Override
			public void click(View v) {
				payWayDialog.hide();
				modeTxt.setText(payWayDialog.getBill());

			}
		});

		limitTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyBoard();
				payTimeDialog.show();

			}
		});

		payTimeDialog.setOkclick(new ItemClickListener() {

			@Override
			public void click(View v) {
				payTimeDialog.hide();
				limitTxt.setText(payTimeDialog.getBill());
			}
		});
		super.onBindListener();
	}

	private void init() {

		PbUtil.setReginInt(1, this, _et_age, 150, 1, null, null);

		// The dialogs are created here and onBindListener dereferences them, so init has to run
		// before the listeners are bound.
		waitDialog = new WaitDialog(this);

		areaDialog = new AreaDialog(this);

		payWayDialog = new BillDialog(this, 3);
		payTimeDialog = new BillDialog(this, 2);

		// Each dialog is attached to the root layout so it can show over the form.
		waitDialog.addTo(_ly_main);
		payTimeDialog.addTo(_ly_main);
		payWayDialog.addTo(_ly_main);
		areaDialog.addTo(_ly_main);

		sQlite = new SQlite(context(), "cityMine_db");

		// The form is prefilled only when a user record exists; otherwise the fields keep their
		// layout defaults.
		if (!user.isNull()) {
			_et_name.setText(user.getString("nick_name"));
			_et_age.setText(user.getString("age"));

			_et_phone.setText(user.getString("telephone"));

			modeTxt.setText(user.getString("pay_type"));
			limitTxt.setText(user.getString("pay_timeline"));
			areaTxt.setText(user.getString("company_area"));

			// Any sex value other than "男", including an empty one, checks the female button.
			if (user.getString("sex").equals("男")) {
				_radioMale.setChecked(true);
			} else {
				_radioFemale.setChecked(true);

			}

			String address = user.getString("address");
			aryAddress = PbUtil.subString(user.getString("address"), "-");
			if (aryAddress.length > 0) {
				// Four parts means a province is present. In the other branch, index 2 is read as
				// the detail address, so it expects at least three parts.
				if (aryAddress.length == 4) {
					_province.setVisibility(View.VISIBLE);
					_tv_pro.setVisibility(View.VISIBLE);
					_tv_pro.setText(aryAddress[0]);
					_tv_city.setText(aryAddress[1]);
					_tv_area.setText(aryAddress[2]);
					_et_detial_address.setText(aryAddress[3]);
					address = aryAddress[0] + "-" + aryAddress[1] + "-"
							+ aryAddress[2];
				} else {
					_province.setVisibility(View.GONE);
					_tv_pro.setVisibility(View.GONE);
					_tv_city.setText(aryAddress[0]);
					_tv_area.setText(aryAddress[1]);
					_et_detial_address.setText(aryAddress[2]);
					address = aryAddress[0] + "-" + aryAddress[1];
				}
			}

		}

	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftKeyBoard() {
		// Hides the keyboard for each of the three edit fields, since it is not known which one
		// has focus.
		PbUtil.hideSoftInput(_et_detial_address);
		PbUtil.hideSoftInput(_et_name);
		PbUtil.hideSoftInput(_et_age);
	}

	/**
	 * 修改自己信息
	 */
	private void changeMyInfo() {
		waitDialog.show();
		// The fields not edited on this screen are sent as empty strings. latitude and longitude
		// come from the geocode that triggered this call.
		service.changeMyInfo(user.getString("user_id"), username, sex, age,
				addressStr.trim(), latitude, longitude, worksTime,
				user.getString("telephone"), "", "", "", "", "", "", modeStr,
				limitStr, "", new OnWebCallback() {

					@Override
					public void onException() {
						waitDialog.hide();
						PbUtil.showMsg(context(), "服务器出现问题");
					}

					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						waitDialog.hide();
						// state 1 marks success. Any other state shows the server's msg text.
						if (obj.getInt("state") == 1) {

							// The local database is written first and the user is then reloaded
							// from it, so CityMineApplication.user reflects the saved values.
							sQlite.updatePersonInformationtoDatabase(username,
									user.getString("telephone"), sex, age,
									latitude + "", longitude + "", worksTime,
									modeStr, limitStr, " ", " ", " ", " ", " ",
									" ", addressStr, " ");
							CityMineApplication.user = sQlite.getUser();
							// Receivers registered for MapActivity.UPDATE_INFORMATION learn that
							// the profile changed.
							sendBroadcast(new Intent(MapActivity.UPDATE_INFORMATION));
							PbUtil.showMsg(context(), "修改成功！");
							finish();
							// This sets the animation used as the finishing activity exits.
							EditPersonCinformation.this.overridePendingTransition(
									R.anim.no_anim, R.anim.alpha_out);
							finish();
						} else {
							PbUtil.showMsg(context(), obj.getString("msg"));
						}

					}
				});

	}

	/**
	 * Required by OnGetGeoCoderResultListener; this screen only uses forward geocoding.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

	}

	/**
	 * 地址解析结果回调
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

		// A failed or missing result stops the save here, and no update is sent.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {

			waitDialog.hide();
			PbUtil.showMsg(context(), "抱歉！未能找到您输入的地址！");

		} else {
			// A successful result without a location still saves, using the previously held
			// coordinates.
			if (result.getLocation() != null) {
				latitude = result.getLocation().latitude;
				longitude = result.getLocation().longitude;
			}
			changeMyInfo();
		}
	}
}
