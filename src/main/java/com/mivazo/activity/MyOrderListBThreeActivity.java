/*
 * Shows the current user's orders as a paged list fetched through WebService. Rows are rebuilt
 * from page one after accepting or finishing an order, or when an UPDATA broadcast arrives.
 * onBindData reads the caller code and calls initView, which builds the dialogs and the service
 * and registers the receiver; it then calls getData, which appends one OrderBItem per order to
 * _ly_order_content. Pull-down resets current to 1 and pull-up increments it before calling
 * getData, and the failure paths step current back. Each row carries a JSON tag with the order id
 * and status, which the click listeners parse again; complete_id links the finish button to the
 * confirm dialog's OK button.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.CityMineApplication;
import com.mivazo.citymine.R;
import com.mivazo.citymine.WebService;
import com.mivazo.common.FormatTool;
import com.mivazo.common.OpenVoiceService;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.NomalDialog;
import com.mivazo.dialog.NoticeTwoDtialog;
import com.mivazo.dialog.WaitDialog;
import com.mivazo.item.OrderBItem;
import com.mivazo.widget.PullToRefreshView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderListBThreeActivity extends BaseActivity {
	/**
	 * Sending a broadcast with this action makes updataReceiver reload the list from page one; it
	 * is registered in initView and unregistered in onDestroy.
	 */
	public static String UPDATA = "MyOrderListBThreeActivity_UPDATA";
	
	/**
	 * Intent extra key whose value is read in onBindData: 1 makes back simply finish, 2 opens
	 * MapActivity first, and any other value, including the default -1, makes the back button do
	 * nothing.
	 */
	public static String FROM_ACTIVITY = "FROM_ACTIVITY";
	
	@XML(id = R.id.iv_back)
	private ImageView _iv_back;
	
	@XML(id = R.id.pull_v)
	private PullToRefreshView _pull_v;
	
	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;
	
	@XML(id = R.id.ly_order_content)
	private LinearLayout _ly_order_content;
	
	/**
	 * One-based page number sent with each request: header refresh sets it to 1, footer refresh
	 * increments it, and failed loads of later pages decrement it again.
	 */
	private int current = 1;
	
	private int pagesize = 10;
	
	private WebService service;
	
	private WaitDialog waitDialog;
	
	/**
	 * Overwritten by every row parsed in getData, so it ends up holding the id of the last row of
	 * the last page loaded.
	 */
	private String order_id = "";
	
	/**
	 * Written by finishClickListener and read by the confirm dialog's OK button, so it keeps the
	 * last order the user chose to finish.
	 */
	private String complete_id = "";
	
	private NomalDialog completeDialog;
	
	private NoticeTwoDtialog noticeTwoDtialog;
	
	private int from_activity = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		
		super.onCreate(savedInstanceState, R.layout.activity_myorderlist_bthree);		
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in initView; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(updataReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onBindData() {
		from_activity = getIntent().getIntExtra(FROM_ACTIVITY, -1);
		
		// Must run before getData, which uses the waitDialog and service created in initView.
		initView();
		
		// A network type of -1 is treated as offline: the main layout is hidden and no request is
		// made.
		if (PbUtil.getNetworkType(context())==-1) {
			PbUtil.showMsg(context(), "当前没有网络，请检查！");
			_ly_main.setVisibility(View.GONE);
		} else {
			_ly_main.setVisibility(View.VISIBLE);
			getData();
		}
		
		super.onBindData();
	}
	
	private void getData() {
		// Records the current time under TIME in the TIME_SJ preferences on every request, whether
		// it is page one or a later page; commit writes synchronously.
		SharedPreferences pref = getSharedPreferences("TIME_SJ", MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = pref.edit();
		prefEdit.putString("TIME", PbUtil.nowString());
		prefEdit.commit();
		
		waitDialog.show();
		// The request goes out 200 ms after the wait dialog is shown, on a Handler bound to the
		// calling thread.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				// Asks for every status ("all") of page current with pagesize rows, using the
				// user_id and type stored on the application's user object.
				service.myOrder(CityMineApplication.user.getString("user_id"), CityMineApplication.user.getString("type"), "all", current, pagesize,new OnWebCallback() {
					@Override
					public void onException() {
						waitDialog.hide();
						PbUtil.showMsg(context(), "服务器出现问题");
						// A failed refresh leaves an empty list rather than stale rows. A failed
						// load-more keeps what is shown, and its page is asked for again on the
						// next pull; the pull view is hidden only when no rows are left.
						if (current == 1) {
							_ly_order_content.removeAllViews();
						} else {
							current--;
						}
						if (_ly_order_content.getChildCount() == 0) {
							_pull_v.setVisibility(View.GONE);
						}
						_pull_v.onHeaderRefreshComplete();
						_pull_v.onFooterRefreshComplete();
					}

					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						waitDialog.hide();
						if (obj.getInt("state") == 1) {
							JSONArray orderArray = obj.getJSONObject("data").getJSONArray("data");
							
							// Only the first page clears the rows and sets IS_NEW_ORDER, true when
							// it is empty and false otherwise; later pages leave that flag
							// unchanged.
							if (current == 1) {
								_ly_order_content.removeAllViews();
								if (orderArray.length() == 0) {
									FormatTool.saveBoolStatus(context(), true, "IS_NEW_ORDER");
								} else {
									FormatTool.saveBoolStatus(context(), false, "IS_NEW_ORDER");
								}
							}
							if (orderArray.length() == 0) {
								// The message is chosen by current as read 400 ms later: page one
								// reports no orders, while later pages report that everything is
								// loaded.
								new Handler().postDelayed(new Runnable(){

									@Override
									public void run() {
										if (current == 1) {
											PbUtil.showMsg(context(), "暂无订单！");
										} else {
											PbUtil.showMsg(context(), "已加载全部！");
										}
									}}, 400);
							}
							
							for (int i = 0; i < orderArray.length(); i++) {
								JSONObject orderItem = orderArray.getJSONObject(i);
								order_id = orderItem.getString("id");
								String orderStatus = orderItem.getString("status");
								
								// Tag stored on the row as {"id":…,"status":…}; the item, accept
								// and finish listeners parse this string back with new JSONObject.
								JSONObject item = new JSONObject();
								item.put("id", order_id);
								item.put("status", orderStatus);
								OrderBItem orderBItem = new OrderBItem(context(), null);
								
								
								orderBItem.setBottomViewShow(orderStatus);
								orderBItem.setTradeNumber(orderItem.getString("orderNo"));
								// Keeps the first 10 characters of addTime; a shorter value throws
								// StringIndexOutOfBoundsException, which escapes this callback.
								orderBItem.setSendOrderTime(orderItem.getString("addTime").substring(0, 10));
								
								orderBItem.setName(orderItem.getJSONObject("submit").getString("username"));
								orderBItem.setPhone(orderItem.getJSONObject("submit").getString("telephone"));
								orderBItem.setAddress(orderItem.getJSONObject("submit").getString("address"));
								// A sex value of "女" selects header background 2; any other value
								// selects 1.
								orderBItem.setHeadBackground(orderItem.getJSONObject("submit").getString("sex").equals("女")?2:1);
								orderBItem.setMainTag(item.toString());
								
								// The same listener instances are shared by every row and tell
								// rows apart only by the clicked view's tag.
								orderBItem.setMainClickLitener(itemClickListener);
								orderBItem.setCallClickListener(phoneClickListener);
								orderBItem.setAcceptClickListener(acceptOrderClickListener);
								orderBItem.setFinishClickListener(finishClickListener);
								orderBItem.setWaitEnsureClickListener(ensureClickListener);
								
								_ly_order_content.addView(orderBItem);
							}
						} else {
							// A non-1 state rolls back a later page but keeps the rows already
							// shown.
							if (current > 1) {
								current--;
							}
							_pull_v.setVisibility(View.GONE);
							PbUtil.showMsg(context(), obj.getString("msg"));
						}
						
						
						
						// Runs after both branches, so visibility ends up matching whether any row
						// exists; for example, the hide above stays in effect only when the list
						// is empty.
						if (_ly_order_content.getChildCount() == 0) {
							_ly_order_content.removeAllViews();
							_pull_v.setVisibility(View.GONE);
						} else {
							_pull_v.setVisibility(View.VISIBLE);
						}
						// Both the header and footer indicators are reset, whichever pull started
						// the load.
						_pull_v.onHeaderRefreshComplete();
						_pull_v.onFooterRefreshComplete();
					}
				});
			}}, 200);
		
	}
	
	private View.OnClickListener itemClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			try {
				// A status of "start" opens OrderInformationList1Activity and every other status
				// opens OrderInformationBActivity; a malformed tag is printed and the click is
				// ignored.
				JSONObject item = new JSONObject(v.getTag().toString());
				String orderId = item.getString("id");
				if (item.getString("status").equals("start")) {
					Intent intent = new Intent(context(), OrderInformationList1Activity.class);
					intent.putExtra("id", orderId);
					startActivity(intent);
				} else {
					Intent intent = new Intent(context(), OrderInformationBActivity.class);
					intent.putExtra("id", orderId);
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}};

	private View.OnClickListener phoneClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			final String number = v.getTag().toString();
			if (!"".equals(number)) {
				// ACTION_CALL dials straight away and requires the CALL_PHONE permission; an empty
				// tag does nothing.
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
			}
		}};
		
	private View.OnClickListener acceptOrderClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			try {
				String orderId = new JSONObject(v.getTag().toString()).getString("id");
				if (!"".equals(orderId)) {
					waitDialog.show();
					// Passes an empty total; the dialog is hidden again in either orderAccept
					// callback.
					orderAccept(CityMineApplication.user.getString("user_id"), orderId, "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}};
	
	private void orderAccept(String uid, String order, String total) {
		service.orderAccept(uid, order, total, new OnWebCallback() {
			@Override
			public void onException() {
				waitDialog.hide();
				PbUtil.showMsg(context(), "服务器出现问题");
			}

			@Override
			public void onCallback(JSONObject obj) throws JSONException {
				waitDialog.hide();
				if (obj.getInt("state") == 1) {
					// The data field holds JSON as a string and is parsed again; success false
					// means another user took the order, and in both cases the list reloads from
					// page one.
					JSONObject result = new JSONObject(obj.getString("data"));
					
					if (!result.getBoolean("success")) {
						PbUtil.showMsg(context(), "订单已被别人抢走！");
					} else {
						PbUtil.showMsg(context(), "接单成功!");
					}
					
					current = 1;
					getData();
				} else {
					PbUtil.showMsg(context(), obj.getString("msg"));
				}
			}
		});
	}
	
	private View.OnClickListener finishClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			try {
				JSONObject item = new JSONObject(v.getTag().toString());
				complete_id = item.getString("id");
				
				if (!"".equals(complete_id)) {
					// Only shows the confirmation; complete runs when the dialog's OK button is
					// pressed.
					completeDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}};
		
	private View.OnClickListener ensureClickListener	= new View.OnClickListener (){

		@Override
		public void onClick(View v) {
			// Only shows a notice and sends no request.
			noticeTwoDtialog.show();
		}};
	
	protected void complete(String id) {
		waitDialog.show();
		service.orderFinish(CityMineApplication.user.getString("user_id"), id, new OnWebCallback() {
			@Override
			public void onException() {
				waitDialog.hide();
				PbUtil.showMsg(context(), "服务器出现问题");
			}

			@Override
			public void onCallback(JSONObject obj) throws JSONException {
				waitDialog.hide();
				// The service is stopped on every server reply, before state is checked, but not
				// when onException runs.
				stopService(new Intent(context(), OpenVoiceService.class));
				if (obj.getInt("state") == 1) {
					PbUtil.showMsg(context(), "收货完成");
					current = 1;
					getData();
				} else {
					PbUtil.showMsg(context(), obj.getString("msg"));
				}
			}
		});
	}
	
	private void initView() { 
		IntentFilter filter=new IntentFilter(MyOrderListBThreeActivity.UPDATA);
		// Registered each time initView runs; onDestroy removes it.
		this.registerReceiver(updataReceiver, filter);
		
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		waitDialog = new WaitDialog(this);
		waitDialog.setLayoutParams(lParams);
		
		completeDialog = new NomalDialog(context());
		completeDialog.setTitle("温馨提示");
		completeDialog.setContent("您确定收货吗?");
		
		noticeTwoDtialog = new NoticeTwoDtialog(this);
		noticeTwoDtialog.setTitle("温馨提示");
		noticeTwoDtialog.setContentTwo("请等待客户确认后，方可确认收货");
		
		noticeTwoDtialog.addTo(_ly_main);
		completeDialog.addTo(_ly_main);
		waitDialog.addTo(_ly_main);
		// Created last, but before getData, orderAccept and complete first use it.
		service = new WebService(this);
	}

	@Override
	public void onBindListener() {
		completeDialog.setNoBtClick(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				completeDialog.hide();
			}});
		
		completeDialog.setOkBtClick(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				completeDialog.hide();
				// Guards against OK being pressed before any finish button set an id.
				if (!"".equals(complete_id)) {
					complete(complete_id);
				}
			}});
		
		noticeTwoDtialog.setCloseClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				noticeTwoDtialog.hide();
			}});
		
		_iv_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (from_activity == 1) {
					finish();
				} else if (from_activity == 2) {
					Intent intent = new Intent(context(), MapActivity.class);
					startActivity(intent);
					finish();
				}
			}});
		
		_pull_v.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				current = 1;
				getData();
			}
		});
		_pull_v.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Moves to the next page; the getData callbacks undo this increment when the load
				// fails.
				current++;
				getData();
			}
		});
		super.onBindListener();
	}

	private BroadcastReceiver updataReceiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any UPDATA broadcast discards the current page position and reloads from page one.
			current = 1;
			getData();
			
		}};
}
