/*
 * Shows one order's details and drives the receipt-confirmation flow. onBindData runs init, which
 * registers a receiver, builds the service, database and dialogs, reads the order id from the
 * launching intent and starts loading the details. onBindListener wires the dialogs and buttons
 * using the dialogs created in init, so it must run after onBindData. Confirming receipt chains
 * orderFinish, getIntegral and checkUnfinishOrder in that order, then hands the same id to
 * OrderInformationList3Activity. The order id, the user snapshot and the status are shared fields
 * read by the callbacks and the receiver.
 */
package com.mivazo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.BObject;
import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.CityMineApplication;
import com.mivazo.citymine.R;
import com.mivazo.citymine.SQlite;
import com.mivazo.citymine.WebService;
import com.mivazo.common.FormatTool;
import com.mivazo.common.OpenVoiceService;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.NomalDialog;
import com.mivazo.dialog.NoticeTwoDtialog;
import com.mivazo.dialog.WaitDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInformationBActivity extends BaseActivity {

	/**
	 * Action that reloads this screen; the sender puts the order id in an "orderId" extra, which
	 * afinishReceiver compares with id.
	 */
	public static String UPDATE_PAGE="OrderInformationBActivity_UPDATE_PAGE";
	
	@XML(id = R.id.btn_call)
	private Button _btn_call;
	@XML(id = R.id.waitingFinish_btn)
	private Button _waitingFinish_btn;
	@XML(id = R.id.tv_recycle_count_B)
	private TextView tvRecycleCountB;
	@XML(id = R.id.tv_name_B)
	private TextView myNameTxt;
	@XML(id = R.id.money_txt)
	private TextView allMoneyTxt;
	@XML(id = R.id.age_txt)
	private TextView ageTxt;
	@XML(id = R.id.order_information_address_txt)
	private TextView orderInformationAddressTxt;
	@XML(id = R.id.iv_phone_head)
	private ImageView _iv_phone_head;
	@XML(id = R.id.order_address_text)
	private TextView orderAddressText;
	@XML(id = R.id.order_date_text)
	private TextView orderDateText;
	@XML(id = R.id.order_time_text)
	private TextView orderTimeText;
	@XML(id = R.id.order_Remarks_text)
	private TextView orderRemarksText;
	@XML(id = R.id.order_people_text)
	private TextView orderPeopleText;
	@XML(id = R.id.order_phone_text)
	private TextView orderPhoneText;

	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;
	private NoticeTwoDtialog noticeTwoDtialog;
	@XML(id = R.id.iv_back)
	private ImageView backImg;
	@XML(id = R.id.phone_img)
	private ImageView ivPersonPhone;
	@XML(id = R.id.complete_btn)
	private Button completeBtn;
	
	private JSONArray orderDetailArr;
	private NomalDialog completeDialog;
	private WebService service;
	/**
	 * Order id from the launching intent's "id" extra; it is used to load details, finish the
	 * order, filter UPDATE_PAGE broadcasts and pass on to the next screen.
	 */
	private String id;
	/**
	 * Snapshot of CityMineApplication.user taken in init; it is not refreshed after getIntegral
	 * reloads the application-wide user.
	 */
	private BObject user;
	private WaitDialog waitDialog;
	private SQlite sQlite;
	//完成状态
	private String orderStatus="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.order_information_b_activity);
	}
	
	@Override
	public void onBindData() {
		// Creates the dialogs and services that onBindListener and the callbacks use, and starts
		// the detail request.
		init();
		super.onBindData();
	}
	
	//销毁广播接收器
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in init.
		unregisterReceiver(afinishReceiver);		
		super.onDestroy();
	}
	
	private void init() {
		
		
		IntentFilter filter = new IntentFilter(UPDATE_PAGE);
		// Registered before orderDetail, so an update broadcast that arrives during the first load
		// still triggers a reload.
		registerReceiver(afinishReceiver, filter);
		
		sQlite = new SQlite(context(), "cityMine_db");
		service = new WebService(this);
		
		waitDialog = new WaitDialog(this);

		noticeTwoDtialog = new NoticeTwoDtialog(this);
		noticeTwoDtialog.setTitle("温馨提示");
		noticeTwoDtialog.setContentTwo("请等待客户确认后，方可确认收货");
		completeDialog = new NomalDialog(context());
		completeDialog.setTitle("温馨提示");
		completeDialog.setContent("您确定收货吗?");

		completeDialog.addTo(_ly_main);
		noticeTwoDtialog.addTo(_ly_main);
		waitDialog.addTo(_ly_main);
		user = CityMineApplication.user;
		id = this.getIntent().getStringExtra("id");
		orderDetail(id);
		
		backImg.setOnClickListener(new BackOnClickListener());
		ivPersonPhone.setOnClickListener(new CallPhoneOnClickListener());
		_btn_call.setOnClickListener(new CallPhoneOnClickListener());
		
	}

	private void orderDetail(String order) {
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
				// A state of 1 marks success; any other value only shows a generic server-error
				// message and leaves the views unchanged.
				if (obj.getInt("state") == 1) {
					JSONObject dataObject = obj.getJSONObject("data");
					JSONObject submitObject = dataObject
							.getJSONObject("submit");
					
					orderStatus = dataObject.getString("status");
					// "processing" shows the waiting button, which only tells the user the
					// customer must confirm first; "afinish" shows the button that opens the
					// receipt confirmation. Any other status keeps the layout's own visibility.
					if(orderStatus.equals("processing")){
						completeBtn.setVisibility(View.GONE);
						_waitingFinish_btn.setVisibility(View.VISIBLE);
					}else if(orderStatus.equals("afinish")){
						completeBtn.setVisibility(View.VISIBLE);
						_waitingFinish_btn.setVisibility(View.GONE);
					}
					
					// Only "女" changes the head image; other values keep the layout default.
					if (submitObject.getString("sex").equals("女")) {
						_iv_phone_head.setBackgroundResource(R.drawable.jpg_youke_person_a);
					}
					orderPeopleText.setText(submitObject.getString("username"));
					myNameTxt.setText(submitObject.getString("username"));

					orderPhoneText.setText(submitObject.getString("telephone"));
					tvRecycleCountB.setText(submitObject
							.getString("tradecount") + "次");
					ageTxt.setText(submitObject.getString("age") + "岁");
					orderAddressText.setText(submitObject.getString("address"));
					orderInformationAddressTxt.setText(dataObject.getString("pickAddress"));
					orderRemarksText.setText(dataObject.getString("remark"));
					// With one space in pickTime the two parts fill the date and time fields; with
					// no space the whole value goes to the date field and the time field is blank.
					String[] pickTime = dataObject.getString("pickTime").split(" ");
					orderDateText.setText(pickTime[0]);
					orderTimeText.setText(pickTime.length > 1 ? pickTime[1] : "");
					// total arrives as a string and is parsed to a double before PbUtil.getFen
					// formats it.
					allMoneyTxt.setText(PbUtil.getFen(Double.valueOf(dataObject.getString("total"))));

				} else {
					PbUtil.showMsg(context(), "服务器出现问题");
				}
			}

		});
	}

	@Override
	public void onBindListener() {
		// Uses dialogs created in init, so this must run after onBindData.
		completeDialog.setNoBtClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				completeDialog.hide();
			}
		});
		completeDialog.setOkBtClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				completeDialog.hide();
				orderFinish();
			}
		});
		
		//等待完成
		_waitingFinish_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeTwoDtialog.show();
			}
		});
		noticeTwoDtialog.setCloseClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeTwoDtialog.hide();
			}
		});
		
		//完成收货
		completeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				completeDialog.show();
			}
		});
		
		super.onBindListener();
	}

	private void orderFinish() {
		waitDialog.show();
		// Sends the snapshot user id with the order id; the rest of the completion chain continues
		// only from this callback.
		service.orderFinish(user.getString("user_id"), id,
				new OnWebCallback() {

					@Override
					public void onException() {
						waitDialog.hide();
						PbUtil.showMsg(context(), "服务器出现问题");
					}

					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						waitDialog.hide();
						//结束语音服务
						Intent voice = new Intent(context(),OpenVoiceService.class);
						stopService(voice);
						if (obj.getInt("state") == 1) {
							
							// Tells the two order list screens to refresh, then getIntegral
							// continues the chain; the success message is shown while that request
							// runs.
							sendBroadcast(new Intent(MyOrderListBThreeActivity.UPDATA));
							sendBroadcast(new Intent(MyOrderPersonaBActivity.UPDATA));
							
							getIntegral();
							
							PbUtil.showMsg(context(), "收货完成");
						} else {
							PbUtil.showMsg(context(), obj.getString("msg"));
							// On a rejected finish the server's message is shown and the screen
							// closes without the later steps.
							finish();
						}
					}

				});
	}
	
	/**
	 * Fetches the user's updated points after a finished order. On success the value is written to
	 * SQLite and CityMineApplication.user is reloaded from the database, then checkUnfinishOrder
	 * runs. A rejected reply only shows the message and keeps this screen open, while an exception
	 * closes it.
	 */
	protected void getIntegral() {
		waitDialog.show();
		service.getIntegral(CityMineApplication.user.getString("user_id"), new OnWebCallback()
	      {
	        public void onException()
	        {
	          waitDialog.hide();
	          PbUtil.showMsg(OrderInformationBActivity.this.context(), "获取积分失败！");
	          OrderInformationBActivity.this.finish();
	        }
	        
	        public void onCallback(JSONObject obj)
	          throws JSONException
	        {
	          waitDialog.hide();
	          if (obj.getInt("state") == 1)
	          {
	            JSONObject dataObject = obj.getJSONObject("data");

	            sQlite.upIntegral(dataObject.getString("integral"));
	            
	            CityMineApplication.user = sQlite.getUser();
	            checkUnfinishOrder();
	          }
	          else
	          {
	            PbUtil.showMsg(OrderInformationBActivity.this.context(), obj.getString("msg"));
	          }
	        }
	      });
	}
	
	// 判断是否有未完成的订单
	protected void checkUnfinishOrder() {
		// No wait dialog is shown here. IS_NEW_ORDER is saved as false when orderCount is above
		// zero and true otherwise: orderCount 2 stores false, 0 stores true. The new_order
		// broadcast is sent only after a state 1 reply.
		service.checkUnfinishedOrder(
				user.getString("user_id"), new OnWebCallback() {
					@Override
					public void onException() {
						PbUtil.showMsg(
								getApplicationContext(),"服务器出现问题");
					}
					@Override
					public void onCallback(JSONObject obj)
							throws JSONException {
						if (obj.getInt("state") == 1) {
							JSONObject dataObject = obj
									.getJSONObject("data");
							int count = dataObject
									.getInt("orderCount");

							if (count > 0) {
								FormatTool
										.saveBoolStatus(
												context(),
												false,
												"IS_NEW_ORDER");
							} else {
								FormatTool
										.saveBoolStatus(
												context(),
												true,
												"IS_NEW_ORDER");
							}
							// 发广播 通知是否抢单

							sendBroadcast(new Intent(
									"new_order"));

						} else {
							PbUtil.showMsg(
									getApplicationContext(),
									obj.getString("msg"));

						}
						// Reached after either state outcome but not on an exception: the same id
						// is handed to OrderInformationList3Activity and this screen closes.
						Intent intent = new Intent(context(),OrderInformationList3Activity.class);
						intent.putExtra("id", id);
						startActivity(intent);
						finish();
					}
				});
	}

	private void callPhone(){
		// ACTION_DIAL opens the dialer prefilled without placing the call; the number comes from
		// the displayed text, so it is empty until the details load.
		Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+orderPhoneText.getText().toString().trim()));
		phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(phoneIntent);
	}
	
	private BroadcastReceiver afinishReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String orderId = intent.getStringExtra("orderId");
			// Broadcasts for other orders are ignored; a match reloads the details and with them
			// the button states.
			if(orderId.equals(id)){
				orderDetail(id);
			}
		}
	};
	
	class BackOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	
	class CompleteOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			orderFinish();
		}
	}
	
	class CallPhoneOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			callPhone();
		}
	}
}
