/*
 * Shows a personal user's orders in three tabs (waiting "start", ongoing "processing", complete
 * "finish"), loaded page by page from WebService.myOrder and built into MyOrderItemA rows inside a
 * pull-to-refresh view. Tab buttons, header pull, footer pull, a successful delete and the UPDATA
 * broadcast all set the shared page counter current and call getData with the shared filter
 * requestParm, which selectType sets. Row buttons hand back an order id or phone number through
 * view tags; delete and confirm-finish go through a confirmation dialog, while cancel calls the
 * service at once. A successful finish or cancel broadcasts UPDATA, which this activity's own
 * receiver turns into a page-1 reload. onBindData registers that receiver and calls initView,
 * which builds the dialogs and service, before the first load, and onDestroy unregisters it.
 */
package com.mivazo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.CityMineApplication;
import com.mivazo.citymine.Const;
import com.mivazo.citymine.GlobalVariable;
import com.mivazo.citymine.R;
import com.mivazo.citymine.WebService;
import com.mivazo.common.FormatTool;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.NomalDialog;
import com.mivazo.dialog.NoticeTwoDtialog;
import com.mivazo.dialog.WaitDialog;
import com.mivazo.item.MyOrderItemA;
import com.mivazo.widget.PullToRefreshView;
import com.mivazo.widget.PullToRefreshView.OnFooterRefreshListener;
import com.mivazo.widget.PullToRefreshView.OnHeaderRefreshListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 个人用户订单的界面
 * 
 * @title: MyOrderPersonAActivity.java
 * @Package com.mivazo.activity
 */
public class MyOrderPersonAActivity extends BaseActivity{
	
	@XML(id = R.id.iv_back)
	private ImageView _iv_back;
	@XML(id = R.id.btn_waiting)
	private Button _btn_waiting;
	@XML(id = R.id.btn_ongoing)
	private Button _btn_ongoing;
	@XML(id = R.id.btn_complete)
	private Button _btn_complete;
	/**
	 * Holds one MyOrderItemA per order; it is cleared when page 1 arrives and appended to for
	 * later pages.
	 */
	@XML(id = R.id.ly_order_content)
	private LinearLayout _ly_order_content;
	@XML(id = R.id.pull_v)
	private PullToRefreshView _pull_v;
	/**
	 * Parent of every dialog added in initView; it is hidden completely when there is no network
	 * at start.
	 */
	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;
	
