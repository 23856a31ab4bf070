package com.mivazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.BObject;
import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.adapter.AcceptOrdersAdpter;
import com.mivazo.bean.AcceptOrdersInfo;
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

/**
 * Shows one order's details and total price and sends the accept request; the intent supplies "id"
 * and optionally "qiangdan".
 */
public class AcceptOrderActivity extends BaseActivity {

	@XML(id = R.id.name_dialog_txt)
	private TextView nameDialogTxt;

	@XML(id = R.id.time_dialog_txt)
	private TextView timeDialogTxt;

	@XML(id = R.id.address_dialog_txt)
	private TextView addressDialogTxt;

	@XML(id = R.id.back_btn)
	private Button backBtn;

	@XML(id = R.id.accept_btn)
	private Button acceptBtn;

	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;

	@XML(id = R.id.allmoney_dialog_txt)
	private TextView allmoneyDialogTxt;

	private BObject user;
	private WebService service;
	private WaitDialog waitDialog;
	private JSONArray orderDetailArr;
	private String id;
	/**
	 * Filled by orderDetail with comma-separated category ids, such as "3,7".
	 */
	private String categoryNameStr = "";
	private List<AcceptOrdersInfo> acceptOrdersList;
	private AcceptOrdersAdpter acceptOrdersAdpter;
	private boolean qiangdan;
	/**
	 * Sum of count times price over all items, added up in queryType.
	 */
	private double allMoneyDou = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.accept_orders_dialog);
	}

	@Override
	public void onBindData() {

		waitDialog = new WaitDialog(this);
		waitDialog.addTo(_ly_main);

		service = new WebService(this);
		user = CityMineApplication.user;
		id = getIntent().getStringExtra("id");
		qiangdan = getIntent().getBooleanExtra("qiangdan", false);
		if (qiangdan) {
			// Only the label differs between the two modes; both send the same orderAccept
			// request.
			acceptBtn.setText("抢    单");
		} else {
			acceptBtn.setText("接    单");
		}

		orderDetail(id);

		acceptBtn.setOnClickListener(new AcceptOnClickListener());
		backBtn.setOnClickListener(new BackOnClickListener());
		super.onBindData();
	}

	class AcceptOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The amount sent is the total text last shown by queryType.
			orderAccept(user.getString("user_id"), id,
					allmoneyDialogTxt.getText().toString());
			// Every callback path of orderAccept hides the dialog again.
			waitDialog.show();
		}

	}

	class BackOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}

	}

	private void orderDetail(String id) {
		waitDialog.show();
		service.orderDetail(id, new OnWebCallback() {

			@Override
			public void onException() {
				waitDialog.hide();
				PbUtil.showMsg(context(), "服务器出现问题");
			}

			@Override
			public void onCallback(JSONObject obj) throws JSONException {
				waitDialog.hide();
				if (obj.getInt("state") == 1) {

					JSONObject jobj1 = obj.getJSONObject("data");
					JSONObject jobj2 = jobj1.getJSONObject("submit");

					nameDialogTxt.setText(jobj2.getString("username"));
					timeDialogTxt
							.setText("取物时间：" + jobj1.getString("pickTime"));

					String ss = jobj1.getString("pickAddress");
					// 地址过长时截断显示
					if (ss.length() > 9) {
						ss = ss.substring(0, 9);
						ss += "...";
					}

					addressDialogTxt.setText(ss);

					orderDetailArr = new JSONArray(jobj1
							.optString("recycleItems"));

					// Each id is followed by a comma; the trailing comma is cut after the loop, so
					// ids 3 and 7 give "3,7," and then "3,7".
					for (int j = 0; j < orderDetailArr.length(); j++) {
						JSONObject jb = new JSONObject(orderDetailArr
								.optString(j));
						JSONObject jb2 = jb.getJSONObject("category");
						categoryNameStr += jb2.optString("id") + ",";
					}

					// An order of no items has nothing to price, and its total stays 0.00.
					if (orderDetailArr.length() > 0) {
						categoryNameStr = categoryNameStr.substring(0,
								categoryNameStr.length() - 1);

						// Runs only after orderDetailArr is set, since queryType reads it by index.
						queryType(categoryNameStr);
					}

				} else {
					PbUtil.showMsg(context(), "服务器出现问题");
				}
			}
		});
	}

	private void queryType(String categoryNameStr) {

		service.wantQueryType(user.getString("number"), categoryNameStr, "",
				new OnWebCallback() {

					@Override
					public void onException() {
						PbUtil.showMsg(context(), "服务器出现问题");
					}

					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						if (obj.getInt("state") == 1) {
							JSONArray jArr2 = new JSONArray(
									obj.optString("data"));
							acceptOrdersList = new ArrayList<AcceptOrdersInfo>();
							for (int i = 0; i < jArr2.length(); i++) {

								AcceptOrdersInfo acceptOrdersInfo = new AcceptOrdersInfo();

								JSONObject jsonObject = jArr2.getJSONObject(i);
								// The i-th price entry is paired with the i-th recycle item, so
								// both arrays must be in the same order, and orderDetailArr needs
								// at least as many entries.
								JSONObject jo2 = orderDetailArr
										.getJSONObject(i);
								JSONObject jsonObject2 = jo2
										.getJSONObject("category");

								acceptOrdersInfo
										.setCategoryNameStr(jsonObject2
												.getString("name"));
								acceptOrdersInfo.setCategoryNumberStr(jo2
										.optString("count"));
								acceptOrdersInfo
										.setCategoryMoneyStr(jsonObject
												.getString("price"));
								acceptOrdersInfo
										.setCategoryCompanyStr(jsonObject2
												.optString("unit"));
								acceptOrdersList.add(acceptOrdersInfo);

								// count and price must parse as numbers. For example, 2.5 × 4.0
								// plus 1 × 3.0 gives a total of 13.0.
								double cnt = Double.parseDouble(jo2
										.optString("count"));
								double prc = Double.parseDouble(jsonObject
										.getString("price"));
								cnt *= prc;
								allMoneyDou += cnt;
							}
							String ss = PbUtil.getFen(allMoneyDou);
							allmoneyDialogTxt.setText(ss);
							acceptOrdersAdpter = new AcceptOrdersAdpter(
									acceptOrdersList, getLayoutInflater(),
									getApplicationContext());
						} else {
							PbUtil.showMsg(context(), "服务器出现问题");
						}
					}
				});
	}

	private void orderAccept(String recycleCollectorUserId, String orderId,
			String pay) {
		service.orderAccept(recycleCollectorUserId, orderId, pay,
				new OnWebCallback() {
					@Override
					public void onException() {
						waitDialog.hide();
					}

					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						if (obj.getInt("state") == 1) {
							waitDialog.hide();
							JSONObject jOb = new JSONObject(
									obj.getString("data"));
							// Success opens the order information screen for the same id, and
							// failure opens the failure screen. In both cases this screen closes.
							if (jOb.getBoolean("success")) {
								Intent intent = new Intent(
										AcceptOrderActivity.this,
										OrderInformationBActivity.class);
								intent.putExtra("id", id);
								startActivity(intent);
								finish();
							} else {
								Intent intent = new Intent(
										AcceptOrderActivity.this,
										OrderFailureActivity.class);
								startActivity(intent);
								finish();
							}

						} else {
							waitDialog.hide();
							PbUtil.showMsg(context(), obj.getString("msg"));
						}
					}
				});
	}
}
