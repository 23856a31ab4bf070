/*
 * Runs the last registration step for one role: it collects personal, address, work-time, billing
 * and four photo fields, then submits them with map coordinates. onBindData creates the GeoCoder
 * and the overlay dialogs, and onBindListener wires each form control to them. Each photo slot
 * sets pictureFlag, then goes through camera or album, then the crop screen, and onActivityResult
 * stores the cropped bitmap as Base64 in the matching field. The register button validates the
 * form and geocodes the address; onGetGeoCodeResult stores latitude and longitude and calls
 * registerC to send everything. The flows share state through pictureFlag, Const.TMPFILE, pca,
 * workTime and the four image strings.
 */
package com.mivazo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.zaltalia.system.SystemParams;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.Const;
import com.mivazo.citymine.R;
import com.mivazo.citymine.WebService;
import com.mivazo.common.PbUtil;
import com.mivazo.common.base64;
import com.mivazo.dialog.AreaDialog;
import com.mivazo.dialog.BillDialog;
import com.mivazo.dialog.BirthDialog;
import com.mivazo.dialog.PicDialog;
import com.mivazo.dialog.WaitDialog;
import com.mivazo.listener.ItemClickListener;
import com.mivazo.widget.HeadWidget;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCActivity extends BaseActivity implements
		OnGetGeoCoderResultListener {
	@XML(id = R.id.btn_register)
	private Button _btn_register;
	@XML(id = R.id.tv_phone)
	private TextView _tv_phone;
	@XML(id = R.id.et_realName)
	private EditText _et_realName;
	@XML(id = R.id.et_userAge)
	private EditText _et_userAge;
	@XML(id = R.id.et_pwd)
	private EditText _et_pwd;
	@XML(id = R.id.et_repwd)
	private EditText _et_repwd;
	@XML(id = R.id.radioFemale)
	private RadioButton _radioFemale;
	@XML(id = R.id.tv_province)
	private TextView _tv_province;
	@XML(id = R.id.tv_city)
	private TextView _tv_city;
	@XML(id = R.id.tv_area)
	private TextView _tv_area;
	@XML(id = R.id.view_provice)
	private ImageView _view_provice;
	@XML(id = R.id.ly_time)
	private LinearLayout _ly_time;
	@XML(id = R.id.tv_day)
	private TextView _tv_day;
	@XML(id = R.id.tv_month)
	private TextView _tv_month;
	@XML(id = R.id.tv_year)
	private TextView _tv_year;
	@XML(id = R.id.hw_front)
	private HeadWidget _hw_front;
	@XML(id = R.id.hw_behind)
	private HeadWidget _hw_behind;
	@XML(id = R.id.hw_front_person)
	private HeadWidget _hw_front_person;
	@XML(id = R.id.hw_car)
	private HeadWidget _hw_car;
	@XML(id = R.id.et_detail_address)
	private EditText _et_detail_address;
	@XML(id = R.id.ly_choce_address)
	private LinearLayout _ly_choce_address;
	@XML(id = R.id.ly_back)
	private LinearLayout _ly_back;
	@XML(id = R.id.ly_choce_work_time)
	private LinearLayout _ly_choce_work_time;
	@XML(id = R.id.ly_choce_payWay)
	private LinearLayout _ly_choce_payWay;
	@XML(id = R.id.ly_choce_payTime)
	private LinearLayout _ly_choce_payTime;
	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;
	@XML(id = R.id.et_acreage)
	private EditText _et_acreage;
	@XML(id = R.id.tv_user_service_agreement)
	private TextView _tv_user_service_agreement;
	@XML(id = R.id.tv_pay_way)
	private TextView _tv_pay_way;
	@XML(id = R.id.tv_pay_time)
	private TextView _tv_pay_time;

	/**
	 * Starts empty so that isComplete reports the form incomplete until the work-time dialog's OK
	 * sets a year-month-day string.
	 */
	private String workTime = "";
	private String phoneNumber;
	/**
	 * Read from the launching intent and passed unchanged to the register call.
	 */
	private String role;
	private PicDialog picDialog;
	private BirthDialog workTimeDialog;
	private BillDialog payWayDialog;
	private BillDialog payTimeDialog;
	private WaitDialog waitDialog;
	private WebService service;
	/**
	 * Names the photo slot the next crop result belongs to: 1 front ID, 2 back ID, 3 ID with
	 * person, 4 car. The initial 0 matches no case, so a crop result arriving before any slot is
	 * tapped is dropped.
	 */
	private int pictureFlag = 0;
	final int CAMERA_REQUESTCODE = 11;
	final int ALBUM_REQUESTCODE = 21;
	final int PHOTO_REQUEST_CUT = 3;
	/**
	 * Each image string stays empty until a crop result for its slot arrives, and isComplete
	 * requires all four.
	 */
	private String idCard_front_images = "";
	private String idCard_back_images = "";
	private String idCard_person_images = "";
	private String car_images = "";
	private AreaDialog areaDialog;
	/**
	 * The area string picked in AreaDialog, joined by "-". It stays null until the first pick,
	 * which isComplete checks for.
	 */
	private String pca;
	private GeoCoder geoCoder;
	/**
	 * Both coordinates are written by onGetGeoCodeResult just before registerC reads them.
	 */
	private double latitude;
	private double longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.activity_register_c);
	}

	@Override
	public void onBindData() {
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
		initView();
		super.onBindData();
	}

	private void initView() {
		PbUtil.setRegin(1, this, _et_acreage, 1E06, 1, null);
		PbUtil.setReginInt(1, this, _et_userAge, 150, 1, null, null);
		// Phone number and role arrive as extras under keys defined by RegisterOneActivity.
		phoneNumber = getIntent().getStringExtra(
				RegisterOneActivity.PHONE_NUMBER);
		_tv_phone.setText(phoneNumber);
		role = getIntent().getStringExtra(RegisterOneActivity.ROLE);
		waitDialog = new WaitDialog(this);
		payTimeDialog = new BillDialog(this, 2);
		payWayDialog = new BillDialog(this, 3);
		picDialog = new PicDialog(this);
		workTimeDialog = new BirthDialog(this, 1);
		areaDialog = new AreaDialog(this);
		// Every dialog is attached to _ly_main here, before any listener in onBindListener calls
		// show on it.
		areaDialog.addTo(_ly_main);
		picDialog.addTo(_ly_main);
		workTimeDialog.addTo(_ly_main);
		waitDialog.addTo(_ly_main);
		payTimeDialog.addTo(_ly_main);
		payWayDialog.addTo(_ly_main);
		service = new WebService(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Crop, camera and album results are told apart by the request codes used in
		// startPhotoZoom, selectFromCamera and selectPic. The superclass is called in every case.
		switch (requestCode) {
		case PHOTO_REQUEST_CUT:
			if (data != null && data.getExtras() != null) {
				// 裁剪结果以Bitmap形式放在extras的"data"中
				Bitmap photo = data.getExtras().getParcelable("data");
				// pictureFlag still holds the slot tapped before the picture dialog opened. The
				// crop output becomes both the widget preview and the Base64 string sent at
				// registration.
				switch (pictureFlag) {
				case 1:
					_hw_front.setBitmap(photo);
					idCard_front_images = base64.bitmapToBase64(photo);
					break;
				case 2:
					_hw_behind.setBitmap(photo);
					idCard_back_images = base64.bitmapToBase64(photo);
					break;
				case 3:
					_hw_front_person.setBitmap(photo);
					idCard_person_images = base64.bitmapToBase64(photo);
					break;
				case 4:
					_hw_car.setBitmap(photo);
					car_images = base64.bitmapToBase64(photo);
					break;
				}
			}
			break;

		case CAMERA_REQUESTCODE:
			// A cancelled camera wrote no photo, so there is nothing to crop.
			if (resultCode != RESULT_OK) {
				break;
			}
			// Reading EXIF and re-encoding a full camera photo runs off the main thread.
			// Const.TMPFILE must still hold the path set in selectFromCamera.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// readPictureDegree reports 0 when the EXIF data has no rotation or cannot be
					// read, and then the file is left as taken.
					int degree = readPictureDegree(Const.TMPFILE);
					if (degree != 0) {
						rotateBitmap(degree);
					}
					// The hide is posted through handler, so the dialog is touched from the main
					// thread rather than this worker thread.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							waitDialog.hide();
						}
					}, 100);
					// The crop screen receives the temp file, which rotateBitmap may have
					// rewritten in place.
					startPhotoZoom(Uri.fromFile(new File(Const.TMPFILE)));
				}
			}).start();

			break;
		// 相册
		case ALBUM_REQUESTCODE:
			if (data != null) {
				// 得到图片的全路径
				Uri selectedImage = data.getData();
				// The image's file path is looked up through the MediaStore DATA column of the
				// returned content URI.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				// If the item has a file path, it goes straight to cropping. Otherwise its bytes
				// are copied into a local file first.
				if (picturePath != null) {
					startPhotoZoom(Uri.fromFile(new File(picturePath)));
					cursor.close();
				} else {
					cursor.close();
					// A stale tmp.png from an earlier pick is removed before it is rewritten.
					File f = new File(Const.PATH_IMG + "tmp.png");
					if (f.exists()) {
						f.delete();
					}
					new Thread(new Runnable() {

						@Override
						public void run() {
							Bitmap bitmap = null;
							try {
								bitmap = BitmapFactory
										.decodeStream(getContentResolver()
												.openInputStream(selectedImage));
								// An item that is no image decodes to null and fails as an unreadable
								// one does.
								if (bitmap == null) {
									throw new IOException("not an image: " + selectedImage);
								}
								BufferedOutputStream bos = new BufferedOutputStream(
										new FileOutputStream(new File(
												Const.PATH_IMG + "tmp.png")));
								// Written as JPEG at quality 80, even though the file is named
								// tmp.png.
								bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
								bos.flush();
								bos.close();
							} catch (IOException e) {
								e.printStackTrace();
								handler.post(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(context(), "获取图库文件失败", Toast.LENGTH_SHORT)
												.show();
										waitDialog.hide();
									}
								});
								// Returning here means no crop screen opens after a failed read or
								// write.
								return;
							}
							// Only after the copy is written is the decoded bitmap freed and the
							// crop launch posted back to the main thread.
							bitmap.recycle();
							System.gc();
							handler.post(new Runnable() {

								@Override
								public void run() {
									startPhotoZoom(Uri.fromFile(new File(
											Const.PATH_IMG + "tmp.png")));
								}
							});
						}
					}).start();
				}
			}
			break;
		default:
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hides the soft keyboard for the five text inputs before any overlay dialog opens, so the
	 * keyboard does not cover it.
	 */
	public void hideSoftKeyBoard() {
		PbUtil.hideSoftInput(_et_acreage);
		PbUtil.hideSoftInput(_et_realName);
		PbUtil.hideSoftInput(_et_userAge);
		PbUtil.hideSoftInput(_et_pwd);
		PbUtil.hideSoftInput(_et_repwd);
	}

	@Override
	public void onBindListener() {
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
				// The area comes back as two or three "-"-separated parts. With three parts, such
				// as "P-C-A", the province row is shown with P, C and A. With two parts, such as
				// "C-A", the province row is hidden and the parts fill city and area.
				pca = areaDialog.getArea();
				String[] ary = PbUtil.subString(pca, "-");
				if (ary.length == 3) {
					_tv_province.setVisibility(View.VISIBLE);
					_view_provice.setVisibility(View.VISIBLE);
					_tv_province.setText(ary[0]);
					_tv_city.setText(ary[1]);
					_tv_area.setText(ary[2]);
				} else {
					_tv_province.setVisibility(View.GONE);
					_view_provice.setVisibility(View.GONE);
					_tv_city.setText(ary[0]);
					_tv_area.setText(ary[1]);
				}
				areaDialog.hide();
			}
		});
		_ly_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyBoard();
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.alpha_out);
			}
		});
		_ly_choce_work_time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyBoard();
				workTimeDialog.show();
			}
		});
		_ly_time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyBoard();
				workTimeDialog.show();
			}
		});
		workTimeDialog.setOkclick(new ItemClickListener() {

			@Override
			public void click(View v) {
				workTime = workTimeDialog.getBirh();
				// The dialog's value must split into exactly three parts, year-month-day, because
				// indexes 0 to 2 are read.
				String[] ary = PbUtil.subString(workTime, "-");
				_tv_year.setText(ary[0]);
				_tv_month.setText(ary[1]);
				_tv_day.setText(ary[2]);
				workTimeDialog.hide();
			}
		});
		// Each of the four photo widgets records its slot number and then opens the same picture
		// dialog, which lets the user choose gallery or camera.
		_hw_front.setImClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyBoard();
				pictureFlag = 1;
				picDialog.show();
			}
		});
		_hw_behind.setImClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyBoard();
				pictureFlag = 2;
				picDialog.show();
			}
		});
		_hw_front_person.setImClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyBoard();
				pictureFlag = 3;
				picDialog.show();
			}
		});
		_hw_car.setImClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyBoard();
				pictureFlag = 4;
				picDialog.show();
			}
		});
		// The picture dialog's two buttons start either the album picker or the camera, and each
		// closes the dialog.
		picDialog.setPicClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectPic();
				picDialog.hide();
			}
		});
		picDialog.setPhotoClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectFromCamera();
				picDialog.hide();
			}
		});
		_ly_choce_payWay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyBoard();
				payWayDialog.show();
			}
		});
		payWayDialog.setOkclick(new ItemClickListener() {
			@Override
			public void click(View v) {
				payWayDialog.hide();
				// The chosen billing value is written to the label, and the register button later
				// reads it back as payWay.
				_tv_pay_way.setText(payWayDialog.getBill());
			}
		});
		_ly_choce_payTime.setOnClickListener(new OnClickListener() {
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
				_tv_pay_time.setText(payTimeDialog.getBill());
			}
		});
		_tv_user_service_agreement.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				waitDialog.show();
				// The agreement screen always opens. With state 1 it gets the URL from data.URL;
				// after an exception or any other state it gets an empty ID.
				service.helpAndLaw("law", new OnWebCallback() {

					@Override
					public void onException() {
						waitDialog.hide();
						Intent intent = new Intent(context(),
								InformationDetialActivity.class);
						intent.putExtra(InformationDetialActivity.TITLE, "用户服务协议");
						intent.putExtra(InformationActivity.INFORMATION_ID, "");
						startActivity(intent);
						overridePendingTransition(R.anim.alpha_in,
								R.anim.no_anim);
					}

					@Override
					public void onCallback(JSONObject obj)
							throws JSONException {
						waitDialog.hide();
						if (obj.getInt("state") == 1) {
							Intent intent = new Intent(context(),
									InformationDetialActivity.class);
							intent.putExtra(InformationDetialActivity.TITLE, "用户服务协议");
							intent.putExtra(InformationActivity.INFORMATION_ID,
									obj.getJSONObject("data").getString("URL"));
							startActivity(intent);
							overridePendingTransition(R.anim.alpha_in,
									R.anim.no_anim);
						} else {
							Intent intent = new Intent(context(),
									InformationDetialActivity.class);
							intent.putExtra(InformationDetialActivity.TITLE, "用户服务协议");
							intent.putExtra(InformationActivity.INFORMATION_ID, "");
							startActivity(intent);
							overridePendingTransition(R.anim.alpha_in,
									R.anim.no_anim);
						}
					}
				});
			}
		});
		_btn_register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Validation runs in order: every field is filled, the password has at least 6
				// characters, and both password entries match. Only the first failure is shown.
				final String userName = _et_realName.getText().toString()
						.trim();
				String age = _et_userAge.getText().toString().trim();
				String pwd = _et_pwd.getText().toString().trim();
				String repwd = _et_repwd.getText().toString().trim();
				final String acreage = _et_acreage.getText().toString().trim();
				String payWay = _tv_pay_way.getText().toString().trim();
				String payTime = _tv_pay_time.getText().toString().trim();
				String address = _et_detail_address.getText().toString().trim();
				if (!isComplete(address, userName, age, pwd, repwd, acreage,
						payWay, payTime)) {
					PbUtil.showMsg(context(), "请将信息填写完整!");
				} else if (pwd.length() < 6) {
					PbUtil.showMsg(context(), "密码长度不能小于6位！");
				} else if (!pwd.equals(repwd)) {
					PbUtil.showMsg(context(), "输入的密码不匹配！");
				} else {
					// The geocoding city is the province text while the province row is visible.
					// For a two-part area, when that row is hidden, it is the city text.
					String city;
					if (_tv_province.getVisibility() == View.GONE) {
						city = _tv_city.getText().toString();
					} else {
						city = _tv_province.getText().toString();
					}
					// The street-level query is the area name followed directly by the typed
					// detail address, with no separator.
					String detailAddress = _tv_area.getText().toString()
							+ _et_detail_address.getText().toString();
					waitDialog.show();
					// Geocoding is asynchronous. The wait dialog stays up until onGetGeoCodeResult
					// either hides it on failure or hands off to registerC.
					geoCoder.geocode(new GeoCodeOption().city(city).address(
							detailAddress));
				}
			}
		});
		super.onBindListener();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A null result or any error code stops registration, so no request is sent without
		// coordinates.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			waitDialog.hide();
			PbUtil.showMsg(context(), "抱歉！未能找到您输入的地址！");
			return;
		}
		// Fields are read again when the geocode answer arrives, so edits made while waiting are
		// the ones submitted.
		final String userName = _et_realName.getText().toString().trim();
		String sex;
		if (_radioFemale.isChecked()) {
			sex = "女";
		} else {
			sex = "男";
		}
		final String age = _et_userAge.getText().toString().trim();
		final String repwd = _et_repwd.getText().toString().trim();
		// The stored address is the area string plus the detail text, for example "P-C-A" and "No.
		// 5" become "P-C-A-No. 5".
		final String address = pca + "-"
				+ _et_detail_address.getText().toString().trim();
		final String acreage = _et_acreage.getText().toString().trim();
		final String payWay = _tv_pay_way.getText().toString().trim();
		final String payTime = _tv_pay_time.getText().toString().trim();
		latitude = result.getLocation().latitude;
		longitude = result.getLocation().longitude;
		// repwd is passed in the password position. The button handler already checked that it
		// equals pwd.
		registerC(userName, sex, age, repwd, acreage, payWay, payTime, address);
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
	}

	/**
	 * Sends the form with the stored phone, role, workTime, four Base64 images and coordinates,
	 * and passes empty strings in the other positions.
	 */
	protected void registerC(String userName, String sex, String age,
			String pwd, String acreage, String payWay, String payTime,
			String address) {
		waitDialog.show();
		service.register(phoneNumber, role, userName, sex, age, address, pwd,
				workTime, "", "", "", "", "", idCard_front_images,
				idCard_back_images, idCard_person_images, car_images, "", "",
				acreage, payWay, payTime, longitude, latitude, "",
				new OnWebCallback() {

					@Override
					public void onException() {
						waitDialog.hide();
						PbUtil.showMsg(context(), "服务器出现问题");
					}

					@Override
					public void onCallback(JSONObject obj)
							throws JSONException {
						waitDialog.hide();
						// With state 1, the screen opens MapActivity and finishes itself. With any
						// other state, it shows the server's msg text and stays on the form.
						if (obj.getInt("state") == 1) {
							PbUtil.showMsg(context(), "用户信息提交成功，请等待信息审核！");
							Intent intent = new Intent(context(),
									MapActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.alpha_in,
									R.anim.no_anim);
							finish();
						} else {
							PbUtil.showMsg(context(), obj.getString("msg"));
						}
					}
				});
	}

	/**
	 * Returns true only when every listed field and also workTime, the picked area and all four
	 * image strings are non-empty; the register button treats false as "incomplete".
	 */
	protected boolean isComplete(String address, String userName, String age,
			String pwd, String repwd, String acreage, String payWay,
			String payTime) {
		if ("".equals(address) || "".equals(userName) || "".equals(age)
				|| "".equals(pwd) || "".equals(repwd) || "".equals(acreage)
				|| "".equals(workTime) || "".equals(idCard_front_images)
				|| "".equals(idCard_back_images)
				|| "".equals(idCard_person_images) || "".equals(car_images)
				|| "".equals(payWay) || "".equals(payTime) || pca == null) {
			return false;
		}
		return true;
	}

	protected void selectFromCamera() {
		Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Const.TMPFILE is a shared static, set here and read again when the camera result
		// arrives. A second capture before that result would replace it.
		Const.TMPFILE = Environment.getExternalStorageDirectory() + "/"
				+ getPhotoFileName();
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Const.TMPFILE)));
		startActivityForResult(cameraIntent, CAMERA_REQUESTCODE);
	}

	protected void selectPic() {
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setType("image/*");
		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		intent.setAction(Intent.ACTION_GET_CONTENT);
		/* 取得相片后返回本画面 */
		startActivityForResult(intent, ALBUM_REQUESTCODE);
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is literal text, so names have the form IMG_yyyyMMdd_HHmmss.png. Two
		// captures in the same second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".png";
	}

	/**
	 * 裁剪照片
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Aspect 1:1 and equal output sizes give a square crop a third of the screen width wide,
		// for example 360 by 360 on a 1080-pixel-wide screen.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", SystemParams.SCREEN_WIDTH / 3);
		intent.putExtra("outputY", SystemParams.SCREEN_WIDTH / 3);
		// 是否将数据保留在Bitmap中返回
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 得到图片的旋转角度
	 * 
	 * @param path
	 *            图片路径
	 * @return 图片旋转角度
	 */
	public int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotation tags map to angles. Normal, flipped or missing
			// orientations leave 0, and so does an IOException.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转图片并覆盖保存到临时文件
	 * 
	 * @param degrees
	 *            图片旋转角度
	 */
	public void rotateBitmap(int degrees) {
		// 缩放成原来的1/2
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// A sample size of 2 halves each dimension, so a 4000x3000 photo decodes as 2000x1500, and
		// the rewritten file keeps that smaller size.
		opt.inSampleSize = 2;
		Bitmap bitmap = BitmapFactory.decodeFile(Const.TMPFILE, opt);
		// A zero angle or a file that cannot be decoded leaves the temp file untouched.
		if (degrees == 0 || null == bitmap) {
			return;
		}
		Matrix matrix = new Matrix();
		// Rotation is about the bitmap's centre, and createBitmap with filtering true produces the
		// rotated copy at its new width and height.
		matrix.setRotate(degrees, bitmap.getWidth() / 2,
				bitmap.getHeight() / 2);
		Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		if (null != bitmap) {
			bitmap.recycle();
		}
		// The same path is deleted and then rewritten as JPEG at quality 100, so later readers of
		// Const.TMPFILE see the rotated image.
		File f = new File(Const.TMPFILE);
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream fos = new FileOutputStream(f);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			bmp.recycle();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