	private WebService service;
	/**
	 * 1-based page number sent to myOrder. Tabs, header pull, delete success and the broadcast
	 * reset it to 1, a footer pull adds 1, and failed later pages take that 1 back.
	 */
	private int current = 1;
	/**
	 * Fixed page size of 10 rows per request.
	 */
	private int pagesize = 10;
	private WaitDialog waitDialog;
	private NoticeTwoDtialog noticeTwoDtialog;
	/**
	 * Status filter sent with every load: "start", "processing" or "finish". It is written only
	 * through selectType/getOrderType, and onBindData always picks a tab before the first load.
	 */
	private String requestParm = "";
	private NomalDialog completeDialog;
	/**
	 * Action name used both for the receiver's filter and for the broadcasts sent after a finish
	 * or cancel succeeds.
	 */
	public static String UPDATA = "UPDATA";
	private NomalDialog deleteDialog;
	/**
	 * Order id of the last delete tap, kept while the delete dialog is open; the dialog's OK
	 * handler skips the request while it is empty.
	 */
	private String deleteOrderId = "";
	/**
	 * Read from the launching intent in initView. Value 2 opens the complete tab and makes back go
	 * to MapActivity, 1 makes back just finish, and any other value (default -1) leaves the back
	 * icon doing nothing.
	 */
	private int from_activity = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.activity_myorder);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onBindData; the two must stay matched, since
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered.
		unregisterReceiver(upDataReceiver);
		super.onDestroy();
	}

	@Override
	public void onBindData() {
		// The receiver stays registered until onDestroy, so UPDATA broadcasts sent while this
		// screen is in the background also reload it.
		IntentFilter upDataFilter = new IntentFilter(UPDATA);
		registerReceiver(upDataReceiver, upDataFilter);
		// initView must come first: it reads from_activity, which picks the starting tab below,
		// and creates waitDialog and service, which getData uses.
		initView();
		// A network type of -1 is treated as no connection: the main layout is hidden and no
		// request is made.
		if (PbUtil.getNetworkType(context()) == -1) {
			PbUtil.showMsg(context(), "当前没有网络，请检查！");
			_ly_main.setVisibility(View.GONE);
		}
		else {
			_ly_main.setVisibility(View.VISIBLE);
			// selectType writes requestParm, so it has to run before getData. Example:
			// from_activity 2 selects tab 3 and loads status "finish"; anything else loads
			// "start".
			if (from_activity == 2) {
				selectType(3);
			}
			else {
				selectType(1);
			}
			getData(requestParm);
		}
		super.onBindData();
	}

	/**
	 * 获取订单信息
	 * 
	 */
	private void getData(String type) {
		// Each load stores the current time string under "TIME" in the "TIME_SJ" preferences;
		// commit writes it synchronously.
		SharedPreferences pref = getSharedPreferences("TIME_SJ", MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = pref.edit();
		prefEdit.putString("TIME", PbUtil.nowString());
		prefEdit.commit();
		waitDialog.show();
		// The request is posted 200 ms later on a Handler bound to this thread's looper. The
		// runnable reads the field current when it runs, not when getData was called, while type
		// is captured at call time.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// User id and user type come from CityMineApplication.user; the page number and
				// size of 10 go with the status filter.
				service.myOrder(CityMineApplication.user.getString("user_id"),
						CityMineApplication.user.getString("type"), type,
						current, pagesize, new OnWebCallback() {

							@Override
							public void onException() {
								// A server failure clears the list only on page 1 (a later page is
								// asked for again on the next pull), hides the list when no rows are
								// left and stops both refresh animations.
								waitDialog.hide();
								PbUtil.showMsg(context(), "服务器出现问题");
								if (current == 1) {
									_ly_order_content.removeAllViews();
								}
								else {
									current -= 1;
								}
								if (_ly_order_content.getChildCount() == 0) {
									_pull_v.setVisibility(View.GONE);
								}
								_pull_v.onHeaderRefreshComplete();
								_pull_v.onFooterRefreshComplete();
							}

							@Override
							public void onCallback(JSONObject obj)
									throws JSONException {
								waitDialog.hide();
								boolean pushToAround;
								// State 1 means success, and the rows sit in the array at
								// data.data; any other state goes to the else branch below.
								if (obj.getInt("state") == 1) {
									JSONArray jsonArray = obj
											.getJSONObject("data").getJSONArray(
													"data");

									// Page 1 replaces the list; later pages add to what is already
									// shown.
									if (current == 1) {
										_ly_order_content.removeAllViews();
									}

									// An empty page ends both refresh animations here. Example:
									// empty page 1 shows the no-orders message, empty page 3 shows
									// the all-loaded message.
									if (jsonArray.length() == 0) {
										if (current == 1) {
											PbUtil.showMsg(context(), "暂无订单！");
										}
										else {
											PbUtil.showMsg(context(), "已加载全部！");
										}
										_pull_v.onHeaderRefreshComplete();
										_pull_v.onFooterRefreshComplete();
									}

									for (int i = 0; i < jsonArray.length(); i++) {
										MyOrderItemA myOrderItemA = new MyOrderItemA(
												context(), null);
										JSONObject object = jsonArray
												.getJSONObject(i);
										String status = object
												.getString("status");
										// The numeric id is turned into a string by appending it
										// to "".
										myOrderItemA.setMainTag(object.getInt(
												"id") + "");
										myOrderItemA.setOrderNum(object
												.getString("orderNo"));
										myOrderItemA.setSendTime(object
												.getString("addTime"));

										// 点击事件进入订单详情界面
										myOrderItemA
												.setMainClickListener(mainClickListener);
										// 点击删除，删除订单
										myOrderItemA
												.setDeleteClickListener(deleteClickListener);
										// 点击电话获取联系方式
										myOrderItemA
												.setCallClickListener(callClickListener);
										// 点击取消订单取消订单
										myOrderItemA
												.setCancelOrderClickListener(cancelOrderClickListener);
										// 点击完成确认订单
										myOrderItemA
												.setEnsureFinishClickListener(ensureFinishClickListener);
										myOrderItemA
												.setWaitEnsureClickListener(waitEnsureClickListener);
										// 根据不同状态显示不同活动界面
										pushToAround = object
												.getBoolean("pushToAround");
										myOrderItemA.setBottomViewShow(status,
												pushToAround);

										// 将获取数据显示在列表中
										if (status.equals("start")) {
											// 待接单
											if (object
													.getBoolean("pushToAround")) {
												// 广播
												myOrderItemA.setNameAndNo("",
														"");
												myOrderItemA
														.setLayoutTopVisable(View.GONE);
												myOrderItemA
														.setRecordAndScore("",
																"");
												myOrderItemA
														.setHeadBackground(2);
											}
											else {
												// The counterpart comes from "accept" when
												// acceptBean is true, else from "needAccept". A
												// missing key makes getJSONObject throw
												// JSONException, which leaves onCallback before the
												// row is added.
												JSONObject objectUser;
												if (object
														.getBoolean("acceptBean")) {
													objectUser = object
															.getJSONObject("accept");
												}
												else {
													objectUser = object
															.getJSONObject("needAccept");
												}
												myOrderItemA.setNameAndNo(
														objectUser
																.getString("username"),
														objectUser
																.getString("no"));
												myOrderItemA
														.setLayoutTopVisable(View.GONE);
												myOrderItemA
														.setPhoneNumberTag(objectUser
																.getString("telephone"));
												// The score string is parsed with Double.valueOf
												// before PbUtil.getFen formats it; a non-numeric
												// score throws NumberFormatException.
												myOrderItemA
														.setRecordAndScore(
																objectUser
																		.getString("recycleTimes"),
																PbUtil.getFen(Double
																		.valueOf(objectUser
																				.getString("score"))));
												// A sex value equal to "女" selects head background
												// 3; any other value, including an empty one,
												// selects 1.
												if (objectUser.getString("sex")
														.equals("女")) {
													myOrderItemA
															.setHeadBackground(3);
												}
												else {
													myOrderItemA
															.setHeadBackground(1);
												}
											}
										}
										else if (object.getString("status")
												.equals("processing")
												|| object.getString("status")
														.equals("afinish")) {
											JSONObject objectUser;
											if (object.getBoolean("acceptBean")) {
												objectUser = object
														.getJSONObject("accept");
											}
											else {
												objectUser = object
														.getJSONObject("needAccept");
											}
											myOrderItemA.setNameAndNo(
													objectUser
															.getString("username"),
													objectUser.getString("no"));

											myOrderItemA
													.setLayoutTopVisable(View.GONE);
											myOrderItemA.setPhoneNumberTag(objectUser
													.getString("telephone"));
											myOrderItemA
													.setRecordAndScore(
															objectUser
																	.getString("recycleTimes"),
															PbUtil.getFen(Double
																	.valueOf(objectUser
																			.getString("score"))));
											if (objectUser.getString("sex")
													.equals("女")) {
												myOrderItemA
														.setHeadBackground(3);
											}
											else {
												myOrderItemA
														.setHeadBackground(1);
											}
										}
										else if (status.equals("finish_cancel")) {
											// Cancelled orders get setCompleteTextAndColor(false)
											// and a visible top layout; the broadcast version also
											// calls setNotice and has no counterpart.
											myOrderItemA
													.setCompleteTextAndColor(false);
											if (object
													.getBoolean("pushToAround")) {
												// 广播
												myOrderItemA.setNameAndNo("",
														"");
												myOrderItemA.setNotice();
												myOrderItemA
														.setLayoutTopVisable(View.VISIBLE);
												myOrderItemA
														.setRecordAndScore("",
																"");
												myOrderItemA
														.setHeadBackground(2);
											}
											else {
												JSONObject objectUser;
												if (object
														.getBoolean("acceptBean")) {
													objectUser = object
															.getJSONObject("accept");
												}
												else {
													objectUser = object
															.getJSONObject("needAccept");
												}
												myOrderItemA.setNameAndNo(
														objectUser
																.getString("username"),
														objectUser
																.getString("no"));
												myOrderItemA
														.setLayoutTopVisable(View.VISIBLE);
												myOrderItemA
														.setPhoneNumberTag(objectUser
																.getString("telephone"));
												myOrderItemA
														.setRecordAndScore(
																objectUser
																		.getString("recycleTimes"),
																PbUtil.getFen(Double
																		.valueOf(objectUser
																				.getString("score"))));
												if (objectUser.getString("sex")
														.equals("女")) {
													myOrderItemA
															.setHeadBackground(3);
												}
												else {
													myOrderItemA
															.setHeadBackground(1);
												}
											}
										}
										else if (status.equals("finish")
												|| status.equals("evaluate")) {
											// Finished and evaluated orders get
											// setCompleteTextAndColor(true), a visible top layout
											// and always the counterpart.
											myOrderItemA
													.setCompleteTextAndColor(true);
											JSONObject objectUser;
											if (object.getBoolean("acceptBean")) {
												objectUser = object
														.getJSONObject("accept");
											}
											else {
												objectUser = object
														.getJSONObject("needAccept");
											}
											myOrderItemA.setNameAndNo(
													objectUser
															.getString("username"),
													objectUser.getString("no"));

											myOrderItemA
													.setLayoutTopVisable(View.VISIBLE);
											myOrderItemA.setPhoneNumberTag(objectUser
													.getString("telephone"));
											myOrderItemA
													.setRecordAndScore(
															objectUser
																	.getString("recycleTimes"),
															PbUtil.getFen(Double
																	.valueOf(objectUser
																			.getString("score"))));
											if (objectUser.getString("sex")
													.equals("女")) {
												myOrderItemA
														.setHeadBackground(3);
											}
											else {
												myOrderItemA
														.setHeadBackground(1);
											}
										}
										// Rows are added in the order the server returned them.
										_ly_order_content.addView(myOrderItemA);
									}
								}
								else {
									// The server's own message is shown for a non-success state, and
									// a later page is asked for again on the next pull. What stays on
									// screen is decided below.
									if (current > 1) {
										current -= 1;
									}
									_pull_v.setVisibility(View.GONE);
									PbUtil.showMsg(context(), obj
											.getString("msg"));
								}

								// Final visibility depends only on the row count. Example: page 2
								// fails with 5 rows already shown, so current goes back to 1, the
								// pull view is hidden, and it is shown again here because 5
								// children remain.
								if (_ly_order_content.getChildCount() == 0) {
									_ly_order_content.removeAllViews();
									_pull_v.setVisibility(View.GONE);
								}
								else {
									_pull_v.setVisibility(View.VISIBLE);
								}

								// Both animations are stopped whichever pull started the request.
								_pull_v.onHeaderRefreshComplete();
								_pull_v.onFooterRefreshComplete();
							}
						});
			}
		}, 200);
	}

	private void initView(){
		// The extra's key is the constant defined on MyOrderPersonaBActivity.
		from_activity = getIntent().getIntExtra(MyOrderPersonaBActivity.FROM_ACTIVITY, -1);
		// MATCH_PARENT in both directions so the wait dialog fills _ly_main.
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		waitDialog = new WaitDialog(this);
		waitDialog.setLayoutParams(relParams);

		deleteDialog = new NomalDialog(this);
		deleteDialog.setTitle("温馨提示");
		deleteDialog.setContent("您确定要删除该订单吗？");

		noticeTwoDtialog = new NoticeTwoDtialog(this);
		noticeTwoDtialog.setTitle("温馨提示");
		noticeTwoDtialog.setContentTwo("请等待回收商进行 “确认收货”");

		completeDialog = new NomalDialog(context());
		completeDialog.setTitle("温馨提示");
		completeDialog.setOkButtonText("已收");
		completeDialog.setCancelButtonText("未收");
		completeDialog.setContent("请您确认是否已收到回收商的现金？");
		completeDialog.addTo(_ly_main);
		
		noticeTwoDtialog.addTo(_ly_main);
		waitDialog.addTo(_ly_main);
		deleteDialog.addTo(_ly_main);
		
		// service is created last; every request method in this class goes through it.
		service = new WebService(this);
	}
	
	@Override
	public void onBindListener() {
		noticeTwoDtialog.setCloseClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeTwoDtialog.hide();
			}
		});
		// OK deletes the id stored by deleteClickListener and hides the dialog whatever the
		// outcome.
		deleteDialog.setOkBtClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.hide();
				if (!"".equals(deleteOrderId)) {
					deleteOrder(deleteOrderId);
				}
			}
		});
		deleteDialog.setNoBtClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.hide();
			}
		});
		_iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (from_activity == 1) {
					finish();
				}
				else if (from_activity == 2) {
					Intent intent = new Intent(context(), MapActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
		_btn_waiting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tab resets to page 1 and calls selectType before getData, so the request
				// carries the new filter.
				current = 1;
				selectType(1);
				getData(requestParm);
			}
		});
		_btn_ongoing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				current = 1;
				selectType(2);
				getData(requestParm);
			}
		});
		_btn_complete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				current = 1;
				selectType(3);
				getData(requestParm);
			}
		});
		
		_pull_v.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A header pull reloads page 1 of the current tab.
				current = 1;
				getData(requestParm);
			}
		});
		_pull_v.setOnFooterRefreshListener(new OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// The page number goes up before the request; the failure paths in getData take
				// the step back.
				current += 1;
				getData(requestParm);
			}
		});
		
		completeDialog.setOkBtClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				completeDialog.hide();
				// The order id is read from the clicked view's tag; ensureFinishClickListener
				// stores it with setOkButtonTag before showing this dialog.
				ensureFinish(v.getTag().toString());
			}
		});
		completeDialog.setNoBtClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				completeDialog.hide();
			}
		});
		super.onBindListener();
	}
	
	/**
	 * 点击事件进入订单详情界面
	 */
	private OnClickListener mainClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The row's tag is passed as the "order" extra, and GlobalVariable.isFromList is set
			// before the detail screen starts. A null tag would throw NullPointerException here.
			String tag = v.getTag().toString();
			GlobalVariable.isFromList = true;
			Intent intent = new Intent(context(), OrderDetialAActivity.class);
			intent.putExtra("order", tag);
			startActivity(intent);
			overridePendingTransition(R.anim.alpha_in, R.anim.no_anim);
		}
	};

	/**
	 * 点击电话获取联系方式
	 */
	private OnClickListener callClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String number = v.getTag().toString();
			if (!"".equals(number))
			{
				// ACTION_CALL dials at once rather than opening the dialer, which on Android needs
				// the CALL_PHONE permission; an empty tag places no call.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ number));
				startActivity(intent);
			}
		}
	};

	/**
	 * 点击取消订单取消订单
	 */
	private OnClickListener cancelOrderClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cancel has no confirmation dialog; a non-empty id goes straight to cancelOrder.
			String orderId = v.getTag().toString();
			if (!"".equals(orderId)) {
				cancelOrder(orderId);
			}
		}
	};
	/**
	 * 确认完成订单
	 */
	private OnClickListener ensureFinishClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The id travels on the dialog's OK button tag instead of in a field, so each show
			// carries its own id.
			String orderId = v.getTag().toString();
			if (!"".equals(orderId)) {
				completeDialog.setOkButtonTag(orderId);
				completeDialog.show();
			}
		}
	};
	
	private OnClickListener waitEnsureClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only shows the notice dialog; no request is made.
			noticeTwoDtialog.show();
		}
	};
	
	/**
	 * 删除订单
	 */
	private OnClickListener deleteClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Unlike the other row handlers, this one does not check for an empty id; the OK
			// handler does.
			deleteOrderId = v.getTag().toString();
			deleteDialog.show();
		}
	};
	
	/**
	 * 确认完成订单
	 */
	protected void ensureFinish(String orderId) {
		// On success, IS_FINISH is saved as true and UPDATA is broadcast, which the receiver below
		// turns into a page-1 reload; any other state shows the server's msg.
		waitDialog.show();
		service.orderFinish(
				CityMineApplication.user.getString("user_id"),
				orderId, 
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
							FormatTool.saveBoolStatus(context(), true, Const.IS_FINISH);
							sendBroadcast(new Intent(UPDATA));
						}
						else {
							PbUtil.showMsg(context(), obj.getString("msg"));
						}
					}
				});
	}
    
	/**
	 * 取消订单
	 */
	protected void cancelOrder(String orderId) {
		waitDialog.show();
		// Sends the status "finish_cancel" for the order. On success it also broadcasts
		// MapActivity.CANCEL_ORDER and, through UPDATA, reloads this list.
		service.cancleOrder(
				CityMineApplication.user.getString("user_id"), 
				orderId, 
				"finish_cancel", 
				new OnWebCallback() {
					
					@Override
					public void onException() {
						waitDialog.hide();
						PbUtil.showMsg(context(), "服务器出现问题");
					}
					
					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						waitDialog.hide();
						if (obj.getInt("state") == 1){
							PbUtil.showMsg(context(), "订单取消成功！");
							FormatTool.saveBoolStatus(context(), true, Const.IS_FINISH);
							sendBroadcast(new Intent(UPDATA));
							sendBroadcast(new Intent(MapActivity.CANCEL_ORDER));
						}
						else{
							PbUtil.showMsg(context(), obj.getString("msg"));
						}
					}
				});
	}
	
	/**
	 * 删除订单
	 */
	protected void deleteOrder(String orderId) {
		// After a delete succeeds the list reloads directly from page 1 rather than through the
		// broadcast.
		waitDialog.show();
		service.deleteOrder(
				CityMineApplication.user.getString("user_id"), 
				orderId, 
				new OnWebCallback() {
					
					@Override
					public void onException() {
						waitDialog.hide();
						PbUtil.showMsg(context(), "服务器出现问题");
					}
					
					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						waitDialog.hide();
						if (obj.getInt("state") == 1){
							PbUtil.showMsg(context(), "订单删除成功！");
							current = 1;
							getData(requestParm);
						}
						else{
							PbUtil.showMsg(context(), obj.getString("msg"));
						}
					}
				});
	}

	/**
	 * 根据类型返回不同的请求参数进行订单分类显示
	 */
	public String getOrderType(int parm) {
		// Maps 1, 2 and 3 to the three status filters and writes requestParm itself; any other
		// value leaves it unchanged and returns it, so selectType's assignment stores the same
		// string.
		if (parm == 1) {
			requestParm = "start";
		}
		else if (parm == 2) {
			requestParm = "processing";
		}
		else if (parm == 3) {
			requestParm = "finish";
		}
		return requestParm;
	}
	
	/**
	 * 选择要读取的订单类型
	 */
	public void selectType(int parm){
		// The chosen tab gets a white background with grey text, the other two a dark background
		// with light text; an unknown value changes neither colours nor filter.
		switch (parm) {
		case 1:
			_btn_waiting.setBackgroundColor(0xFFFFFFFF);
			_btn_waiting.setTextColor(0xFF666666);
			_btn_ongoing.setBackgroundColor(0xFF333333);
			_btn_ongoing.setTextColor(0xFFCCCCCC);
			_btn_complete.setBackgroundColor(0xFF333333);
			_btn_complete.setTextColor(0xFFCCCCCC);
			
			requestParm = getOrderType(1);
			break;
		case 2:
			_btn_waiting.setBackgroundColor(0xFF333333);
			_btn_waiting.setTextColor(0xFFCCCCCC);
			_btn_ongoing.setBackgroundColor(0xFFFFFFFF);
			_btn_ongoing.setTextColor(0xFF666666);
			_btn_complete.setBackgroundColor(0xFF333333);
			_btn_complete.setTextColor(0xFFCCCCCC);
			
			requestParm = getOrderType(2);
			break;
		case 3:
			_btn_waiting.setBackgroundColor(0xFF333333);
			_btn_waiting.setTextColor(0xFFCCCCCC);
			_btn_ongoing.setBackgroundColor(0xFF333333);
			_btn_ongoing.setTextColor(0xFFCCCCCC);
			_btn_complete.setBackgroundColor(0xFFFFFFFF);
			_btn_complete.setTextColor(0xFF666666);
			
			requestParm = getOrderType(3);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Any UPDATA broadcast, including those this activity sends, reloads page 1 of the tab
	 * currently selected.
	 */
	private BroadcastReceiver upDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			current = 1;
			getData(requestParm);
		}
	};
}
