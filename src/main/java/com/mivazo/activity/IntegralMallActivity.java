/*
 * Shows a points-mall screen with the user's point balance, a row of category tabs, and a paged
 * grid of goods for the selected tab. On binding it creates the database helper, wait dialog and
 * web service, then asks the server for the balance. On success the balance is stored in SQLite,
 * the shared user is reloaded, and message 1 goes to the handler, which shows the balance and
 * starts loading categories. Categories come from a cached JSON string, which FormatTool fetches
 * first when it is empty, and building the tabs triggers the first goods request. Tab clicks,
 * pull-down and pull-up all end in getGoodList and share the page number, page size and selected
 * index fields.
 */
package com.mivazo.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.BObject;
import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.zaltalia.system.SystemParams;
import com.mivazo.adapter.IntegraMallAdapter;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.CityMineApplication;
import com.mivazo.citymine.R;
import com.mivazo.citymine.SQlite;
import com.mivazo.citymine.WebService;
import com.mivazo.common.FormatTool;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.WaitDialog;
import com.mivazo.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralMallActivity extends BaseActivity{
	
	/**
	 * Read only by setClassType; the tabs built by addClassItem take their names from the category
	 * JSON instead.
	 */
	public static String[] tabTitle = new String[]{"全部","食品","服装","套装","羽绒服","电器","图书","房子"};
	
	public static String CLASS_ITEM_DATA = "CLASS_ITEM_DATA";		// 商品类别数据
	public static String INTEGRAL = "INTEGRAL";		// 积分
	
	/**
	 * Broadcast action that makes this screen re-read the shared user and redraw the balance text.
	 */
	public static String UPDATA_INTEGRAL = "UPDATA_INTEGRAL";		// 更新积分广播
	
	@XML(id = R.id.iv_back)
	private ImageView _iv_back;
	@XML(id = R.id.tv_integral)
	private TextView _tv_integral;
	@XML(id = R.id.ly_class_content)
	private LinearLayout _ly_class_content;
	@XML(id = R.id.gv_content)
	private GridView _gv_content;
	@XML(id = R.id.pull_v)
	private PullToRefreshView _pull_v;
	
	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;
	
	private WaitDialog waitDialog;
	
	/**
	 * The page number starts at 1, and resetting it to 1 makes the next response replace the grid
	 * contents instead of appending to them.
	 */
	private int current = 1;		// 页码
	private int pagesize = 10;		// 每页条数
	/**
	 * Index into item_arr and into the children of _ly_class_content, which line up because tabs
	 * are added in array order.
	 */
	private int index = 0;		// 当前选择分类
	private WebService service;
	
	private JSONArray goodArray;
	private List<JSONObject> goodList = new ArrayList<JSONObject>();
	
	private IntegraMallAdapter adapter;
	private SQlite sqlite;
	private JSONArray item_arr;
	private BObject user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState,R.layout.activity_integralmall);
	}
	
	@Override
	public void onBindData() {
		initView();
		
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		IntentFilter intentFilter = new IntentFilter(UPDATA_INTEGRAL);
		registerReceiver(updataIntegralReceiver, intentFilter);
		
		// Categories and goods load only after this request succeeds, through the handler; on
		// failure the screen shows just the error message.
		getIntegral();
		super.onBindData();
	}
	
	private void getIntegral(){
		waitDialog.show();
		service.getIntegral(CityMineApplication.user.getString("user_id"), new OnWebCallback() {
			
			@Override
			public void onException() {
				waitDialog.hide();
				PbUtil.showMsg(context(), "服务器出现问题");
			}
			
			@Override
			public void onCallback(JSONObject obj) throws JSONException {
				waitDialog.hide();
				// A state of 1 marks success; any other value shows the server's msg text.
				if(obj.getInt("state")==1){
					sqlite.upIntegral(obj.getJSONObject("data").getString("integral"));
					CityMineApplication.user = sqlite.getUser();
					// Passes the UI update to the handler, which runs it on the thread that
					// created the activity.
					handler.sendEmptyMessage(1);
				}else{
					PbUtil.showMsg(context(), obj.getString("msg"));
				}
			}
		});
	}
	
	private void getData(){
		getClassItem();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(updataIntegralReceiver);
		super.onDestroy();
	}
	
	private BroadcastReceiver updataIntegralReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			user = CityMineApplication.user;
			setIntegral();
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==1){
				user = CityMineApplication.user;
				setIntegral();
				getData();
			}
		};
	};
	
	public void setIntegral(){
		if(!user.isNull()){
			// A stored empty balance is shown as "0".
			_tv_integral.setText("".equals(user.getString("integral"))?"0":user.getString("integral"));
		}
	}
	
	private void getClassItem(){
		try{
			String strValue = FormatTool.getStringValue(context(),CLASS_ITEM_DATA);
			// Both an empty string and "[]" count as no cached categories and trigger a fetch.
			if("".equals(strValue)||"[]".equals(strValue)){
				FormatTool.loadGoodClassItem(context(), new FormatTool.GoodClassItemLoadFun() {
					
					@Override
					public void loadOver() {
						try {
							addClassItem();
							item_arr = new JSONArray(FormatTool.getStringValue(context(), CLASS_ITEM_DATA));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void loadFailed() {
						// When categories cannot be loaded, the tab row and the grid are hidden
						// and only the balance remains.
						_ly_class_content.setVisibility(View.GONE);
						_pull_v.setVisibility(View.GONE);
					}
				});
			}else{
				try {
					// 已缓存分类数据
					addClassItem();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void addClassItem() throws JSONException{
		_ly_class_content.setVisibility(View.VISIBLE);
		_pull_v.setVisibility(View.VISIBLE);
		
		// Clears earlier tabs so that a repeated call does not duplicate them.
		_ly_class_content.removeAllViews();
		
		item_arr = new JSONArray(FormatTool.getStringValue(context(),CLASS_ITEM_DATA));
		if(item_arr.length()==0){
			return;
		}
		
		LinearLayout.LayoutParams lp = null;
		// Fewer than 7 categories share the screen width equally, for example 5 on a 1080 px
		// screen gives 216 px each; the height is 40 dp, which is 120 px at density 3.
		if(item_arr.length()<7){
			lp = new LinearLayout.LayoutParams(SystemParams.SCREEN_WIDTH/item_arr.length(),(int)(SystemParams.DENSITY*40));
		}else{
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(SystemParams.DENSITY*40));
		}
		
		// With 7 or more categories the tabs wrap their text with a 15 dp right gap, so the row
		// may be wider than the screen.
		if(item_arr.length()>=7){
			lp.setMargins(0, 0, (int)(15*SystemParams.DENSITY), 0);
		}
		
		for(int i=0;i<item_arr.length();i++){
			JSONObject typeItem = item_arr.getJSONObject(i);
			TextView textview = new TextView(context());
			textview.setText(typeItem.getString("name"));
			// The tab's position is stored as a string tag, and classClickListener parses it back
			// into index.
			textview.setTag(i+"");
			textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textview.setOnClickListener(classClickListener);
			if (i==index) {
				textview.setTextColor(Color.BLACK);
				textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			}else {
				textview.setTextColor(0xFFFF7B00);
			}
			textview.setGravity(Gravity.CENTER);
			textview.setLayoutParams(lp);
			_ly_class_content.addView(textview);
		}
		// Starts again at page 1 and requests the goods of the first category in the array.
		current = 1;
		getGoodList(item_arr.getJSONObject(0).getString("id"));
	}
	private View.OnClickListener classClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			current = 1;
			index = Integer.valueOf(v.getTag().toString());
			// Restyles every tab, so each child of _ly_class_content must be a TextView.
			for (int i = 0; i <_ly_class_content.getChildCount(); i++) {
				TextView textview=(TextView) _ly_class_content.getChildAt(i);
				textview.setGravity(Gravity.CENTER);
				if (i==index) {
					textview.setTextColor(Color.BLACK);
					textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				}else {
					textview.setTextColor(0xFFFF7B00);
					textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				}
			}
			try {
				getGoodList(item_arr.getJSONObject(index).getString("id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	private void getGoodList(String typeId) throws JSONException{
		
		waitDialog.show();
		// The request runs asynchronously; the page used is whatever current holds at call time.
		service.getGoods(current, pagesize, typeId, new OnWebCallback() {
			
			@Override
			public void onException() {
				waitDialog.hide();
				PbUtil.showMsg(context(), "服务器出现问题");
				_pull_v.onHeaderRefreshComplete();
				_pull_v.onFooterRefreshComplete();
				// If a failure leaves nothing to show, the grid is hidden; already loaded goods
				// stay visible.
				if (goodList.isEmpty()) {
					_pull_v.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onCallback(JSONObject obj) throws JSONException {
				waitDialog.hide();
				if (obj.getInt("state")==1) {
					
					// Both spinners are stopped because either a pull-down or a pull-up may have
					// started this request.
					_pull_v.onHeaderRefreshComplete();
					_pull_v.onFooterRefreshComplete();
					
					goodArray = obj.getJSONArray("data");
					
					// Page 1 replaces the list, and later pages append to it.
					if (current==1) goodList.clear();
					
					// An empty page 1 shows "no goods", and an empty later page shows "all
					// loaded".
					if(goodArray.length()==0){
						if(current==1){
							PbUtil.showMsg(context(), "暂无商品！");			
						}else {
							PbUtil.showMsg(context(), "已加载全部！");			
						}
					}
					for (int i = 0; i < goodArray.length(); i++) {
						goodList.add(goodArray.getJSONObject(i));
					}
					
					// Page 1 builds a new adapter over goodList; later pages only notify the
					// existing adapter, which shares the same list.
					if(current==1){
						adapter = new IntegraMallAdapter(IntegralMallActivity.this.context(),goodList);
						_gv_content.setAdapter(adapter);
					}else {
						adapter.notifyDataSetChanged();
					}
				}else {
					_pull_v.onHeaderRefreshComplete();
					_pull_v.onFooterRefreshComplete();
					PbUtil.showMsg(context(), obj.getString("msg"));
				}
			}
		});
	}

	
	public void setClassType(){
		
		// Uses wrap-content width and a 15 dp right gap whatever the number of titles.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(SystemParams.DENSITY*40));
		lp.setMargins(0, 0, (int)(15*SystemParams.DENSITY), 0);
		
		for(int i=0;i<tabTitle.length;i++){
			TextView textview = new TextView(context());
			textview.setText(tabTitle[i]);
			textview.setTag(i+"");
			textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textview.setOnClickListener(classClickListener);
			if (i==index) {
				textview.setTextColor(Color.BLACK);
				textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			}else {
				textview.setTextColor(0xFFFF7B00);
			}
			textview.setGravity(Gravity.CENTER);
			textview.setLayoutParams(lp);
			_ly_class_content.addView(textview);
		}
	}
	
	private void initView(){
		sqlite = new SQlite(this, "cityMine_db");

		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		waitDialog = new WaitDialog(this);
		waitDialog.setLayoutParams(lParams);
		// The wait dialog is added as an overlay on the root layout and must exist before
		// getIntegral or getGoodList call show or hide.
		waitDialog.addTo(_ly_main);
		
		service = new WebService(this);
	}
	
	public String getClassType() {
		// Returns the empty string when the selected category cannot be read from item_arr.
		String class_type="";
		try {
			class_type= item_arr.getJSONObject(index).getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return class_type;
	}
	
	@Override
	public void onBindListener() {
		_iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		_pull_v.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Pull-down reloads page 1 of the selected category.
				current = 1;
				try {
					getGoodList(getClassType());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		_pull_v.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Pull-up moves to the next page before requesting it.
				current +=1;
				try {
					getGoodList(getClassType());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		_gv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				try{
					Intent intent = new Intent(context(),GoodDetailActivity.class);
					// The grid position maps straight into goodList, because the adapter was built
					// from that same list.
					intent.putExtra("good_id",goodList.get(position).getString("id"));
					startActivity(intent);
					overridePendingTransition(R.anim.alpha_in, R.anim.no_anim);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		super.onBindListener();
	}
}
