/*
 * Shows the current user's categories with their prices, lets the user add, remove and re-price
 * them, and uploads the result. onBindData runs init, which sets up the wait dialog, user and
 * service and then loads the list through queryType. Categories picked in FirstBCategoryActivity
 * come back under request 1001. Removals confirmed in DeleteDialogActivity come back under request
 * 2001. Every change to addBCategoryList is followed by a new adapter, and fixListViewHeight then
 * stretches the ListView so all rows are laid out. Submitting reads the price fields from the row
 * views, not from the list.
 */
package com.mivazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.BObject;
import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.adapter.AddBCategoryAdapter;
import com.mivazo.bean.AddBCategoryInfo;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.CityMineApplication;
import com.mivazo.citymine.R;
import com.mivazo.citymine.WebService;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.WaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddBCategoryActivity extends BaseActivity {
	/**
	 * Backs the adapter. It is created anew only when queryType gets state 1, and is then changed
	 * in place by additions and removals.
	 */
	private List<AddBCategoryInfo> addBCategoryList; 
	@XML(id=R.id.add_b_category_list) private ListView addCategoryList;
	@XML(id = R.id.iv_back)		private ImageView backImg;
	@XML(id = R.id.ly_main)		private RelativeLayout _ly_main;
	@XML(id=R.id.ly_add_class)  private LinearLayout addBtn;
	@XML(id=R.id.btn_delete)  private Button deleteBtn;
	@XML(id=R.id.submit_layout)  private LinearLayout submitLayout;
	private AddBCategoryAdapter addBCategoryAdapter;
	private WaitDialog				waitDialog;
	private BObject user;
	private WebService service;
	/**
	 * Delete-mode toggle: 0 shows the price fields, 1 shows the delete labels.
	 */
	private int deleteInt=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.add_b_category_layout);
	}
	@Override
	public void onBindData() {
		// init must run here because it creates waitDialog, user and service, which queryType
		// needs before it can start.
		init();
		super.onBindData();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. Any exception in either branch is printed and swallowed, for
		// example from absent extras, or from addBCategoryList still being unset because no query
		// has succeeded.
		try {
			if (requestCode == 1001) {
				Bundle bundle = data.getExtras();
				String id=bundle.getString("id");
				String name=bundle.getString("name");
				String unit=bundle.getString("unit");
				boolean exists=false;
				// The returned id is compared with the hidden id text of each row view attached to
				// the list. A match only shows a message, and the loop keeps scanning.
				for (int i = 0; i < addCategoryList.getChildCount(); i++) {
					RelativeLayout layout = (RelativeLayout) addCategoryList.getChildAt(i);
					TextView txt=layout.findViewById(R.id.id_txt);
					if(txt.getText().toString().equals(id)){
						exists=true;
						PbUtil.showMsg(context(), name+"已存在");
					}
				}
				if(exists==false){
					
					AddBCategoryInfo categoryInfo= new AddBCategoryInfo();
					categoryInfo.setId(id);
					categoryInfo.setName(name);
					categoryInfo.setUnit(unit);
					// A newly added category starts at price "0" until the user types one.
					categoryInfo.setPrice("0");
					addBCategoryList.add(categoryInfo);
					// A fresh adapter is built rather than refreshing the old one, and the height
					// is recomputed so the new row fits.
					addBCategoryAdapter = new AddBCategoryAdapter(addBCategoryList,
							getLayoutInflater(), getApplicationContext());
					addCategoryList.setAdapter(addBCategoryAdapter);
					fixListViewHeight(addCategoryList);
				}
			}
			
			if (requestCode == 2001) {
				String result = data.getStringExtra("id");
				// The id extra holds the row position that deleteItem sent, so "2" removes the
				// third entry.
				int position = Integer.parseInt(result);
				addBCategoryList.remove(position);
				addBCategoryAdapter = new AddBCategoryAdapter(addBCategoryList,getLayoutInflater(), getApplicationContext());
				addCategoryList.setAdapter(addBCategoryAdapter);
				// The rebuilt rows show the price fields again, so the delete toggle goes back to
				// 0 and its button to 删除.
				deleteInt=0;
				deleteBtn.setText("删除");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	};
	

	private void init() {

		waitDialog = new WaitDialog(this);
		waitDialog.addTo(_ly_main); 
		user = CityMineApplication.user;
		service = new WebService(this);
		queryType();
	}

	@Override
	public void onBindListener() {
		backImg.setOnClickListener(new BackOnClickListener());
		deleteBtn.setOnClickListener(new DeleteOnClickListener());
		submitLayout.setOnClickListener(new AddOnClickListener());
		addBtn.setOnClickListener(new AddTypeOnClickListener());
		super.onBindListener();
	}
	
	/**
	 * Loads categories by the user's number. With state 1, each element of data gives a nested
	 * category (id, name, unit) plus a price. Any other state, or a failed call, shows the
	 * server-error message.
	 */
	private void queryType() {
		waitDialog.show();
		service.wantQueryType(user.getString("number"), "", "", new OnWebCallback() {

			@Override
			public void onException() {
				waitDialog.hide();
				PbUtil.showMsg(context(), "服务器出现问题");
			}

			@Override
			public void onCallback(JSONObject obj) throws JSONException {
				waitDialog.hide();
				if (obj.getInt("state") == 1) {
					// data is read as a string and parsed again, so it must hold JSON array text.
					JSONArray dataArr = new JSONArray(obj.optString("data"));
					 addBCategoryList= new ArrayList<AddBCategoryInfo>();
					for (int i = 0; i < dataArr.length(); i++) {
						AddBCategoryInfo categoryInfo= new AddBCategoryInfo();
						  JSONObject item =dataArr.getJSONObject(i);
						  JSONObject category =item.getJSONObject("category");
						  categoryInfo.setId(category.getString("id"));
						  categoryInfo.setName(category.getString("name"));
						  categoryInfo.setUnit(category.getString("unit"));
						  categoryInfo.setPrice(item.getString("price"));
						addBCategoryList.add(categoryInfo);
					}
					addBCategoryAdapter = new AddBCategoryAdapter(addBCategoryList,
							getLayoutInflater(), getApplicationContext());
					addCategoryList.setAdapter(addBCategoryAdapter);
					fixListViewHeight(addCategoryList);
				} else {
					PbUtil.showMsg(context(), "服务器出现问题");
				}
			}
		});
	}
	
	
	
	/**
	 * Sets the list height to the sum of its rows so the list itself never needs to scroll. Each
	 * row is inflated fresh and measured unbounded. Example: three rows of 60 px with a 2 px
	 * divider give 60*3 + 2*2 = 184 px.
	 */
	public void fixListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
		return ;
		}
		int totalHeight = 0;
		for (int index = 0,len = listAdapter.getCount(); index < len; index++) {
		View listViewItem = listAdapter.getView(index, null, listView);
		listViewItem.measure(0, 0);
		totalHeight += listViewItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
		+ (listView.getDividerHeight() * (listAdapter
		.getCount() - 1));
		listView.setLayoutParams(params);
	}
	
	
	/**
	 * Posts the array text with the given state. State 1 shows a success message; otherwise the
	 * server's msg field is shown. No wait dialog is used here.
	 */
	private void addCategoryToUser(String state,String myArray){
		service.addCategoryToUser(state, myArray, new OnWebCallback() {

			@Override
			public void onException() {
				PbUtil.showMsg(context(), "服务器出现问题");
			}

			@Override
			public void onCallback(JSONObject obj) throws JSONException {
				if (obj.getInt("state") == 1) {
					PbUtil.showMsg(context(), "上传成功");
				}else{
					PbUtil.showMsg(context(), obj.get("msg"));
				}
			}
		});
	}
	
	/**
	 * deleteMode 0 shows the price fields and hides the delete label; any other value does the reverse
	 * and makes each delete label open a confirmation with its row position.
	 */
	private void deleteItem(int deleteMode){
		for (int i = 0; i < addCategoryList.getChildCount(); i++) {
			final RelativeLayout layout = (RelativeLayout) addCategoryList.getChildAt(i);
			TextView delete_txt=layout.findViewById(R.id.delete_txt);
			TextView price_txt=layout.findViewById(R.id.price_txt);
			EditText price_etxt=layout.findViewById(R.id.price_etxt);
			TextView danjia=layout.findViewById(R.id.danjia);
			// A final copy of the child index for the listener. It becomes the position extra that
			// comes back under request 2001.
			final int  j=i;
			if (deleteMode==0) {
				delete_txt.setVisibility(View.GONE);
				price_txt.setVisibility(View.VISIBLE);
				price_etxt.setVisibility(View.VISIBLE);
				danjia.setVisibility(View.VISIBLE);
			}else {
				delete_txt.setVisibility(View.VISIBLE);
				price_txt.setVisibility(View.GONE);
				price_etxt.setVisibility(View.GONE);
				danjia.setVisibility(View.GONE);
				delete_txt.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context(),
								DeleteDialogActivity.class);
							intent.putExtra("id", j+"");
							intent.putExtra("title", "4");
							intent.putExtra("content", "您确定删除该分类吗");
						// onActivityResult handles 2001 by removing that row, rebuilding the list
						// and leaving delete mode.
						startActivityForResult(intent, 2001);
					}
				});
			}
		}
		
	}
	
	// ======================监听事件 =========================================
			class BackOnClickListener implements OnClickListener {

				@Override
				public void onClick(View v) {
					AddBCategoryActivity.this.finish();
				}
			}
			
			class DeleteOnClickListener implements OnClickListener {

				@Override
				public void onClick(View v) {
					// Each click flips the mode and the label: 删除 enters delete mode and becomes
					// 取消, and 取消 leaves it.
					if (deleteInt==0) {
						deleteInt=1;
						deleteItem(deleteInt);
						deleteBtn.setText("取消");
					}else{
						deleteInt=0;
						deleteItem(deleteInt);
						deleteBtn.setText("删除");
					}
					
				}
			}
			
			class AddTypeOnClickListener implements OnClickListener{

				@Override
				public void onClick(View v) {
						Intent intent = new Intent(context(),FirstBCategoryActivity.class);
					// The chosen category returns as id, name and unit extras, handled under 1001.
					startActivityForResult(intent, 1001);
				}
			}
			
			class AddOnClickListener implements OnClickListener{

				@Override
				public void onClick(View v) {
					// The array text is built by hand from the row views. Each row gives one
					// object with the user id, the category id from the hidden id text, and the
					// price.
					String addStr="[";
					try {
						for (int i = 0; i < addCategoryList.getChildCount(); i++) {
							RelativeLayout layout = (RelativeLayout) addCategoryList.getChildAt(i);
							EditText et=layout.findViewById(R.id.price_etxt);
							TextView txt=layout.findViewById(R.id.id_txt);
							// the price is typed by the user, so it is quoted and escaped
							addStr+="{\"user.uid\":\""+user.getString("user_id")+"\",\"category.id\":\""+txt.getText().toString()+"\",\"price\":"+JSONObject.quote(et.getText().toString())+"},";
						}
						// Drops the trailing comma, so two rows give [{...},{...}] and no rows
						// give [].
						if (addStr.endsWith(",")) {
							addStr=addStr.substring(0,addStr.length()-1);
						}
						addStr=addStr+"]";
						// State "1" is sent on every submit. Any exception while building the text
						// shows 上传失败 and sends nothing.
						addCategoryToUser("1", addStr);
					} catch (Exception e) {
						PbUtil.showMsg(context(), "上传失败");
					}
				}
			}

}
