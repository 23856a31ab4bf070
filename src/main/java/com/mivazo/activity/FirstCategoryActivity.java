/*
 * Lists first-level categories from getQueryType, filtered by the GONG_HAO intent extra. With an
 * empty extra, each item carries its own name and image. Otherwise the name comes from a nested
 * "category" object and no image is shown. Each row's tag holds the whole item as JSON text. On
 * tap, the tag is parsed again and the row opens either ThridCategoryActivity or
 * SecondCategoryActivity.
 */
package com.mivazo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.R;
import com.mivazo.citymine.WebService;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.WaitDialog;
import com.mivazo.item.ClassItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一级分类
 * 
 * 
 */
public class FirstCategoryActivity extends BaseActivity {
	@XML(id = R.id.ly_class_content)
	private LinearLayout _ly_class_content;
	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;

	/**
	 * Intent extra key under which the tapped item's JSON text is passed to the next screen.
	 */
	public static String CLASS_ITEM = "CLASS_ITEM";
	@XML(id = R.id.b_img)
	private ImageView _backImg;

	private WaitDialog waitDialog;

	private WebService service;

	private String gonghao = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.first_category_layout);
	}

	@Override
	public void onBindData() {
		// If the extra is absent this is null, and "".equals(gonghao) then fails, so the
		// nested-category branch is taken.
		gonghao = getIntent().getStringExtra(PersonActivity.GONG_HAO);
		waitDialog = new WaitDialog(this);
		waitDialog.addTo(_ly_main);

		service = new WebService(this);

		getData();
		super.onBindData();
	}

	/**
	 * 获取分类列表
	 */
	private void getData() {
		waitDialog.show();
		service.getQueryType("", gonghao, "", new OnWebCallback() {

			@Override
			public void onException() {
				waitDialog.hide();
				PbUtil.showMsg(context(), "服务器出现问题");
			}

			@Override
			public void onCallback(JSONObject obj) throws JSONException {
				waitDialog.hide();
				if (obj.getInt("state") == 1) {
					JSONArray data = obj.getJSONArray("data");
					// An empty list adds no rows and shows a notice instead.
					if (data.length() == 0) {
						PbUtil.showMsg(context(), "对不起，当前没有分类，请等待开放！");
					} else {
						for (int i = 0; i < data.length(); i++) {
							JSONObject classObject = data.getJSONObject(i);
							ClassItem item = new ClassItem(context(), null);
							// Even rows are white and odd rows are 0xfff5f4f4, the same striping
							// as the B-side list.
							if (i % 2 == 0) {
								item.setBackgroundColor(Color.WHITE);
							} else {
								item.setBackgroundColor(0xfff5f4f4);
							}

							if ("".equals(gonghao)) {
								item.setHeadVisable(View.VISIBLE);
								item.setHeadImage(classObject.getString("image"));
								item.setName(classObject.getString("name"));
								// The full item JSON is stored rather than just an id, so the
								// click handler can decide where to go and pass the whole item on.
								item.setMainTag(classObject.toString());
								item.setOnClickListener(onItemListener);
								_ly_class_content.addView(item);
							} else {
								// In this branch each item must hold a "category" object; if it is
								// missing, getJSONObject throws and the loop stops.
								JSONObject categoryObject = classObject
										.getJSONObject("category");
								item.setHeadVisable(View.GONE);
								item.setName(categoryObject.getString("name"));
								item.setMainTag(classObject.toString());
								item.setOnClickListener(onItemListener);
								_ly_class_content.addView(item);
							}

						}
					}
				} else {
					PbUtil.showMsg(context(), obj.getString("msg"));
				}
			}

		});
	}

	private View.OnClickListener onItemListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// If the tag cannot be parsed, the exception is only printed and no screen opens.
			try {
				JSONObject classObject = new JSONObject(view.getTag().toString());
				// An item with a "price" key, such as {"id":..,"price":..}, goes to
				// ThridCategoryActivity together with gonghao. Any other item goes to
				// SecondCategoryActivity.
				if (classObject.has("price")) {
					Intent intent = new Intent(context(),
							ThridCategoryActivity.class);
					intent.putExtra(CLASS_ITEM, classObject.toString());
					intent.putExtra(PersonActivity.GONG_HAO, gonghao);
					startActivity(intent);
					overridePendingTransition(R.anim.alpha_in, R.anim.no_anim);
				} else {
					Intent intent = new Intent(context(),
							SecondCategoryActivity.class);
					intent.putExtra(CLASS_ITEM, classObject.toString());
					startActivity(intent);
					overridePendingTransition(R.anim.alpha_in, R.anim.no_anim);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onBindListener() {

		_backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish comes first, and the following call sets the animation for this screen's
				// exit.
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.alpha_in);
			}
		});
		super.onBindListener();
	}
}
