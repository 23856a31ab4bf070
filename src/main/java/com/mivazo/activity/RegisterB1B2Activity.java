/*
 * Collects the last registration details for a B1 or B2 recycler and sends them. The phone number
 * and role come from the intent; role B2 keeps the community section, which needs an area picked
 * in AreaDialog before SearchActivity can be opened for a village. Each of the three image widgets
 * records its slot in pictureFlag and opens PicDialog. The album or camera result goes to the
 * system crop screen, and the cropped bitmap comes back through onActivityResult into that slot of
 * heads and images. The register button checks the fields, and on success register broadcasts the
 * role's event and returns to MapActivity.
 */
package com.mivazo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.zaltalia.system.SystemParams;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.Const;
import com.mivazo.citymine.R;
import com.mivazo.common.PbUtil;
import com.mivazo.common.base64;
import com.mivazo.dialog.AreaDialog;
import com.mivazo.dialog.PicDialog;
import com.mivazo.dialog.WaitDialog;
import com.mivazo.listener.ItemClickListener;
import com.mivazo.widget.HeadWidget;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Final registration step for B1 (流动回收) and B2 (社区回收): name, sex, age, three ID photos,
 * for B2 the service community, and the password.
 */
public class RegisterB1B2Activity extends BaseActivity {

	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;
	@XML(id = R.id.ly_back)
	private LinearLayout _ly_back;
	@XML(id = R.id.title_xt)
	private TextView _title_xt;
	@XML(id = R.id.tv_phone)
	private TextView _tv_phone;
	@XML(id = R.id.et_realName)
	private EditText _et_realName;
	@XML(id = R.id.et_userAge)
	private EditText _et_userAge;
	@XML(id = R.id.radioFemale)
	private RadioButton _radioFemale;
	@XML(id = R.id.hw_front)
	private HeadWidget _hw_front;
	@XML(id = R.id.hw_behind)
	private HeadWidget _hw_behind;
	@XML(id = R.id.hw_front_person)
	private HeadWidget _hw_front_person;
	@XML(id = R.id.ly_community)
	private LinearLayout _ly_community;
	@XML(id = R.id.ly_choce_address)
	private LinearLayout _ly_choce_address;
	@XML(id = R.id.tv_area)
	private TextView _tv_area;
	@XML(id = R.id.ly_partment)
	private LinearLayout _ly_partment;
	@XML(id = R.id.tv_partment)
	private TextView _tv_partment;
	@XML(id = R.id.et_pwd)
	private EditText _et_pwd;
	@XML(id = R.id.et_repwd)
	private EditText _et_repwd;
	@XML(id = R.id.btn_register)
	private Button _btn_register;

	/**
	 * Distinct request codes so onActivityResult can tell the album, camera, crop and community
	 * replies apart.
	 */
	final int CAMERA_REQUESTCODE = 11;
	final int ALBUM_REQUESTCODE = 21;
	final int PHOTO_REQUEST_CUT = 3;
	final int COMMUNITY_REQUESTCODE = 1;

