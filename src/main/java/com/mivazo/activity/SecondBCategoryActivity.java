/*
 * Lists the child categories of the category whose id arrives in the "id" extra, and lets the user
 * add one to a list of chosen categories kept through FormatTool under CATEGORY_ARRAY. init
 * creates the spinner and web service and starts queryType, whose callback fills _ly_content with
 * striped rows, each carrying its category's JSON. A tap parses that JSON and rejects it if
 * isExist finds the same name already stored. Otherwise saveCategory appends it and this screen is
 * replaced by AddBcategoryWGActivity.
 */
package com.mivazo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.R;
import com.mivazo.citymine.WebService;
import com.mivazo.common.FormatTool;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.WaitDialog;
import com.mivazo.item.ClassItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondBCategoryActivity extends BaseActivity {
	
	@XML(id=R.id.ly_main)
	private RelativeLayout _ly_main;
	@XML(id=R.id.prompt_txt)
	private TextView prompt_txt;
	@XML(id=R.id.ly_content)
	private LinearLayout _ly_content;
	@XML(id = R.id.b_img)
	private ImageView backImg;// 返回按钮
	
	private WaitDialog waitDialog;
	private WebService service;
	
	private String parentId;
	
	/**
	 * Storage key for the chosen categories, held as the text of a JSON array.
	 */
	public static String CATEGORY_ARRAY="CATEGORY_ARRAY";// 已选品类的存储键
	
	// 品类点击监听器
	private View.OnClickListener onItemListener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				// Any parse or lookup failure is only printed, so the tap then has no visible
				// effect.
				JSONObject category=new JSONObject(view.getTag().toString());
				if(isExist(category.getString("name"))){
					PbUtil.showMsg(context(), "所选品类已经存在，请重新选择！");
				}else{
					saveCategory(category);
					Intent intent=new Intent(context(),AddBcategoryWGActivity.class);
					startActivity(intent);
					// Finishing replaces this screen with the next one, so going back skips the
					// category list.
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.first_b_category_layout);
	}
	
	@Override
	public void onBindData() {
		init();
		super.onBindData();
	}
	
	@Override
	public void onBindListener() {
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 finish();
			}
		});
		super.onBindListener();
	}
	
	private void init() {
		waitDialog=new WaitDialog(this);
		waitDialog.addTo(_ly_main);
		
		
		// 获取parentId
		parentId=getIntent().getStringExtra("id");
		// 网络服务
		service=new WebService(this);
		// 获得数据
		queryType();
	}
	/**
	 * 获取品类
	 */
	private void queryType() {
		waitDialog.show();
		service.wantQueryType("", "", parentId, new OnWebCallback() {
			@Override
			public void onException() {
				waitDialog.hide();
				PbUtil.showMsg(context(), "服务器出现问题");
			}

			@Override
			public void onCallback(JSONObject obj) throws JSONException {
				waitDialog.hide();
				if (obj.getInt("state") == 1) {
					_ly_content.removeAllViews();
					// data is read as text and parsed again, so both a real array and an array
					// encoded as a string are accepted.
					JSONArray dataArr = new JSONArray(obj.optString("data"));
					if (dataArr.length() == 0) {// 当前目录没有子目录
						prompt_txt.setVisibility(View.VISIBLE);
					} else {
						for (int i = 0; i < dataArr.length(); i++) {
							final JSONObject category = dataArr.getJSONObject(i);
							ClassItem classItem = new ClassItem(context(), null);
							// Rows alternate backgrounds: indexes 0, 2 and 4 are white, indexes 1
							// and 3 use the fixed ARGB value.
							if (i % 2 == 0) {
								classItem.setBackgroundColor(Color.WHITE);
							} else {
								classItem.setBackgroundColor(0xfff5f4f4);
							}
							classItem.setHeadVisable(View.GONE);
							classItem.setName(category.getString("name"));
							classItem.setMainTag(category.toString());
							classItem.setLeftMargin(20);
							classItem.setOnClickListener(onItemListener);
							_ly_content.addView(classItem);
						}
					}
				} else {
					PbUtil.showMsg(context(), "服务器出现问题");
				}
			}
		});
	}
	private void saveCategory(JSONObject category){
		try {
			// Read-modify-write of the whole stored array: an empty stored string starts a new
			// array, then the category is appended and the array is saved back as text.
			String array= FormatTool.getStringValue(context(), CATEGORY_ARRAY);
			JSONArray choseArray=null;
			if("".equals(array)){
				choseArray=new JSONArray();
			}else{
				choseArray=new JSONArray(array);
			}
			choseArray.put(category);
			FormatTool.saveString(context(), choseArray.toString(), CATEGORY_ARRAY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 所选品类是否已经存在
	private boolean isExist(String name){
		boolean is_exist=false;
		try {
			String array= FormatTool.getStringValue(context(), CATEGORY_ARRAY);
			JSONArray choseArray=null;
			if("".equals(array)){
				choseArray=new JSONArray();
			}else{
				choseArray=new JSONArray(array);
			}
			if(choseArray.length()>0){
				for(int i=0;i<choseArray.length();i++){
					JSONObject category=choseArray.getJSONObject(i);
					String existName;
					// Stored entries come in two shapes, the category itself or an object wrapping
					// it under "category"; both are compared by name only, so two categories
					// sharing a name count as duplicates.
					if(category.has("category")){
						existName=category.getJSONObject("category").getString("name");
					}else{
						existName=category.getString("name");
					}
					if(existName.equals(name)){
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is_exist;
		
	}
}
