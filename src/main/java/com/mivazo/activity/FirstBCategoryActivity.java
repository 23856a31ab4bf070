/*
 * Shows the B-side category list. On start it shows a wait dialog and calls wantQueryType with
 * empty arguments. Each returned category becomes a ClassItem row with its name and image, and the
 * rows alternate background colours. Tapping a row opens SecondBCategoryActivity with the row's
 * category id. Back stores false under "isback" before closing.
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
import com.mivazo.common.FormatTool;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.WaitDialog;
import com.mivazo.item.ClassItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * B端更多分类
 * 
 * 
 */
public class FirstBCategoryActivity extends BaseActivity {
	@XML(id = R.id.b_img)
	private ImageView backImg;

	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;
	@XML(id = R.id.ly_content)
	private LinearLayout _ly_content;

	private WaitDialog waitDialog;
	private WebService service;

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

	/**
	 * 初始化
	 */
	private void init() {

		service = new WebService(this);

		waitDialog = new WaitDialog(this);
		waitDialog.addTo(_ly_main);

		queryType();

	}

	@Override
	public void onBindListener() {
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is saved before finish so that it is already stored when the screen
				// closes.
				FormatTool.saveBoolStatus(context(), false, "isback");
				finish();
			}

		});

		super.onBindListener();
	}

	private void queryType() {
		waitDialog.show();
		service.wantQueryType("", "", "", new OnWebCallback() {

			@Override
			public void onException() {
				waitDialog.hide();
				PbUtil.showMsg(context(), "服务器出现问题");
			}

			@Override
			public void onCallback(JSONObject obj) throws JSONException {
				waitDialog.hide();
				if (obj.getInt("state") == 1) {
					// optString turns "data" into text whether the server sent a string or an
					// array. A missing key gives "", and parsing that throws a JSONException.
					JSONArray dataArr = new JSONArray(obj.optString("data"));
					for (int i = 0; i < dataArr.length(); i++) {
						JSONObject category = dataArr.getJSONObject(i);
						ClassItem classItem = new ClassItem(context(), null);
						// Even rows are white and odd rows are light grey. For example, row 0 is
						// white and row 1 is 0xfff5f4f4.
						if (i % 2 == 0) {
							classItem.setBackgroundColor(Color.WHITE);
						} else {
							classItem.setBackgroundColor(0xfff5f4f4);
						}
						classItem.setName(category.getString("name"));
						classItem.setHeadImage(category.getString("image"));
						// The category id stored here is what mainClickListener reads back through
						// getTag.
						classItem.setMainTag(category.getString("id"));
						classItem.setOnClickListener(mainClickListener);
						_ly_content.addView(classItem);
					}
				} else {
					PbUtil.showMsg(context(), obj.getString("msg"));
				}
			}
		});

	}

	private View.OnClickListener mainClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			String id = view.getTag().toString();
			// Rows whose tag is an empty id open nothing.
			if (!"".equals(id)) {
				Intent intent = new Intent(context(),
						SecondBCategoryActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		}
	};
}