	private PicDialog picDialog;
	private AreaDialog areaDialog;
	private WaitDialog waitDialog;
	private String phoneNumber;
	private String role;
	private String pca = "";
	/**
	 * Id of the chosen community as text; "" until one is picked, and again whenever the area
	 * changes.
	 */
	private String village = "";
	/** 1 front of ID, 2 back of ID, 3 person holding ID; index 0 is unused. */
	private int pictureFlag = 0;
	/**
	 * Base64 of each cropped photo, indexed like pictureFlag; "" marks a slot with no photo yet,
	 * which the register check rejects.
	 */
	private String[] images = { "", "", "", "" };
	/**
	 * Same indexing as images, so heads[pictureFlag] is the widget that was tapped; slot 0 is
	 * null.
	 */
	private HeadWidget[] heads;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.activity_register_b1b2);
	}

	@Override
	public void onBindData() {
		PbUtil.setReginInt(1, this, _et_userAge, 150, 1, null, null);
		phoneNumber = getIntent().getStringExtra(RegisterOneActivity.PHONE_NUMBER);
		role = getIntent().getStringExtra(RegisterOneActivity.ROLE);
		_tv_phone.setText(phoneNumber);
		// Only a B2 serves a community.
		if ("B2".equals(role)) {
			_title_xt.setText("社区回收商注册");
		} else {
			_title_xt.setText("流动回收商注册");
			_ly_community.setVisibility(View.GONE);
		}
		// Built here because BaseActivity has bound the three widgets by now; building it at field
		// initialisation would store nulls.
		heads = new HeadWidget[] { null, _hw_front, _hw_behind, _hw_front_person };
		waitDialog = new WaitDialog(this);
		picDialog = new PicDialog(this);
		areaDialog = new AreaDialog(this);
		areaDialog.addTo(_ly_main);
		picDialog.addTo(_ly_main);
		waitDialog.addTo(_ly_main);
		super.onBindData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PHOTO_REQUEST_CUT:
			// The crop screen returns the bitmap itself in the "data" extra because startPhotoZoom
			// asks for return-data; a reply without extras changes nothing.
			if (data != null && data.getExtras() != null) {
				Bitmap photo = data.getExtras().getParcelable("data");
				heads[pictureFlag].setBitmap(photo);
				// Stored as base64 text, the form in which register passes the photos to the
				// service.
				images[pictureFlag] = base64.bitmapToBase64(photo);
			}
			break;
		case CAMERA_REQUESTCODE:
			if (resultCode == RESULT_OK) {
				// The camera wrote the photo to Const.TMPFILE, so the crop reads that file rather
				// than the returned data.
				startPhotoZoom(Uri.fromFile(new File(Const.TMPFILE)));
			}
			break;
		case ALBUM_REQUESTCODE:
			// Only the presence of data is checked here, not resultCode; the chosen image's Uri
			// goes on to the crop screen.
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case COMMUNITY_REQUESTCODE:
			// SearchActivity returns the chosen village as JSON text.
			if (data != null) {
				try {
					JSONObject partment = new JSONObject(data.getStringExtra(SearchActivity.PARTMENT));
					_tv_partment.setText(partment.getString("villageName"));
					// Kept as the id's decimal text, e.g. id 12 becomes "12", for the village
					// parameter of register.
					village = partment.getInt("id") + "";
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void hideSoftKeyBoard() {
		PbUtil.hideSoftInput(_et_realName);
		PbUtil.hideSoftInput(_et_userAge);
		PbUtil.hideSoftInput(_et_pwd);
		PbUtil.hideSoftInput(_et_repwd);
	}

	/** Opens the picture dialog for the image numbered flag. */
	private void setPicClick(HeadWidget hw, final int flag) {
		hw.setImClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyBoard();
				// Must be set before the picture dialog opens, because the crop result later reads
				// it to pick the slot.
				pictureFlag = flag;
				picDialog.show();
			}
		});
	}

	@Override
	public void onBindListener() {
		_ly_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyBoard();
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.alpha_out);
			}
		});
		setPicClick(_hw_front, 1);
		setPicClick(_hw_behind, 2);
		setPicClick(_hw_front_person, 3);
		picDialog.setPicClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, ALBUM_REQUESTCODE);
				picDialog.hide();
			}
		});
		picDialog.setPhotoClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera writes to TMPFILE, which the camera result reads back.
				Const.TMPFILE = Const.PATH_IMG + "camera.jpg";
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Const.TMPFILE)));
				startActivityForResult(intent, CAMERA_REQUESTCODE);
				picDialog.hide();
			}
		});
		_ly_choce_address.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyBoard();
				areaDialog.show();
			}
		});
		areaDialog.setOkclick(new ItemClickListener() {

			@Override
			public void click(View v) {
				// A new area drops the community chosen for the old one.
				pca = areaDialog.getArea();
				_tv_area.setText(pca);
				_tv_partment.setText("");
				village = "";
				areaDialog.hide();
			}
		});
		_ly_partment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The community search needs the area's province, city and district, so with no
				// area there is no search.
				if ("".equals(pca)) {
					PbUtil.showMsg(context(), "请选择所在城市区域！");
					return;
				}
				// Sent as InputAddressActivity does: province with 省 or 市, city with 市. A
				// two-part area (no city) is a municipality, so it is both province and city.
				String[] ary = PbUtil.subString(pca, "-");
				// E.g. "广东-广州-天河" gives province 广东省, city 广州市 and district 天河; "北京-朝阳" gives 北京市
				// as both province and city, with district 朝阳.
				String province = ary[0] + ("北京天津上海重庆".contains(ary[0]) ? "市" : "省");
				Intent intent = new Intent(context(), SearchActivity.class);
				intent.putExtra(SearchActivity.FROM_ACTIVITY, 1);
				intent.putExtra("province", province);
				intent.putExtra("city", ary.length == 3 ? ary[1] + "市" : province);
				intent.putExtra("district", ary[ary.length - 1]);
				startActivityForResult(intent, COMMUNITY_REQUESTCODE);
			}
		});
		_btn_register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String userName = _et_realName.getText().toString().trim();
				String age = _et_userAge.getText().toString().trim();
				String pwd = _et_pwd.getText().toString().trim();
				String repwd = _et_repwd.getText().toString().trim();
				// The checks run in order, so an empty field is reported before a short or
				// mismatched password; the village is required only for B2.
				if ("".equals(userName) || "".equals(age) || "".equals(pwd)
						|| "".equals(repwd) || "".equals(images[1])
						|| "".equals(images[2]) || "".equals(images[3])
						|| ("B2".equals(role) && "".equals(village))) {
					PbUtil.showMsg(context(), "请将信息填写完整!");
				} else if (pwd.length() < 6) {
					PbUtil.showMsg(context(), "密码长度不能小于6位！");
				} else if (!pwd.equals(repwd)) {
					PbUtil.showMsg(context(), "输入的密码不匹配！");
				} else {
					hideSoftKeyBoard();
					// Sex comes from the female radio button alone: when it is unchecked, 男 is
					// sent.
					register(userName, _radioFemale.isChecked() ? "女" : "男", age, pwd);
				}
			}
		});
		super.onBindListener();
	}

	private void register(String userName, String sex, String age, String pwd) {
		// B1 has no fixed place, so no address; a B2 is placed at its community.
		String address = "B2".equals(role) ? pca + "-" + _tv_partment.getText().toString() : "";
		waitDialog.show();
		// Only phone, role, name, sex, age, address, password, the three ID images and village
		// carry data in this call; the other string arguments are empty and the two numbers are
		// 0.0.
		service.register(phoneNumber, role, userName, sex, age, address, pwd, "",
				"", "", "", "", "", images[1], images[2], images[3], "", "", "",
				"", "", "", 0.0, 0.0, village, new OnWebCallback() {

					@Override
					public void onException() {
						waitDialog.hide();
						PbUtil.showMsg(context(), "服务器出现问题");
					}

					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						waitDialog.hide();
						// Any state other than 1 keeps the user on this page with the server's
						// msg, so the form can be corrected and sent again.
						if (obj.getInt("state") == 1) {
							// The map under the login screens is still alive and shows the
							// "application submitted" notice for this broadcast; CLEAR_TOP with
							// SINGLE_TOP brings that same map back.
							sendBroadcast(new Intent("B1".equals(role) ? Const.REGISTER_B1 : Const.REGISTER_B2));
							Intent intent = new Intent(context(), MapActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
							overridePendingTransition(R.anim.alpha_in, R.anim.no_anim);
							finish();
						} else {
							PbUtil.showMsg(context(), obj.getString("msg"));
						}
					}
				});
	}

	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// A square crop whose output side is a third of the screen width, e.g. 360 pixels on a
		// 1080-pixel-wide screen.
		intent.putExtra("outputX", SystemParams.SCREEN_WIDTH / 3);
		intent.putExtra("outputY", SystemParams.SCREEN_WIDTH / 3);
		// return-data makes the crop screen put the bitmap in the result extras, which the
		// PHOTO_REQUEST_CUT case reads.
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
}
