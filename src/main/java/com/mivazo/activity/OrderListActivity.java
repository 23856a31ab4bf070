/*
 * Shows the user's orders in three tabs, each with its own row list, adapter and status value sent
 * to the server. A tab click, a return to the screen or a pull-down refresh resets page to 1,
 * clears the active tab's list and calls orderMy; a pull-up refresh raises page and calls it again
 * so rows are appended. The callback picks myList1, myList2 or myList3 by navigationInt, and that
 * parser appends rows and rebinds the list. navigationInt, page and status are shared by all these
 * paths and must be changed together.
 */
package com.mivazo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.BObject;
import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.adapter.NavigationB1Adapter;
import com.mivazo.adapter.NavigationB2Adapter;
import com.mivazo.adapter.NavigationB3Adapter;
import com.mivazo.bean.NavigationB1Info;
import com.mivazo.bean.NavigationB2Info;
import com.mivazo.bean.NavigationB3Info;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.CityMineApplication;
import com.mivazo.citymine.R;
import com.mivazo.citymine.WebService;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.WaitDialog;
import com.mivazo.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends BaseActivity{
	
	@XML(id = R.id.navigation1_txt)
	private TextView navigation1Txt;
	@XML(id = R.id.navigation2_txt)
	private TextView navigation2Txt;
	@XML(id = R.id.navigation3_txt)
	private TextView navigation3Txt;
	@XML(id = R.id.iv_back)
	private ImageView backImg;
	@XML(id = R.id.pull_v)
	private PullToRefreshView _pull_v;
	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;
	
	@XML(id = R.id.order_center_list)
	private ListView orderList;
	private WebService service;
	private WaitDialog waitDialog;
	private NavigationB1Adapter navigationB1Adapter;
	private List<NavigationB1Info> navigationB1InfoList;
	private NavigationB2Adapter navigationB2Adapter;
	private List<NavigationB2Info> navigationB2InfoList;
	private NavigationB2Info navigationB2Info;
	private NavigationB3Adapter navigationB3Adapter;
	private List<NavigationB3Info> navigationB3InfoList;
	private BObject user;
	
	
	/**
	 * Active tab, 1 to 3. It decides which list is cleared, which parser runs and which detail
	 * screen a row opens. Any other value falls through every switch and does nothing.
	 */
	private int navigationInt = 1;
	/**
	 * One-based page number, sent to the server as a string. It is reset to 1 for a fresh load and
	 * raised by the footer refresh.
	 */
	private int page = 1;
	/**
	 * Server filter for the tab: "start" for tab 1, "processing" for tab 2, "finish" for tab 3.
	 * The initial value matches navigationInt 1.
	 */
	private String status = "start";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState,  R.layout.order_list_layout);
		this.init();
		this.initOnClick();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without this reset, coming back after paging would request page N into an empty list.
		page = 1;
		try {
			// Each return to this screen empties the current tab's list and shows an empty
			// adapter, then orderMy loads page 1 again. Without the clear, rows would appear
			// twice.
			switch (navigationInt) {
			case 1:
				navigationB1InfoList.clear();
				navigationB1Adapter = new NavigationB1Adapter(
						navigationB1InfoList, getLayoutInflater(),getApplicationContext() );
				orderList.setAdapter(navigationB1Adapter);
				break;
			case 2:
				navigationB2InfoList.clear();
				navigationB2Adapter = new NavigationB2Adapter(
						navigationB2InfoList, getLayoutInflater(),getApplicationContext() );
				orderList.setAdapter(navigationB2Adapter);
				break;
			case 3:
				navigationB3InfoList.clear();
				navigationB3Adapter = new NavigationB3Adapter(
						navigationB3InfoList, getLayoutInflater(),getApplicationContext() );
				orderList.setAdapter(navigationB3Adapter);
				break;

			default:
				break;
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		// Runs even when the reset above threw, since that exception is only printed.
		orderMy();

	}
	private void init(){
		// Makes the wait dialog fill _ly_main.
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		this.service = new WebService(this);
		// Read once here; orderMy takes user_id and type from it on every request.
		this.user = CityMineApplication.user;
		this.waitDialog = new WaitDialog(this);
		this.waitDialog.setLayoutParams(lParams);
		this.waitDialog.addTo(this._ly_main);
		// The three lists are created once and kept; later adapters wrap these same objects, so
		// clear() and add() act on the data they show.
		navigationB1InfoList = new ArrayList<>();
		navigationB2InfoList = new ArrayList<>();
		navigationB3InfoList = new ArrayList<>();
		// position indexes the current tab's list, and each tab opens a different detail screen
		// with the order id as extra "id". For example, tab 2 at position 0 sends
		// navigationB2InfoList.get(0).getId().
		orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(navigationInt == 1){
					page = 1;
					String orderId = navigationB1InfoList.get(position).getId();
					Intent intent = new Intent(
							OrderListActivity.this,
							OrderInformationList1Activity.class);
					intent.putExtra("id", orderId);
					startActivity(intent);
				}else if(navigationInt == 2){
					page = 1;
					String orderId = navigationB2InfoList.get(position).getId();
					Intent intent = new Intent(
							OrderListActivity.this,
							OrderInformationBActivity.class);
					intent.putExtra("id", orderId);
					startActivity(intent);
				}else if(navigationInt == 3){
					page = 1;
					String orderId = navigationB3InfoList.get(position).getId();
					Intent intent = new Intent(
							OrderListActivity.this,
							OrderInformationList3Activity.class);
					intent.putExtra("id", orderId);
					startActivity(intent);
				}

			}

		});
		
		// Pull-down reloads page 1 from scratch; the list is cleared before the request so the
		// reply replaces the rows instead of adding to them.
		_pull_v.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				page = 1;
				switch (navigationInt) {
				case 1:
					navigationB1InfoList.clear();
					break;
				case 2:
					navigationB2InfoList.clear();
					break;
				case 3:
					navigationB3InfoList.clear();
					break;

				default:
					break;
				}
				orderMy();
			}
		});
		// Pull-up asks for the next page, which the parser appends. After pages 1 and 2, this
		// sends page 3.
		_pull_v.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				page ++;
				orderMy();
			}
		});
	}
	/**
	 * Sums the measured height of every row plus the dividers between rows. For example, 3 rows of
	 * 100 px with 2 px dividers give 300 + 2 × 2 = 304. An adapter with no rows gives one negative
	 * divider term.
	 */
	public void fixListViewHeight(ListView listView)
	{
		// 获取ListView对应的Adapter，即适配器
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++)
			{
				// listAdapter.getCount()返回数据项的数目
				View listViewItem = listAdapter.getView(i, null, listView);
				// 计算子项View的宽度，高度
				listViewItem.measure(0, 0);
				// 统计所有子项的总高度
				totalHeight += listViewItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// 参数值将作用于整个list
			listView.setLayoutParams(params);
		}
	}
	/**
	 * Each tab gets its own listener instance, but they all change the activity's shared fields.
	 */
	private void initOnClick(){
		navigation1Txt.setOnClickListener(new NavigationOnClickListenr());
		navigation2Txt.setOnClickListener(new NavigationOnClickListenr());
		navigation3Txt.setOnClickListener(new NavigationOnClickListenr());
		backImg.setOnClickListener(new BackOnClickListener());
	}
	/**
	 * First paints all three tabs as unselected with white text, then paints only the tab chosen
	 * by navigationInt as selected with dark text. It must run after navigationInt is updated.
	 */
	private void initnavigation(){
		navigation1Txt.setBackgroundResource(R.drawable.bg_dingdanzhongxin_2);
		navigation2Txt.setBackgroundResource(R.drawable.bg_dingdanzhongxin_4);
		navigation3Txt.setBackgroundResource(R.drawable.bg_dingdanzhongxin_6);
		
		navigation1Txt.setTextColor(Color.parseColor("#ffffff"));
		navigation2Txt.setTextColor(Color.parseColor("#ffffff"));
		navigation3Txt.setTextColor(Color.parseColor("#ffffff"));
		switch (navigationInt) {
		case 1:
			navigation1Txt.setBackgroundResource(R.drawable.bg_dingdanzhongxin_1);
			navigation1Txt.setTextColor(Color.parseColor("#444444"));
			break;
		case 2:
			navigation2Txt.setBackgroundResource(R.drawable.bg_dingdanzhongxin_3);
			navigation2Txt.setTextColor(Color.parseColor("#444444"));
			break;
		case 3:
			navigation3Txt.setBackgroundResource(R.drawable.bg_dingdanzhongxin_5);
			navigation3Txt.setTextColor(Color.parseColor("#444444"));
			break;

		default:
			break;
		}
	}
	/**
	 * A tab click sets the tab, its status and page 1, clears only that tab's list and requests
	 * it. initnavigation runs after the switch so the highlight follows the new value.
	 */
	class NavigationOnClickListenr implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.navigation1_txt:
				navigationInt = 1;
				page = 1;
				status = "start";
				navigationB1InfoList.clear();
				orderMy();
				break;
			case R.id.navigation2_txt:
				navigationInt = 2;
				page = 1;
				status = "processing";
				navigationB2InfoList.clear();
				orderMy();
				break;
			case R.id.navigation3_txt:
				navigationInt = 3;
				page = 1;
				status = "finish";
				navigationB3InfoList.clear();
				orderMy();
				break;

			default:
				break;
			}
			initnavigation();
		}
	}
	
	class BackOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	/**
	 * The reply carries rows under obj.data.data; each level is read as a string and parsed again.
	 * A missing field in a row makes getString throw, which aborts the whole page and propagates
	 * out of onCallback.
	 */
	private void myList1(JSONObject obj) throws JSONException{
		JSONObject pageObject = new JSONObject(obj.optString("data"));
		JSONArray dataArr = new JSONArray(pageObject.optString("data"));
		// An empty page 1 means there are no orders, and an empty later page means everything is
		// loaded. The adapter is rebuilt either way.
		if(dataArr.length() == 0){
			if(page == 1){
				PbUtil.showMsg(context(), "暂无订单！");
			}else{
				PbUtil.showMsg(context(), "已加载全部！");
			}
		}
		for(int i = 0 ; i <dataArr.length();i++){
			NavigationB1Info navigationB1Info = new NavigationB1Info();
			JSONObject order = dataArr.getJSONObject(i);
			
			navigationB1Info.setUserName(order.getString("submit_username"));
			navigationB1Info.setId(order.getString("id"));
			// The total is worked out here rather than read from the server: the sum of price ×
			// count over recycleItems. For example, 2.5 × 2 + 1.0 × 3 = 8.0, which is then passed
			// to PbUtil.getFen.
			double totalmoney = 0;
			for(int j = 0;j<order.getJSONArray("recycleItems").length();j++){
				JSONObject recycleItem = order.getJSONArray("recycleItems").getJSONObject(j);
				totalmoney+=(recycleItem.getDouble("price") * recycleItem.getInt("count"));
			}
			navigationB1Info.setTotal(PbUtil.getFen(totalmoney));
			navigationB1Info.setDistence(order.getString("distence"));
			navigationB1Info.setSex(order.getJSONObject("submit").getString("sex"));
			navigationB1Info.setuId(order.getString("submit_uid"));
			navigationB1InfoList.add(navigationB1Info);
		}
		navigationB1Adapter = new NavigationB1Adapter(
				navigationB1InfoList,
				getLayoutInflater(),getApplicationContext() );
		orderList.setAdapter(navigationB1Adapter);
		waitDialog.hide();
		_pull_v.onHeaderRefreshComplete();
		_pull_v.onFooterRefreshComplete();
	}
	private void myList2(JSONObject obj) throws JSONException{
		JSONObject pageObject = new JSONObject(obj.optString("data"));
		JSONArray dataArr = new JSONArray(pageObject.optString("data"));
		if(dataArr.length() == 0){
			if(page == 1){
				PbUtil.showMsg(context(), "暂无订单！");
			}else{
				PbUtil.showMsg(context(), "已加载全部！");
			}
		}
		for(int i = 0 ; i <dataArr.length();i++){
			// navigationB2Info is a field, but a new object is made on each pass, so the list
			// entries are distinct.
			navigationB2Info = new NavigationB2Info();
			JSONObject order = dataArr.getJSONObject(i);
			// submit is re-parsed from its string form here, whereas myList1 reads it with
			// getJSONObject.
			JSONObject submit = new JSONObject(order.getString("submit"));
			navigationB2Info.setAddressStr(order.getString("pickAddress"));
			navigationB2Info.setId(order.getString("id"));
			navigationB2Info.setPickTime(order.getString("pickTime"));
			navigationB2Info.setTelephone(order.getString("submit_phone"));
			navigationB2Info.setUserName(submit.getString("username"));
			navigationB2InfoList.add(navigationB2Info);
		}
		navigationB2Adapter = new NavigationB2Adapter(
				navigationB2InfoList,
				getLayoutInflater(),getApplicationContext() );
		orderList.setAdapter(navigationB2Adapter);
		waitDialog.hide();
		_pull_v.onHeaderRefreshComplete();
		_pull_v.onFooterRefreshComplete();
	}
	private void myList3(JSONObject obj) throws JSONException {
		JSONObject pageObject = new JSONObject(obj.optString("data"));
		JSONArray dataArr = new JSONArray(pageObject.optString("data"));
		if(dataArr.length() == 0){
			if(page == 1){
				PbUtil.showMsg(context(), "暂无订单！");
			}else{
				PbUtil.showMsg(context(), "已加载全部！");
			}
		}
		for(int i = 0 ; i <dataArr.length();i++){
			NavigationB3Info navigationB3Info = new NavigationB3Info();
			JSONObject order = dataArr.getJSONObject(i);
			JSONObject submit = new JSONObject(order.getString("submit"));
			navigationB3Info.setId(order.getString("id"));
			navigationB3Info.setTotal(order.getString("total"));
			navigationB3Info.setStatus(order.getString("status"));
			navigationB3Info.setUserName(submit.getString("username"));
			navigationB3Info.setSex(submit.getString("sex"));
			try {
				// Drops the last 9 characters of finishTime, so a 19-character value keeps its
				// first 10. If the value is missing or shorter than 9 characters, the exception is
				// swallowed and the row is added without a date.
				navigationB3Info.setData(order.getString("finishTime").substring( 0, order.getString("finishTime").length() - 9));
				
			} catch (Exception e) {
			}
			navigationB3InfoList.add(navigationB3Info);
		}
		navigationB3Adapter = new NavigationB3Adapter(
				navigationB3InfoList,
				getLayoutInflater(),getApplicationContext() );
		orderList.setAdapter(navigationB3Adapter);
		waitDialog.hide();
		_pull_v.onHeaderRefreshComplete();
		_pull_v.onFooterRefreshComplete();
	}
	/**
	 * 获取我的订单
	 */
	private void orderMy() {
		// The dialog shown here is hidden on every callback path, and the same is true of both
		// refresh indicators.
		waitDialog.show();
		service.orderMy(user.getString("user_id"),user.getString("type"),status,page+"",
				new OnWebCallback() {
					@Override
					public void onException() {
						PbUtil.showMsg(context(), "服务器出现问题");
						waitDialog.hide();
						_pull_v.onHeaderRefreshComplete();
						_pull_v.onFooterRefreshComplete();
					}

					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						// Spinners are stopped before the state check, so a rejected request also
						// ends them.
						waitDialog.hide();
						_pull_v.onHeaderRefreshComplete();
						_pull_v.onFooterRefreshComplete();
						// A state of 1 means success; any other value shows the server's msg.
						// navigationInt is read when the reply arrives, so the parser matches the
						// tab selected at that moment.
						if (obj.getInt("state") == 1) {
							switch (navigationInt) {
							case 1:
								myList1(obj);
								break;
							case 2:
								myList2(obj);
								break;
							case 3:
								myList3(obj);
								break;

							default:
								break;
							}
						} else {
							PbUtil.showMsg(context(), obj.getString("msg"));
						}
					}
				}); 

	}
}
