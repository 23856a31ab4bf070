/*
 * Shows the signed-in user's orders in three tabs, "start", "processing" and "finish", and loads
 * them a page at a time from WebService into a list inside a pull-to-refresh view. onBindData
 * reads the caller code, runs initView to build the dialogs and the service and register the
 * update receiver, then loads the first tab. Every reload goes through getData, which reads two
 * shared fields: requestParm, the tab's status, and current, the page number. Tab switches call
 * selectType before getData so that requestParm already names the new tab. Row views carry an
 * order id or a phone number in their view tag. The click listeners read that tag, and the accept,
 * complete and delete actions call the service and then reload page 1.
 */
package com.mivazo.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.CityMineApplication;
import com.mivazo.citymine.R;
import com.mivazo.citymine.WebService;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.NomalDialog;
import com.mivazo.dialog.WaitDialog;
import com.mivazo.item.OrderItemBCanAccept;
import com.mivazo.item.OrderItemBFinish;
import com.mivazo.item.OrderItemBProcessing;
import com.mivazo.widget.PullToRefreshView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人接单-我的接单
 */
public class MyOrderPersonaBActivity extends BaseActivity{
	
	
	/**
	 * Broadcast action for the receiver registered in initView; when it arrives, page 1 of
	 * whichever tab is shown is reloaded.
	 */
	public static String UPDATA = "UPDATA";
	//跳转时使用回传的key
	public static String FROM_ACTIVITY="FROM_ACTIVITY";
	@XML(id=R.id.iv_back)
	private ImageView _iv_back ;
	@XML(id=R.id.btn_accetpAble)//可接单
	private Button _btn_acceptAble ;
	@XML(id=R.id.btn_ongoing)//进行中
	private Button _btn_ongoing ;
	@XML(id=R.id.btn_complete)//完成单
	private Button _btn_complete ;
	@XML(id=R.id.ly_order_content)//订单列表
	private LinearLayout _ly_order_content ;
	@XML(id = R.id.pull_v)//PullToRefreshView
	private PullToRefreshView _pull_v = null;
	@XML(id = R.id.ly_main)
	private RelativeLayout  _ly_main = null;
	/**
	 * 1-based page number, read when the delayed request runs. Tab switches, pull-down, broadcasts
	 * and successful actions reset it to 1. Pull-up adds 1, and a failed later page takes it off again.
	 */
	private int current = 1;	//当前的页码
	/**
	 * Rows asked for in each page; it is sent to myOrder together with current.
	 */
	private int pagesize = 10;
	/**
	 * Status string of the shown tab. getOrderType sets it, and it is sent on every reload, so
	 * change it before calling getData.
	 */
	private String requestParm = "";
	private WebService service;
	private WaitDialog waitDialog;
	/**
	 * Set from submit_phone of each processing row as rows are built, so after a load it holds the
	 * last row's value.
	 */
	private String phone = "";
	/**
	 * Id of the row being built, reused for each row. It becomes the main tag that the detail
	 * listeners read back.
	 */
	private String order_id = "";
	
	/**
	 * Order id chosen by a row's complete button. It is kept until OK on completeDialog passes it
	 * to complete.
	 */
	private String complete_id = "";
	private NomalDialog completeDialog;
	/**
	 * Order id chosen by a row's delete button. It is kept until OK on deleteDialog passes it to
	 * deleteOrder.
	 */
	private String delete_id="";
	private NomalDialog deleteDialog;
	private String categoryNameStr = "";
	/**
	 * -1 until onBindData reads FROM_ACTIVITY; the back icon's handler switches on it.
	 */
	private int from_activity = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{

		// Registers this screen with ActivityControler before the layout is set up.
		ActivityControler.addActivity(this);

		super.onCreate(savedInstanceState, R.layout.activity_myorder_b);
			
	}
	
