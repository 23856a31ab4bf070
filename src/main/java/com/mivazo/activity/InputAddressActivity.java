/*
 * Lets the user pick a province, city and district through AreaDialog and a residential village
 * through SearchActivity, then asks the server to change the user's identity for that village.
 * onBindData seeds the area labels and pca from MapActivity.locationAddress. The village result
 * comes back in onActivityResult; its name fills the address field and its id is saved with
 * FormatTool under Const.PARTMENT_ID. Save checks pca and the address, then shows a confirmation
 * dialog whose OK button reads the saved id back and calls changeIdentity. On success a
 * ChangeIdentityActivity.UPDATE broadcast is sent and the screen closes.
 */
package com.mivazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.CityMineApplication;
import com.mivazo.citymine.Const;
import com.mivazo.citymine.R;
import com.mivazo.citymine.WebService;
import com.mivazo.common.FormatTool;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.AreaDialog;
import com.mivazo.dialog.NomalDialog;
import com.mivazo.dialog.WaitDialog;
import com.mivazo.listener.ItemClickListener;

import org.json.JSONException;
import org.json.JSONObject;

public class InputAddressActivity extends BaseActivity {

	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;
	@XML(id = R.id.et_detail_address)
	private TextView _et_detail_address;
	@XML(id = R.id.btn_save)
	private Button _btn_save;
	@XML(id = R.id.iv_back)
	private ImageView _iv_back;
	@XML(id = R.id.ly_choce_address)
	private LinearLayout _ly_choce_address;
	@XML(id = R.id.tv_province)
	private TextView _tv_province;
	@XML(id = R.id.tv_city)
	private TextView _tv_city;
	@XML(id = R.id.tv_area)
	private TextView _tv_area;
	@XML(id = R.id.iv_province)
	private ImageView _iv_province;
	@XML(id = R.id.ly_partment)
	private LinearLayout _ly_partment;
	@XML(id = R.id.ly_pca)
	private LinearLayout _ly_pca;

	private WaitDialog waitDialog;
	private AreaDialog areaDialog;
	private NomalDialog changeIdentityDialog;

