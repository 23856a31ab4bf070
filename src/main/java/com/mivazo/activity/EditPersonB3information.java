/*
 * Activity that edits a company profile: it fills the form from the app-wide user record and lets
 * the user pick a region from AreaDialog. Saving is a chain of calls: the save button asks the
 * Baidu GeoCoder to locate the city plus detail address. Only a successful lookup in
 * onGetGeoCodeResult reads the form, builds the hyphen-joined address and calls changeMyInfo. A
 * server reply with state 1 then rewrites the local SQLite row, reloads CityMineApplication.user,
 * broadcasts the change and closes the screen.
 */
package com.mivazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.mivazo.dialog.BirthDialog;
import com.mivazo.dialog.WaitDialog;
import com.mivazo.listener.ItemClickListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the geocoder listener itself, so lookup results come back to this instance.
 */
public class EditPersonB3information extends BaseActivity implements
		OnGetGeoCoderResultListener {
	@XML(id = R.id.et_name)
	private EditText _et_name;
	@XML(id = R.id.et_age)
	private EditText _et_age;
	@XML(id = R.id.company_ticket)
	private TextView company_ticket;
	@XML(id = R.id.btn_save)
	private Button _btn_save;
	// 返回
	@XML(id = R.id.iv_back)
	private ImageView _iv_back;
	@XML(id = R.id.area_txt)
	private EditText area_txt;
	// 公司
	@XML(id = R.id.typexxx_txt)
	private TextView type_txt;
	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;
	@XML(id = R.id.ly_address)
	private LinearLayout _ly_address;
	// 地址
	@XML(id = R.id.province)
	private TextView _province;
	@XML(id = R.id.tv_pro)
	private TextView _tv_pro;
	@XML(id = R.id.tv_city)
	private TextView _tv_city;
	@XML(id = R.id.tv_area)
	private TextView _tv_area;
	@XML(id = R.id.et_detial_address)
	private EditText _et_detial_address;
	// 电话
	@XML(id = R.id.et_phone)
	private TextView _et_phone;
	/**
	 * Profile record taken from CityMineApplication.user. It supplies the starting form values and
	 * user_id, and is replaced in the application after a successful save.
	 */
	private BObject user;
	private WaitDialog waitDialog;
	private WebService service;
	private SQlite sQlite;
	private AreaDialog areaDialog;
	private BirthDialog birthDialog;
	// 经纬度
	private double longitude;
	/**
	 * Set only by a successful geocode result, then sent to the server and written to the local
	 * database.
	 */
	private double latitude;
	/**
	 * These company fields are snapshots of the form taken in onGetGeoCodeResult just before
	 * changeMyInfo runs.
	 */
	private String company_name;
	private String company_property;
	private String company_type;
	private String company_fax;
	private String company_ticketx;
	// 地址
	private String addressStr;
	private String telephone;
	// 地址区分截取
	private String[] aryAddress;
	/**
	 * Region part of the address without the detail, taken from the stored value or from
	 * AreaDialog.
	 */
	private String address = "";
	// 地址
	private GeoCoder geoCoder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.activity_edit_b3);
	}

	@Override
	public void onBindData() {
		hideSoftKeyBoard();
		service = new WebService(this);
		user = CityMineApplication.user;
		init();
		_btn_save.setOnClickListener(new SaveOnClickListener());
		super.onBindData();
	}

	private void init() {
		waitDialog = new WaitDialog(this);
		waitDialog.addTo(_ly_main);
		// Results of geocode() arrive asynchronously in onGetGeoCodeResult because the listener is
		// this activity.
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
		areaDialog = new AreaDialog(this);
		areaDialog.addTo(_ly_main);
		birthDialog = new BirthDialog(this, 1);
		sQlite = new SQlite(context(), "cityMine_db");
		birthDialog.addTo(_ly_main);
		_iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A failure while filling these fields is caught here, so the address parsing and dialog
		// wiring below still run.
		try {
			_et_name.setText(user.getString("company_name"));
			_et_age.setText(user.getString("company_property"));
			_et_phone.setText(user.getString("telephone"));
			company_ticket.setText(user.getString("company_ticket"));
			area_txt.setText(user.getString("company_fax"));
			type_txt.setText(user.getString("company_type"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		aryAddress = PbUtil.subString(user.getString("address"), "-");
		try {
			if (aryAddress.length > 0) {
				// Example: "P-C-A-D" has four parts, so the province row is shown. "C-A-D" takes
				// the else branch with the province row hidden. Fewer than three parts throws
				// inside the try and leaves the fields partly filled.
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
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			_ly_address.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideSoftKeyBoard();
					areaDialog.show();
				}
			});
			areaDialog.setOkclick(new ItemClickListener() {
				@Override
				public void click(View v) {
					// The dialog returns "P-C-A" or "C-A". The province row's visibility set here
					// later decides whether a province goes into addressStr.
					address = areaDialog.getArea();
					String ary[] = PbUtil.subString(address, "-");
					if (ary.length == 3) {
						_tv_pro.setVisibility(View.VISIBLE);
						_province.setVisibility(View.VISIBLE);
						_tv_pro.setText(ary[0]);
						_tv_city.setText(ary[1]);
						_tv_area.setText(ary[2]);
					} else {
						_tv_pro.setVisibility(View.GONE);
						_province.setVisibility(View.GONE);
						_tv_city.setText(ary[0]);// 市
						_tv_area.setText(ary[1]);// 区
					}
					areaDialog.hide();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 地址
	private void geocodeAddress() {
		// The lookup uses the city text and the detail text only. The save continues only when
		// this lookup succeeds.
		geoCoder.geocode(new GeoCodeOption().city(
				_tv_city.getText().toString()).address(
				_et_detial_address.getText().toString()));
	}

	private void hideSoftKeyBoard() {
		PbUtil.hideSoftInput(_et_name);
		PbUtil.hideSoftInput(_et_age);
	}

	private void changeMyInfo() {
		// The wait dialog is hidden again in both the exception and the reply callbacks.
		waitDialog.show();
		// Arguments are positional; the personal fields this screen does not edit are passed as
		// empty strings.
		service.changeMyInfo(user.getString("user_id"), "", "", "",
				addressStr, latitude, longitude, "", telephone, company_name,
				company_property, company_type, company_fax, company_ticketx,
				"", "", "", "", new OnWebCallback() {

					@Override
					public void onException() {
						waitDialog.hide();
						PbUtil.showMsg(context(), "服务器出现问题");
					}

					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						waitDialog.hide();
						// State 1 means success. Any other state shows the server's msg and keeps
						// the screen open for another try.
						if (obj.getInt("state") == 1) {
							// Mirrors the saved company values into the local row, with " " for
							// the personal fields this screen does not handle.
							sQlite.updatePersonInformationtoDatabase(" ", user
									.getString("telephone"), " ", " ", latitude
									+ "", longitude + "", " ", " ", " ", " ",
									company_name, company_property,
									company_type, company_fax,
									company_ticketx, addressStr, " ");
							// Reloading from SQLite makes the app-wide user match what was just
							// saved. The broadcast notifies receivers of
							// MapActivity.UPDATE_INFORMATION.
							CityMineApplication.user = sQlite.getUser();
							sendBroadcast(new Intent(MapActivity.UPDATE_INFORMATION));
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
			geocodeAddress();
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A null or failed lookup stops the save, so an address the geocoder cannot find is never
		// sent.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			PbUtil.showMsg(context(), "抱歉！未能找到您输入的地址！");
		} else {
			latitude = result.getLocation().latitude;
			longitude = result.getLocation().longitude;
			company_name = _et_name.getText().toString();
			company_property = _et_age.getText().toString();
			company_type = type_txt.getText().toString();
			company_fax = area_txt.getText().toString();
			company_ticketx = company_ticket.getText().toString();
			telephone = _et_phone.getText().toString();
			String province = "";
			// Example: province "P" visible, city "C", area "A" and detail "D" give "P-C-A-D".
			// With the province row hidden the result is "C-A-D".
			if (_tv_pro.getVisibility() == View.VISIBLE) {
				province = _tv_pro.getText().toString()
						+ "-";
			}
			addressStr = province + _tv_city.getText().toString()
					+ "-" + _tv_area.getText().toString() + "-"
					+ _et_detial_address.getText().toString();
			changeMyInfo();
		}
	}

	/**
	 * Reverse geocoding is not used here; the empty body satisfies the listener interface.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	}
}
