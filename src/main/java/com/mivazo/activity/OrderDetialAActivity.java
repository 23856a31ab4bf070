/*
 * Shows the details of one recycling order, fetched by the id passed in the "order" intent extra.
 * It fills the header, the other party's card, the submitter's own details and the item rows, then
 * picks the bottom buttons from the order's status and pushToAround flag. The buttons open overlay
 * dialogs attached to _ly_main, and the shared dialogType field tells the one confirm dialog
 * whether OK means cancel (1) or resend (2). Each successful server action calls getData again and
 * broadcasts so other screens refresh. The FINISH and CANCLE broadcasts received here also reload
 * the order.
 */
package com.mivazo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.CityMineApplication;
import com.mivazo.citymine.Const;
import com.mivazo.citymine.GlobalVariable;
import com.mivazo.citymine.R;
import com.mivazo.citymine.SQlite;
import com.mivazo.citymine.WebService;
import com.mivazo.common.FormatTool;
import com.mivazo.common.PbUtil;
import com.mivazo.common.TimeFormatHelper;
import com.mivazo.dialog.Bot2BtsDialog;
import com.mivazo.dialog.EvaluationDialog;
import com.mivazo.dialog.NomalDialog;
import com.mivazo.dialog.NoticeTwoDtialog;
import com.mivazo.dialog.WaitDialog;
import com.mivazo.item.BAcceptDialogItem;
import com.mivazo.item.SendItem;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom-bar groups are shown or hidden per status by showBottomView, so one layout serves every
 * order state.
 */
public class OrderDetialAActivity extends BaseActivity {
	@XML(id = R.id.iv_d_back)
	private ImageView _iv_back;
	@XML(id = R.id.tv_d_time)
	private TextView _tv_time;
	@XML(id = R.id.tv_d_mark)
	private TextView _tv_mark;
	@XML(id = R.id.tv_d_name_B)
	private TextView _tv_name_B;
	@XML(id = R.id.tv_d_number_B)
	private TextView _tv_number_B;
	@XML(id = R.id.tv_d_recycle_count_B)
	private TextView _tv_recycle_count_B;
	@XML(id = R.id.tv_d_distance_B)
	private TextView _tv_distance_B;
	@XML(id = R.id.tv_d_evaluation_points)
	private TextView _tv_evaluation_points;
	@XML(id = R.id.ly_black_content)
	private LinearLayout _ly_black_content;
	@XML(id = R.id.rl_main)
	private RelativeLayout _ly_main;
	@XML(id = R.id.btn_ensure_finish)
	private Button _btn_ensure_finish;
	@XML(id = R.id.btn_waiting_ensure)
	private Button _btn_waiting_ensure;
	@XML(id = R.id.ly_a_finish)
	private LinearLayout _ly_waiting_ensure;
	@XML(id = R.id.tv_d_myName)
	private TextView _tv_myName;
	@XML(id = R.id.tv_d_myPhone)
	private TextView _tv_myPhone;
	@XML(id = R.id.tv_d_myAddress)
	private TextView _tv_myAddress;
	@XML(id = R.id.btn_d_waiting_cancle_order)
	private Button _btn_waiting_cancle_order;
	@XML(id = R.id.tv_complain)
	private TextView _tv_complain;
	@XML(id = R.id.ly_d_trade_class_content)
	private LinearLayout _ly_trade_class_content;
	@XML(id = R.id.ly_d_personB_information)
	private LinearLayout _ly_personB_information;
	@XML(id = R.id.btn_call)
	private Button _btn_call;
	@XML(id = R.id.iv_d_person_head)
	private ImageView _iv_person_head;
	@XML(id = R.id.iv_d_person_phone)
	private ImageView _iv_person_phone;
	@XML(id = R.id.btn_d_finish_cancle_resend)
	private Button _btn_finish_cancle_resend;
	@XML(id = R.id.btn_d_finish_cancle_resend_to_B)
	private Button _btn_finish_cancle_resend_to_B;
	@XML(id = R.id.btn_d_finish_cancle_complaint)
	private Button _btn_finish_cancle_complaint;
	@XML(id = R.id.ly_d_finish)
	private LinearLayout _ly_finish;
	@XML(id = R.id.btn_d_ongoing_cancle_order)
	private Button _btn_ongoing_cancle_order;
	@XML(id = R.id.btn_d_finish_complaint)
	private Button _btn_finish_complaint;
	@XML(id = R.id.btn_d_finish_evaluation)
	private Button _btn_finish_evaluation;
	@XML(id = R.id.ly_d_finish_cancle_to_B)
	private LinearLayout _ly_finish_cancle_to_B;
	@XML(id = R.id.ly_d_ongoing)
	private LinearLayout _ly_ongoing;
	@XML(id = R.id.ly_d_waiting)
	private LinearLayout _ly_waiting;
	@XML(id = R.id.tv_count_down)
	private TextView _tv_count_down;
	@XML(id = R.id.tv_d_recive_date)
	private TextView _tv_recive_date;
	@XML(id = R.id.tv_d_total_price)
	private TextView _tv_total_price;

