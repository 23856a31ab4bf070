/*
 * Lists the user's blacklist one page at a time in a pull-to-refresh view, and lets the user open
 * a person's page or remove an entry. getData fetches page current with pagesize rows; page 1
 * replaces the list, and later pages append to it. Each row's tag holds uid and type as JSON text,
 * which both click listeners parse back. Removal goes through a confirm dialog: a row click stores
 * the uid, OK sends the request, and success reloads page 1. A PULL_OUT_BLACKLIST broadcast also
 * reloads page 1.
 */
package com.mivazo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.CityMineApplication;
import com.mivazo.citymine.R;
import com.mivazo.citymine.WebService;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.NomalDialog;
import com.mivazo.dialog.WaitDialog;
import com.mivazo.item.CollectItem;
import com.mivazo.widget.PullToRefreshView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBlackListActivity extends BaseActivity{

	@XML(id=R.id.iv_back)
	private ImageView _iv_back;
	@XML(id=R.id.title_xt)
	private TextView _title_xt;
	@XML(id=R.id.ly_collect_content)
	private LinearLayout _ly_collect_content;
	@XML(id=R.id.ly_main)
	private RelativeLayout _ly_main;
	@XML(id=R.id.pull_v)
	private PullToRefreshView _pull_v;
	
	private WebService service;
	
	/**
	 * Page number, starting at 1. A header pull resets it to 1 and a footer pull adds 1.
	 */
	private int current = 1;
	private int pagesize = 10;
	
	private NomalDialog deleteDialog;
	private WaitDialog waitDialog;
	private String user_id;
	private String type = "";
	
	/**
	 * The receiver for this action is registered in initView and unregistered in onDestroy.
	 */
	public static String PULL_OUT_BLACKLIST = "PULL_OUT_BLACKLIST";//移出黑名单之后的广播

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState,R.layout.activity_mycollect);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(pulloutReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onBindData() {
		initView();
		// initView must run first, because getData uses the wait dialog and the service it
		// creates.
		getData();
		super.onBindData();
	}
	
	
	private void getData() {
		waitDialog.show();
		service.selectMyBlackOrCollect(CityMineApplication.user.getString("user_id"), 
				"black", current, pagesize, new OnWebCallback() {
					
					@Override
					public void onException() {
						// On a failed request the list is hidden only if no rows are loaded, so
						// rows already shown stay visible.
						if(_ly_collect_content.getChildCount()==0){
							_pull_v.setVisibility(View.GONE);
						}
						waitDialog.hide();
						PbUtil.showMsg(context(), "服务器出现问题");
						_pull_v.onHeaderRefreshComplete();
						_pull_v.onFooterRefreshComplete();
					}
					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						waitDialog.hide();
						if(obj.getInt("state")==1){// 成功
							_pull_v.onHeaderRefreshComplete();
							_pull_v.onFooterRefreshComplete();
							// On page 1 the old rows are cleared before the new ones are added;
							// later pages append.
							if (current == 1) {
								_ly_collect_content.removeAllViews();
							}
							JSONArray blackArray = obj.getJSONArray("data");
							// An empty page 1 means there are no entries, while an empty later
							// page means everything is already loaded.
							if(blackArray.length() == 0){
								if (current == 1) {
									PbUtil.showMsg(context(), "您还没有添加黑名单！");
								}else{
									PbUtil.showMsg(context(), "已加载全部！");
								}
							}
							
							for(int i = 0; i < blackArray.length(); i++){
								JSONObject blackObject = blackArray.getJSONObject(i);
					            CollectItem item = new CollectItem(context(), null);
					            item.showButton(2);
					            // The value "女" (female) switches the row to the alternate head
					            // image.
					            if(blackObject.getString("sex").equals("女")){
						            item.setHeadImage(true);
					            }
					            item.setNameAndNo(blackObject.getString("username"), blackObject.getString("no"));
					            item.setRecycleCount(blackObject.getLong("recycleTimes")+"");
					            item.setPoints(PbUtil.makeDoubleToOnePoint(blackObject.getDouble("score")));
					            // The tag is JSON text such as {"uid":"42","type":"A"}; uid is
					            // stored as a string, which the listeners read back.
					            JSONObject tag = new JSONObject();
								tag.put("uid", blackObject.getLong("uid")+"");
					            tag.put("type", blackObject.getString("type"));
					            item.setMainTag(tag.toString());
					            item.setMainClickListener(mainClickListener);
					            item.setPullToBlackList(pulloutClickListener);
					            _ly_collect_content.addView(item);
							}
						}else{
							_pull_v.onHeaderRefreshComplete();
							_pull_v.onFooterRefreshComplete();
							_pull_v.setVisibility(View.GONE);
							PbUtil.showMsg(context(), obj.getString("msg"));
						}
						
						// After every response, the pull view is shown only if at least one row
						// exists.
						if(_ly_collect_content.getChildCount()==0){
							_ly_collect_content.removeAllViews();
							_pull_v.setVisibility(View.GONE);
						}else{
							_pull_v.setVisibility(View.VISIBLE);
						}
					}
				});
	}
	

	private void initView() {
		// These layout params make the wait dialog fill the layout it is added to.
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		_title_xt.setText("黑名单");
		
		IntentFilter deleteFilter = new IntentFilter(PULL_OUT_BLACKLIST);
		registerReceiver(pulloutReceiver, deleteFilter);
		
		service = new WebService(this);
		waitDialog = new WaitDialog(this);
		waitDialog.setLayoutParams(lParams);
		
		deleteDialog = new NomalDialog(this);
		deleteDialog.setTitle("温馨提示");
		deleteDialog.setContent("您确定要将改用户移出黑名单吗？");
		
		waitDialog.addTo(_ly_main);
		deleteDialog.addTo(_ly_main);
	}
	
	
	@Override
	public void onBindListener() {
		deleteDialog.setOkBtClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteDialog.hide();
				pullOutColleteOrblackList("black");
			}
		});
		
		deleteDialog.setNoBtClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteDialog.hide();
			}
		});
		
		_iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		_pull_v.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// 刷新
				current = 1;
				// Setting current to 1 first makes the callback clear the old rows before it adds
				// the new ones.
				getData();
			}
		});
		
		_pull_v.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// 加载
				current += 1;
				// After pages 1 and 2 are loaded, current becomes 3 and that page's rows are
				// appended.
				getData();
			}
		});

		super.onBindListener();
	}
	
	
	private View.OnClickListener pulloutClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			try {
				// user_id is kept in a field for the OK button; if the tag cannot be parsed, the
				// error is printed and the dialog does not open.
				JSONObject object = new JSONObject(view.getTag().toString());
				user_id = object.getString("uid");
				type = object.getString("type");
				deleteDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	protected void pullOutColleteOrblackList(String listType) {
		waitDialog.show();
		// Uses the user_id stored by the most recent row click.
		service.pullOutCollectOrBlackList(CityMineApplication.user.getString("user_id"),
				user_id, "black", new OnWebCallback() {
					
					@Override
					public void onException() {
						waitDialog.hide();
						PbUtil.showMsg(context(), "服务器出现问题");
					}
					
					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						waitDialog.hide();
						if(obj.getInt("state")==1){// 成功
							// Success resets to page 1 so the reload replaces the list, and it
							// tells the map screen to refresh.
							current = 1;
							PbUtil.showMsg(context(), obj.get("msg"));
							
							context().sendBroadcast(new Intent(MapActivity.BROAD));
							
							getData();
						}else{
							PbUtil.showMsg(context(), obj.getString("msg"));
						}
						
					}
				});
	}


	private View.OnClickListener mainClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			try {
				// Opens PersonActivity with the type and uid read from the clicked row's tag.
				JSONObject object = new JSONObject(view.getTag().toString());
				Intent intent = new Intent(context(), PersonActivity.class);
				intent.putExtra(MapActivity.PEOPLE_TYPE, object.getString("type"));
				intent.putExtra(MapActivity.USER_ID, object.getString("uid"));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	private BroadcastReceiver pulloutReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// 刷新
			current = 1;
			// Reloads from page 1 when another screen broadcasts that an entry was removed.
			getData();
		}
	};

}
