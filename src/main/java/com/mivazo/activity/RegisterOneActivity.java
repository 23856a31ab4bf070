/*
 * Runs the first registration screen, which collects a phone number, an SMS code, an identity and,
 * for the personal identity only, a password. The code button checks the phone number and requests
 * a code. After that, a 60-second RegisterCodeTimer drives the button label through mCodeHandler.
 * The next button checks the input and asks the server to verify the code. On success, a personal
 * user is registered, logged in, stored in SQLite and has a location reported before MapActivity
 * opens, while other identities move to a follow-up registration screen. Each call that shows
 * waitDialog hides it again in both of its callbacks.
 */
package com.mivazo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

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
import com.mivazo.common.RegisterCodeTimer;
import com.mivazo.dialog.BillDialog;
import com.mivazo.dialog.WaitDialog;
import com.mivazo.listener.ItemClickListener;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterOneActivity extends BaseActivity {

	/** 身份选择 ***/
	public static String[] identitys = { "个人", "单位", "物业", "回收商", "废品站" };
	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;
	@XML(id = R.id.ly_back)
	private LinearLayout _ly_back;
	@XML(id = R.id.et_phone)
	private EditText _et_phone;
	@XML(id = R.id.et_verif_code)
	private EditText _et_verif_code;
	@XML(id = R.id.ly_choce_identity)
	private LinearLayout _ly_choce_identity;
	@XML(id = R.id.tv_identity)
	private TextView _tv_identity;
	@XML(id = R.id.ly_identity_content)
	private LinearLayout _ly_identity_content;
	@XML(id = R.id.et_pwd)
	private EditText _et_pwd;
	@XML(id = R.id.et_repwd)
	private EditText _et_repwd;
	@XML(id = R.id.btn_yanzhengma)
	private Button _btn_yanzhengma;
	@XML(id = R.id.btn_next)
	private Button _btn_next;
	@XML(id = R.id.tv_userServiceAgreement)
	private TextView _tv_userServiceAgreement;
	@XML(id = R.id.ly_pwd)
	private LinearLayout _ly_pwd;
	@XML(id = R.id.ly_rePwd)
	private LinearLayout _ly_rePwd;
	@XML(id = R.id.view_01)
	private View _view_01;
	@XML(id = R.id.view_02)
	private View _view_02;
	/**
	 * Intent extra keys: PHONE_NUMBER carries the trimmed phone and ROLE carries the role code
	 * chosen in judgeIdentifyCode.
	 */
	public static String PHONE_NUMBER = "PHONE_NUMBER";
	public static String ROLE = "ROLE";

	private WaitDialog waitDialog;
	private WebService service;
	private RegisterCodeTimer registerCodeTimer;
	private SQlite sqlite;
	private GradientDrawable select;
	private GradientDrawable unselect;
	private BillDialog identityDialog;

	/**
	 * Runs reportLocation with the uid string that login posts under what == 1. Going through the
	 * handler queues the report instead of running it inside the login callback.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 返回用户信息进行定位
			if (msg.what == 1) {
				reportLocation(msg.obj.toString());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.activity_register_one);
	}

	private void initView() {
		waitDialog = new WaitDialog(context());
		identityDialog = new BillDialog(context(), 4);
		identityDialog.addTo(_ly_main);
		waitDialog.addTo(_ly_main);
	}

	@Override
	public void onBindData() {
		initView();
		// The timer runs 60000 ms in 1000 ms steps and receives both the countdown suffix and the
		// label to restore when it ends. It reports back through mCodeHandler.
		registerCodeTimer = new RegisterCodeTimer(60000, 1000, mCodeHandler,
				" s 后重发", "获取验证码");
		service = new WebService(context());
		sqlite = new SQlite(this, "cityMine_db");
		super.onBindData();
	}

	@Override
	protected void onStart() {
		// Builds the timer only when it is still null, so a timer exists for onDestroy to cancel.
		if (registerCodeTimer == null) {
			registerCodeTimer = new RegisterCodeTimer(60000, 1000,
					mCodeHandler, " s 后重发", "获取验证码");

		}
		super.onStart();
	}

	@Override
	public void onDestroy() {
		registerCodeTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Hides the keyboard through the phone and code fields before the identity dialog opens or a
	 * code is requested.
	 */
	private void hideSoftKeyBoard() {
		PbUtil.hideSoftInput(_et_phone);
		PbUtil.hideSoftInput(_et_verif_code);
	}

	@Override
	public void onBindListener() {
		_tv_userServiceAgreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取用户注册协议
				service.helpAndLaw("law", new OnWebCallback() {

					@Override
					public void onException() {
						Intent intent = new Intent(context(),
								InformationDetialActivity.class);
						intent.putExtra(InformationDetialActivity.TITLE, "用户注册协议");
						intent.putExtra(InformationActivity.INFORMATION_ID, "");
						startActivity(intent);
						overridePendingTransition(R.anim.alpha_in,
								R.anim.no_anim);
					}

					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						// 获取用户服务协议成功
						if (obj.getInt("state") == 1) {
							Intent intent = new Intent(context(),
									InformationDetialActivity.class);
							intent.putExtra(InformationDetialActivity.TITLE, "用户注册协议");
							intent.putExtra(InformationActivity.INFORMATION_ID,
									obj.getJSONObject("data").getString("URL"));
							startActivity(intent);
							overridePendingTransition(R.anim.alpha_in,
									R.anim.no_anim);
						}
						// 获取用户服务协议失败
						else {
							Intent intent = new Intent(context(),
									InformationDetialActivity.class);
							intent.putExtra(InformationDetialActivity.TITLE, "用户服务协议");
							intent.putExtra(InformationActivity.INFORMATION_ID,
									"");
							startActivity(intent);
							overridePendingTransition(R.anim.alpha_in,
									R.anim.no_anim);
						}
					}
				});
			}
		});

		_ly_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.no_anim,
						R.anim.abc_fade_out);
			}
		});

		_ly_choce_identity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyBoard();
				identityDialog.show();
			}
		});

		// The chosen identity also sets the screen's mode. 个人 shows the password rows and labels
		// the button 注   册, and any other choice hides them and labels it 下一步. The next button
		// later reads that label back to pick its checks.
		identityDialog.setOkclick(new ItemClickListener() {

			@Override
			public void click(View v) {
				identityDialog.hide();
				_tv_identity.setText(identityDialog.getBill());

				if (identityDialog.getBill().equals("个人")) {
					_btn_next.setText("注   册");
					_ly_pwd.setVisibility(View.VISIBLE);
					_ly_rePwd.setVisibility(View.VISIBLE);
					_view_01.setVisibility(View.VISIBLE);
					_view_02.setVisibility(View.VISIBLE);
				} else {
					_btn_next.setText("下一步");
					_ly_pwd.setVisibility(View.GONE);
					_ly_rePwd.setVisibility(View.GONE);
					_view_01.setVisibility(View.GONE);
					_view_02.setVisibility(View.GONE);

				}
			}
		});

		_btn_yanzhengma.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The phone is trimmed first, so input made only of spaces counts as empty;
				// FormatTool.isMobileNO decides whether the format is valid.
				String phone = _et_phone.getText().toString().trim();
				if ("".equals(phone)) {
					PbUtil.showMsg(context(), "请输入手机号");
				} else if (!FormatTool.isMobileNO(phone)) {
					PbUtil.showMsg(context(), "手机格式不正确");

				} else {
					hideSoftKeyBoard();
					getIdentifyCode(phone);
				}
			}
		});

		_btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("".equals(_et_phone.getText().toString())) {
					PbUtil.showMsg(context(), "请输入手机号");
				} else if ("".equals(_et_verif_code.getText().toString())) {
					PbUtil.showMsg(context(), "请输入验证码");
				} else if ("".equals(_tv_identity.getText().toString())) {
					PbUtil.showMsg(context(), "请选择身份");
				} else {

					// 注册类型是注册
					if (_btn_next.getText().toString().trim().equals("注   册")) {

						String pwd = _et_pwd.getText().toString().trim();
						String rePwd = _et_repwd.getText().toString().trim();

						if ("".equals(pwd) || "".equals(rePwd)) {
							PbUtil.showMsg(context(), "请输入密码！");
							return;
						}

						// Six characters is the minimum, so a password such as "abc12" (five
						// characters) is rejected here before any server call.
						if (pwd.length() < 6) {
							PbUtil.showMsg(context(), "密码过于简单！");
							return;
						}

						if (!rePwd.equals(pwd)) {
							PbUtil.showMsg(context(), "输入的密码不匹配！");
							return;
						}

					}

					// Non-personal identities skip every password check and go straight to code
					// verification.
					judgeIdentifyCode(_et_verif_code.getText().toString()
							.trim());
				}
			}
		});
		super.onBindListener();
	}

	/**
	 * 验证验证码
	 * 
	 * @param validCode
	 *            验证码
	 */
	protected void judgeIdentifyCode(String validCode) {
		waitDialog.show();
		service.judgeIdentifyCode(this._et_phone.getText().toString().trim(),
				validCode, new OnWebCallback() {

					@Override
					public void onException() {
						waitDialog.hide();
						PbUtil.showMsg(context(), "服务器出现问题");
					}

					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						waitDialog.hide();
						String role = _tv_identity.getText().toString()
								.trim();
						String phone_number = _et_phone.getText().toString()
								.trim();
						Intent intent = null;
						// 判断验证码是否过期
						if (obj.getInt("state") == 1) {
							initIdentityLayout();

							// 个人 stays on this screen and registers directly, so the fields are
							// not cleared; registerA and login still read the password field.
							if (role.equals("个人")) {
								registerA(phone_number);
								
							} else {

								// Maps the identity text to a role code and target screen: 流动回收
								// and 社区回收 go to RegisterB1B2Activity as B1 and B2, 单位 goes to
								// RegisterB3Activity as B3, and 废品站 goes to RegisterCActivity as
								// C.
								if (role.equals("流动回收")) {
									intent = new Intent(context(),
											RegisterB1B2Activity.class);
									intent.putExtra(ROLE, "B1");
								} else if (role.equals("社区回收")) {
									intent = new Intent(context(),
											RegisterB1B2Activity.class);
									intent.putExtra(ROLE, "B2");
								} else if (role.equals("单位")) {
									intent = new Intent(context(),
											RegisterB3Activity.class);
									intent.putExtra(ROLE, "B3");
								} else if (role.equals("废品站")) {
									intent = new Intent(context(),
											RegisterCActivity.class);
									intent.putExtra(ROLE, "C");
								}

								intent.putExtra(PHONE_NUMBER,
										phone_number);
								startActivity(intent);
								
								// The fields are cleared after the next screen starts, so coming
								// back shows an empty form.
								_et_phone.setText("");
								_et_verif_code.setText("");
								_tv_identity.setText("");
							}

							// Re-enables the code button once the code has been accepted; the countdown runs on.
							registerCodeTimer.sendEndMessage();
						}
						// 验证码过期
						else {
							PbUtil.showMsg(context(), obj.getString("msg"));
						}
					}
				});
	}

	/**
	 * 注册用户
	 * 
	 * @param phone
	 *            手机号
	 */
	protected void registerA(String phone) {
		// Registers identity type A with every company field empty and both coordinates at 0.0.
		// Only the phone and the password field carry data.
		waitDialog.show();
		service.register(phone, // 手机号
				"A", // 身份类型
				"",// 回收员类型
				"",// 单位类型
				"",// 综合办理
				"",// 单位属性
				_et_pwd.getText().toString().trim(),// 密码
				"", // 单位校验码
				"", // 纳税人识别号
				"", // 登记注册码
				"",// 组织结构代码
				"",// 工商信息统一码
				"",// 经办人姓名
				"",// 法人代表姓名
				"",// 法人代表身份证
				"",// 单位名称
				"", // 经营范围
				"",// 联系人
				"",// 经营年份
				"", // 正面工商证件
				"", // 反面工商证件
				"", // 反面工商证件
				0.0,// 经纬度
				0.0,// 经纬度
				"", // 村名
				new OnWebCallback() {

					@Override
					public void onException() {
						PbUtil.showMsg(context(), "服务器出现问题");
						hideSoftKeyBoard();
						waitDialog.hide();
					}

					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						waitDialog.hide();
						// 注册成功
						if (obj.getInt("state") == 1) {
							// Success logs in at once with the same phone and the current password
							// field, so that field must still hold the registered value.
							login(phone, _et_pwd.getText().toString().trim());
						}
						// 注册失败。
						else {
							PbUtil.showMsg(context(), obj.getString("msg"));
						}
					}
				});
	}

	/**
	 * 登陆
	 * 
	 * @param phone
	 *            手机号
	 * @param pwd
	 *            密码
	 */
	protected void login(String phone, String pwd) {
		waitDialog.show();
		// Every ':' is stripped from the MAC here, while reportLocation sends PbUtil.getMac
		// unchanged. MapActivity.mylocation must already be set, because both of its coordinates
		// are read at once.
		service.login(PbUtil.getMac(context()).replaceAll(":", ""), phone, pwd,
				MapActivity.mylocation.getLongitude(),
				MapActivity.mylocation.getLatitude(), new OnWebCallback() {

					@Override
					public void onException() {
						PbUtil.showMsg(context(), "服务器出现问题");
						waitDialog.hide();
					}

					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						waitDialog.hide();
						// 登陆成功
						if (obj.getInt("state") == 1) {
							// 激活极光推送
							JPushInterface
									.resumePush(getApplicationContext());

							JSONObject person = obj.getJSONObject("data");

							// Stores the server's user record in SQLite. uid and village are
							// turned into strings, and user ID and region are stored empty. A
							// missing key makes getString or getInt throw JSONException, which
							// ends the callback before the password is saved.
							sqlite.insertMyInfo(
							// 链上用户ID
									person.getLong("uid") + "",
									// 用户ID
									"",
									// 用户名
									person.getString("username"),
									// 电话号码
									person.getString("telephone"),
									// 用户图片
									person.getString("headImage"),
									// 用户区域
									"",
									// 年龄
									person.getString("age"),
									// 地址
									person.getString("address"),
									// 纬度
									person.getString("latitude"),
									// 经度
									person.getString("longitude"),
									// 性别
									person.getString("sex"),
									// 可预约时间
									person.getString("workTime"),
									// 支付方式 位
									person.getString("pay_type"),
									// 支付期限
									person.getString("pay_timeline"),
									// 经营地
									person.getString("company_area"),
									// 公司名
									person.getString("company_name"),
									// 公司属性
									person.getString("company_property"),
									// 公司类型
									person.getString("company_type"),
									// 传真
									person.getString("company_fax"),
									// 正面工商证件
									person.getString("company_ticket"),
									// 积分
									person.getString("integration"),
									// 类型
									person.getString("type"),
									// 村名
									person.getInt("village") + "",
									// MAC账号
									person.getString("macId"));

							// Saves the password under PWD and clears forcedOffline. It then
							// reloads CityMineApplication.user from SQLite, so reportLocation
							// reads the fresh record.
							FormatTool.saveString(context(), pwd, "PWD");
							FormatTool.saveBoolStatus(context(), false, "forcedOffline");
							CityMineApplication.user = sqlite.getUser();

							// 开始定位
							Message message = new Message();
							message.what = 1;
							message.obj = person.getLong("uid") + "";
							// Hands the uid to mHandler, which calls reportLocation with it.
							mHandler.sendMessage(message);
						}
						// 登陆失败
						else {
							PbUtil.showMsg(context(), obj.getString("msg"));
						}
					}
				});
	}

	/**
	 * 汇报用户位置
	 * 
	 * @param user_id
	 *            用户ID
	 */
	protected void reportLocation(final String user_id) {
		waitDialog.show();
		double longitude;
		double latitude;

		// How the coordinates are chosen: with no stored user, or a user whose type is not A, the
		// live location is used. A type-A user with a non-empty address uses the stored longitude
		// and latitude, parsed with Double.valueOf, which throws on a non-numeric string. A type-A
		// user with an empty address falls back to the live location.
		if (CityMineApplication.user.isNull()) {
			longitude = MapActivity.mylocation.getLongitude();
			latitude = MapActivity.mylocation.getLatitude();
		} else {

			if (CityMineApplication.user.getString("type").equals("A")) {
				if ("".equals(CityMineApplication.user.getString("address"))) {
					longitude = MapActivity.mylocation.getLongitude();
					latitude = MapActivity.mylocation.getLatitude();
				} else {
					longitude = Double.valueOf(CityMineApplication.user
							.getString("longitude"));
					latitude = Double.valueOf(CityMineApplication.user
							.getString("latitude"));
				}
			} else {
				longitude = MapActivity.mylocation.getLongitude();
				latitude = MapActivity.mylocation.getLatitude();
			}

		}

		// The position chosen above is sent latitude first, both as strings; cache status "1" and
		// week values 1.
		service.reportLocation(
		// 用户ID
				user_id,
				// 纬度
				String.valueOf(latitude),
				// 经度
				String.valueOf(longitude),
				// 缓存状态
				"1",
				// 用户MAC地址
				PbUtil.getMac(context()),
				// 缓存周的可预约时间
				1,
				// 缓存周
				1, new OnWebCallback() {

					@Override
					public void onException() {
						waitDialog.hide();
						PbUtil.showMsg(context(), "服务器出现问题");
					}

					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						waitDialog.hide();
						// Only state 1 broadcasts MapActivity.BROAD and opens the map; any other
						// state just closes the dialog and shows no message.
						if (obj.getInt("state") == 1) {

							context().sendBroadcast(
									new Intent(MapActivity.BROAD));
							startActivity(new Intent(context(),
									MapActivity.class));
						}
					}
				});

	}

	/**
	 * 初始化身份选择对话框布局
	 */
	protected void initIdentityLayout() {
		// Every child is cast to Button, so the content layout must hold only buttons. Each one is
		// deselected and given the unselect background.
		for (int i = 0; i < _ly_identity_content.getChildCount(); i++) {
			Button button = (Button) _ly_identity_content.getChildAt(i);
			button.setSelected(false);
			button.setBackgroundDrawable(unselect);
		}
	}

	/**
	 * 获取身份验证码
	 * 
	 * @param phone
	 *            手机号
	 */
	protected void getIdentifyCode(String phone) {
		waitDialog.show();
		// On success the button is disabled before the timer starts; the END_RUNNING message from
		// the timer re-enables it.
		service.getIdentifyCode(phone, "1", new OnWebCallback() {

			@Override
			public void onException() {
				waitDialog.hide();
				PbUtil.showMsg(context(), "服务器出现问题");
			}

			@Override
			public void onCallback(JSONObject obj) throws JSONException {
				waitDialog.hide();
				// 验证码获取成功
				if (obj.getInt("state") == 1) {
					PbUtil.showMsg(context(), "验证码获取成功！");
					_btn_yanzhengma.setEnabled(false);
					registerCodeTimer.start();
				}// 验证码获取失败
				else {
					PbUtil.showMsg(context(), obj.getString("msg"));
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler mCodeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Message 1001 carries the running countdown text from the timer. END_RUNNING carries
			// the final label and re-enables the button, and the two states use different text
			// colours.
			if (msg.what == 1001) {
				_btn_yanzhengma.setText(msg.obj.toString());
				_btn_yanzhengma.setTextColor(0xffcdcccc);
			} else if (msg.what == Const.END_RUNNING) {
				_btn_yanzhengma.setEnabled(true);
				_btn_yanzhengma.setText(msg.obj.toString());
				_btn_yanzhengma.setTextColor(0xffff7b00);
			}
		};
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag must be an Integer index into identitys, from 0 to 4. For example, tag 4
			// writes 废品站, hides the panel, gives child 4 the select background and gives every
			// other child unselect.
			int tag = (Integer) v.getTag();
			_tv_identity.setText(identitys[tag]);
			_ly_identity_content.setVisibility(View.INVISIBLE);

			for (int i = 0; i < _ly_identity_content.getChildCount(); i++) {
				if (i == tag) {
					_ly_identity_content.getChildAt(i).setBackgroundDrawable(
							select);
				} else {
					_ly_identity_content.getChildAt(i).setBackgroundDrawable(
							unselect);
				}
			}

		}
	};
}
