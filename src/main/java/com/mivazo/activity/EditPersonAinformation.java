/*
 * Lets the signed-in user edit name, age, sex and a layered address, then geocodes that address
 * and sends it with the coordinates to the server. onCreate sets isOpen and passes the layout to
 * the base class, and onBindData runs initView, which registers the close receiver, builds the
 * dialogs and fills the form from CityMineApplication.user, splitting the stored address back into
 * its views. Picking a region in areaDialog rewrites address, and the community comes back from
 * SearchActivity through onActivityResult. The save button validates and calls geoCoder.geocode,
 * whose callback stores latitude and longitude and calls saveData, and a successful save rewrites
 * the local database, reloads the shared user and finishes.
 */
package com.mivazo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.mivazo.citymine.Const;
import com.mivazo.citymine.R;
import com.mivazo.citymine.SQlite;
import com.mivazo.citymine.WebService;
import com.mivazo.common.FormatTool;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.AreaDialog;
import com.mivazo.dialog.NomalDialog;
import com.mivazo.dialog.WaitDialog;
import com.mivazo.listener.ItemClickListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *编辑个人信息
 */
public class EditPersonAinformation extends BaseActivity implements OnGetGeoCoderResultListener{
	
	@XML(id=R.id.ly_main)
	private RelativeLayout _ly_main;
	
	@XML(id=R.id.iv_back)
	private ImageView _iv_back;
	
	@XML(id=R.id.et_name)
	private EditText _et_name;
	
	@XML(id=R.id.et_phone)
	private EditText _et_phone;
	
	@XML(id=R.id.et_age)
	private EditText _et_age;
	
	@XML(id=R.id.radioFemale)
	private RadioButton _radioFemale;
	
	@XML(id=R.id.radioMale)
	private RadioButton _radioMale;
	
	@XML(id=R.id.area)
	private TextView _area;
	
	@XML(id = R.id.tv_pro)
	private TextView _tv_pro;
	
	@XML(id = R.id.tv_city)
	private TextView _tv_city;
	
	@XML(id=R.id.tv_city)
	private TextView _city;
	
	@XML(id=R.id.tv_area)
	private TextView _tv_area;
	
	@XML(id=R.id.et_partment)
	private TextView _et_partment;
	
	@XML(id = R.id.et_detial_address)
	private EditText _et_detail_address;
	
	@XML(id=R.id.btn_save)
	private Button _btn_save;
	
	@XML(id=R.id.ly_address)
	private LinearLayout _ly_address;
	
	/**
	 * Its OK button calls saveData directly, without the geocoding step, so the save uses whatever
	 * latitude and longitude are held at that moment.
	 */
	private NomalDialog editInformationDialog;
	
	private WebService service;
	
	private BObject user;
	
	private AreaDialog areaDialog;
	
	private WaitDialog waitDialog;
	
	private SQlite sqlite;
	
	/**
	 * Set only by a successful forward geocode in onGetGeoCodeResult; until then both stay 0.0.
	 */
	private double latitude,longitude;
	
	/**
	 * Address segments read back from the stored user or the location; areaDialog's OK handler
	 * uses a local array of the same name instead.
	 */
	private String[] ary;
	
	private GeoCoder geoCoder;
	
	/**
	 * Region prefix only, either "province-city-district" or "city-district"; saveData appends
	 * community and detail to it, and an empty value blocks opening the community search.
	 */
	private  String address="";
	
	/**
	 * Community id sent with the save; starts as the stored user's "village" value and is replaced
	 * when a community comes back from SearchActivity.
	 */
	private String partmentId = "";
	
	//当前Activity是否是开启状态
	private boolean isOpen = false;
	
