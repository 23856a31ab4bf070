/*
 * Collects a merchant's company details, area, bill choice and a cropped photo, turns the entered
 * address into coordinates, then sends everything in one registration call. initView sets up the
 * geocoder, the web service and four dialogs attached to _ly_main, and reads the phone number and
 * role from the launching intent. A photo comes from the camera or the gallery, goes through the
 * system crop screen, and comes back as Base64 text in company_images. The register button checks
 * the input and starts a geocode request. onGetGeoCodeResult stores latitude and longitude and
 * only then calls registerB3, so registration always follows a successful lookup. Const.TMPFILE is
 * a shared static path: selectFromCamera sets it and the camera result reads it.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * 商家注册-第三步
 * 
 */
public class RegisterB3Activity extends BaseActivity implements
		OnGetGeoCoderResultListener {

	/**
	 * Shows the cropped photo, and its image click opens the photo source dialog.
	 */
	@XML(id = R.id.hw_bill)
	private HeadWidget _hw_bill;
	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;
	@XML(id = R.id.ly_back)
	private LinearLayout _ly_back;
	@XML(id = R.id.ly_choce_address)
	private LinearLayout _ly_choce_address;
	@XML(id = R.id._ly_choce_bill)
	private LinearLayout _ly_choce_bill;
	@XML(id = R.id.tv_province)
	private TextView _tv_province;
	@XML(id = R.id.tv_user_service_agreement)
	private TextView _tv_user_service_agreement;
	@XML(id = R.id.iv_province)
	private ImageView _iv_province;
	@XML(id = R.id.tv_city)
	private TextView _tv_city;
	@XML(id = R.id.tv_area)
	private TextView _tv_area;
	@XML(id = R.id.tv_bill)
	private TextView _tv_bill;
	@XML(id = R.id.tv_phone)
	private TextView _tv_phone;
	@XML(id = R.id.et_companyName)
	private EditText _et_companyName;
	@XML(id = R.id.et_companyNature)
	private EditText _et_companyNature;
	@XML(id = R.id.et_companyClass)
	private EditText _et_companyClass;
	@XML(id = R.id.et_detail_address)
	private EditText _et_detail_address;
	@XML(id = R.id.et_pwd)
	private EditText _et_pwd;
	@XML(id = R.id.et_repwd)
	private EditText _et_repwd;
	@XML(id = R.id.et_fax)
	private EditText _et_fax;
	@XML(id = R.id.btn_register)
	private Button _btn_register;

	private WebService service;
	private PicDialog picDialog;
	private AreaDialog areaDialog;
	private BillDialog billDialog;
	private WaitDialog waitDialog;

	/**
	 * Base64 text of the last cropped photo; it stays null until a crop returns, and isComplete
	 * rejects registration while it is null.
	 */
	private String company_images;
	private String phoneNumber;
	/**
	 * Passed unchanged from the intent into the register call.
	 */
	private String role;
	/**
	 * Area text from areaDialog, split on "-" into two or three parts; it also prefixes the
	 * address sent to the server.
	 */
	private String pca;

	// 地址查询
	private GeoCoder geoCoder;
	/**
	 * Filled in onGetGeoCodeResult just before registerB3, which in this file is reached only from
	 * there.
	 */
	private double longitude;// 经度
	private double latitude;// 纬度

	// 照像返回值
	final int CAMERA_REQUESTCODE = 11;
	// 图库返回值
	final int ALBUM_REQUESTCODE = 21;
	// 图片切割返回值
	final int PHOTO_REQUEST_CUT = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.activity_register_b_three);
	}

	@Override
	public void onBindData() {
		// initView creates the dialogs and the service that the listeners bound in onBindListener
		// use, so they must exist before those listeners run.
		initView();

		super.onBindData();
	}

	/**
	 * 加载界面
	 * */
	private void initView() {

		// 查询经纬度
		geoCoder = GeoCoder.newInstance();
		// Geocode results are delivered to this activity's onGetGeoCodeResult.
		geoCoder.setOnGetGeoCodeResultListener(this);

		this.service = new WebService(this);
		waitDialog = new WaitDialog(this);
		areaDialog = new AreaDialog(this);
		billDialog = new BillDialog(this, 1);
		this.picDialog = new PicDialog(this);

		// The dialogs are added to the root layout and are shown and hidden in place rather than
		// as separate windows.
		picDialog.addTo(_ly_main);
		billDialog.addTo(_ly_main);
		waitDialog.addTo(_ly_main);
		areaDialog.addTo(_ly_main);

		// Both values come from extras keyed by RegisterOneActivity constants; a missing extra
		// yields null.
		phoneNumber = getIntent().getStringExtra(
				RegisterOneActivity.PHONE_NUMBER);
		_tv_phone.setText(phoneNumber);
		role = getIntent().getStringExtra(RegisterOneActivity.ROLE);

	}

	/**
	 * 隐藏键盘
	 * */
	private void hideSoftKeyBoard() {
		PbUtil.hideSoftInput(_et_companyClass);
		PbUtil.hideSoftInput(_et_companyName);
		PbUtil.hideSoftInput(_et_companyNature);
		PbUtil.hideSoftInput(_et_detail_address);
		PbUtil.hideSoftInput(_et_fax);
		PbUtil.hideSoftInput(_et_repwd);
		PbUtil.hideSoftInput(_et_pwd);
	}

	@SuppressWarnings("static-access")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the camera branch checks resultCode; the crop and gallery branches instead rely on
		// data being non-null.
		switch (requestCode) {
		case PHOTO_REQUEST_CUT:// 图片裁剪
			// 裁剪完毕
			if (data != null && data.getExtras() != null) {
				// The crop screen returns the bitmap in the "data" extra because startPhotoZoom
				// set return-data to true.
				Bitmap photo = data.getExtras().getParcelable("data");
				_hw_bill.setBitmap(photo); // 显示照片
				// A later crop overwrites the earlier image, so only the last photo is sent.
				company_images = base64.bitmapToBase64(photo);
			}
			break;
		case CAMERA_REQUESTCODE:// 照相
			// A cancelled camera wrote no photo, so there is nothing to crop.
			if (resultCode != RESULT_OK) {
				break;
			}
			// Reading EXIF data and rewriting the file run on a worker thread; the dialog hide is
			// posted to the handler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Const.TMPFILE is the path selectFromCamera handed to the camera as its
					// output file.
					int degree = readPictureDegree(Const.TMPFILE);
					if (degree != 0) {
						rotateBitmap(degree);
					}
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							waitDialog.hide();
						}
					}, 100);

					startPhotoZoom(Uri.fromFile(new File(Const.TMPFILE)));

				}
			}).start();

			break;
		case ALBUM_REQUESTCODE:// 选择图库
			if (data != null) {
				Uri selectedImage = data.getData();
				// Asks the media provider for the file path behind the chosen content URI.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);

				// A null path means the item has no file behind it, so its stream is copied to
				// tmp.png and that copy is cropped instead.
				if (null != picturePath) {
					startPhotoZoom(Uri.fromFile(new File(picturePath)));
					cursor.close();

				} else {
					cursor.close();
					// Removes any earlier copy so that the stream below writes a fresh file.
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

								// Stored as JPEG data at quality 80, even though the file is named
								// .png.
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
								// On a source that cannot be read or copied the crop is not started;
								// the toast and dialog hide go through the handler on the UI thread.
								return;
							}

							// The crop reads the file, not this bitmap, so it can be freed once
							// the copy is written.
							bitmap.recycle();
							System.gc();
							// The crop activity is started on the UI thread through the handler.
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
		}
		// The base class sees every result, including those for the request codes handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBindListener() {
		_ly_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyBoard();
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.alpha_out);
			}
		});

		_ly_choce_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyBoard();
				areaDialog.show();
			}
		});

		areaDialog.setOkclick(new ItemClickListener() {

			@Override
			public void click(View v) {
				// With "X-Y-Z", province shows X, city Y and area Z; with "Y-Z" the province views
				// are hidden, city shows Y and area shows Z.
				pca = areaDialog.getArea();
				String[] ary = PbUtil.subString(pca, "-");
				if (ary.length == 3) {
					_tv_province.setVisibility(View.VISIBLE);
					_iv_province.setVisibility(View.VISIBLE);
					_tv_province.setText(ary[0]);
					_tv_city.setText(ary[1]);
					_tv_area.setText(ary[2]);
				} else {
					_tv_province.setVisibility(View.GONE);
					_iv_province.setVisibility(View.GONE);
					_tv_city.setText(ary[0]);
					_tv_area.setText(ary[1]);
				}
				areaDialog.hide();
			}
		});

		_ly_choce_bill.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyBoard();
				billDialog.show();
			}
		});

		billDialog.setOkclick(new ItemClickListener() {

			@Override
			public void click(View v) {
				// The text shown here is what the register button checks and sends as the bill.
				_tv_bill.setText(billDialog.getBill());
				billDialog.hide();
			}
		});

		_hw_bill.setImClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyBoard();
				picDialog.show();
			}
		});

		picDialog.setPicClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectPic();
				picDialog.hide();
			}
		});

		picDialog.setPhotoClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectFromCamera();
				picDialog.hide();
			}
		});

		_tv_user_service_agreement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				waitDialog.show();
				// Whatever the outcome, the agreement page opens. Only a reply with state 1 passes
				// data.URL as the information id; an exception or any other state passes an empty
				// id.
				service.helpAndLaw("law", new OnWebCallback() {

					@Override
					public void onException() {
						waitDialog.hide();
						Intent intent = new Intent(context(),
								InformationDetialActivity.class);
						intent.putExtra(InformationDetialActivity.TITLE, "用户服务协议");
						intent.putExtra(InformationActivity.INFORMATION_ID, "");
						startActivity(intent);
						overridePendingTransition(R.anim.alpha_in, R.anim.no_anim);
					}

					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						waitDialog.hide();
						if (obj.getInt("state") == 1) {
							Intent intent = new Intent(context(),
									InformationDetialActivity.class);
							intent.putExtra(InformationDetialActivity.TITLE, "用户服务协议");
							intent.putExtra(
									InformationActivity.INFORMATION_ID,
									obj.getJSONObject("data").getString("URL"));
							startActivity(intent);
							overridePendingTransition(R.anim.alpha_in, R.anim.no_anim);
						} else {
							Intent intent = new Intent(context(),
									InformationDetialActivity.class);
							intent.putExtra(InformationDetialActivity.TITLE, "用户服务协议");
							intent.putExtra(InformationActivity.INFORMATION_ID, "");
							startActivity(intent);
							overridePendingTransition(R.anim.alpha_in, R.anim.no_anim);
						}
					}
				});
			}
		});

		_btn_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String companyName = _et_companyName.getText().toString()
						.trim();
				String companyNature = _et_companyNature.getText().toString()
						.trim();
				String companyClass = _et_companyClass.getText().toString()
						.trim();
				String companyFax = _et_fax.getText().toString().trim();
				String companyBill = _tv_bill.getText().toString().trim();
				String pwd = _et_pwd.getText().toString().trim();
				String repwd = _et_repwd.getText().toString().trim();
				String address = _et_detail_address.getText().toString().trim();
				// The checks run in order: completeness, then length, then match. For example,
				// "abc12" typed twice is rejected for length before the match is tested.
				if(!isComplete(address, companyBill, companyClass,
						companyFax, companyName, companyNature, pwd)){
					PbUtil.showMsg(context(), "请将信息填写完整！");
				}else if(pwd.length() < 6){
					PbUtil.showMsg(context(), "密码长度不能小于6位!");
				}else if(!pwd.equals(repwd)){
					PbUtil.showMsg(context(), "输入的密码不匹配！");
				}else{
					String city;
					// The geocode city is the province when it is shown, otherwise the city; for
					// "X-Y-Z" this gives X, and for "Y-Z" it gives Y.
					if (_tv_province.getVisibility() == View.GONE) {
						city = _tv_city.getText().toString();
					} else {
						city = _tv_province.getText().toString();
					}
					// City, area and the untrimmed detail text are joined with no separator to
					// form the geocode query.
					String detailAddress = _tv_city.getText().toString()
							+ _tv_area.getText().toString()
							+ _et_detail_address.getText().toString();
					waitDialog.show();
					// Registration continues in onGetGeoCodeResult, and the wait dialog stays up
					// until that callback hides it.
					geoCoder.geocode(new GeoCodeOption().city(city)
							.address(detailAddress));
				}
			}
		});
		super.onBindListener();
	}

	/**
	 * 最终的注册方法
	 * */
	protected void registerB3(String companyBill, String companyClass,
			String companyFax, String companyName, String companyNature,
			String pwd, String address) {
		// The arguments are positional, with empty strings filling the unused fields; longitude
		// comes before latitude, and both were set by the geocode callback.
		service.register(phoneNumber, role, "", "", "", address, pwd, "",
				companyName, companyNature, companyClass, companyFax, "", "",
				"", "", "", company_images, companyBill, "", "", "", longitude,
				latitude, "", new OnWebCallback() {

					@Override
					public void onException() {
						waitDialog.hide();
						PbUtil.showMsg(context(), "服务器出现问题");
					}

					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						waitDialog.hide();
						// State 1 opens MapActivity and closes this screen; any other state shows
						// the server's msg text and keeps the form.
						if (obj.getInt("state") == 1) {
							PbUtil.showMsg(context(), "用户信息提交成功，请等待信息审核！");
							Intent intent = new Intent(context(),
									MapActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.alpha_in, R.anim.no_anim);
							finish();
						} else {
							PbUtil.showMsg(context(), obj.getString("msg"));
						}
					}
				});
	}

	/**
	 * 判断输入是否完整
	 * */
	protected boolean isComplete(String address, String companyBill,
			String companyClass, String companyFax,
			String companyName, String companyNature, String pwd) {
		// Both the empty and the null image are rejected, and so is an area not yet picked.
		return !("".equals(address) || "".equals(companyBill)
				|| "".equals(companyClass) || "".equals(companyFax)
				|| "".equals(companyName) || "".equals(companyNature)
				|| "".equals(pwd) || "".equals(company_images)
				|| "".equals(pca) || pca == null || company_images == null);
	}

	/***
	 * 相机
	 */
	protected void selectFromCamera() {
		// The camera writes its full-size picture to Const.TMPFILE on external storage, and the
		// camera result branch reads it back from there.
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Const.TMPFILE = Environment.getExternalStorageDirectory() + "/"
				+ getPhotoFileName();
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Const.TMPFILE)));
		startActivityForResult(cameraIntent, CAMERA_REQUESTCODE);
	}

	/**
	 * 图库
	 */
	protected void selectPic() {
		Intent intent = new Intent();
		intent.setType("image/*");
		// Lets the user pick any image content; the result is handled under ALBUM_REQUESTCODE.
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, ALBUM_REQUESTCODE);
	}

	/**
	 * 使用系统当前的时间加以调整作为照片的名称
	 */
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is a literal, followed by the time to the second, so two shots taken in
		// the same second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".png";
	}

	/**
	 * 功能：裁剪图片
	 */
	private void startPhotoZoom(Uri uri) {
		// Requests a square crop of SCREEN_WIDTH/3 on each side, for example 360 by 360 on a
		// screen 1080 wide. The bitmap comes back in the result extras under PHOTO_REQUEST_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", SystemParams.SCREEN_WIDTH / 3);
		intent.putExtra("outputY", SystemParams.SCREEN_WIDTH / 3);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, PHOTO_REQUEST_CUT);

	}

	public int readPictureDegree(String path) {
		// Stays 0 for a normal orientation, any other EXIF value, or a file that cannot be read.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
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

	public void rotateBitmap(int degrees) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// A sample size of 2 halves each dimension, so a 4000x3000 photo decodes as 2000x1500 and
		// the rewritten file is smaller than the original.
		opt.inSampleSize = 2;
		Bitmap bitmap = BitmapFactory.decodeFile(Const.TMPFILE, opt);
		if (degrees != 0 && bitmap != null) {
			Matrix m = new Matrix();
			// Rotates about the centre; createBitmap with this matrix sizes the result to fit, so
			// 90 or 270 degrees swaps width and height.
			m.setRotate(degrees, bitmap.getWidth() / 2,
					bitmap.getHeight() / 2);
			Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), m, true);
			if (bitmap != null) {
				bitmap.recycle();
			}
			// The original is replaced at the same path by the rotated JPEG at quality 100, so the
			// crop that follows reads an upright image.
			File f = new File(Const.TMPFILE);
			if (f.exists()) {
				f.delete();
			}
			try {
				FileOutputStream out = new FileOutputStream(f);
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
				bmp.recycle();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// On a null or failed lookup no registration is sent; the dialog is hidden and a message
		// is shown.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			waitDialog.hide();
			PbUtil.showMsg(context(), "抱歉！未能找到您输入的地址！");
			return;
		}
		String companyName = _et_companyName.getText().toString().trim();
		String companyNature = _et_companyNature.getText().toString().trim();
		String companyClass = _et_companyClass.getText().toString().trim();
		// The stored address is pca, a dash, then the trimmed detail, for example "X-Y-Z-Room 5".
		String address = pca + "-"
				+_et_detail_address.getText().toString().trim();
		String companyFax = _et_fax.getText().toString().trim();
		String companyBill = _tv_bill.getText().toString().trim();
		String pwd = _et_pwd.getText().toString().trim();
		// These fields are read by registerB3 when it builds the request.
		latitude = result.getLocation().latitude;
		longitude = result.getLocation().longitude;
		
		registerB3(companyBill, companyClass, companyFax, companyName, companyNature,
				pwd, address);
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	}
}