	private String pca = "";
	private String[] ary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.activity_input_address);
	}

	@Override
	public void onBindData() {
		areaDialog = new AreaDialog(context());
		waitDialog = new WaitDialog(this);
		changeIdentityDialog = new NomalDialog(this);
		changeIdentityDialog.setTitle("温馨提示");
		changeIdentityDialog.setContent("您确定要变更身份吗？");
		changeIdentityDialog.addTo(_ly_main);
		waitDialog.addTo(_ly_main);
		areaDialog.addTo(_ly_main);
		// ary is shared state: first the located address, later replaced by the dialog choice.
		// locationAddress needs at least three entries, or the indexing below throws.
		ary = MapActivity.locationAddress;
		_tv_province.setText(ary[0]);
		_tv_city.setText(ary[1]);
		_tv_area.setText(ary[2]);
		// Joined with "-", the same separator the area-dialog handler splits on, so pca has one
		// form whichever way it was set.
		pca = ary[0] + "-" + ary[1] + "-" + ary[2];
		super.onBindData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the SearchActivity start below; resultCode is not checked, so any
		// returned data is used.
		if (requestCode == 1) {
			if (data == null) {
				return;
			}
			String partment = data.getStringExtra(SearchActivity.PARTMENT);
			if (!"".equals(partment)) {
				// Parse failures are only printed, leaving the address field and the saved id as
				// they were.
				try {
					JSONObject partjson = new JSONObject(partment);
					_et_detail_address.setText(partjson.getString("villageName"));
					// The id is stored as a string; the confirm handler reads it back by this key
					// rather than from a field.
					FormatTool.saveString(context(), partjson.getInt("id") + "", Const.PARTMENT_ID);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBindListener() {
		_btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The address field holds the village name set from the search result, so an empty
				// value means no village has been chosen yet.
				String address = _et_detail_address.getText().toString().trim();
				// 判断城区是否为空
				if ("".equals(pca)) {
					PbUtil.showMsg(context(), "请选择地址！");
					return;
				} else if ("".equals(address)) {
					PbUtil.showMsg(context(), "请选择服务小区！");
					return;
				}
				changeIdentityDialog.show();
			}
		});

		changeIdentityDialog.setNoBtClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeIdentityDialog.hide();
			}
		});

		changeIdentityDialog.setOkBtClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the logged-in user's user_id, the village id saved in onActivityResult,
				// and the fixed turn type "B2".
				changeIdentity(CityMineApplication.user.getString("user_id"), FormatTool.getStringValue(context(), Const.PARTMENT_ID), "B2");
			}
		});

		_ly_choce_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				areaDialog.show();
			}
		});

		areaDialog.setOkclick(new ItemClickListener() {

			@Override
			public void click(View v) {
				pca = areaDialog.getArea();
				ary = PbUtil.subString(pca, "-");
				// Three parts show the province with a suffix from getKey and add "市" to the city.
				// Any other count hides the province row, which then holds that city as its
				// province, and treats the first two parts as city and district.
				if (ary.length == 3) {
					_tv_province.setVisibility(View.VISIBLE);
					_iv_province.setVisibility(View.VISIBLE);
					// For example, "广东" shows as "广东省" and "上海" as "上海市"; the city label always
					// gets "市" added.
					_tv_province.setText(ary[0] + getKey(ary[0]));
					_tv_city.setText(ary[1] + "市");
					_tv_area.setText(ary[2]);
				} else {
					_tv_province.setVisibility(View.GONE);
					_iv_province.setVisibility(View.GONE);
					_tv_province.setText(ary[0] + getKey(ary[0]));
					// For example, "北京-朝阳" gives a hidden province label "北京市", city "北京" and
					// district "朝阳"; fewer than two parts would throw here.
					_tv_city.setText(ary[0]);
					_tv_area.setText(ary[1]);
				}

				areaDialog.hide();
			}
		});

		_ly_partment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The search receives the three label texts rather than pca, so in the two-part
				// case the province extra carries the hidden label's text.
				if ("".equals(pca)) {
					PbUtil.showMsg(context(), "请选择所在城市区域！");
					return;
				}
				Intent searchintent = new Intent(context(), SearchActivity.class);
				searchintent.putExtra(SearchActivity.FROM_ACTIVITY, 1);
				searchintent.putExtra("province", _tv_province.getText().toString().trim());
				searchintent.putExtra("city", _tv_city.getText().toString().trim());
				searchintent.putExtra("district", _tv_area.getText().toString().trim());
				startActivityForResult(searchintent, 1);
			}
		});

		_iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		super.onBindListener();
	}

	/**
	 * Shows the wait dialog and creates a new WebService for each call; the outcome arrives only
	 * through the callback.
	 */
	protected void changeIdentity(String user_id, String villageId, String turnType) {
		waitDialog.show();
		WebService webService = new WebService(this);
		webService.changeIdentity(user_id, villageId, turnType, new OnWebCallback() {

			@Override
			public void onException() {
				waitDialog.hide();
				PbUtil.showMsg(context(), "服务器出现问题");
			}

			@Override
			public void onCallback(JSONObject result) throws JSONException {
				waitDialog.hide();
				int state = result.getInt("state");
				if (state == 1) {
					PbUtil.showMsg(context(), "变更成功，请等待后台审核！");
					sendBroadcast(new Intent(ChangeIdentityActivity.UPDATE));
					finish();
				} else {
					PbUtil.showMsg(context(), result.getString("msg"));
				}
			}
		});
	}

	/**
	 * Returns "市" for the four names listed and "省" for any other, including an empty string.
	 */
	private String getKey(String word) {
		String result = "";
		if (word.equals("北京") || word.equals("天津") || word.equals("上海") || word.equals("重庆")) {
			result = "市";
		} else {
			result = "省";
		}
		return result;
	}
}