	/*当前界面打开时接收广播，收到后关闭当前界面*/
	private BroadcastReceiver isOpenRecever = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Finishes only while isOpen, which onCreate sets and onDestroy clears.
			if(isOpen){
				finish();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isOpen = true;
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState,R.layout.activity_edit_a); 
	}
	@Override
	public void onBindData() {
		// sendBroadcast returns at once, so initView reads whatever MapActivity.locationAddress
		// holds at that moment, not necessarily a refreshed location.
		sendBroadcast(new Intent(Const.RESTART_LOCATION)); //重新定位当前位置
		initView();
		super.onBindData();
	}
	
	@Override
	protected void onDestroy() {
		isOpen =false;
		// Relies on initView having registered the receiver; unregisterReceiver throws
		// IllegalArgumentException for a receiver that was never registered.
		unregisterReceiver(isOpenRecever);
		super.onDestroy();
	}
	
	private void initView(){
		IntentFilter filter = new IntentFilter(Const.ACTIVITY_IS_OPEN);
		registerReceiver(isOpenRecever, filter);  //若开启接受广播 一旦广播发送 则关闭当前界面
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
		sqlite = new SQlite(context(), "cityMine_db");
		partmentId = sqlite.getUser().getString("village");
		// The phone is shown but cannot be edited, yet it is still validated and sent on save.
		_et_phone.setClickable(false);
		_et_phone.setFocusable(false);
		PbUtil.setReginInt(1, this, _et_age, 150, 1, null, null);//判断eidttext的输入最大值最小值
		user = CityMineApplication.user;
		waitDialog = new WaitDialog(this);
		service = new WebService(this);
		areaDialog = new AreaDialog(this);
		editInformationDialog = new NomalDialog(this);
		editInformationDialog.setTitle("温馨提示");
		editInformationDialog.setCancelButtonText("修改");
		editInformationDialog.setOkButtonText("确定");
		editInformationDialog.setContent("为了给您提供更好的服务，请确保您输入的地址信息正确无误，提交成功后将无法修改");
		editInformationDialog.addTo(_ly_main);
		areaDialog.addTo(_ly_main);
		waitDialog.addTo(_ly_main);
		_et_name.setText(user.getString("nick_name"));
		_et_age.setText(user.getString("age"));
		_et_phone.setText(user.getString("telephone"));
		// An empty sex leaves both radios unchecked, which the save handler rejects until one is
		// chosen; any stored value other than "男" selects female.
		if("".equals(user.getString("sex"))){
			_radioMale.setChecked(false);
			_radioFemale.setChecked(false);
		}else{
			if(user.getString("sex").equals("男")){
				_radioMale.setChecked(true);
			}else{
				_radioFemale.setChecked(true);
			}
		}
		// With no stored address, the first three location parts fill province, city and district
		// while community and detail stay empty, so the array needs at least three elements.
		if("".equals(user.getString("address"))){
			ary= MapActivity.locationAddress;
			_tv_pro.setText(ary[0]);
			_tv_city.setText(ary[1]);
			_tv_area.setText(ary[2]);
			address  = ary[0]+"-"+ary[1]+"-"+ary[2];
		}else{
			ary = PbUtil.subString(user.getString("address"), "-");
			// A stored address of three segments or fewer leaves every address field as laid out. A
			// second segment ending in "市" is a city after a province, which makes five segments,
			// else four; the last, the detail address, keeps any "-" of its own.
			int count = ary.length>1&&ary[1].endsWith("市") ? 5 : 4;
			if(ary.length>=count){
			ary = user.getString("address").split("-", count);
			if(count==5){
				_tv_pro.setText(ary[0]);
				_tv_city.setText(ary[1]);
				_tv_area.setText(ary[2]);
				_et_partment.setText(ary[3]);
				_et_detail_address.setText(ary[4]);
				address  = ary[0]+"-"+ary[1]+"-"+ary[2];
			}else{
				// Four segments mean city, district, community and detail, so the province view is
				// hidden and address keeps only city and district.
				_tv_pro.setVisibility(View.GONE);
				_tv_city.setText(ary[0]);
				_tv_area.setText(ary[1]);
				_et_partment.setText(ary[2]);
				_et_detail_address.setText(ary[3]);
				address  = ary[0]+"-"+ary[1];
			}
		}
		}
	}
	
	/**
	 * Disables the region row, community and detail fields together, so neither the area dialog
	 * nor the community search can be opened from them.
	 */
	private void makeAddressCannotClick(){
		_ly_address.setClickable(false);
		_ly_address.setEnabled(false);
		_et_partment.setClickable(false);
		_et_partment.setEnabled(false);
		_et_detail_address.setClickable(false);
		_et_detail_address.setEnabled(false);
	}
	
	/**
	 * Picks the suffix for a province name: "北京" gets "市", while any name outside the four listed
	 * gets "省".
	 */
	private String getKey(String word){
		String key;
		if(word.equals("北京")||word.equals("天津")||word.equals("上海")||word.equals("重庆")){
			key = "市";
		}else{
			key = "省";
		}
		return key;
	}
	
	/**
	 * 隐藏软键盘
	 */
	private void hideSoftKeyBoard(){
		// Hides the keyboard for the name, phone and age fields only.
		PbUtil.hideSoftInput(_et_name);
		PbUtil.hideSoftInput(_et_phone);
		PbUtil.hideSoftInput(_et_age);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Request code 1 is the community search started from the community field's click
			// handler.
			switch (requestCode) {
			case 1:
				if(data!=null){
					String partment = data.getStringExtra(SearchActivity.PARTMENT);
					// An empty extra leaves the earlier community name and partmentId in place.
					if(!"".equals(partment)){
						try {
							JSONObject partmentObject = new JSONObject(partment);
							_et_partment.setText(partmentObject.getString("villageName"));
							partmentId = partmentObject.getInt("id")+"";
							// The detail address is cleared because it belonged to the previous
							// community.
							_et_detail_address.setText("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				}
				// Request 1 with no data returns here without reaching super.onActivityResult.
				return;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
	}
		
	@Override
	public void onBindListener() {
		editInformationDialog.setOkBtClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the dialog before saving so the wait dialog shown by saveData is not
				// covered.
				editInformationDialog.hide();
				saveData();
				
			}
		});
		editInformationDialog.setNoBtClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editInformationDialog.hide();
			}
		});
		
		_et_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the name field clears it so a new name can be typed.
				_et_name.setText("");
			}
		});
		_et_partment.setOnClickListener(new View.OnClickListener() { //判断是否选择所在地区
			
			@Override
			public void onClick(View v) {
				if("".equals(address)){
					PbUtil.showMsg(context(), "请选择所在城市区域！");
				}else{
					Intent intent = new Intent(context(), SearchActivity.class);
					// Request code 1 ties the result to the case handled in onActivityResult; the
					// trimmed province, city and district scope the search.
					intent.putExtra(SearchActivity.FROM_ACTIVITY, 2);
					intent.putExtra("province", _tv_pro.getText().toString().trim());
					intent.putExtra("city", _tv_city.getText().toString().trim());
					intent.putExtra("district", _tv_area.getText().toString().trim());
					EditPersonAinformation.this.startActivityForResult(intent, 1);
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
		
		areaDialog.setOkclick(new ItemClickListener() {
			
			@Override
			public void click(View v) {
				// A new region clears community and detail, since both belonged to the old region.
				_et_partment.setText("");
				_et_detail_address.setText("");
				address = areaDialog.getArea();
				String[] ary = PbUtil.subString(address, "-");
				// Three parts get suffixes: from "A-B-C", with A not one of the four names in
				// getKey, the address becomes "A省-B市-C". Any other count is taken as city and
				// district only, and the province view is hidden and holds that city, as its
				// province, for the community search.
				if(ary.length==3){
					_tv_pro.setText(ary[0]+getKey(ary[0]));
					_tv_city.setText(ary[1]+"市");
					_tv_area.setText(ary[2]);
					address = ary[0]+getKey(ary[0])+"-"+ary[1]+"市"+"-"+ary[2];
				}else{
					_tv_pro.setVisibility(View.GONE);
					_tv_pro.setText(ary[0]+getKey(ary[0]));
					_tv_city.setText(ary[0]);
					_tv_area.setText(ary[1]);
					address = ary[0]+"-"+ary[1];
				}
				areaDialog.hide();
			}
		});
		
		_btn_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String telephone = _et_phone.getText().toString().trim();
				String partment = _et_partment.getText().toString().trim();
				hideSoftKeyBoard();
				// Checks run in order, so only the first failing one is reported: missing fields,
				// then phone format, then sex.
				if (!isFilledIn()) {
					PbUtil.showMsg(context(), "请将信息填写完整！");
				} else if (!FormatTool.isMobileNO(telephone)) {
					PbUtil.showMsg(context(), "手机号格式不正确！");
				} else if (!_radioMale.isChecked()&& !_radioFemale.isChecked()) {
					PbUtil.showMsg(context(), "请选择性别！");
				} else {
					// "其他小区" is dropped only from the geocoding query, so it is still saved as the
					// community segment by saveData.
					if(partment.equals("其他小区")){
						partment = "";
					}
					String detialAddress = _tv_city.getText().toString().trim()
							+ _tv_area.getText().toString()
							+ partment
							+ _et_detail_address.getText().toString();
					// Geocoding is asynchronous; the save continues in onGetGeoCodeResult, and the
					// wait dialog only appears once saveData runs.
					geoCoder.geocode(new GeoCodeOption().city(_tv_city
							.getText().toString().trim()).address(detialAddress));
				}
			}
		});
		super.onBindListener();
	}
	
	/**
	 * Reads the form afresh, so any edits made while geocoding ran are what get sent.
	 */
	protected void saveData() {
		waitDialog.show();
		final String name = _et_name.getText().toString().trim();
		final String age = _et_age.getText().toString().trim();
		String partment = _et_partment.getText().toString().trim();
		String detailAddress = _et_detail_address.getText().toString().trim();
		// For address "A省-B市-C", community "D" and detail "E", this gives "A省-B市-C-D-E", five
		// segments that initView splits back with count 5.
		final String fullAddress = address+"-"+partment +"-"+detailAddress;
		final String telephone,sex;
		// Female only when its radio is checked, otherwise male; the save handler has already
		// required one to be checked.
		if(_radioFemale.isChecked()){
			sex = "女";
		}else{
			sex = "男";
		}
		telephone = _et_phone.getText().toString().trim();
		// partmentId is sent alongside the text address, so the community id and name travel
		// together.
		service.changeMyInfo(CityMineApplication.user.getString("user_id"), name, sex, age, fullAddress.trim(), latitude, longitude, "", telephone, "", "", "", "", "", "", "","",partmentId, new OnWebCallback() {
			
			@Override
			public void onException() {
				waitDialog.hide();
				PbUtil.showMsg(context(), "服务器出现问题");
				
			}
			
			@Override
			public void onCallback(JSONObject obj) throws JSONException {
				waitDialog.hide();
				// Only state 1 counts as success; any other state shows the server's "msg" and
				// leaves the screen open.
				if(obj.getInt("state")==1){
						sqlite.updatePersonInformationtoDatabase(name, telephone, sex, age, latitude+"", longitude+"", "", "", "", "", "", "", "", "", "", fullAddress,partmentId);
						// Reloading from sqlite keeps the shared user in step with the stored
						// record that initView reads on the next visit.
						CityMineApplication.user = sqlite.getUser();
						sendBroadcast(new Intent(MapActivity.UPDATE_INFORMATION));
						PbUtil.showMsg(context(), "修改成功！");
						// Clears the IS_EDIT_INFO flag once the profile has been saved.
						FormatTool.saveBoolStatus(context(), false, Const.IS_EDIT_INFO);
						
						EditPersonAinformation.this.finish();
						EditPersonAinformation.this.overridePendingTransition(R.anim.no_anim, R.anim.alpha_out);
				}else{
					PbUtil.showMsg(context(), obj.getString("msg"));
				}
			}
		});
	}
	
	/**
	 * Returns true only when name, age, community, phone and detail address are all non-blank
	 * after trimming, so the save handler treats false as "something is missing".
	 */
	private boolean isFilledIn(){
		String name = _et_name.getText().toString().trim();
		String age = _et_age.getText().toString().trim();
		String partment = _et_partment.getText().toString().trim();
		String phone = _et_phone.getText().toString().trim();
		String detailAddress = _et_detail_address.getText().toString().trim();
		return !"".equals(name)&&!"".equals(age)&&!"".equals(partment)&&!"".equals(phone)&&!"".equals(detailAddress);
	}
	

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A null result or any error code hides the wait dialog and reports that the address was
		// not found, so nothing is saved without coordinates.
		if(result!=null&&result.error==SearchResult.ERRORNO.NO_ERROR){
			latitude = result.getLocation().latitude;
			longitude = result.getLocation().longitude;
			saveData();
		}else{
			waitDialog.hide();
			PbUtil.showMsg(context(), "抱歉！未能找到您输入的地址！");
		}
	}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		
	}

}