	@Override
	public void onBindData() 
	{

		from_activity=getIntent().getIntExtra(FROM_ACTIVITY, -1);

		// initView has to run before getData, because getData uses the waitDialog and service that
		// initView creates.
		initView();
		//没有网络的情况
		if (PbUtil.getNetworkType(this.context()) == -1) 
		{
			PbUtil.showMsg(context(), "当前没有网络，请检查！");
			_ly_main.setVisibility(View.GONE);
		}
		//有网络的情况下
		else 
		{
			_ly_main.setVisibility(View.VISIBLE);
			// getOrderType(1) sets requestParm to "start", so later refreshes stay on this tab.
			// The tab colours are not set here; that only happens in selectType.
			getData(getOrderType(1));//首次进入加载可接单
		}
		super.onBindData();
	}
	

	@Override
	protected void onDestroy()
	{
		//注销广播
		unregisterReceiver(updataReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver updataReceiver = new BroadcastReceiver() 
	{

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			
			// Resets to page 1 so the reload replaces the list instead of adding to it.
			current = 1;
			getData(requestParm);
			
		}
		
	}; 
	
	
	//给按钮绑定的可接单数据
	private View.OnClickListener acceptClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The tag holds the order id that setMainTag stored when the row was built.
            String id = view.getTag().toString();
            
            Intent intent = new Intent(context(), OrderInformationList1Activity.class);
            intent.putExtra("id", id);
            startActivity(intent);
			
        }
        
    };
    //给按钮绑定的完成
	private View.OnClickListener finishClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Finished rows open OrderInformationList3Activity with the id taken from the row's
            // tag.
            String id = view.getTag().toString();
            
            Intent intent = new Intent(context(), OrderInformationList3Activity.class);
            intent.putExtra("id", id);
            startActivity(intent);
			
        }
        
    };
    //给按钮绑定的进行中
	private View.OnClickListener processingClickListener = new View.OnClickListener()
    {
		@Override
        public void onClick(View view)
        {
            // Processing rows open OrderInformationBActivity with the id taken from the row's tag.
            String id = view.getTag().toString();
            
            Intent intent = new Intent(context(), OrderInformationBActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
			
        }
        
    };
    
    //给按钮绑定的删除订单事件
	private View.OnClickListener deleteClickListener = new View.OnClickListener()
    {
		@Override
        public void onClick(View view)
        {
            // Only stores the id and opens the confirm dialog. The delete itself happens in
            // deleteDialog's OK handler.
            delete_id = view.getTag().toString();
			deleteDialog.show();
        }
        
    };
    //给按钮绑定的拨打电话事件
	private View.OnClickListener phoneClickListener = new View.OnClickListener()
    {
		// The tag is taken as a phone number. An empty tag does nothing; any other value is
		// dialled through ACTION_CALL with a tel: URI.
		@Override
        public void onClick(View view)
        {
            
        	//获取用户的电话号码
            String number = view.getTag().toString();
            
          //判断号码是否为空
            if(!"".equals(number))
            {
            	// 拨打电话
	            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
            }
        }
        
    };
	
    
    
  //给抢单按钮绑定接口
	private View.OnClickListener acceptOrderClickListener = new View.OnClickListener()
    {
		@Override
        public void onClick(View view)
        {
            //获取订单id 
            String orderId = view.getTag().toString();
            
		    //判断订单号是否为空值
            if(!"".equals(orderId))
            {
            	// The wait dialog is shown here and hidden by orderAccept's callbacks. The third
            	// argument, total, is sent as an empty string.
            	waitDialog.show();
            	 //抢单
				 orderAccept(CityMineApplication.user.getString("user_id"), orderId, "");
				
            }
        }
        
    };
  //完成代码
    private View.OnClickListener completeClickListener = new View.OnClickListener()
    {
		@Override
        public void onClick(View view)
        {
            
        	// Only stores the id; completeDialog's OK handler sends it to complete.
        	complete_id = view.getTag().toString();
        	completeDialog.show();
        }
        
    };
	/**
	 * 获取信息
	 * @param status
	 */
	@SuppressLint("UseValueOf")
	private void getData(final String status) 
	{
		// Records the time of each load under TIME in the TIME_SJ preferences; commit writes it
		// synchronously.
		SharedPreferences pref = 
				getSharedPreferences("TIME_SJ", MODE_PRIVATE);  
		SharedPreferences.Editor prefEdit = pref.edit();
		prefEdit.putString("TIME", PbUtil.nowString());
		prefEdit.commit();
		//显示加载进度
		waitDialog.show();
		// The request runs 200 ms later through a Handler on this thread. status is fixed when
		// getData is called, but current is read only when the runnable fires.
		Handler uiHandler = new Handler();
		uiHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
	     		// Sends user_id and type from the application's user object, then the tab status,
	     		// the page number and the page size.
	     		service.myOrder( 
						CityMineApplication.user.getString("user_id"),
						CityMineApplication.user.getString("type"),
						status, 
						
						//把订单状态和页面传到接口
						current, 
						pagesize, 
						
						new OnWebCallback() 
				{
					
					@Override
					public void onException() 
					{
						waitDialog.hide();				
						PbUtil.showMsg(context(), "服务器出现问题");
						// A failed later page keeps rows already shown and is asked for again on the
						// next pull. The list container is hidden only when no rows are left.
						if(current == 1)
						{
						
							_ly_order_content.removeAllViews();
							
						}
						else
						{
							current--;
						}
						
						if(_ly_order_content.getChildCount()==0)
						{
							_pull_v.setVisibility(View.GONE);
						}
						// Both refresh indicators are stopped, whichever gesture started the load.
						_pull_v.onHeaderRefreshComplete();
						_pull_v.onFooterRefreshComplete();
							
						
					}
					
					@Override
					public void onCallback(JSONObject obj)
							throws JSONException
					{
						waitDialog.hide();
						
						// A state of 1 marks success, and the order rows are then found at
						// data.data.
						if(obj.getInt("state") == 1)
						{
							
							JSONArray orderArray = obj.getJSONObject("data").getJSONArray("data");
							//只有当前页为第一页的时候才清空布局里面的东西
							if(current == 1)
							{
							
								// Page 1 replaces the list; any later page is added below the rows
								// already shown.
								_ly_order_content.removeAllViews();
								
							}
							
							// An empty first page reports that there are no orders, and an empty
							// later page reports that everything is loaded. current is not
							// lowered, so the next pull-up asks for the page after it.
							if(orderArray.length() == 0)
							{
								if(current == 1)
								{
									PbUtil.showMsg(context(), "暂无订单！");
								}
								else
								{
									PbUtil.showMsg(context(), "已加载全部！");
								}
							}
							
							for(int i = 0;i<orderArray.length();i++)
							{
								
								
								JSONObject orderItem = orderArray.getJSONObject(i);
								
								// Each order's id becomes the row's main tag, which the detail
								// click listeners read.
								order_id=orderItem.getString("id");
								
								// The row layout follows the requested status, not each order's
								// own status field, so all rows from one load share a layout.
								if (status.equals("start"))
                                {
									
									//添加详情
									OrderItemBCanAccept orderItem_start=new OrderItemBCanAccept(context(), null);
									// Fields come from the order itself or its nested submit
									// object. addTime is cut to its first 10 characters, so a
									// shorter value makes substring throw. setHeadBackground gets
									// 2 when submit.sex equals 女 and 1 otherwise.
									orderItem_start.setTradeNumber(orderItem.getString("orderNo"));
									orderItem_start.setSendOrderTime(orderItem.getString("addTime").substring(0,10));
									orderItem_start.setName(orderItem.getJSONObject("submit").getString("username"));
									orderItem_start.setPhone(orderItem.getJSONObject("submit").getString("telephone"));
									orderItem_start.setAddress(orderItem.getJSONObject("submit").getString("address"));
						
									//用户的头像
									orderItem_start.setHeadBackground(orderItem.getJSONObject("submit").getString("sex").equals("女")?2:1);
									//订单id
									orderItem_start.setMainTag(order_id);
									//进入详细订单信息
									orderItem_start.setMainClickLitener(acceptClickListener);
									//拨打电话
									orderItem_start.setCallClickListener(phoneClickListener);
									//抢单代码
									orderItem_start.setAcceptClickListener(acceptOrderClickListener);
									
									//添加到列表
									_ly_order_content.addView(orderItem_start);
                                }
								else if(status.equals("processing"))
                                {
                                	// Processing rows get a complete button in place of accept,
                                	// and that button leads to completeDialog.
                                	OrderItemBProcessing orderItem_processing=new OrderItemBProcessing(context(), null);
                                	//订单号
                                	orderItem_processing.setOrderNum(orderItem.getString("orderNo"));
                                	//下单时间
                                	orderItem_processing.setSendOrderTime(orderItem.getString("addTime").substring(0,10));
                                	//用户信息
                                	orderItem_processing.setName(orderItem.getJSONObject("submit").getString("username"));
                                	//电话
                                	orderItem_processing.setPhone(orderItem.getJSONObject("submit").getString("telephone"));
                                	//地址
                                	orderItem_processing.setAddress(orderItem.getJSONObject("submit").getString("address"));
                                	//用户的头像
                                	orderItem_processing.setHeadBackground(orderItem.getJSONObject("submit").getString("sex").equals("女")?2:1);
                                	//读取订单id
                                	orderItem_processing.setMainTag(order_id);
                                	
                                	// Read from the order itself rather than from submit; the
                                	// phone shown on the row comes from submit.telephone.
                                	phone=orderItem.getString("submit_phone");
                                	//详细订单信息
                                	orderItem_processing.setMainClickListener(processingClickListener);
                                	//点击拨打电话触发的拨号事件
                                	orderItem_processing.setPhoneClickListener(phoneClickListener);
                                	//确认完成
                                	orderItem_processing.setCompleteClickListener(completeClickListener);
                                	// Rows are added in the order the server returned them.
                                	_ly_order_content.addView(orderItem_processing);
                                }
								else if(status.equals("finish"))
                                {
                                    //添加完成的控件
                                	OrderItemBFinish orderItem_finish=new OrderItemBFinish(context(), null);
                                	
                                	// The order's own status picks the mark: finish or evaluate
                                	// pass true, finish_cancel passes false, and any other value
                                	// leaves the row's default.
                                	String orderStatus = orderItem.getString("status");
                                	//根据订单状态设置完成标识
                                	if(orderStatus.equals("finish") || orderStatus.equals("evaluate"))
                                	{
                                		orderItem_finish.setCompleteTextAndColor(true);
                                	}
                                	else if(orderStatus.equals("finish_cancel"))
                                	{
                                		orderItem_finish.setCompleteTextAndColor(false);
                                	}
                                	//订单号
                                	orderItem_finish.setOrderNum(orderItem.getString("orderNo"));
                                	//下单时间
                                	orderItem_finish.setSendOrderTime(orderItem.getString("addTime").substring(0,10));
                                	//用户头像
                                	orderItem_finish.setHeadBackground(orderItem.getJSONObject("submit").getString("sex").equals("女")?2:1);
                                	//用户地址
                                	orderItem_finish.setAddress(orderItem.getJSONObject("submit").getString("address"));
                                	//用户电话
                                	orderItem_finish.setPhone(orderItem.getJSONObject("submit").getString("telephone"));
                                	//用户姓名
                                	orderItem_finish.setName(orderItem.getJSONObject("submit").getString("username"));
                                	//订单id
                                	orderItem_finish.setMainTag(order_id);
                                	
                                	//详细订单
                                	orderItem_finish.setMainClickListener(finishClickListener);
                                	//删除订单动作
                                	orderItem_finish.setDeleteClickListener(deleteClickListener);
                                	//拨打电话
                                	orderItem_finish.setCallClickListener(phoneClickListener);
                                	// Finished rows have a delete button that leads to
                                	// deleteDialog.
                                	_ly_order_content.addView(orderItem_finish);
                                }
	
							 }
						}
						else
						{
							if(current > 1)
							{
								current--;
							}
							// Hidden here, but the row-count check below shows the view again if
							// any rows remain.
							_pull_v.setVisibility(View.GONE);
							
							// When state is not 1, the server's msg is shown, existing rows are
							// kept and a later page is asked for again on the next pull.
							PbUtil.showMsg(context(), obj.getString("msg"));
							
						}
						
						// After any result, the pull view's visibility follows the row count: with
						// no rows it is hidden, otherwise it is shown.
						if(_ly_order_content.getChildCount()==0)
						{
							
							_ly_order_content.removeAllViews();
							
							_pull_v.setVisibility(View.GONE);
								
						}
						else
						{
							
							_pull_v.setVisibility(View.VISIBLE);
							
						}
						
						_pull_v.onHeaderRefreshComplete();
						
						_pull_v.onFooterRefreshComplete();
						
					}
				});
			}
		}, 200);
	}
	
	private void initView() 
	{
		
		//注册广播
		IntentFilter filter = new IntentFilter(UPDATA); 
		// The receiver is released in onDestroy.
		registerReceiver(updataReceiver, filter ); 
		//进度条的显示
		RelativeLayout.LayoutParams	lParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		// The three dialogs are added into _ly_main through addTo and shown or hidden from there.
		waitDialog = new WaitDialog(this);
		waitDialog.setLayoutParams(lParams);
		
		deleteDialog = new NomalDialog(this);
		deleteDialog.setTitle("温馨提示");
		deleteDialog.setContent("您确定要删除该订单吗？");
		
		completeDialog = new NomalDialog(context());
		completeDialog.setTitle("温馨提示");
		completeDialog.setContent("您确定收货吗");
		
		completeDialog.addTo(_ly_main);
		waitDialog.addTo(_ly_main);
		deleteDialog.addTo(_ly_main);
		
		// Shared by getData, orderAccept, complete and deleteOrder.
		service = new WebService(this);
		
	}
	
	/**
	 * 根据类型获取订单状态参数
	 * @param type
	 */
	public String getOrderType(int type) 
	{
		// Any type other than 1, 2 or 3 leaves requestParm as it is and returns it. For example,
		// getOrderType(5) called while tab 2 is shown returns "processing".
		if(type == 1)
		{
			requestParm = "start";
		}
		else if(type == 2)
		{
			requestParm = "processing";
		}
		else if(type == 3)
		{
			requestParm = "finish";
		}
		
		return requestParm;
	}
	
	/**
	 * 接单
	 * @param uid
	 * @param order
	 * @param total
	 */
	private void orderAccept(String uid,String order,String total)
	{
		
		// On state 1 the screen always moves to the processing tab and reloads page 1, even when
		// data.success is false, in which case it first says the order was taken by someone else.
		service.orderAccept(uid, order, total, new OnWebCallback() 
		{
			
			@Override
			public void onException() 
			{
				
				waitDialog.hide();
				PbUtil.showMsg(context(), "服务器出现问题");
				
			}
			
			@Override
			public void onCallback(JSONObject obj) throws JSONException 
			{
				
				waitDialog.hide();
				if(obj.getInt("state") == 1)
				{
					// data arrives as a string that holds JSON, so it is parsed a second time.
					JSONObject result = new JSONObject(obj.getString("data"));
					if(!result.getBoolean("success"))
					{
						
						PbUtil.showMsg(context(), "订单已被别人抢走！");
						
					}
					//切换到进行中
					selectType(2);
					current = 1;
					getData(requestParm);
					
				}
				else
				{
					
					PbUtil.showMsg(context(), obj.getString("msg"));
					
				}
				
			}
		});
		
	}
	//给点击事件绑定监听器
	@Override
	public void onBindListener() 
	{
		
		// Each OK handler acts only on a non-empty stored id; each NO handler only hides its
		// dialog.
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
				if(!"".equals(complete_id))
                {
					complete(complete_id);
                }
			}
		});
		
		deleteDialog.setOkBtClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.hide();
				
				if(!"".equals(delete_id))
                {
					deleteOrder(delete_id);
                }
			}
		});
		
		deleteDialog.setNoBtClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.hide();
			}
		});
		
		//点击返回键触发事件
		_iv_back.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				// Only codes 1 and 2 are handled.
				if (from_activity==1) {
					finish();
				}else if(from_activity==2){
					Intent intent = new Intent(context(),MapActivity.class);
					startActivity(intent);
					finish();
				}
				

				
			}
			
		});
		//点击可接单触发的事件
		_btn_acceptAble.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				//重置页数
				current = 1;
				// selectType runs before getData so that requestParm already names the new tab
				// when the request is built.
				selectType(1);
				getData(requestParm);
				
			}
			
		});
		//点击进行中触发的事件
		_btn_ongoing.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				//重置页数
				current = 1;
				selectType(2);
				getData(requestParm);
				
			}
			
		});
		//点击完成时触发的是事件
		_btn_complete.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				//重置页数
				current = 1;
				selectType(3);
				getData(requestParm);
				
			}
			
		});
		//点击下拉时候触发的事件
		_pull_v.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener()
		{
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) 
			{
				//重置页数
				current = 1;
				getData(requestParm);
				
			}
			
		});
		//上拉加载
		_pull_v.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener()
		{

			@Override
			public void onFooterRefresh(PullToRefreshView view) 
			{
				// Asks for the next page; the failure paths in getData lower it again.
				current++;
				getData(requestParm);
				
			}
			
		});
		

		
		super.onBindListener();
	}
	
	protected void complete(String id)
	{
		// On success the screen switches to the finish tab and reloads page 1; on failure the
		// server's msg is shown.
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
				if(obj.getInt("state") == 1)
				{
					current = 1;
					selectType(3);
					getData(requestParm);
				}
				else
				{
					PbUtil.showMsg(context(), obj.getString("msg"));
				}
			}
		});
	}
	
	
	/**
	 * Gives the chosen tab one background and text colour pair and the other two tabs another
	 * pair, then sets requestParm through getOrderType. Any value other than 1, 2 or 3 changes
	 * nothing.
	 */
	public void selectType(int type)
	{
		switch (type) {
		case 1:
			
			_btn_acceptAble.setBackgroundColor(0xffffffff);
			_btn_acceptAble.setTextColor(0xFF666666);
			
			_btn_ongoing.setBackgroundColor(0xff333333);
			_btn_ongoing.setTextColor(0xffcccccc);
			
			_btn_complete.setBackgroundColor(0xff333333);
			_btn_complete.setTextColor(0xffcccccc);
			
			requestParm = getOrderType(1);
			
			break;

		case 2:
			
			_btn_acceptAble.setBackgroundColor(0xff333333);
			_btn_acceptAble.setTextColor(0xffcccccc);
			
			_btn_ongoing.setBackgroundColor(0xffffffff);
			_btn_ongoing.setTextColor(0xFF666666);
			
			_btn_complete.setBackgroundColor(0xff333333);
			_btn_complete.setTextColor(0xffcccccc);
			
			requestParm = getOrderType(2);
			
			break;
			
		case 3:
			_btn_acceptAble.setBackgroundColor(0xff333333);
			_btn_acceptAble.setTextColor(0xffcccccc);
			
			_btn_ongoing.setBackgroundColor(0xff333333);
			_btn_ongoing.setTextColor(0xffcccccc);
			
			_btn_complete.setBackgroundColor(0xffffffff);
			_btn_complete.setTextColor(0xFF666666);
			
			requestParm = getOrderType(3);
			
			break;

		default:
			break;
		}
	}
	
	 //删除订单
	protected void deleteOrder(String orderId)
	{
		
		// On success, page 1 of the current tab is reloaded, which also drops any rows that came
		// from later pages.
		waitDialog.show();
		
		service.deleteOrder(CityMineApplication.user.getString("user_id"), orderId, new OnWebCallback() 
		{
			
			@Override
			public void onException() 
			{
				
				waitDialog.hide();
				PbUtil.showMsg(context(), "服务器出现问题");
				
			}
			
			@Override
			public void onCallback(JSONObject obj) throws JSONException 
			{
				
				waitDialog.hide();
				
				if(obj.getInt("state") == 1)
				{
					
					PbUtil.showMsg(context(), "订单删除成功！");
					current = 1;
					getData(requestParm);
					
				}
				else
				{
					PbUtil.showMsg(context(), obj.getString("msg"));
				}
				
			}
		});
		
	}
	
}
