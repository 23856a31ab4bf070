/*
 * Runs the app's home map screen: it shows the device position and nearby people as markers, lets
 * the user publish, resend and cancel an order under a countdown, and lets B1/B2 users switch
 * order acceptance and answer pushed orders. onBindData registers the broadcast receivers and
 * calls initData, which builds the dialogs, map, location client and sliding menu; onBindListener
 * wires the buttons. A fix reaches MyLocationListener, which, while the IS_START_LOCATION
 * preference is set, recentres once, stops the client and calls getData to load and draw nearby
 * people. JPush messages and app broadcasts drive showPushMessage and the receivers, which switch
 * the order panels through showWaitingLayout, showCompleteOrder and cancleOrderSuccess. State is
 * shared through static fields such as orderId, dialogTag and mylocation, and through preference
 * flags saved with FormatTool.
 */
package com.mivazo.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.zaltalia.frame.BObject;
import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.zaltalia.frame.widget.WDialog;
import com.zaltalia.system.SystemParams;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.CityMineApplication;
import com.mivazo.citymine.Const;
import com.mivazo.citymine.GlobalVariable;
import com.mivazo.citymine.R;
import com.mivazo.citymine.SQlite;
import com.mivazo.citymine.WebService;
import com.mivazo.common.ExampleUtil;
import com.mivazo.common.FormatTool;
import com.mivazo.common.PbUtil;
import com.mivazo.common.PlayNoticeVoice;
import com.mivazo.common.TimeFormatHelper;
import com.mivazo.dialog.AcceptOrderDialog2;
import com.mivazo.dialog.Bot2BtsDialog;
import com.mivazo.dialog.EvaluationDialog;
import com.mivazo.dialog.NomalDialog;
import com.mivazo.dialog.NoticeDialogTwo;
import com.mivazo.dialog.NoticeTwoDtialog;
import com.mivazo.dialog.WaitDialog;
import com.mivazo.listener.MySensorEventListener;
import com.mivazo.widget.MarqueTextView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends BaseActivity{
	@XML(id = R.id.fl_personal_center_img)
	private FrameLayout _fl_personal_center_img;
	@XML(id = R.id.my_bmapView)
	private MapView _my_bmapView;
	@XML(id = R.id.title_txt)
	private TextView _title_txt;
	@XML(id = R.id.personal_center_img)
	private ImageView _personal_center_img;
	@XML(id = R.id.btn_send_message)
	private Button _btn_send_message;
	@XML(id = R.id.logo_img)
	private TextView _logo_img;
	@XML(id = R.id.ly_sendMessage)
	private LinearLayout _ly_sendMessage;
	@XML(id = R.id.tv_notice)
	private MarqueTextView _tv_notice;
	@XML(id = R.id.ly_notice)
	private LinearLayout _ly_notice;
	@XML(id = R.id.btn_resend_order)
	private Button _btn_resend_order;
	@XML(id = R.id.tv_count_down)
	private TextView _tv_count_down;
	@XML(id = R.id.iv_close_notice)
	private ImageView _iv_close_notice;
	@XML(id = R.id.ly_waiting)
	private LinearLayout _ly_waiting;
	@XML(id = R.id.ly_order_receiving)
	private LinearLayout _ly_order_receiving;
	@XML(id = R.id.iv_phone)
	private View _iv_phone;
	@XML(id = R.id.view_new_order)
	private View _view_new_order;
	@XML(id = R.id.ly_stop_acceptOrder)
	private LinearLayout _ly_stop_acceptOrder;
	@XML(id = R.id.ly_begin_acceptOrder)
	private LinearLayout _ly_begin_acceptOrder;
	@XML(id = R.id.ly_no_response_do)
	private LinearLayout _ly_no_response_do;
	@XML(id = R.id.ly_nobody_response)
	private LinearLayout _ly_nobody_response;
	@XML(id = R.id.view_hongdian)
	private View _view_hongdian;
	@XML(id = R.id.tv_nameB)
	private TextView _tv_nameB;
	@XML(id = R.id.tv_distance)
	private TextView _tv_distance;
	@XML(id = R.id.tv_order_time)
	private TextView _tv_order_time;
	@XML(id = R.id.tv_order_price)
	private TextView _tv_order_price;
	@XML(id = R.id.iv_refrash)
	private ImageView _btn_refresh;
	@XML(id = R.id.ly_refrash)
	private LinearLayout _ly_refresh;
	@XML(id = R.id.iv_back)
	private ImageView _btn_back;
	@XML(id = R.id.ly_contact)
	private LinearLayout _ly_contact;
	@XML(id = R.id.iv_bg)
	private ImageView _iv_bg;
	@XML(id = R.id.ly_personB_information)
	private LinearLayout _ly_personB_information;
	@XML(id = R.id.ly_share)
	private LinearLayout _ly_share;
	@XML(id = R.id.ly_updatePrice)
	private LinearLayout _ly_updatePrice;
	@XML(id = R.id.ly_personB_order)
	private LinearLayout _ly_personB_order;
	@XML(id = R.id.v_line_2)
	private View _v_line_2;
	@XML(id = R.id.rl_zhiyin)
	private RelativeLayout _rl_zhiyin;
	@XML(id = R.id.btn_iknow)
	private Button _btn_iknow;
	@XML(id = R.id.ly_main)
	private FrameLayout _ly_main;
	@XML(id = R.id.ly_exit)
	private LinearLayout _ly_exit;
	@XML(id = R.id.ly_myLocation)
	private LinearLayout _ly_myLocation;
	@XML(id = R.id.ly_personBView)
	private ScrollView _ly_personBView;
	@XML(id = R.id.iv_b_back)
	private ImageView _iv_b_back;

	private InfoWindow infoWindow;
	private BaiduMap mBaiduMap;  
	/**
	 * Last fix from MyLocationListener, static so other screens can read it; it stays null until
	 * the first fix, and reportLocation, sendOrder, resend and getData read it.
	 */
	public static BDLocation mylocation;
	private WebService service;
	private RelativeLayout headLayout;
	private BObject user;
	/**
	 * Set only in initLoginView from the user's type and empty before that; getTag,
	 * initSlidingMenu and MyHeadOnClickListenr branch on it, so initLoginView has to run before
	 * them.
	 */
	private String type="";
	public static String PEOPLE_TYPE = "PEOPLE_TYPE";
	public static String USER_ID = "USER_ID";
	public static final String BROAD = SystemParams.PACKAGE_NAME
			+ ".activity.MapActivity";
	public static String COMPLETE_SEND_ORDER = "COMPLETE_SEND_ORDER";
	/**
	 * True between onResume and onPause.
	 */
	public static boolean isForeground = false;
	/**
	 * Tells the shared confirm dialog which action its OK button runs: 1 cancels the order, 2
	 * resends it, and 0 after either button clears it.
	 */
	public static int dialogTag = 0;
	public static String CANCEL_ORDER = "CANCEL_ORDER";
	public static String RESEND_ORDER = "RESEND_ORDER";
	public static String UPDATE_INFORMATION = "UPDATE_INFORMATION";
	public static String PERSON_TYPE = "PERSON_TYPE";
	public static String UPDATA_SLIDEING = "UPDATA_SLIDEING";
	/**
	 * Id of the order on screen, set by sendOrder and showAcceptedOrder; an empty string means
	 * there is no order, which resend and cancleOrder check first.
	 */
	public static String orderId = "";
	private NomalDialog cancleDialog, exitDialog, updatePriceDialog;
	/**
	 * "-1" stands for a logged-out user; initData and receiverLogin turn an empty stored id into
	 * this value.
	 */
	private String user_id = "-1";
	private SlidingMenu menu;
	public static long oldTime = 0;
	private SQlite sQlite;
	private LayoutInflater inflater;
	/**
	 * Time of the last first back press, used for the 2000 ms double-press exit window in
	 * onKeyDown.
	 */
	private long exitTime = 0;
	private PlayNoticeVoice playNoticeVoice;
	// 定位相关
	private LocationClient locationClient;
	private MyLocationListener myLocationListener;
	// UI相关
	private Timer timer = null;

	/**
	 * Countdown seconds left on the waiting panel; reset to Const.TIME on resend and lowered by
	 * one per timer tick.
	 */
	private float time = Const.TIME;
	/**
	 * Raised by updateTimerValues when the countdown reaches zero, so disableIndividualTimer knows
	 * to cancel the order on the server.
	 */
	private boolean isTimeFinish = false;
	private Bot2BtsDialog phoneDialog;
	private NoticeDialogTwo noticeDialogTwo, qiangDanFailDialog;
	private boolean canSendMessage = false;
	/**
	 * Why cancleOrder runs: 1 when the countdown expired, 2 when the user confirmed; only 2 resets
	 * the panels on success, and the field returns to 0 afterwards.
	 */
	private int cancleOrderType = 0;
	private WaitDialog waitDialog;
	/**
	 * Set when the user acknowledges the finished-order notice; the next successful getData opens
	 * the rating dialog and clears it.
	 */
	private boolean isFinish = false;
	/**
	 * Set by the refresh button; the next getData then reports the location (logged in) or shows
	 * the success toast (logged out), and the flag is cleared once that success toast is shown.
	 */
	private boolean isRefresh = false ;
	private EvaluationDialog evaluationDialog;
	private AcceptOrderDialog2 acceptOrderDialog2;
	/**
	 * Id of the order from the latest push message; the accept dialog's OK button sends it to
	 * orderAccept.
	 */
	private String acceptOrderId = "";
	private double allMoneyDou = 0;
	/**
	 * Recycled and cleared whenever the sliding menu closes.
	 */
	protected Bitmap tempBitmap;
	/**
	 * Coordinates last chosen by MyLocationListener for the my-location dot; the back-to-location
	 * button recentres on them, and null means no fix yet.
	 */
	private String latitude, longitude;
	private NomalDialog goSettingDialog;
	private NoticeTwoDtialog noticeTwoDtialog;
	/**
	 * 覆盖物单击监听器
	 * */
	private BaiduMap.OnMarkerClickListener onMarkerClickListener = new BaiduMap.OnMarkerClickListener() {

		@SuppressLint("InflateParams")
		@Override
		public boolean onMarkerClick(Marker marker) {
			try {
				JSONObject people = new JSONObject(marker.getExtraInfo().getString("people"));
				// These reads drop their values; a missing "type" or "username" throws
				// JSONException, which is caught below and skips the navigation.
				people.getString("type");
				people.getString("username");
				
					try {
						if (user.isNull()) {
							Intent intent = new Intent(context(), LoginActivity.class);
							startActivity(intent);
						} else {
							// Type C people open PersonCActivity with the PERSON_TYPE extra; every
							// other type opens PersonActivity with PEOPLE_TYPE, so the two screens
							// expect different extra keys.
							if (people.getString("type").equals("C")) {
								Intent intent = new Intent(context(),PersonCActivity.class);
								intent.putExtra(USER_ID, people.getString("uid"));
								intent.putExtra(PERSON_TYPE, people.getString("type"));
								startActivity(intent);
							} else {
								Intent intent = new Intent(context(),PersonActivity.class);
								intent.putExtra(PEOPLE_TYPE,people.getString("type"));
								intent.putExtra(USER_ID, people.getString("uid"));
								startActivity(intent);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered with ActivityControler so that ActivityControler.exit() from the back-key
		// handler can close this screen too.
		ActivityControler.addActivity(MapActivity.this);
		new UpdateConfig();
		UpdateConfig.setDebug(true);
		UmengUpdateAgent.setDeltaUpdate(false);
		// Starts a Umeng update check with delta updates off before the layout is built.
		UmengUpdateAgent.update(this);
		super.onCreate(savedInstanceState,R.layout.activity_map);
		// Set before any fix arrives so the first fix recentres the map and loads nearby people.
		FormatTool.saveBoolStatus(context(), true, "IS_START_LOCATION");
		isLogin();
	}

	private void isLogin(){
		// Runs only when PbUtil reports a network (-1 means none) and the local database holds a
		// logged-in user.
		if(PbUtil.getNetworkType(context())!=-1){
			SQlite sQlite = new SQlite(MapActivity.this,"cityMine_db");
			if(!sQlite.getUser().isNull()){
				isLogin(sQlite.getUser().getString("user_id"),sQlite.getUser().getString("macid"));
			}
		}		
	}

	/**
	 * 查询当前账号的登录状态
	 */
	private void isLogin(String user_id,String macID){
		// Stores the server's loginState as a string under Const.IS_LOGIN; getData later treats
		// "0" or "-1" as forced offline and opens LoginOutActivity with the loginDate saved here
		// as LOGIN_TIME.
		new WebService(context()).isLogin(user_id,macID,new OnWebCallback() {
			@Override
			public void onException() {
				
			}
			
			@Override
			public void onCallback(JSONObject obj) throws JSONException {
				waitDialog.hide();
				if (obj.getInt("state") == 1) {
					JSONObject data = obj.getJSONObject("data");
					FormatTool.saveString(context(), data.getInt("loginState")+"", Const.IS_LOGIN);
					if(data.getInt("loginState")!=1){
						FormatTool.saveString(context(), data.getString("loginDate"), "LOGIN_TIME");
					}
					
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Unregisters the same 18 receivers that onBindData registers, including mMessageReceiver;
		// Android throws IllegalArgumentException when unregistering a receiver that was never
		// registered.
		unregisterReceiver(aFinish);
		unregisterReceiver(receiverLogin);
		unregisterReceiver(mMessageReceiver);
		unregisterReceiver(receiverCompleteSendOrder);
		unregisterReceiver(finishOrder);
		unregisterReceiver(acceptOrder);
		unregisterReceiver(cancleOrder);
		unregisterReceiver(resendOrderReceiver);
		unregisterReceiver(personInformationReceiver);
		unregisterReceiver(registerB1reReceiver);
		unregisterReceiver(registerB2reReceiver);
		unregisterReceiver(loginOut);
		unregisterReceiver(restartLocation);
		unregisterReceiver(clearDialog);
		unregisterReceiver(hideSlideMenu);
		unregisterReceiver(netReceiver);
		unregisterReceiver(personAcancelOrder);
		unregisterReceiver(newOrder);
		// Stops the countdown thread so it cannot post to the handler after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		_my_bmapView.onDestroy();
		stopService(new Intent(context(),PlayNoticeVoice.class));
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// MapView needs its own onResume and onPause calls to follow the activity lifecycle.
		isForeground = true;
		_my_bmapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		_my_bmapView.onPause();
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A null mBaiduMap means initData found no network and skipped setup, so views, map and
		// menu are built here once a network is available.
		if (mBaiduMap == null && PbUtil.getNetworkType(context()) != -1) {
			initView();
			initMap();
			initSlidingMenu();
		}
		if(PbUtil.isGPSopen(context())){
			startLocation();
		}
		updateNewOrderDot();
	}

	/**
	 * Needs initMap to have run, since it uses mBaiduMap and locationClient; the isStarted check
	 * keeps a running client and sensor listener from being started twice.
	 */
	private void startLocation(){
		if (PbUtil.getNetworkType(context())==-1) {
			PbUtil.showMsg(context(), "当前没有网络，请检查！");
		}else{
			mBaiduMap.setMyLocationEnabled(true);
			if (!locationClient.isStarted()) {
				locationClient.start();
				mySensorEventListener.start();
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Location and compass updates stop while the screen is hidden and restart through
		// onStart.
		if(mBaiduMap != null){
			mBaiduMap.setMyLocationEnabled(false);
			locationClient.stop() ;
			mySensorEventListener.stop();
		}
	}

	/**
	 * The red dot shows when IS_NEW_ORDER is false; after the lost-order dialog's check, an
	 * unfinished count of 2 saves false and shows the dot, while 1 saves true and hides it.
	 */
	public void updateNewOrderDot() {
		boolean isNewOrder = FormatTool.getBoolStatus(context(),
				"IS_NEW_ORDER");
		if (!isNewOrder) {
			_view_hongdian.setVisibility(View.VISIBLE);
		} else {
			_view_hongdian.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isCloseMap = false;
		// Only the first back event counts; held-key repeats fall through to the return of false.
		if (keyCode == KeyEvent.KEYCODE_BACK	&& event.getRepeatCount() == 0) {
			// A shown dialog is hidden instead, an open menu is closed instead, and otherwise the
			// double-press exit applies: a press at 10000 ms shows the toast, and a second at
			// 11500 ms is within 2000 ms and exits.
			if (hideShownDialog()) {
				if (menu == null) {
					if (System.currentTimeMillis() - exitTime > 2000) {
						PbUtil.showMsg(context(), "再按一次退出程序");
						exitTime = System.currentTimeMillis();
					} else {
						// Clears the running flag and mall cache and sets isFirstIn before closing
						// every registered activity.
						FormatTool.saveBoolStatus(context(), false,Const.IS_RUNNING);
						FormatTool.saveString(context(), "",IntegralMallActivity.CLASS_ITEM_DATA);
						FormatTool.saveBoolStatus(context(), true,"isFirstIn");
						ActivityControler.exit();
					}
					// Marks the back press as handled so nothing else acts on it.
					isCloseMap = true;
				} else if (menu.isMenuShowing()) {
					menu.showContent(true);
				} else {
					if (System.currentTimeMillis() - exitTime > 2000) {
						PbUtil.showMsg(context(), "再按一次退出程序");
						exitTime = System.currentTimeMillis();
					} else {
						FormatTool.saveBoolStatus(context(), false,Const.IS_RUNNING);
						FormatTool.saveBoolStatus(context(), true,"isFirstIn");
						FormatTool.saveString(context(), "",IntegralMallActivity.CLASS_ITEM_DATA);
						ActivityControler.exit();
					}
					isCloseMap = true;
				}
			}
		} else {
			isCloseMap = super.onKeyDown(keyCode, event);
		}
		return isCloseMap;
	}

	/** Hides the first dialog that is shown; returns true when none was shown. */
	public boolean hideShownDialog() {
		boolean noneShown = true;
		try {
			if (dialogs != null && dialogs.size() > 0) {
				// Each Field in dialogs is read from this activity by reflection and cast to
				// WDialog; any failure, such as a null field, ends the loop silently and the
				// result so far is returned.
				for (Field field : dialogs) {
					WDialog dialog = (WDialog) field.get(this);
					if (dialog.isShown()) {
						dialog.hide();
						noneShown = false;
						break;
					}
				}
			}
		} catch (Exception e) {
		}
		return noneShown;
	}
	
	@Override
	public void onBindData() {
		super.onBindData();
		// JPush is initialised and every receiver registered before initData, so pushes and
		// broadcasts that arrive during setup are caught.
		initJPush();
		registerMessageReceiver();
		IntentFilter filter = new IntentFilter(BROAD);
		registerReceiver(receiverLogin, filter);
		IntentFilter filter3 = new IntentFilter(COMPLETE_SEND_ORDER);
		registerReceiver(receiverCompleteSendOrder, filter3);
		IntentFilter filter4 = new IntentFilter("finishOrder");
		registerReceiver(finishOrder, filter4);
		IntentFilter filter5 = new IntentFilter("acceptOrder");
		registerReceiver(acceptOrder, filter5);
		IntentFilter filter6 = new IntentFilter(CANCEL_ORDER);
		registerReceiver(cancleOrder, filter6);
		IntentFilter filter7 = new IntentFilter(RESEND_ORDER);
		registerReceiver(resendOrderReceiver, filter7);
		IntentFilter filter8 = new IntentFilter(UPDATE_INFORMATION);
		registerReceiver(personInformationReceiver, filter8);
		IntentFilter filter9 = new IntentFilter(Const.REGISTER_B1);
		registerReceiver(registerB1reReceiver, filter9);
		IntentFilter filter10 = new IntentFilter(Const.REGISTER_B2);
		registerReceiver(registerB2reReceiver, filter10);
		IntentFilter filter11 = new IntentFilter("LOGIN_OUT");
		registerReceiver(loginOut, filter11);
		IntentFilter filter12 = new IntentFilter(Const.RESTART_LOCATION);
		registerReceiver(restartLocation, filter12);
		IntentFilter filter13 = new IntentFilter("CLEAR_DIALOG");
		registerReceiver(clearDialog, filter13);
		IntentFilter filter14 = new IntentFilter("HIDE_SLIDEMENU");
		registerReceiver(hideSlideMenu, filter14);
		IntentFilter filter15 = new IntentFilter("NET_TYPE");
		registerReceiver(netReceiver, filter15);
		IntentFilter filter16 = new IntentFilter("personA_cancel_order");
		registerReceiver(personAcancelOrder, filter16);
		IntentFilter filter17 = new IntentFilter("a_finish");
		registerReceiver(aFinish, filter17);
		IntentFilter filter18 = new IntentFilter("new_order");
		registerReceiver(newOrder, filter18);
		initData();
		// When the screen was opened from a notification, the JPush extra carries the message
		// JSON; a missing bundle or extra throws and is caught, and logged-out users are skipped.
		try {
			if (getIntent()!=null) {
				Bundle bundle = getIntent().getExtras();
				String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
				if (!user.isNull()) {
					showPushMessage(extra);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private BroadcastReceiver personAcancelOrder = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only B1/B2 users see the order-cancelled notice from this broadcast.
			if (user.getString("type").equals("B1")|| user.getString("type").equals("B2")) {
				qiangDanFailDialog.setNoticeContent("此订单已被取消");
				qiangDanFailDialog.show();
			}
		}
	};

	private void initData(){
		// Copies the global user; a logged-out user has an empty id, which becomes "-1", and gets
		// the layout for an empty type.
		user = CityMineApplication.user;
		user_id = user.getString("user_id");
		if ("".equals(user_id)) {
			user_id = "-1";
		}
		initMainView(user_id.equals("-1")?"":user.getString("type"));
		if (PbUtil.getNetworkType(context()) == -1) {
			PbUtil.showMsg(context(), "当前没有网络，请检查！");
		} else {
			// Stopping and then starting an existing client forces a new fix; the client only
			// exists when initMap has already run.
			if(locationClient != null){
				locationClient.stop();
				locationClient.start();
			}
			initView();
			initMap();
			initSlidingMenu();
			if (PbUtil.isGPSopen(context())) {
				FormatTool.saveBoolStatus(context(), true,"IS_START_LOCATION");
				startLocation();
			}else{
				// With GPS off no location is started, and the dialog offers the system location
				// settings.
				goSettingDialog.show();
			}
		}
	}

	private void initView() {
		_tv_notice.setText("天津部分地区已经开通回收服务，其他地区将陆续开通        ");
		FrameLayout.LayoutParams lpParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// Every dialog built here is added to _ly_main and hidden by hideShownDialog on back
		// press; initDialogClick must come last because it sets listeners on these instances.
		cancleDialog = new NomalDialog(this);
		waitDialog = new WaitDialog(this);
		waitDialog.setLayoutParams(lpParams);
		cancleDialog.setTitle("温馨提示");
		exitDialog = new NomalDialog(this);
		exitDialog.setTitle("温馨提示");
		exitDialog.setContent("您真的要退出登录吗？");
		noticeDialogTwo = new NoticeDialogTwo(context());
		noticeDialogTwo.setNoticeContent("对方已确认收货！");
		noticeDialogTwo.setPicture(R.drawable.icon_queding);
		qiangDanFailDialog = new NoticeDialogTwo(context());
		qiangDanFailDialog.setNoticeContent("手慢了，此订单已被别人抢走");
		qiangDanFailDialog.setPicture(R.drawable.jpg_gerenzhuye_1);
		phoneDialog = new Bot2BtsDialog(this);
		phoneDialog.setTextVisibility(View.VISIBLE);
		phoneDialog.setBt2(R.drawable.shape_btn_two, "取消");
		noticeTwoDtialog = new NoticeTwoDtialog(this);
		noticeTwoDtialog.setTitle("温馨提示");
		evaluationDialog = new EvaluationDialog(this);
		evaluationDialog.setTitle("进行评级 ！");
		acceptOrderDialog2 = new AcceptOrderDialog2(context(), null);
		goSettingDialog = new NomalDialog(context());
		goSettingDialog.setTitle("提示");
		goSettingDialog.setContent("您的GPS尚未开启，是否前去开启？");
		updatePriceDialog = new NomalDialog(context());
		updatePriceDialog.setTitle("温馨提示");
		updatePriceDialog.setContent("是否需要更新？");
		updatePriceDialog.addTo(_ly_main);
		acceptOrderDialog2.addTo(_ly_main);
		goSettingDialog.addTo(_ly_main);
		qiangDanFailDialog.addTo(_ly_main);
		evaluationDialog.addTo(_ly_main);
		noticeTwoDtialog.addTo(_ly_main);
		phoneDialog.addTo(_ly_main);
		noticeDialogTwo.addTo(_ly_main);
		exitDialog.addTo(_ly_main);
		cancleDialog.addTo(_ly_main);
		waitDialog.addTo(_ly_main);
		service = new WebService(this);
		sQlite = new SQlite(context(), "cityMine_db");
		inflater = getLayoutInflater();
		setDialogNotice();
		dialogNotice.addTo(_ly_main);
		setDialogWrongMsg();
		dialogGetWrongMsg.addTo(_ly_main);
		// initLoginView also fills the type field that initSlidingMenu later reads.
		initLoginView();
		initDialogClick();
	}
	
	private void initLoginView(){
		// Both buttons are 35 dp square; at a density of 2.0 that is 70 px.
		LinearLayout.LayoutParams refresh = new LinearLayout.LayoutParams((int) (35 * SystemParams.DENSITY), (int) (35 * SystemParams.DENSITY));
		LinearLayout.LayoutParams back = new LinearLayout.LayoutParams((int) (35 * SystemParams.DENSITY), (int) (35 * SystemParams.DENSITY));
		// Bottom margins are raw pixels: 30 when the publish bar is visible (logged out or type A)
		// and 100 otherwise, keeping the refresh button clear of whatever sits below.
		if (user.isNull()) {
			_personal_center_img.setBackgroundResource(R.drawable.zhucaidan);
			_ly_sendMessage.setVisibility(View.VISIBLE);
			refresh.setMargins(50, 0, 0, 30);
		}else{
			_personal_center_img.setBackgroundResource(R.drawable.zhucaidan);
			type = user.getString("type");
			if (type.equals("A")) {
				_ly_sendMessage.setVisibility(View.VISIBLE);
				refresh.setMargins(50, 0, 0, 30);
			}else{
				_ly_sendMessage.setVisibility(View.GONE);
				refresh.setMargins(50, 0, 0, 100);
			}
		}
		// B1/B2 users also get the new-order dot and the accept/stop toggle set from saved
		// preferences.
		if (user.getString("type").equals("B1")|| user.getString("type").equals("B2")) {
			updateNewOrderDot();
			updateAcceptOrderButtons();
		}
		back.setMargins(50, 0, 0, 15);
		_btn_refresh.setLayoutParams(refresh);
		_btn_back.setLayoutParams(back);
		
	}

	/**
	 * initView resets the rating dialog's stars before it is shown.
	 */
	private void evaluation() {
		evaluationDialog.initView();
		evaluationDialog.show();
	}

	/**
	 * On success, handler message 2 runs updataIntegral, which reloads the user's points and calls
	 * getData.
	 */
	protected void upPoints(final int points) {
		waitDialog.show();
		service.upPoint(orderId, String.valueOf(points), new OnWebCallback() {
			@Override
			public void onException() {
				waitDialog.hide();
				PbUtil.showMsg(context(), "服务器出现问题");
			}

			@Override
			public void onCallback(JSONObject obj) throws JSONException {
				waitDialog.hide();
				if (obj.getInt("state") == 1) {
					PbUtil.showMsg(context(), "评价上传成功!");
					mHandler.sendEmptyMessage(2);
				} else {
					PbUtil.showMsg(context(), obj.getString("msg"));
				}
			}
		});
	}

	private void initDialogClick() {
		updatePriceDialog.setOkBtClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updatePriceDialog.hide();
				Intent intent = new Intent(context(),AddBcategoryWGActivity.class);
				startActivity(intent);
			}
		});
		updatePriceDialog.setNoBtClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updatePriceDialog.hide();
			}
		});
		// After a lost grab, the unfinished-order count decides the red dot: more than one saves
		// IS_NEW_ORDER as false, so the dot shows.
		qiangDanFailDialog.setOkOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				waitDialog.show();
				qiangDanFailDialog.hide();
				service.checkUnfinishedOrder(user.getString("user_id"), new OnWebCallback() {
							@Override
							public void onException() {
								PbUtil.showMsg(context(), "服务器出现问题");
								waitDialog.hide();
							}

							@Override
							public void onCallback(JSONObject obj) throws JSONException {
								waitDialog.hide();
								if (obj.getInt("state") == 1) {
									if(obj.getJSONObject("data").getInt("orderCount")>1){
										FormatTool.saveBoolStatus(getApplicationContext(),false, "IS_NEW_ORDER");
									}else{
										FormatTool.saveBoolStatus(getApplicationContext(),true, "IS_NEW_ORDER");
									}
									updateNewOrderDot();
								} else {
									PbUtil.showMsg(getApplicationContext(),obj.getString("msg"));
								}
							}
						});
			}
		});
		goSettingDialog.setNoBtClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goSettingDialog.hide();
			}
		});
		goSettingDialog.setOkBtClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goSettingDialog.hide();
				Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		});
		acceptOrderDialog2.setOkBtClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				acceptOrderDialog2.clearBtnText();
				acceptOrderDialog2.hide();
				// The grab is sent for the order id from the last push message, with allMoneyDou
				// as the total.
				orderAccept(user.getString("user_id"), acceptOrderId,
						allMoneyDou + "");
			}
		});
		evaluationDialog.setOkBtClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int points = evaluationDialog.getPoints();
				if (points == 0) {
					PbUtil.showMsg(context(), "您还没有选择星级！");
				} else {
					evaluationDialog.hide();
					// The chosen star count is sent doubled, so 3 stars uploads 6; zero stars
					// keeps the dialog open with a prompt.
					upPoints(points * 2);
				}
			}
		});
		evaluationDialog.setNoBtClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				evaluationDialog.hide();
			}
		});
		noticeTwoDtialog.setCloseClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noticeTwoDtialog.hide();
			}
		});
		noticeDialogTwo.setOkOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Setting isFinish makes the getData run after the integral refresh open
						// the rating dialog.
						isFinish = true;
						noticeDialogTwo.hide();
						mHandler.sendEmptyMessage(2);
					}
				});
		exitDialog.setOkBtClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				waitDialog.show();
				exitDialog.hide();
				// Logout resets the order panel, sets forcedOffline so the report callback shows
				// the success toast and recentres, and reports state "0" with loginOut 0, which
				// makes the callback clear the local user.
				cancleOrderSuccess(true);
				FormatTool.saveBoolStatus(context(), true, "forcedOffline");
				FormatTool.saveBoolStatus(context(), true, "isFirstIn");
				reportLocation(user.getString("user_id"), "0",0);
			}
		});
		exitDialog.setNoBtClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitDialog.hide();
			}
		});

		cancleDialog.setOkBtClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancleDialog.hide();
				// dialogTag picks the action set when the dialog was opened: 2 from the resend
				// button, 1 from the cancel button.
				if (dialogTag == 2) {
					resend();
				} else if (dialogTag == 1) {
					cancleOrderSuccess(true);
					initLoginView();
					cancleOrder();
					// Set after cancleOrder returns but before its network reply, so the callback
					// still reads 2 and resets the panels.
					cancleOrderType = 2;
				}
				dialogTag = 0;
			}
		});
		cancleDialog.setNoBtClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancleDialog.hide();
				dialogTag = 0;
			}
		});

		phoneDialog.setBt1Click(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(PbUtil.isSIM(context())){
					// ACTION_CALL dials at once and needs the CALL_PHONE permission; without a SIM
					// a toast is shown instead.
					startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + "400-0123-456")));
				}else{
					PbUtil.showMsg(context(), "手机无SIM卡！");
				}
				phoneDialog.hide();
			}
		});
		phoneDialog.setBt2Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneDialog.hide();
			}
		});
	}

	protected void orderAccept(String uid, String orderId, String total) {
		waitDialog.show();
		service.orderAccept(uid, orderId, total,new OnWebCallback() {
			@Override
			public void onException() {
				waitDialog.hide();
				PbUtil.showMsg(context(), "服务器出现问题");
			}

			@Override
			public void onCallback(JSONObject obj) throws JSONException {
				waitDialog.hide();
				if (obj.getInt("state") == 1) {
					// "data" is read as a string and parsed again; success false means another
					// user took the order first.
					JSONObject data = new JSONObject(obj.getString("data"));
					boolean success = data.getBoolean("success");
					if (success) {
						Intent intent = new Intent(context(),OrderInformationBActivity.class);
						intent.putExtra("id", acceptOrderId);
						startActivity(intent);
					} else {
						qiangDanFailDialog.setNoticeContent("手慢了，此订单已被别人抢走");
						qiangDanFailDialog.show();
					}
				} else {
					PbUtil.showMsg(context(), obj.getString("msg"));
				}
			}
		});
	}

	private void reportLocation(String user_id, String state,final int loginOut) {
		String lon, lat;
		// Coordinates: with no fix yet the stored profile values are used; with a fix, a B2 user
		// with village above 0 and a type-A user with an address send their profile coordinates,
		// and everyone else sends the fix.
		if (mylocation == null) {
			lon = user.getString("longitude");
			lat = user.getString("latitude");
		} else if (!user.isNull()) {
			if (CityMineApplication.user.getString("type").equals("B2")) {
				if (Integer.valueOf(CityMineApplication.user.getString("village")) > 0) {
					lon = CityMineApplication.user.getString("longitude");
					lat = CityMineApplication.user.getString("latitude");
				}else{
					lon = String.valueOf(mylocation.getLongitude());
					lat = String.valueOf(mylocation.getLatitude());
				}
			} else if (CityMineApplication.user.getString("type").equals("A")) {
				if ("".equals(user.getString("address"))) {
					lon = String.valueOf(mylocation.getLongitude());
					lat = String.valueOf(mylocation.getLatitude());
				} else {
					lon = CityMineApplication.user.getString("longitude");
					lat = CityMineApplication.user.getString("latitude");
				}
			} else {
				lon = String.valueOf(mylocation.getLongitude());
				lat = String.valueOf(mylocation.getLatitude());
			}
		} else {
			lon = String.valueOf(mylocation.getLongitude());
			lat = String.valueOf(mylocation.getLatitude());
		}
		// The last flag sends 1 or 0 from the is_CHANGE_IDENTITY_LOGINOUT preference.
		service.reportLocation(user_id, lat, lon, state, user.getString("macid"),loginOut,FormatTool.getBoolStatus(context(), "is_CHANGE_IDENTITY_LOGINOUT")?1:0, new OnWebCallback() {
			@Override
			public void onException() {
				waitDialog.hide();
				PbUtil.showMsg(context(), "服务器出现问题");
			}

			@Override
			public void onCallback(JSONObject obj) throws JSONException {
				waitDialog.hide();
				if (obj.getInt("state") == 1) {
					if (isRefresh ) {
						PbUtil.showMsg(context(), "刷新成功");
						isRefresh = false ;
					}
					// loginOut 0 means a full local logout: the stored user is cleared, the global
					// and local user reloaded, and the main view, menu, login view and push
					// registration rebuilt for a logged-out user before push is stopped.
					if (loginOut == 0) {
						sQlite.loginOut();
						CityMineApplication.user = sQlite.getUser();
						user = CityMineApplication.user;
						initMainView("");
						initSlidingMenu();
						initLoginView();
						setAlias("");
						setTag();
						JPushInterface.stopPush(getApplicationContext());
						_personal_center_img.setBackgroundResource(R.drawable.zhucaidan);
						// Only set by the logout dialog, so that path alone shows the logout toast
						// and recentres on a fresh fix.
						if (FormatTool.getBoolStatus(context(), "forcedOffline")) {
							PbUtil.showMsg(context(), "退出登录成功！");
							FormatTool.saveBoolStatus(context(), true, "IS_START_LOCATION");
							startLocation();
						}
						if (!FormatTool.getBoolStatus(context(), "is_CHANGE_IDENTITY_LOGINOUT")) {
							FormatTool.saveBoolStatus(context(), true, "is_CHANGE_IDENTITY_LOGINOUT");
						}
					}
				}
			}
		});
	}

	public List<String> getTag() {
		// User types whose markers getData asks for: logged-out and type-A users get B1 and B2, B3
		// gets C, and B1, B2, C or any other type get an empty list.
		List<String> tagsList=new ArrayList<String>();
		if (user.isNull()) {
			tagsList.add("B1");
			tagsList.add("B2");
		}else if (type.equals("A")) {
			tagsList.add("B1");
			tagsList.add("B2");
		} else if (type.equals("B1") || type.equals("B2")) {
			
		} else if (type.equals("B3")) {
			tagsList.add("C");
		} else if (type.equals("C")) {
			
		}
		return tagsList;
	}
	
	public void updateAcceptOrderButtons() {
		// IS_ACCEPTORDER true means orders are being accepted, so only the stop button is shown;
		// false shows only the resume button.
		boolean isCanAcceptOrder = FormatTool.getBoolStatus(context(), "IS_ACCEPTORDER") ;
		if (isCanAcceptOrder) {
			_ly_begin_acceptOrder.setVisibility(View.GONE);
			_ly_stop_acceptOrder.setVisibility(View.VISIBLE);
		}else{
			_ly_begin_acceptOrder.setVisibility(View.VISIBLE);
			_ly_stop_acceptOrder.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onBindListener() {
		_iv_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag holds the accepting user's phone, stored by showAcceptedOrder; an empty
				// tag does nothing.
				String phoneNum = v.getTag().toString();
				if (!"".equals(phoneNum)) {
					if(PbUtil.isSIM(context())){
						startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum)));
					}else{
						PbUtil.showMsg(context(), "手机无SIM卡！");
					}
				}
			}
		});
		
		_ly_begin_acceptOrder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				waitDialog.show();
				// The second argument is 1 to resume taking orders and 0 to stop; the local
				// IS_ACCEPTORDER flag is changed only after the server confirms.
				service.stopOrBeginAcceptOrder(user.getString("user_id"),1,new OnWebCallback() {
					@Override
					public void onException() {
						waitDialog.hide();
						PbUtil.showMsg(context(), "服务器出现问题");
					}
					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						waitDialog.hide();
						if (obj.getInt("state") == 1) {
							PbUtil.showMsg(context(), "您已恢复接单功能，请注意查看新订单");
							FormatTool.saveBoolStatus(context(), true,"IS_ACCEPTORDER");
							updateAcceptOrderButtons();
						}else{
							PbUtil.showMsg(context(), obj.getString("msg"));
						}
					}
				});
			}
		});
		_ly_stop_acceptOrder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				waitDialog.show();
				service.stopOrBeginAcceptOrder(user.getString("user_id"),0,new OnWebCallback() {
					@Override
					public void onException() {
						waitDialog.hide();
						PbUtil.showMsg(context(), "服务器出现问题");
					}
					
					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						waitDialog.hide();
						if (obj.getInt("state") == 1) {
							PbUtil.showMsg(context(), "您已停止接单，用户将无法对您下单");
							FormatTool.saveBoolStatus(context(), false,"IS_ACCEPTORDER");
							updateAcceptOrderButtons();
						}else{
							PbUtil.showMsg(context(), obj.getString("msg"));
						}
					}
				});
			}
		});

		_iv_b_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updataViewPersonB(false);
			}
		});
		_ly_myLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updataViewPersonB(true);
			}
		});
		_ly_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitDialog.show();
			}
		});
		_ly_personB_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context(),MyOrderListBThreeActivity.class);
				intent.putExtra(MyOrderPersonaBActivity.FROM_ACTIVITY, 1);
				startActivity(intent);
			}
		});
		_ly_contact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context(),ChangeIdentityActivity.class);
				startActivity(intent);
			}
		});
		_ly_personB_information.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context(),EditPersonBinformation.class);
				startActivity(intent);
			}
		});
		_ly_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context(),ShareActivity.class);
				startActivity(intent);
			}
		});
		_ly_updatePrice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updatePriceDialog.show();
			}
		});
		_btn_iknow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_rl_zhiyin.setVisibility(View.GONE);
				FormatTool.saveBoolStatus(context(), false, "PersonAFirstLogin");
				FormatTool.saveBoolStatus(context(), true, "isFirstIn");
				FormatTool.saveBoolStatus(context(), true, "IS_START_LOCATION");
				initLoginView();
				startLocation();
				initSlidingMenu();
			}
		});
		_iv_close_notice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_ly_notice.setVisibility(View.GONE);
			}
		});
		
		// The map click listener is attached only if initMap already ran; a map tap hides any info
		// window.
		if (mBaiduMap != null) {
			mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
				
				@Override
				public boolean onMapPoiClick(MapPoi poi) {
					return false;
				}

				@Override
				public void onMapClick(LatLng point) {
					mBaiduMap.hideInfoWindow();
				}
			});
		}

		
		_logo_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context(), InformationActivity.class);
				startActivity(intent);
			}
		});

		_fl_personal_center_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user.isNull()) {
					Intent intent = new Intent(context(), LoginActivity.class);
					startActivity(intent);
				} else {
					// A null menu means initSlidingMenu never ran, which happens when there was no
					// network at setup, hence the no-network toast.
					if (menu != null) {
						if (menu.isMenuShowing()) {
							menu.showContent(true);
						} else {
							menu.showMenu(true);
						}
					}else{
						PbUtil.showMsg(context(), "当前没有网络，请检查！");
					}
				}
			}
		});
		// 发布信息
		_ly_sendMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Publishing needs GPS on, a logged-in user and a saved address, and is then only
				// allowed while the hour is from 7 to 17: at 17:59 the hour is 17 and the order is
				// sent, at 18:00 it is 18 and the notice is shown.
				if (PbUtil.isGPSopen(context())) {
					if (user.isNull()) {
						Intent intent = new Intent(context(), LoginActivity.class);
						startActivity(intent);
					} else if ("".equals(CityMineApplication.user.getString("address"))) {
						PbUtil.showMsg(context(), "请完善个人信息！");
						Intent intent = new Intent(context(), EditPersonAinformation.class);
						startActivity(intent);
					} else {
						int allowTime = Integer.valueOf(PbUtil.getString(Calendar.getInstance(), "HH"));
						if (allowTime>=7&&allowTime<18) {
							sendOrder();
						}else{
							noticeTwoDtialog.setContentTwo("尊敬的用户：请您于7:00到18:00之间下单~");
							noticeTwoDtialog.show();
						}
					}
				}else{
					goSettingDialog.show();
				}
			}
		});

		// Once an order is shown, showWaitingLayout and showCompleteOrder relabel this button as
		// cancel, so it opens the confirm dialog with dialogTag 1.
		_btn_send_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PbUtil.isGPSopen(context())) {
					if (user.isNull()) {
						Intent intent = new Intent(context(), LoginActivity.class);
						startActivity(intent);
					} else {
						dialogTag = 1;
						cancleDialog.setContent("您确定要取消订单吗？");
						cancleDialog.show();
					}
				}else{
					goSettingDialog.show();
				}
			}
		});
		_btn_resend_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int allowTime = Integer.valueOf(PbUtil.getString(Calendar.getInstance(), "HH"));
				// Same 7-to-17 hour window as publishing; the countdown is reset before
				// confirmation and again when the resend succeeds.
				if (allowTime>=7&&allowTime<18) {
					time = Const.TIME ;
					dialogTag = 2 ;
					cancleDialog.setContent("您确定要重新发送订单吗？");
					cancleDialog.show();
				}else{
					noticeTwoDtialog.setContentTwo("尊敬的用户：请您于7:00到18:00之间下单~");
					noticeTwoDtialog.show();
				}
			}
		});
		_btn_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PbUtil.getNetworkType(context()) == -1) {
					PbUtil.showMsg(context(), "当前没有可用的网络，请检查！");
				}else{
					 if (PbUtil.isGPSopen(context())) {
						// A refresh sets isRefresh and IS_START_LOCATION and starts the client;
						// the next fix recentres and calls getData, which then reports the
						// location or shows the success toast.
						isRefresh = true;
						waitDialog.show();
						FormatTool.saveBoolStatus(context(), true,
								"IS_START_LOCATION");
						locationClient.start();
					 }else{
						goSettingDialog.show();
					 }
				}
			}
		});
		_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!user.isNull()) {
					// B3 and C users recentre on their profile coordinates; others use the last
					// coordinates from MyLocationListener, and with none yet the click does
					// nothing.
					if (user.getString("type").equals("B3")|| user.getString("type").equals("C")) {
						latitude = user.getString("latitude");
						longitude = user.getString("longitude");
					}
				}
				if (latitude == null) {
					return;
				}
				MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(latitude),	Double.parseDouble(longitude)), 17.0f);
				mBaiduMap.animateMapStatus(msu);
			}
		});
		super.onBindListener();
	}

	/**
	 * true hides the B panel to show the map with a back arrow and location title; false shows the
	 * panel again, and both hide the personal-centre icon.
	 */
	protected void updataViewPersonB(boolean isLocation) {
		if (isLocation) {
			_personal_center_img.setVisibility(View.GONE);
			_iv_b_back.setVisibility(View.VISIBLE);
			_ly_personBView.setVisibility(View.GONE);
			_title_txt.setText("我的位置");
		} else {
			_personal_center_img.setVisibility(View.GONE);
			_iv_b_back.setVisibility(View.GONE);
			_ly_personBView.setVisibility(View.VISIBLE);
			_title_txt.setText("拾起卖");
		}
	}

	protected void sendOrder() {
		String lon, lat;
		// Orders go out from the profile address coordinates when an address is saved, or else
		// from the last fix.
		if (!"".equals(user.getString("address"))) {
			lon = CityMineApplication.user.getString("longitude");
			lat = CityMineApplication.user.getString("latitude");
		} else {
			lon = String.valueOf(mylocation.getLongitude());
			lat = String.valueOf(mylocation.getLatitude());
		}
		waitDialog.show();
		service.sendOrder(CityMineApplication.user.getString("user_id"), "",
				lon, lat, Const.RADIUS, "", "",
				CityMineApplication.user.getString("address"), "", "",
				new OnWebCallback() {
					@Override
					public void onException() {
						waitDialog.hide();
						PbUtil.showMsg(context(), "服务器出现问题");
					}

					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						waitDialog.hide();
						if (obj.getInt("state") == 1) {
							FormatTool.saveBoolStatus(context(), false,
									Const.IS_FINISH);
							PbUtil.showMsg(context(), "信息发布成功！");
							// The new id is kept in the static orderId so the detail screen,
							// resend and cancel all use it.
							orderId = obj.getJSONObject("data").getString("id");
							sendBroadcast(new Intent(COMPLETE_SEND_ORDER));
							Intent intent = new Intent(context(),
									OrderDetialAActivity.class);
							intent.putExtra("order", orderId);
							GlobalVariable.isFromList = false;
							startActivity(intent);
						} else {
							// On failure, code 1 fills dialogNotice and code 2 fills
							// dialogGetWrongMsg; any other code shows nothing.
							int code = obj.getInt("code");
							if (code == 1) {
								dialogNotice.setContent(obj.getString("msg"));
								dialogNotice.show();
							} else if (code == 2) {
								dialogGetWrongMsg.setContent(obj
										.getString("msg"));
								dialogGetWrongMsg.show();
							}
						}
					}
				});
	}

	protected void resend() {
		if ("".equals(orderId)) {
			PbUtil.showMsg(context(), "订单号不存在");
		} else {
			String lon, lat;
			if (!"".equals(user.getString("address"))) {
				lon = CityMineApplication.user.getString("longitude");
				lat = CityMineApplication.user.getString("latitude");
			} else {
				lon = String.valueOf(mylocation.getLongitude());
				lat = String.valueOf(mylocation.getLatitude());
			}
			waitDialog.show();
			service.reSendOrder(lon, lat, Const.RADIUS, orderId,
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
							if (obj.getInt("state") == 1) {
								FormatTool.saveBoolStatus(context(), false,
										Const.IS_FINISH);
								PbUtil.showMsg(context(), "重新发送成功！");
								// A successful resend shows the waiting panel again and restarts
								// the countdown from Const.TIME.
								showWaitingLayout(true);
								time = Const.TIME;
								startTimer();
							} else {
								int code = obj.getInt("code");
								if (code == 1) {
									dialogNotice.setContent(obj
											.getString("msg"));
									dialogNotice.show();
								} else if (code == 2) {
									dialogGetWrongMsg.setContent(obj
											.getString("msg"));
									dialogGetWrongMsg.show();
								}
							}
						}
					});
		}
	}

	protected void cancleOrder() {
		// With no order id the panels are reset locally and no request is made.
		if ("".equals(orderId)) {
			cancleOrderSuccess(true);
			PbUtil.showMsg(context(), "订单号不存在");
		} else {
			waitDialog.show();
			service.cancleOrder(CityMineApplication.user.getString("user_id"),
					orderId, "finish_cancel", new OnWebCallback() {

						@Override
						public void onException() {
							// The panels are reset even when the request fails, so the screen does
							// not stay on a waiting order.
							cancleOrderSuccess(true);
							PbUtil.showMsg(context(), "服务器出现问题");
							waitDialog.hide();
						}

						@Override
						public void onCallback(JSONObject obj)
								throws JSONException {
							waitDialog.hide();
							if (obj.getInt("state") == 1) {
								// A timer-triggered cancel (type 1) already reset the panels in
								// disableIndividualTimer, so only a user cancel (type 2) resets
								// them here.
								if (cancleOrderType == 2) {
									cancleOrderSuccess(true);
								}
								PbUtil.showMsg(context(), "订单取消成功！");
								sendBroadcast(new Intent(OrderDetialAActivity.CANCLE));
								FormatTool.saveBoolStatus(context(), true,
										Const.IS_FINISH);
								cancleOrderType = 0;
							} else {
								PbUtil.showMsg(context(), obj.getString("msg"));
							}
						}
					});
		}
	}
	
	/**
	 * Each of the three panel methods hides every other order panel; with true this one shows the
	 * countdown panel and the cancel button.
	 */
	public void showWaitingLayout(boolean isShow) {
		if (isShow) {
			_ly_notice.setVisibility(View.GONE);
			_v_line_2.setVisibility(View.VISIBLE);
			_ly_waiting.setVisibility(View.VISIBLE);
			_btn_send_message.setVisibility(View.VISIBLE);
			_btn_send_message.setText("取消订单");
			_ly_sendMessage.setVisibility(View.GONE);
			_ly_no_response_do.setVisibility(View.GONE);
			_ly_order_receiving.setVisibility(View.GONE);
			_ly_nobody_response.setVisibility(View.GONE);
		} else {
			_ly_waiting.setVisibility(View.GONE);
			_btn_send_message.setVisibility(View.GONE);
			_ly_no_response_do.setVisibility(View.GONE);
			_ly_order_receiving.setVisibility(View.GONE);
			_ly_nobody_response.setVisibility(View.GONE);
		}
	}

	public void showCompleteOrder(boolean isShow) {
		if (isShow) {
			// Stopping the countdown first keeps an accepted order from being cancelled later when
			// the countdown expires.
			disableIndividualTimer();
			_ly_notice.setVisibility(View.GONE);
			_v_line_2.setVisibility(View.VISIBLE);
			_ly_order_receiving.setVisibility(View.VISIBLE);
			_btn_send_message.setVisibility(View.VISIBLE);
			_btn_send_message.setText("取消订单");
			_ly_sendMessage.setVisibility(View.GONE);
			_ly_waiting.setVisibility(View.GONE);
			_ly_no_response_do.setVisibility(View.GONE);
			_ly_nobody_response.setVisibility(View.GONE);
		} else {
			_ly_waiting.setVisibility(View.GONE);
			_btn_send_message.setVisibility(View.GONE);
			_ly_no_response_do.setVisibility(View.GONE);
			_ly_order_receiving.setVisibility(View.GONE);
			_ly_nobody_response.setVisibility(View.GONE);
		}
	}

	public void cancleOrderSuccess(boolean isShow) {
		// Returns to the idle state with the notice bar and publish bar visible; stopping the
		// timer here cannot cancel twice, since disableIndividualTimer clears isTimeFinish before
		// it calls cancleOrder.
		if (isShow) {
			disableIndividualTimer();
			_ly_notice.setVisibility(View.VISIBLE);
			_btn_send_message.setVisibility(View.GONE);
			_ly_sendMessage.setVisibility(View.VISIBLE);
			_ly_waiting.setVisibility(View.GONE);
			_ly_no_response_do.setVisibility(View.GONE);
			_ly_order_receiving.setVisibility(View.GONE);
			_ly_nobody_response.setVisibility(View.GONE);
		} else {
			_ly_waiting.setVisibility(View.GONE);
			_ly_no_response_do.setVisibility(View.GONE);
			_ly_order_receiving.setVisibility(View.GONE);
			_ly_nobody_response.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		mBaiduMap = _my_bmapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		deleteButtonAndIcon();
		mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);
		
		// Zoom 17 is the same level used by every later recentring.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(17);
		mBaiduMap.setMapStatus(msu);
		
		
		// The client uses the shared option from CityMineApplication; it is created here, so
		// startLocation and the receivers that start it need initMap to have run.
		locationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
	    locationClient.setLocOption(CityMineApplication.option);
	    
	    myLocationListener = new MyLocationListener();
	    locationClient.registerLocationListener(myLocationListener);	// 注册监听函数
	    mySensorEventListener = new MySensorEventListener(context());
    	// The heading from the orientation sensor is kept in currentX and used as the direction of
    	// the my-location dot.
    	mySensorEventListener.setOnOrenitationListener(new MySensorEventListener.OnOrenitationListener() {
			
			@Override
			public void onOrenitationChange(Float x) {
				currentX = x ;
			}
		});
	}
    /**
     * Chooses display coordinates with the same rules as reportLocation (logged out or B1 uses the
     * fix; B3, C and other types use the profile) and draws the location dot; when
     * IS_START_LOCATION is set it also recentres, clears the flag, stops the client so the update
     * happens once, and calls getData.
     */
    public class MyLocationListener implements BDLocationListener {
    	@Override
		public void onReceiveLocation(BDLocation location) {
    		mylocation = location;
    		if (!user.isNull()&& !user.getString("type").equals("B1")) {
    			if (user.getString("type").equals("B2")) {
    				if (Integer.valueOf(CityMineApplication.user.getString("village")) > 0) {
    					longitude = user.getString("longitude");
    					latitude = user.getString("latitude");
    				} else {
    					longitude = String.valueOf(mylocation.getLongitude());
    					latitude = String.valueOf(mylocation.getLatitude());
    				}
    			} else if (user.getString("type").equals("A")) {
    				if ("".equals(user.getString("address"))) {
    					longitude = String.valueOf(mylocation.getLongitude());
    					latitude = String.valueOf(mylocation.getLatitude());
    				} else {
    					longitude = CityMineApplication.user.getString("longitude");
    					latitude = CityMineApplication.user.getString("latitude");
    				}
    			} else {
    				latitude = user.getString("latitude");
    				longitude = user.getString("longitude");
    			}
    		} else {
    			latitude = String.valueOf(location.getLatitude());
    			longitude = String.valueOf(location.getLongitude());
    		}
    		// 构造定位数据
			MyLocationData data = new MyLocationData.Builder()
					.direction(currentX)// 方向
					.accuracy(location.getRadius())	// 精度
					.latitude(Double.parseDouble(latitude))
					.longitude(Double.parseDouble(longitude)).build();
			// 设置定位数据
			MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null); 
			mBaiduMap.setMyLocationConfigeration(configuration);
			mBaiduMap.setMyLocationData(data);
			if (FormatTool.getBoolStatus(context(), "IS_START_LOCATION")) {
				// Province, city and district are stored at indexes 0, 1 and 2 of locationAddress
				// only when the fix carries an address.
				if (location.hasAddr()) {
					locationAddress[0] = location.getProvince();
					locationAddress[1] = location.getCity();
					locationAddress[2] = location.getDistrict();
				}
				MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(latitude), Double.parseDouble(longitude)), 17.0f);
				mBaiduMap.animateMapStatus(msu);
				FormatTool.saveBoolStatus(context(), false,
						"IS_START_LOCATION");
				locationClient.stop();
				if (mylocation == null) {
					PbUtil.showMsg(context(), "定位器失效！");
				} else {
					getData();
				}
			}
		}
    }
    /**
     * Static so other screens can read the region of the last recentring fix; entries stay null
     * until a fix with an address arrives.
     */
    public static String[] locationAddress = new String[3];
    private MySensorEventListener mySensorEventListener;
    private float currentX ;
	/**
	 * 隐藏百度地图自带的缩放按钮
	 */
	private void deleteButtonAndIcon() {
		// Hides any ZoomControls among the MapView's direct children; deeper views are not
		// searched.
		int count = _my_bmapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = _my_bmapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				child.setVisibility(View.GONE);
			}
			
		}
	}

	private void getData(){
		// Existing overlays are cleared so repeated loads don't stack duplicate markers.
		mBaiduMap.clear();
		String lat,lon;
		if (user.isNull()||user.getString("type").equals("B1")) {
			lat = String.valueOf(mylocation.getLatitude());
			lon = String.valueOf(mylocation.getLongitude());
		}else if (user.getString("type").equals("B2")) {
			if (Integer.valueOf(user.getString("village")) > 0) {
				lon = user.getString("longitude");
				lat = user.getString("latitude");
			} else {
				lon = String.valueOf(mylocation.getLongitude());
				lat = String.valueOf(mylocation.getLatitude());
			}
		} else if (user.getString("type").equals("A")) {
			if ("".equals(user.getString("address"))) {
				lon = String.valueOf(mylocation.getLongitude());
				lat = String.valueOf(mylocation.getLatitude());
			} else {
				lon = CityMineApplication.user.getString("longitude");
				lat = CityMineApplication.user.getString("latitude");
			}
		} else {
			lat = user.getString("latitude");
			lon = user.getString("longitude");
		}
		// Query coordinates follow the same per-type rules as the location listener; getTag limits
		// which user types come back within Const.RADIUS.
		service.getArroundPeople(user_id,lat,lon
						,Const.RADIUS, "1000", getTag(), new OnWebCallback() {
							@Override
							public void onException() {
								waitDialog.hide();
								PbUtil.showMsg(context(), "服务器出现问题");
							}

							@Override
							public void onCallback(JSONObject obj)
									throws JSONException {
								waitDialog.hide();
								if (obj.getInt("state") == 1) {
									JSONArray data = obj.getJSONArray("data");
									canSendMessage = true;
									for (int i = 0; i < data.length(); i++) {
										JSONObject people = data.getJSONObject(i);
										String type = people.getString("type");
										LatLng latLng = new LatLng(people.getDouble("latitude"),people.getDouble("longitude"));
										DistanceUtil.getDistance(	latLng,
												new LatLng(mylocation.getLatitude(),mylocation.getLongitude()));
										BitmapDescriptor bitmapDescriptor = null;
										// B1 and B2 match exactly, A and C ignore case, and B3
										// shares C's icon; any other type gets a null icon.
										if (type.equals("B1")) {
											bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_youke_1);
										} else if (type.equals("B2")) {
											bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_wuye);
										} else if (type.equalsIgnoreCase("A")) {
											bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_youke_location_b);
										} else if (type.equalsIgnoreCase("C")||type.equals("B3")) {
											bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.jpg_youke_rubsh_house);
										}
										OverlayOptions options = new MarkerOptions().position(latLng)
												.icon(bitmapDescriptor).zIndex(7).draggable(false);// 设置marker
										Marker marker = (Marker) mBaiduMap.addOverlay(options);
										Bundle bundle = new Bundle();
										// The person's JSON is stored on the marker so
										// onMarkerClickListener can open the right page.
										bundle.putString("people", people.toString());
										marker.setExtraInfo(bundle);
									}
									// On a type-A user's first entry, a saved accepted order is
									// restored and cleared, and a notice counts the results, for
									// example 3 entries give "3" recyclers; clearing isFirstIn
									// keeps this to one time.
									if (user.getString("type").equals("A")&& FormatTool.getBoolStatus(context(), "isFirstIn")) {
										String acceptOrderData = FormatTool.getStringValue(context(), "B_ACCEPTORDER_DATA");
										if (!"".equals(acceptOrderData)) {
											JSONObject dataObject = new JSONObject(acceptOrderData);
											showAcceptedOrder(dataObject);
											FormatTool.saveString(context(), "",
													"B_ACCEPTORDER_DATA");
										}
										noticeTwoDtialog.setContentTwo("尊敬的"
												+ user.getString("nick_name")
												+ ", 您周边有 " + data.length()
												+ " 位回收商");
										noticeTwoDtialog.show();
										
										FormatTool.saveBoolStatus(context(), false, "isFirstIn");
									}
									// B1/B2 users get the price-update reminder once, guarded by
									// the B_FIRST_LOGIN flag.
									if ((user.getString("type").equals("B1") || user.getString("type").equals("B2"))&& FormatTool.getBoolStatus(context(),"B_FIRST_LOGIN")) {
										noticeTwoDtialog.setContentTwo("请在18点~24点之间更新价格、品类");
										noticeTwoDtialog.show();
										FormatTool.saveBoolStatus(context(), false, "B_FIRST_LOGIN");
									}
									if (isFinish) {
										evaluation();
										isFinish = false;
									}
									// For a logged-in refresh the location is reported with
									// loginOut 1, whose callback shows the success toast;
									// logged-out users get the toast here.
									if(isRefresh){
										if (!user.isNull()) {
											reportLocation(user.getString("user_id"), "1",1);
										}else{
											PbUtil.showMsg(context(), "刷新成功");
											isRefresh = false ;
										}
									}
									// Compares the loginState string saved by isLogin; "0" or "-1"
									// opens the forced-offline screen with the saved login time,
									// and an unset value leads nowhere.
									if(FormatTool.getStringValue(context(), Const.IS_LOGIN).equals("0")
											||FormatTool.getStringValue(context(), Const.IS_LOGIN).equals("-1")){
										Intent intent =new Intent(context(), LoginOutActivity.class);
										intent.putExtra("forcedOfflineData", FormatTool.getStringValue(context(), "LOGIN_TIME"));
										startActivity(intent);
									}
								} else {
									if (!user.isNull()) {
										// A failed load still clears isFirstIn for type-A users so
										// the first-entry notice is not retried.
										if (user.getString("type").equals("A")&&FormatTool.getBoolStatus(context(), "isFirstIn")) {
											FormatTool.saveBoolStatus(context(), false, "isFirstIn");
										}
									}
									PbUtil.showMsg(context(), obj.getString("msg"));
								}
							}
						});
	}

	class MyHeadOnClickListenr implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// Does nothing unless both the id and the type field are set; a type-A user
				// without an address is sent to fill in the profile first.
				if (!"".equals(user_id)
						&& !"".equals(type)) {
					if ("".equals(CityMineApplication.user.getString("address"))) {
						if (type.equals("A")) {
							PbUtil.showMsg(context(), "请完善个人信息！");
							Intent intent = new Intent(context(),EditPersonAinformation.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(context(),PersonActivity.class);
							intent.putExtra(PEOPLE_TYPE, type);
							intent.putExtra(USER_ID, user_id);
							startActivity(intent);
						}
					} else {
						Intent intent = new Intent(context(),PersonActivity.class);
						intent.putExtra(PEOPLE_TYPE, type);
						intent.putExtra(USER_ID, user_id);
						startActivity(intent);
					}
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initSlidingMenu() {
		// A logged-in user's macid becomes the JPush alias and the user type the tag, both sent
		// through mHandler.
		if (!user.isNull()) {
			setAlias(user.getString("macid"));
			setTag();
		}
		// The menu is built and attached only once; later calls only replace its content.
		if (menu == null) {
			menu = new SlidingMenu(MapActivity.this);
			menu.setOnOpenListener(slideOnOpenListener);
			menu.setOnOpenedListener(slideOnOpenedListener);
			menu.setOnCloseListener(slideOnCloseListener);
			menu.setOnClosedListener(slideOnClosedListener);
			menu.setMode(SlidingMenu.LEFT);// 设置菜单在左侧
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);// 内容区不响应滑动手势
			menu.setShadowWidthRes(R.dimen.shadow_width);
			menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			menu.setBehindScrollScale(1.0f);
			menu.setFadeDegree(0.35f);
			menu.attachToActivity(MapActivity.this, SlidingMenu.SLIDING_CONTENT);// 附加到Activity
		}
		// The content layout and its listeners depend on the type field; for any type other than
		// A, B1, B2, B3 or C the previous content stays in place.
		if (type.equals("A")) {
			menu.setMenu(R.layout.slidingmenua_a_layout);
			headLayout = menu.findViewById(R.id.head_layout);
			ImageView head_img = menu.findViewById(R.id.head_img);
			if (user.getString("sex").equals("女")) {
				head_img.setBackgroundResource(R.drawable.jpg_youke_person_a);
			}
			TextView username_txt = menu.findViewById(R.id.username_txt);
			TextView phone_txt = menu.findViewById(R.id.phone_txt);
			TextView ageTxt = menu.findViewById(R.id.age_txt);
			headLayout.setOnClickListener(new MyHeadOnClickListenr());
			username_txt.setText(user.getString("nick_name"));
			phone_txt.setText(user.getString("telephone"));
			ageTxt.setText(user.getString("age") + "岁");
			menu.findViewById(R.id.quit_layout).setOnClickListener(new LogoutOnClickListener());
			menu.findViewById(R.id.order_layout).setOnClickListener(myOrderClickListener);
			menu.findViewById(R.id.favorites_layout).setOnClickListener(myCollectListener);
			menu.findViewById(R.id.blacklist_layout).setOnClickListener(myBlackListClickListener);
			menu.findViewById(R.id.mall_layout).setOnClickListener(integralMallClickListener);
			menu.findViewById(R.id.install_layout).setOnClickListener(settingClickListener);
			menu.findViewById(R.id.personal_data_layout).setOnClickListener(myInfoClickListener);
			menu.findViewById(R.id.connection_layout).setOnClickListener(contactCustomerServiceListener);
			menu.findViewById(R.id.recommend_layout).setOnClickListener(shareClickListener);
		} else if (type.equals("B1") || type.equals("B2")) {
			menu.setMenu(R.layout.slidingmenua_b_layout);
			headLayout = menu.findViewById(R.id.head_layout);
			TextView username_txt = menu.findViewById(R.id.username_txt);
			ImageView head_img = menu.findViewById(R.id.head_img);
			if (user.getString("sex").equals("女")) {
				head_img.setBackgroundResource(R.drawable.jpg_youke_person_a);
			}
			TextView phone_txt = menu.findViewById(R.id.phone_txt);
			username_txt.setText(user.getString("nick_name"));
			// B1/B2 menus show the work number in place of a phone number.
			phone_txt.setText("工号 : " + user.getString("number"));
			menu.findViewById(R.id.mall_layout).setOnClickListener(integralMallClickListener);
			menu.findViewById(R.id.recommend_layout).setOnClickListener(shareClickListener);
			menu.findViewById(R.id.head_layout).setOnClickListener(new MyHeadOnClickListenr());
			menu.findViewById(R.id.quit_layout).setOnClickListener(new LogoutOnClickListener());
			menu.findViewById(R.id.price_layout).setOnClickListener(new AddBCategoryOnClickListener());
			menu.findViewById(R.id.install_layout).setOnClickListener(settingClickListener);
			menu.findViewById(R.id.personal_data_layout).setOnClickListener(myInfoB1ClickListener);
			menu.findViewById(R.id.connection_layout).setOnClickListener(contactCustomerServiceListener);
			menu.findViewById(R.id.order_center_layout).setOnClickListener(orderListClickListener);
		} else if (type.equals("B3")) {
			menu.setMenu(R.layout.slidingmenua_b3_layout);
			TextView username_txt = menu.findViewById(R.id.username_txt);
			TextView phone_txt = menu.findViewById(R.id.phone_txt);
			username_txt.setText(user.getString("company_name"));
			phone_txt.setText(user.getString("telephone"));
			menu.findViewById(R.id.recommend_layout).setOnClickListener(shareClickListener);
			menu.findViewById(R.id.quit_layout).setOnClickListener(new LogoutOnClickListener());
			menu.findViewById(R.id.personal_data_layout).setOnClickListener(myInfoB3ClickListener);
			menu.findViewById(R.id.install_layout).setOnClickListener(settingClickListener);
			menu.findViewById(R.id.mall_layout).setOnClickListener(integralMallClickListener);
			menu.findViewById(R.id.connection_layout).setOnClickListener(contactCustomerServiceListener);
			menu.findViewById(R.id.head_layout).setOnClickListener(personB3InformationClickListener);
		} else if (type.equals("C")) {
			menu.setMenu(R.layout.slidingmenua_c_layout);
			TextView username_txt = menu.findViewById(R.id.username_txt);
			TextView phone_txt = menu.findViewById(R.id.phone_txt);
			menu.findViewById(R.id.recommend_layout).setOnClickListener(shareClickListener);
			username_txt.setText(user.getString("nick_name"));
			phone_txt.setText(user.getString("telephone"));
			menu.findViewById(R.id.quit_layout).setOnClickListener(new LogoutOnClickListener());
			menu.findViewById(R.id.personal_data_layout).setOnClickListener(myInfoCClickListener);
			menu.findViewById(R.id.install_layout).setOnClickListener(settingClickListener);
			menu.findViewById(R.id.mall_layout).setOnClickListener(integralMallClickListener);
			menu.findViewById(R.id.personal_data_layout).setOnClickListener(myInfoCClickListener);
			menu.findViewById(R.id.connection_layout).setOnClickListener(contactCustomerServiceListener);
			menu.findViewById(R.id.head_layout).setOnClickListener(personCInfoClickListener);
		}
	}

	private View.OnClickListener myOrderClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context(), MyOrderPersonAActivity.class);
			intent.putExtra(MyOrderPersonaBActivity.FROM_ACTIVITY, 1);
			startActivity(intent);
		}
	};
	private View.OnClickListener myCollectListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context(), MyCollectActivity.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener myBlackListClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context(), MyBlackListActivity.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener integralMallClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context(), IntegralMallActivity.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener settingClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context(), SettingActivity.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener myInfoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context(), EditPersonAinformation.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener myInfoB1ClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context(),EditPersonBinformation.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener myInfoB3ClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context(),EditPersonB3information.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener myInfoCClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context(), EditPersonCinformation.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener orderListClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context(), MyOrderPersonaBActivity.class);
			intent.putExtra(MyOrderPersonaBActivity.FROM_ACTIVITY, 1);
			startActivity(intent);
		}
	};
	/**
	 * Closes the menu, then shows the call dialog with the service number on its first button.
	 */
	private View.OnClickListener contactCustomerServiceListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			menu.showContent(true);
			phoneDialog.setText("您确定要拨打客服电话吗？");
			phoneDialog.setBt1(R.drawable.shape_ok_bt_sel, "400-0123-456");
			phoneDialog.show();
		}
	};
	private View.OnClickListener personB3InformationClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context(), PersonCActivity.class);
			intent.putExtra(USER_ID,CityMineApplication.user.getString("user_id"));
			intent.putExtra(PERSON_TYPE, CityMineApplication.user.getString("type"));
			startActivity(intent);
		}
	};

	private View.OnClickListener personCInfoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context(), PersonCActivity.class);
			intent.putExtra(USER_ID,CityMineApplication.user.getString("user_id"));
			intent.putExtra(PERSON_TYPE, CityMineApplication.user.getString("type"));
			startActivity(intent);
		}
	};
	private View.OnClickListener shareClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context(), ShareActivity.class);
			startActivity(intent);
		}
	};

	class LogoutOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Closes the menu before showing the logout confirmation so the dialog is visible.
			menu.showContent(true);
			exitDialog.show();

		}
	}

	class AddBCategoryOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context(), AddBcategoryWGActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 左拉侧滑
	 * */
	private SlidingMenu.OnOpenedListener slideOnOpenedListener = new SlidingMenu.OnOpenedListener() {
		@Override
		public void onOpened() {
			// The open and close listeners both switch _iv_bg, so it shows only while the menu is
			// open or opening.
			_iv_bg.setVisibility(View.VISIBLE);
		}
	};
	private SlidingMenu.OnOpenListener slideOnOpenListener = new SlidingMenu.OnOpenListener() {
		@Override
		public void onOpen() {
			_iv_bg.setVisibility(View.VISIBLE);
		}
	};
	
	private SlidingMenu.OnCloseListener slideOnCloseListener = new SlidingMenu.OnCloseListener() {
		@Override
		public void onClose() {
			// Both close callbacks may run for one close; the null and isRecycled checks make the
			// second one do nothing.
			if (tempBitmap != null && !tempBitmap.isRecycled()) {
				tempBitmap.recycle();
				tempBitmap = null;
			}
			_iv_bg.setVisibility(View.GONE);
		}
	};
	private SlidingMenu.OnClosedListener slideOnClosedListener = new SlidingMenu.OnClosedListener() {
		@Override
		public void onClosed() {
			if (tempBitmap != null && !tempBitmap.isRecycled()) {
				tempBitmap.recycle();
				tempBitmap = null;
			}
			_iv_bg.setVisibility(View.GONE);
		}
	};

	/***************************************************极光***************************************************/

	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	private MessageReceiver mMessageReceiver;

	/**
	 * Message codes for mHandler, kept apart from codes 1 and 2 that the same handler also
	 * handles.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;

	/**
	 * 对极光推送进行初始化
	 * */
	private void initJPush() {
		JPushInterface.init(getApplicationContext());
	}

	/**
	 * 注册广播接收器，用于接收极光推送过来的消息
	 * */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Registered with high priority for the app's custom push-message action.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the extras string reaches showPushMessage; setCustomMsg takes the built message
			// text but does not use it.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String message = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + message + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
				if (!user.isNull()) {
					setCustomMsg(showMsg.toString(), extras);
				}
			}
		}
	}

	private void setCustomMsg(String msg, String extras) {
		showPushMessage(extras);
	}

	public void showAcceptedOrder(JSONObject dataObject) {
		try {
			// Becomes the current order, so cancel and the order-detail link use it.
			orderId = dataObject.getString("id");
			final String order_id = dataObject.getString("id");
			sendBroadcast(new Intent(OrderDetialAActivity.CANCLE));
			_iv_phone.setTag(dataObject.getString("accept_phone"));
			_ly_no_response_do.setVisibility(View.GONE);
			_ly_nobody_response.setVisibility(View.GONE);
			_ly_waiting.setVisibility(View.GONE);
			_btn_send_message.setVisibility(View.VISIBLE);
			_btn_send_message.setText("取消订单");
			_ly_sendMessage.setVisibility(View.GONE);
			showCompleteOrder(true);
			_tv_nameB.setText(dataObject.getString("accept_username") + "/ 工号:"
					+ dataObject.getString("accept_no"));
			_tv_distance.setText("距您约" + PbUtil.getDis(dataObject.getLong("distence")));
			// Keeps the text before the first space of accept_time; with no space, substring
			// throws and the catch skips the rest, including the click listener.
			_tv_order_time.setText(dataObject.getString("accept_time").substring(0, dataObject.getString("accept_time").indexOf(" ")));
			_ly_order_receiving.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context(),
									OrderDetialAActivity.class);
							intent.putExtra("order", order_id);
							startActivity(intent);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void showPushMessage(String extras) {
		try {
			// The push extras carry a "view" action and a "data" field that is itself a JSON
			// string, parsed a second time.
			JSONObject jsonObject = new JSONObject(extras);
			String data = jsonObject.getString("data");
			JSONObject dataObject = new JSONObject(data);
			// Stored before the view is checked, so every message type replaces acceptOrderId.
			acceptOrderId = dataObject.getString("id"); 
			String view = jsonObject.getString("view");
			if (!user.isNull()) {
				// acceptOrder is shown only to type-A users and pushOrder only to B1/B2;
				// cancelOrder and finishOrder go to any logged-in user.
				if (view.equals("acceptOrder")) {
					if (user.getString("type").equals("A")) {
						showAcceptedOrder(dataObject);
					}
				} else if (view.equals("pushOrder")) {
					if (user.getString("type").equals("B1") || user.getString("type").equals("B2")) {
						boolean qiangdan = dataObject.getBoolean("qiangdan");
						getAcceptOrder(qiangdan, acceptOrderId);
					}
				}else if (view.equals("cancelOrder")) {
					qiangDanFailDialog.setNoticeContent("此订单已被取消");
					qiangDanFailDialog.show();
				}else if (view.equals("finishOrder")) {
					_ly_notice.setVisibility(View.VISIBLE);
					getIntegral(1);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getAcceptOrder(final boolean qiangdan, String acceptOrderId) {
			// The dialog shows first and is filled in when the order details arrive; it is hidden
			// again if the request fails.
			acceptOrderDialog2.show();
			service.orderDetail(acceptOrderId,
					new OnWebCallback() {
						@Override
						public void onException() {
							PbUtil.showMsg(context(), "服务器出现问题");
							acceptOrderDialog2.hide();
						}

						@Override
						public void onCallback(JSONObject obj) throws JSONException {
							if (obj.getInt("state") == 1) {
								// qiangdan decides whether the dialog shows its accept buttons.
								acceptOrderDialog2.setButtonShow(qiangdan);
								JSONObject submitObject = obj.getJSONObject("data").getJSONObject("submit");
								acceptOrderDialog2.setPersonName(submitObject.getString("username"));
								acceptOrderDialog2.setAddress(submitObject.getString("address"));
								acceptOrderDialog2.setHeadIamge(submitObject.getString("sex"));
								acceptOrderDialog2.setPhone(submitObject.getString("telephone"));
							} else {
								PbUtil.showMsg(context(), obj.getString("msg"));
								acceptOrderDialog2.hide();
							}
						}
					});
	}

	/**
	 * type 1 ends the finished order on screen and type 2 opens the mall; type 1 ends the order
	 * even when the points request fails.
	 */
	private void getIntegral(final int type) {
		waitDialog.show();
		service.getIntegral(user.getString("user_id"),
				new OnWebCallback() {
					@Override
					public void onException() {
						waitDialog.hide();
						PbUtil.showMsg(context(), "获取积分失败！");
						if (type == 1) {
							FormatTool.saveBoolStatus(context(), true,
									Const.IS_FINISH);
							showCompleteOrder(false);
							_btn_send_message.setVisibility(View.GONE);
							_ly_sendMessage.setVisibility(View.VISIBLE);
						} else if (type == 2) {
							Intent intent = new Intent(context(),
									IntegralMallActivity.class);
							startActivity(intent);
						}
					}

					@Override
					public void onCallback(JSONObject obj)
							throws JSONException {
						waitDialog.hide();
						if (obj.getInt("state") == 1) {
							if (type == 1) {
								FormatTool.saveBoolStatus(context(), true,
										Const.IS_FINISH);
								showCompleteOrder(false);
								_btn_send_message.setVisibility(View.GONE);
								_ly_sendMessage.setVisibility(View.VISIBLE);
							} else if (type == 2) {
								Intent intent = new Intent(
										context(),
										IntegralMallActivity.class);
								startActivity(intent);
							}
							// Saves the new points locally and reloads the global user from the
							// database.
							sQlite.upIntegral(obj.getJSONObject("data").getString("integral"));
							CityMineApplication.user = sQlite.getUser();
						}
					}
				});
	}

	private void setAlias(String alias) {
		// An empty or invalid alias is dropped without any JPush call.
		if (TextUtils.isEmpty(alias)) {
			return;
		}
		if (!ExampleUtil.isValidTagAndAlias(alias)) {
			return;
		}
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}

	private void setTag() {
		String tag = user.getString("type");
		// An empty type becomes a fixed placeholder tag; the result is split on commas and kept in
		// insertion order without duplicates, so "B1" gives {"B1"}, and one invalid item stops the
		// call with a toast.
		if ("".equals(tag)) {
			tag = "没有tag";
		}
		if (TextUtils.isEmpty(tag)) {
			Toast.makeText(this, "tag不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		String[] sArray = tag.split(",");
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String tagItem : sArray) {
			if (!ExampleUtil.isValidTagAndAlias(tagItem)) {
				Toast.makeText(this, "格式不对", Toast.LENGTH_SHORT).show();
				return;
			}
			tagSet.add(tagItem);
		}
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
	}

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			// A 6002 result retries the alias after 1000 * 60 = 60000 ms, only while a network is
			// connected; every other code is ignored.
			case 6002:	// 6002 设置超时,需要重试
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(
							MSG_SET_ALIAS, alias), 1000 * 60);
				}
				break;
			default:
				break;
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_SET_ALIAS:
					JPushInterface.setAliasAndTags(getApplicationContext(),(String) msg.obj, null, mAliasCallback);
					break;
				case MSG_SET_TAGS:
					JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mAliasCallback);
					break;
				case 1:
					reportLocation(user.getString("user_id"), "1",1);
					break;
				case 2:
					updataIntegral();
					break;
			}
		}
	};

	BroadcastReceiver receiverNet = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean type = intent.getBooleanExtra("type", false);
			if (type) {
			} else {
				initView();
				initMap();
				startLocation();
				initSlidingMenu();
			}
		}
	};

	BroadcastReceiver receiverCompleteSendOrder = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler updateDisplayHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				disableIndividualTimer();
			} else {
				updataTime();
			}
		}
	};
	private BroadcastReceiver resendOrderReceiver = new BroadcastReceiver() {
		// Marks the order unfinished and returns the screen to idle.
		@Override
		public void onReceive(Context context, Intent intent) {
			FormatTool.saveBoolStatus(context(), false, Const.IS_FINISH);
			cancleOrderSuccess(true);
			initLoginView();
		}
	};
	private BroadcastReceiver personInformationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads the edited profile, rebuilds the menu, and forces one recentring fix.
			user = CityMineApplication.user;
			initSlidingMenu();
			FormatTool.saveBoolStatus(context(), true, "IS_START_LOCATION");
			locationClient.start();
		}
	};

	private BroadcastReceiver receiverLogin = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			user = CityMineApplication.user;
			user_id = user.getString("user_id");
			if ("".equals(user_id)) {
				user_id = "-1";				
			}
			initMainView(user.getString("type"));
			if (user.getString("type").equals("A")) {
				boolean isShowZhiyin = FormatTool.getBoolStatus(context(),"PersonAFirstLogin");
				if (isShowZhiyin) {
					FormatTool.saveBoolStatus(context, false,"isFirstIn");
					_rl_zhiyin.setVisibility(View.VISIBLE);
				} else {
					FormatTool.saveBoolStatus(context(), true,"IS_START_LOCATION");
					initLoginView();
					startLocation();
					initSlidingMenu();
				}
			}else{
				FormatTool.saveBoolStatus(context(), true,"IS_START_LOCATION");
				initLoginView();
				startLocation();
				initSlidingMenu();
			}
		}
	};
	private BroadcastReceiver cancleOrder = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			cancleOrderSuccess(true);
		}
	};
	private BroadcastReceiver aFinish = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			_ly_notice.setVisibility(View.VISIBLE);
			FormatTool.saveBoolStatus(context(), true, Const.IS_FINISH);
			showCompleteOrder(false);
			_btn_send_message.setVisibility(View.GONE);
			_ly_sendMessage.setVisibility(View.VISIBLE);
		}
	};
	private BroadcastReceiver finishOrder = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only type-A users handle this broadcast; after the idle reset, the notice's OK
			// button leads to the rating dialog.
			if(user.getString("type").equals("A")){
				_ly_notice.setVisibility(View.VISIBLE);
				FormatTool.saveBoolStatus(context(), true, Const.IS_FINISH);
				showCompleteOrder(false);
				_btn_send_message.setVisibility(View.GONE);
				_ly_sendMessage.setVisibility(View.VISIBLE);
				noticeDialogTwo.show();
			}
		}
	};
	private BroadcastReceiver registerB1reReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			noticeTwoDtialog.setContentTwo("尊敬的用户您好,您的流动回收商申请已成功提交，审核期为1-3天，请您注意查看短信通知！");
			noticeTwoDtialog.show();
		}
	};
	private BroadcastReceiver registerB2reReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			noticeTwoDtialog.setContentTwo("尊敬的用户您好,您的小区回收商申请已成功提交，审核期为1-3天，请您注意查看短信通知！");
			noticeTwoDtialog.show();
		}
	};
	private BroadcastReceiver acceptOrder = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			JSONObject dataObject;
			try {
				if (user.getString("type").equals("A")) {
					// The broadcast carries a Bundle whose "data" string is the accepted-order
					// JSON.
					Bundle data = intent.getBundleExtra("data");
					dataObject = new JSONObject(data.getString("data"));
					showAcceptedOrder(dataObject);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private BroadcastReceiver loginOut = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Resets the panels and dialogs, then reports state "0" with loginOut 0 so the
			// callback clears the local user.
			cancleOrderSuccess(true);
			hideShownDialog();
			FormatTool.saveBoolStatus(context(), true, "IS_START_LOCATION");
			startLocation();
			reportLocation(user.getString("user_id"), "0",0);
		}
	};
	
	private BroadcastReceiver hideSlideMenu = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			hideShownDialog();
			if (menu!=null&&menu.isMenuShowing()) {
				menu.showContent(true);
			}
		}
	};
	private BroadcastReceiver restartLocation = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The flag makes the next fix recentre and reload nearby people.
			FormatTool.saveBoolStatus(context(), true, "IS_START_LOCATION");
			locationClient.start();
		}
	};
	private BroadcastReceiver clearDialog = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			_view_hongdian.setVisibility(View.GONE);
			noticeDialogTwo.hide();
			hideShownDialog();
		}
	};
	private BroadcastReceiver netReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean type = intent.getBooleanExtra("type", false);
			// A false "type" extra triggers a fresh login-state check.
			if(!type){
				isLogin();
			}
		}
	};
	
	protected void updataIntegral(){
		waitDialog.show();
		service.getIntegral(user.getString("user_id"), new OnWebCallback() {
			@Override
			public void onException() {
				waitDialog.hide();
				PbUtil.showMsg(context(), "服务器出现问题");
			}
			@Override
			public void onCallback(JSONObject obj) throws JSONException {
				waitDialog.hide();
				if(obj.getInt("state")==1){
					sQlite.upIntegral(obj.getJSONObject("data").getString("integral"));
					CityMineApplication.user = sQlite.getUser();
					user = CityMineApplication.user;
					// The user is refreshed before getData, which redraws markers and opens the
					// rating dialog when isFinish is set.
					getData();
				}
			}
		});
		
	}
	private BroadcastReceiver newOrder = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateNewOrderDot();
		}
	};
	
	/**
	 * 刷新倒计时显示
	 * */
	protected synchronized void updataTime() {
		// Shows the seconds left; the colour always comes from the fixed argument 10.
		_tv_count_down.setText(TimeFormatHelper.formatTime(time));
		_tv_count_down.setTextColor(TimeFormatHelper.determineColor(10));
	}
	
	/**
	 * 停止计时器
	 * */
	protected synchronized void disableIndividualTimer() {
		// Stops the countdown; when the countdown had expired it also cancels the order with type
		// 1, clearing isTimeFinish first so nested calls don't cancel again.
		time = 0;
		_tv_count_down.setText(TimeFormatHelper.formatTime(time));
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (isTimeFinish) {
			isTimeFinish = false;
			cancleOrderType = 1;
			cancleOrder();
		}
	}

	private synchronized void startTimer() {
		if (timer != null) {
			timer.cancel();
		}
		// Any earlier Timer is cancelled first, so only one countdown runs at a time.
		timer = new Timer();
		TimerTask updateTimerValuesTask = new TimerTask() {

			@Override
			public void run() {
				updateTimerValues();
			}
		};
		// The first tick comes after 1 s and then every 1 s; starting from 3 the ticks show 2, 1
		// and 0, and the fourth raises isTimeFinish.
		timer.schedule(updateTimerValuesTask, 1000, 1000);
	}

	/**
	 * Runs on the Timer thread and shares the activity lock with the other synchronized countdown
	 * methods; the UI is only touched through updateDisplayHandler.
	 */
	protected synchronized void updateTimerValues() {
		if (time > 0) {
			time--;
			updateDisplayHandler.sendEmptyMessage(0);
		} else {
			isTimeFinish = true;
			updateDisplayHandler.sendEmptyMessage(1);
		}
	}

	protected void initMainView(String type) {
		// B1/B2 users see the B panel instead of the personal-centre icon; every other type,
		// including an empty one, gets the icon.
		if (type.equals("B1") || type.equals("B2")) {
			_ly_personBView.setVisibility(View.VISIBLE);
			_personal_center_img.setVisibility(View.GONE);
		} else{
			_ly_personBView.setVisibility(View.GONE);
			_personal_center_img.setVisibility(View.VISIBLE);
		}
	}
}