	/**
	 * Read from the intent in initView and used by every server call here; it stays "" until then.
	 */
	private String order_id = "";
	/**
	 * Phone number of the accepting party, copied from the order data and shown in the call
	 * dialog.
	 */
	private String phone_b = "";
	private Bot2BtsDialog phoneDialog;
	/**
	 * Tells resureDialog's OK handler what to do: 1 cancels the order, 2 resends it, -1 means
	 * nothing is pending.
	 */
	private int dialogType = -1;

	private NomalDialog resureDialog;
	private EvaluationDialog evaluationDialog;
	private boolean isAccept;

	/**
	 * Countdown value, lowered by one on each timer tick and shown by updataTime.
	 */
	private float time = Const.TIME;
	private Timer timer = null;
	/**
	 * Set by the timer thread once time has reached 0; disableIndividualTimer and cancleReceiver
	 * read it and reset it.
	 */
	private boolean isTimeFinish = false;
	private WebService service;
	private WaitDialog waitDialog;
	private SQlite sQlite;
	private NoticeTwoDtialog noticeTwoDtialog;

	/**
	 * Broadcast actions this screen listens for; initView registers one receiver for each.
	 */
	public static String FINISH = "FINISH";
	public static String BEGIN = "BEGIN";
	public static String CANCLE = "CANCLE";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity is registered with ActivityControler before the base class inflates the
		// layout.
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.activity_order_detiala);
	}

	@Override
	public void onBindData() {
		// initView must run first: it reads order_id and creates service and waitDialog, all of
		// which getData uses.
		initView();
		getData(order_id);
		super.onBindData();
	}

	/**
	 * Filled by showPersonBInformation; userB_id goes to the complaint screen and userB_number to
	 * queryType, and both stay "" when no party is shown.
	 */
	private String userB_id = "";
	private String userB_number = "";

	/**
	 * Loads the order through service.orderDetail and fills the whole screen from the reply's
	 * "data" object. When state is not 1, only the server's msg is shown and the views keep their
	 * old content.
	 */
	private void getData(String order) {
		_ly_black_content.setBackgroundColor(0xff333333);
		waitDialog.show();
		service.orderDetail(order, new OnWebCallback() {

			@Override
			public void onException() {
				waitDialog.hide();
				PbUtil.showMsg(context(), "服务器出现问题");
			}

			@Override
			public void onCallback(JSONObject obj) throws JSONException {
				waitDialog.hide();
				if (obj.getInt("state") == 1) {
					JSONObject data = obj.getJSONObject("data");
					String status = data.getString("status");
					// The raw status is stored as the evaluation button's tag, so its click
					// handler can tell an order that is already "evaluate".
					_btn_finish_evaluation.setTag(status);
					showBottomView(status, data.getBoolean("pushToAround"));

					// Party card choice: an accepted order shows "accept". An unaccepted order
					// shows "needAccept", unless it was pushed to nearby users and is still
					// "start" or "finish_cancel", where the card is hidden. Example: pushToAround
					// true with "processing" and no acceptance shows needAccept.
					isAccept = data.getBoolean("acceptBean");

					/******************************* 接收客户信息 ************************************/
					if (isAccept) {// 已被接单
						showPersonBInformation(true, data.getJSONObject("accept"));
					} else {//未被接单
						if (data.getBoolean("pushToAround")) {
							if(status.equals("finish_cancel") || status.equals("start")){
								showPersonBInformation(false, null);
							}else{
								showPersonBInformation(true, data.getJSONObject("needAccept"));
							}
						} else {
							showPersonBInformation(true, data.getJSONObject("needAccept"));
						}
					}
					/******************************* 我的信息 ******************************************/
					setMyInformation(data.getJSONObject("submit"));
					_tv_time.setText(data.getString("addTime"));
					_tv_recive_date.setText(data.getString("pickTime"));
					_tv_mark.setText(data.getString("remark"));
					// total arrives as a string; it is parsed to a double and formatted by
					// PbUtil.getFen.
					_tv_total_price.setText(PbUtil.getFen(Double.valueOf(data.getString("total"))));
					setTradeClass(data.getJSONArray("recycleItems"), status, data.getBoolean("pushToAround"));

				} else {
					PbUtil.showMsg(context(), obj.getString("msg"));
				}
			}
		});
	}

	private BroadcastReceiver beginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};
	/**
	 * When an order is cancelled, this tells the order list to refresh, hides the waiting panel,
	 * clears the countdown flag and reloads this order.
	 */
	private BroadcastReceiver cancleReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			sendBroadcast(new Intent(MyOrderPersonAActivity.UPDATA));
			_ly_waiting.setVisibility(View.GONE);
			isTimeFinish = false;
			getData(order_id);
		}
	};

	/**
	 * Rebuilds the item list. Unaccepted pushed orders in "start" or "finish_cancel" get SendItem
	 * rows with name, count and unit. Every other case gets BAcceptDialogItem rows with name,
	 * count and price. An empty array leaves the old rows in place.
	 */
	private void setTradeClass(JSONArray jsonArray, String status, boolean pushToAround) {
		try {
			if (jsonArray.length() != 0) {
				_ly_trade_class_content.removeAllViews();

				if (pushToAround && (status.equals("finish_cancel") || status.equals("start"))) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject data = jsonArray.getJSONObject(i);
						JSONObject category = data.getJSONObject("category");
						SendItem item = new SendItem(context(), null);
						item.setName(category.getString("name"));
						item.setCount(data.getString("count"));
						item.setUnit(category.getString("unit"));

						_ly_trade_class_content.addView(item);
					}

				} else {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject data = jsonArray.getJSONObject(i);
						JSONObject category = data.getJSONObject("category");
						BAcceptDialogItem item = new BAcceptDialogItem(context());
						item.setName(category.getString("name"));
						item.setNumber(data.optString("count"));
						item.setMoney(PbUtil.getFen(Double.valueOf(data.getString("price"))));
						_ly_trade_class_content.addView(item);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Item list read by queryType, which pairs its entries by index with the prices returned by
	 * the server.
	 */
	private JSONArray noPriceArray = null;
	private boolean isRestartCountDown = false;

	/**
	 * Asks the server for prices of the given categories for userB_number. Row i is built from
	 * price entry i and noPriceArray entry i, so noPriceArray must be set and have at least as
	 * many entries as the reply.
	 */
	private void queryType(String categoryNameStr) {
		waitDialog.show();
		service.wantQueryType(userB_number, categoryNameStr, "",
				new OnWebCallback() {

					@Override
					public void onException() {
						waitDialog.hide();
						PbUtil.showMsg(context(), "服务器出现问题");
					}

					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						double totalMoney = 0;
						// Rows are cleared before the state check, so a reply whose state is not 1
						// leaves the item list empty.
						_ly_trade_class_content.removeAllViews();
						if (obj.getInt("state") == 1) {
							waitDialog.hide();
							JSONArray dataArr = new JSONArray(obj
									.optString("data"));
							for (int i = 0; i < dataArr.length(); i++) {
								JSONObject priceObject = dataArr.getJSONObject(i);
								JSONObject recycleItem = noPriceArray
										.getJSONObject(i);
								JSONObject category = recycleItem.getJSONObject("category");
								BAcceptDialogItem item = new BAcceptDialogItem(
										context());
								item.setName(category.getString("name"));
								item.setNumber(recycleItem.optString("count"));

								item.setMoney(PbUtil.getFen(Double.valueOf(priceObject
										.getString("price"))));
								_ly_trade_class_content.addView(item);
								totalMoney += priceObject.getDouble("price");

							}
						} else {
							PbUtil.showMsg(context(), "服务器出现问题");
						}
					}

				});
	}

	/**
	 * When a FINISH broadcast arrives, the order list is told to refresh and this order is
	 * reloaded to show its new status.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			sendBroadcast(new Intent(MyOrderPersonAActivity.UPDATA));
			getData(order_id);
		}
	};

	@Override
	protected void onDestroy() {
		// These three receivers were registered in initView, and each is unregistered here exactly
		// once.
		unregisterReceiver(beginReceiver);
		unregisterReceiver(cancleReceiver);
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}

	private void initView() {
		// Sets up receivers, the service, order_id and all overlay dialogs; onBindListener wires
		// the same dialogs, so their objects must exist first.
		sQlite = new SQlite(context(), "cityMine_db");
		IntentFilter filter_finish = new IntentFilter(FINISH);
		registerReceiver(finishReceiver, filter_finish);
		IntentFilter filter_begin = new IntentFilter(BEGIN);
		registerReceiver(beginReceiver, filter_begin);
		IntentFilter filter_cancle = new IntentFilter(CANCLE);
		registerReceiver(cancleReceiver, filter_cancle);
		order_id = getIntent().getStringExtra("order");
		service = new WebService(this);

		// Full-screen parameters so the wait overlay covers the whole layout.
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		waitDialog = new WaitDialog(this);
		waitDialog.setLayoutParams(lParams);

		phoneDialog = new Bot2BtsDialog(this);
		phoneDialog.setTextVisibility(View.VISIBLE);
		phoneDialog.setText("您确定要联系此用户吗？");
		phoneDialog.setBt2(R.drawable.shape_btn_two, "取消");

		resureDialog = new NomalDialog(this);
		resureDialog.setTitle("温馨提示");

		evaluationDialog = new EvaluationDialog(this);
		evaluationDialog.setTitle("进行评级 ！");

		noticeTwoDtialog = new NoticeTwoDtialog(this);
		noticeTwoDtialog.setTitle("温馨提示");

		// Confirm dialog for whether cash from the recycler was received; its OK leads to
		// ensureFinish.
		completeDialog = new NomalDialog(context());
		completeDialog.setTitle("温馨提示");
		completeDialog.setOkButtonText("已收");
		completeDialog.setCancelButtonText("未收");
		completeDialog.setContent("请您确认是否已收到回收商的现金？");

		// Each dialog is added as an overlay child of _ly_main.
		completeDialog.addTo(_ly_main);
		noticeTwoDtialog.addTo(_ly_main);
		evaluationDialog.addTo(_ly_main);
		waitDialog.addTo(_ly_main);
		phoneDialog.addTo(_ly_main);
		resureDialog.addTo(_ly_main);

		// dialogNotice and dialogGetWrongMsg are built by their set methods before being attached;
		// reSend shows them for error codes 1 and 2.
		setDialogNotice();
		dialogNotice.addTo(_ly_main);
		setDialogWrongMsg();
		dialogGetWrongMsg.addTo(_ly_main);

		strIntentFrom = getIntent().getStringExtra("from");

	}

	private String strIntentFrom;

	/**
	 * Every branch sets the visibility of every bottom group it touches, so the screen matches the
	 * newest status after a reload. A status none of the branches matches leaves the previous
	 * visibility untouched.
	 */
	public void showBottomView(String order_status, boolean pushToAround) {
		if (order_status.equals("start")) {
			_tv_complain.setVisibility(View.GONE);
			_btn_waiting_cancle_order.setVisibility(View.VISIBLE);
			_ly_ongoing.setVisibility(View.GONE);
			_btn_finish_cancle_resend.setVisibility(View.GONE);
			_ly_finish_cancle_to_B.setVisibility(View.GONE);
			_ly_finish.setVisibility(View.GONE);
			_ly_waiting_ensure.setVisibility(View.GONE);
		}
		if (order_status.equals("processing")) {
			_tv_complain.setVisibility(View.VISIBLE);
			_ly_ongoing.setVisibility(View.VISIBLE);
			_btn_finish_cancle_resend.setVisibility(View.GONE);
			_ly_finish_cancle_to_B.setVisibility(View.GONE);
			_btn_waiting_cancle_order.setVisibility(View.GONE);
			_ly_finish.setVisibility(View.GONE);
			_ly_waiting_ensure.setVisibility(View.GONE);

		}
		if (order_status.equals("afinish")) {
			_tv_complain.setVisibility(View.VISIBLE);
			_ly_ongoing.setVisibility(View.GONE);
			_btn_finish_cancle_resend.setVisibility(View.GONE);
			_ly_finish_cancle_to_B.setVisibility(View.GONE);
			_btn_waiting_cancle_order.setVisibility(View.GONE);
			_ly_finish.setVisibility(View.GONE);
			_ly_waiting_ensure.setVisibility(View.VISIBLE);
		}
		// For a cancelled order, pushToAround picks between a single resend button and the resend
		// and complaint pair. Both sets are hidden when GlobalVariable.isFromList is true.
		if (order_status.equals("finish_cancel")) {
			if (pushToAround) {
				_tv_complain.setVisibility(View.GONE);
				if(!GlobalVariable.isFromList){
					_btn_finish_cancle_resend.setVisibility(View.VISIBLE);
				}else{
					_btn_finish_cancle_resend.setVisibility(View.GONE);
				}
				_ly_ongoing.setVisibility(View.GONE);
				_ly_finish_cancle_to_B.setVisibility(View.GONE);
				_btn_waiting_cancle_order.setVisibility(View.GONE);
				_ly_finish.setVisibility(View.GONE);
				_ly_waiting_ensure.setVisibility(View.GONE);
			} else {
				_tv_complain.setVisibility(View.VISIBLE);
				_ly_finish_cancle_to_B.setVisibility(View.VISIBLE);
				if(!GlobalVariable.isFromList){
					_btn_finish_cancle_resend_to_B.setVisibility(View.VISIBLE);
					_btn_finish_cancle_complaint.setVisibility(View.VISIBLE);
				}else{
					_btn_finish_cancle_resend_to_B.setVisibility(View.GONE);
					_btn_finish_cancle_complaint.setVisibility(View.GONE);
				}
				_ly_ongoing.setVisibility(View.GONE);
				_btn_waiting_cancle_order.setVisibility(View.GONE);
				_ly_finish.setVisibility(View.GONE);
				_btn_finish_cancle_resend.setVisibility(View.GONE);
				_ly_waiting_ensure.setVisibility(View.GONE);
			}
		}
		// "finish" and "evaluate" share the finished bar; the evaluation button's tag tells the
		// two apart.
		if (order_status.equals("finish") || order_status.equals("evaluate")) {
			_tv_complain.setVisibility(View.VISIBLE);
			_ly_finish.setVisibility(View.VISIBLE);
			_ly_ongoing.setVisibility(View.GONE);
			_btn_waiting_cancle_order.setVisibility(View.GONE);
			_btn_finish_cancle_resend.setVisibility(View.GONE);
			_ly_finish_cancle_to_B.setVisibility(View.GONE);
			_ly_waiting_ensure.setVisibility(View.GONE);
		}
	}

	/**
	 * When acceptAble is false the party card is hidden. When it is true with a null object the
	 * card is shown but keeps its previous values.
	 */
	private void showPersonBInformation(boolean acceptAble, JSONObject accept)
			throws JSONException {
		if (acceptAble) {
			_ly_personB_information.setVisibility(View.VISIBLE);
			if (accept != null) {// 已有人接单
				// The avatar is picked by the "sex" value: one drawable for "女", another for any
				// other value.
				_iv_person_head
						.setBackgroundResource(accept.getString("sex").equals(
								"女") ? R.drawable.jpg_youke_person_a
								: R.drawable.jpg_chakanyijiedan_1);
				userB_id = accept.getString("uid");
				userB_number = accept.getString("no");
				_tv_name_B.setText(accept.getString("username"));
				_tv_number_B.setText(accept.getString("no"));

				double distance = getDistance(new LatLng(accept
						.getDouble("latitude"), accept.getDouble("longitude")));

				// keep only the integer part of the distance
				String dis = String.valueOf(distance).replace(".", ",");
				// Example: 1234.56 becomes "1234,56"; the first piece, "1234", is parsed as a long
				// and formatted by PbUtil.getDis.
				String[] disArr = PbUtil.subString(dis, ",");
				String meters = disArr[0];

				_tv_distance_B.setText(PbUtil
						.getDis(Long.parseLong(meters)));
				_tv_recycle_count_B.setText(accept.getInt("recycleTimes") + "次");
				_tv_evaluation_points.setText(PbUtil.makeDoubleToOnePoint(Double
						.valueOf(accept.getString("score"))));
				// Kept so the call and complaint buttons can show this number later.
				phone_b = accept.getString("telephone");
			}
		} else {
			_ly_personB_information.setVisibility(View.GONE);
		}

	}

	/**
	 * Measures from the given point to the user's position. An empty saved address means the
	 * current map location is used; otherwise the saved longitude and latitude strings are used.
	 */
	private double getDistance(LatLng latLng) {
		String lon, lat;
		if ("".equals(CityMineApplication.user.getString("address"))) {
			lon = String.valueOf(MapActivity.mylocation.getLongitude());
			lat = String.valueOf(MapActivity.mylocation.getLatitude());

		} else {
			lon = CityMineApplication.user.getString("longitude");
			lat = CityMineApplication.user.getString("latitude");
		}
		return DistanceUtil.getDistance(latLng, new LatLng(Double
				.parseDouble(lat), Double.parseDouble(lon)));
	}

	private void setMyInformation(JSONObject myInfoObject) throws JSONException {
		// A null object leaves the three fields unchanged.
		if (myInfoObject != null) {
			_tv_myName.setText(myInfoObject.getString("username"));
			_tv_myPhone.setText(myInfoObject.getString("telephone"));
			_tv_myAddress.setText(myInfoObject.getString("address"));
		}

	}

	/**
	 * Asks whether the cash was received; created in initView and wired in onBindListener.
	 */
	private NomalDialog completeDialog;

	@Override
	public void onBindListener() {
		completeDialog.setOkBtClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				completeDialog.hide();
				ensureFinish();
			}
		});
		completeDialog.setNoBtClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				completeDialog.hide();
			}
		});
		_btn_ensure_finish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				completeDialog.show();
			}
		});
		_btn_waiting_ensure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				noticeTwoDtialog.setContentTwo("请等待回收商进行 “确认收货”");
				noticeTwoDtialog.show();

			}
		});
		noticeTwoDtialog.setCloseClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				noticeTwoDtialog.hide();
			}
		});
		_iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.alpha_out);
			}
		});
		_btn_call.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The number is set on each click rather than once, because phone_b is only filled
				// after the order detail arrives.
				phoneDialog.setBt1(R.drawable.shape_ok_bt_sel, phone_b);
				phoneDialog.show();
			}
		});
		phoneDialog.setBt1Click(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL dials right away instead of opening the dialer, which needs the
				// CALL_PHONE permission.
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ phoneDialog.getPhone())));
				phoneDialog.hide();
			}
		});
		phoneDialog.setBt2Click(new OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneDialog.hide();
			}
		});

		_btn_finish_cancle_resend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This button does not check the time when clicked; the 7 to 18 hour check in the
				// OK handler is the only time gate on this path.
				dialogType = 2;
				resureDialog.setContent("您确定要重新发送此订单吗？");
				resureDialog.show();
			}
		});
		_btn_finish_cancle_resend_to_B
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The hour is read as a 24-hour "HH" string. Example: at 18:30 the hour is
						// 18, so the out-of-hours notice appears instead of the confirm dialog.
						int hour = Integer.valueOf(PbUtil.getString(
								Calendar.getInstance(), "HH"));
						if (hour >= 7 && hour < 18) {
							dialogType = 2;
							resureDialog.setContent("您确定要重新发送此订单吗？");
							resureDialog.show();
						} else {
							noticeTwoDtialog
									.setContentTwo("尊敬的用户：请您于7:00到18:00之间下单~");
							noticeTwoDtialog.show();
						}
					}
				});
		_btn_ongoing_cancle_order.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogType = 1;
				resureDialog.setContent("您确定要取消该订单吗？");
				resureDialog.show();
			}
		});
		_btn_waiting_cancle_order.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogType = 1;
				resureDialog.setContent("您确定要取消该订单吗？");
				resureDialog.show();
			}
		});
		resureDialog.setOkBtClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resureDialog.hide();
				// OK runs the action chosen by the button that opened the dialog. The resend path
				// checks the hour again, because the dialog may stay open past 18:00.
				if (dialogType == 1) {
					cancleOrder(order_id);
				}
				if (dialogType == 2) {
					int hour = Integer.valueOf(PbUtil.getString(
							Calendar.getInstance(), "HH"));
					if (hour >= 7 && hour < 18) {
						reSend(order_id);
					} else {
						noticeTwoDtialog.setContentTwo("尊敬的用户：请您于7:00到18:00之间下单~");
						noticeTwoDtialog.show();
					}

				}
			}
		});
		resureDialog.setNoBtClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resureDialog.hide();
				// Cancelling clears the pending action, so a later OK does nothing until a button
				// sets it again.
				dialogType = -1;
			}
		});
		_tv_complain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				complaint();
			}
		});
		_btn_finish_cancle_complaint.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneDialog.setBt1(R.drawable.shape_ok_bt_sel, phone_b);
				phoneDialog.show();
			}
		});
		_btn_finish_complaint.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneDialog.setBt1(R.drawable.shape_ok_bt_sel, phone_b);
				phoneDialog.show();
			}
		});
		_btn_finish_evaluation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag holds the status from the latest getData. "evaluate" means a rating was
				// already sent, so the dialog is not opened.
				if (v.getTag().toString().equals("evaluate")) {
					PbUtil.showMsg(context(), "该订单已评价过！");
				} else {
					evaluation();
				}
			}
		});
		evaluationDialog.setOkBtClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int points = evaluationDialog.getPoints();
				// Zero points means no star was picked. The star count is doubled before upload: 4
				// stars are sent as 8.
				if (points == 0) {
					PbUtil.showMsg(context(), "您还没有选择星级！");
				} else {
					evaluationDialog.hide();
					upPoints(points * 2);
				}
			}
		});
		evaluationDialog.setNoBtClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				evaluationDialog.hide();
			}
		});
		super.onBindListener();
	}

	/**
	 * Marks the order finished on the server. On success it reloads the order, stores IS_FINISH as
	 * true and broadcasts both the list refresh and "a_finish".
	 */
	protected void ensureFinish() {
		service.orderFinish(CityMineApplication.user.getString("user_id"),
				order_id, new OnWebCallback() {

					@Override
					public void onException() {
						waitDialog.hide();
						PbUtil.showMsg(context(), "服务器出现问题");
					}

					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						waitDialog.hide();
						if (obj.getInt("state") == 1) {
							getData(order_id);
							FormatTool.saveBoolStatus(context(), true,
									Const.IS_FINISH);
							sendBroadcast(new Intent(MyOrderPersonAActivity.UPDATA));
							sendBroadcast(new Intent("a_finish"));

						} else {
							PbUtil.showMsg(context(), obj.getString("msg"));
						}

					}

				});
	}

	/**
	 * Uploads the rating. On success it notifies the map screen and goes on to updataIntegral, so
	 * the two calls always run in that order.
	 */
	protected void upPoints(int points) {
		waitDialog.show();
		service.upPoint(order_id, String.valueOf(points),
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
							PbUtil.showMsg(context(), "评价上传成功!");
							context().sendBroadcast(
									new Intent(MapActivity.BROAD));
							updataIntegral();
						} else {
							PbUtil.showMsg(context(), obj.getString("msg"));
						}

					}

				});
	}

	/**
	 * Fetches the user's new integral, saves it to SQLite and reloads CityMineApplication.user
	 * from the database, then opens MapActivity and closes this screen. A state other than 1 only
	 * hides the wait dialog.
	 */
	protected void updataIntegral() {
		waitDialog.show();
		service.getIntegral(CityMineApplication.user.getString("user_id"),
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
							context().sendBroadcast(
									new Intent("CLEAR_DIALOG"));
							sQlite.upIntegral(obj.getJSONObject("data")
									.getString("integral"));
							CityMineApplication.user = sQlite.getUser();

							Intent intent = new Intent(context(),
									MapActivity.class);
							startActivity(intent);
							finish();
						}
					}
				});
	}

	private void evaluation() {
		// The dialog is reset through its initView before each show.
		evaluationDialog.initView();
		evaluationDialog.show();
	}

	/**
	 * Opens the complaint screen with the party id and order id. userB_id is "" if no party card
	 * was filled.
	 */
	private void complaint() {
		Intent intent = new Intent(context(), ComplaintActivity.class);
		intent.putExtra(ComplaintActivity.USER_B_id, userB_id);
		intent.putExtra(ComplaintActivity.ORDER_ID, order_id);
		startActivity(intent);
		overridePendingTransition(R.anim.alpha_in, R.anim.no_anim);
	}

	protected void cancleOrder(String order) {
		// The pending action is cleared before the request, so a repeat OK cannot cancel twice.
		dialogType = -1;
		waitDialog.show();
		// The order is moved to "finish_cancel". On success IS_FINISH is stored as true, the order
		// is reloaded, and the list and map screens are notified.
		service.cancleOrder(CityMineApplication.user.getString("user_id"),
				order, "finish_cancel", new OnWebCallback() {

					@Override
					public void onException() {
						waitDialog.hide();
						PbUtil.showMsg(context(), "服务器出现问题");
					}

					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						waitDialog.hide();
						if (obj.getInt("state") == 1) {
							PbUtil.showMsg(context(), "订单取消成功！");
							FormatTool.saveBoolStatus(context(), true,
									Const.IS_FINISH);
							getData(order_id);
							sendBroadcast(new Intent(MyOrderPersonAActivity.UPDATA));
							sendBroadcast(new Intent(MapActivity.CANCEL_ORDER));
						} else {
							PbUtil.showMsg(context(), obj.getString("msg"));
						}

					}
				});
	}

	/**
	 * Sends the order out again around the user's position, picking coordinates the same way as
	 * getDistance and using Const.RADIUS as the search range.
	 */
	private void reSend(String order) {
		String lon, lat;
		if ("".equals(CityMineApplication.user.getString("address"))) {
			lon = String.valueOf(MapActivity.mylocation.getLongitude());
			lat = String.valueOf(MapActivity.mylocation.getLatitude());
		} else {
			lon = CityMineApplication.user.getString("longitude");
			lat = CityMineApplication.user.getString("latitude");
		}
		dialogType = -1;
		waitDialog.show();
		service.reSendOrder(lon, lat, Const.RADIUS, order,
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

							sendBroadcast(new Intent(MapActivity.RESEND_ORDER));
							// IS_FINISH is stored as false because the order is live again.
							FormatTool.saveBoolStatus(context(), false,
									Const.IS_FINISH);
							PbUtil.showMsg(context(), "发送成功！");
							getData(order_id);
							sendBroadcast(new Intent(MyOrderPersonAActivity.UPDATA));
						} else {
							// On failure, code 1 shows the message in dialogNotice and code 2 in
							// dialogGetWrongMsg; any other code shows nothing.
							int code = obj.getInt("code");
							if (code == 1) {
								dialogNotice.setContent(obj.getString("msg"));
								dialogNotice.show();
							} else if (code == 2) {
								dialogGetWrongMsg.setContent(obj.getString("msg"));
								dialogGetWrongMsg.show();
							}
						}
					}
				});
	}

	/**
	 * Starts a Timer that calls updateTimerValues once a second after a one-second delay. The task
	 * runs on the timer's own thread and changes no views.
	 */
	private synchronized void startTimer() {
		timer = new Timer();

		TimerTask updateTimerValuesTask = new TimerTask() {

			@Override
			public void run() {
				updateTimerValues();
			}
		};

		timer.schedule(updateTimerValuesTask, 1000, 1000);
	}

	/**
	 * Example: from 3, three ticks bring time to 0, and the fourth tick sets isTimeFinish. Later
	 * ticks keep it true until it is reset.
	 */
	protected synchronized void updateTimerValues() {
		if (time > 0) {
			time--;
		} else {
			isTimeFinish = true;
		}
	}

	/**
	 * Touches views, so it must run on the main thread, not on the timer thread. The color is
	 * always taken for the fixed value 10.
	 */
	protected synchronized void updataTime() {
		_tv_count_down.setText(TimeFormatHelper.formatTime(time));
		_tv_count_down.setTextColor(TimeFormatHelper.determineColor(10));
	}

	/**
	 * Stops the countdown and shows 0. The waiting panel is hidden only if the countdown had
	 * already run out, and the flag is then cleared.
	 */
	protected synchronized void disableIndividualTimer() {
		time = 0;
		_tv_count_down.setText(TimeFormatHelper.formatTime(time));

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (isTimeFinish) {
			_ly_waiting.setVisibility(View.GONE);
			isTimeFinish = false;
		}
	}
}
