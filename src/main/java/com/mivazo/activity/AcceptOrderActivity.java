/*
 * Shows one order's requester, pickup time, address and priced total, and lets a collector accept
 * it. onBindData reads the order id from the intent and calls orderDetail, whose reply fills the
 * labels and passes the items' category ids to queryType. queryType's reply prices each item and
 * writes the total. Tapping accept sends that displayed total, with the user id and order id,
 * through orderAccept. orderAccept opens the order information screen on success or the failure
 * screen otherwise, and closes this one. orderDetailArr and categoryIds are shared between the
 * detail reply and the pricing reply.
 */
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
	private String categoryIds = "";
	private List<AcceptOrdersInfo> acceptOrdersList;
	private AcceptOrdersAdpter acceptOrdersAdpter;
	private boolean qiangdan;
	/**
	 * Running sum of count times price over all items, added to in queryType and starting at 0.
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
		// The qiangdan extra only changes the button label; the accept request is the same either
		// way.
		qiangdan = getIntent().getBooleanExtra("qiangdan", false);
		if (qiangdan) {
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
			// The amount sent is the text in allmoneyDialogTxt at tap time, so it is the queryType
			// total only once that reply has arrived.
			orderAccept(user.getString("user_id"), id,
					allmoneyDialogTxt.getText().toString());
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
				// A state other than 1 is treated as a server failure and leaves the labels
				// unchanged.
				if (obj.getInt("state") == 1) {

					JSONObject data = obj.getJSONObject("data");
					JSONObject submit = data.getJSONObject("submit");

					nameDialogTxt.setText(submit.getString("username"));
					timeDialogTxt
							.setText("取物时间：" + data.getString("pickTime"));

					String address = data.getString("pickAddress");
					// 地址过长时截断显示
					if (address.length() > 9) {
						address = address.substring(0, 9);
						address += "...";
					}

					addressDialogTxt.setText(address);

					orderDetailArr = new JSONArray(data
							.optString("recycleItems"));

					for (int j = 0; j < orderDetailArr.length(); j++) {
						JSONObject item = new JSONObject(orderDetailArr
								.optString(j));
						JSONObject category = item.getJSONObject("category");
						categoryIds += category.optString("id") + ",";
					}

					// An order of no items has nothing to price, and its total stays 0.00.
					if (orderDetailArr.length() > 0) {
						// Each item's category id was added with a trailing comma, so ids 3 and 7
						// give "3,7,". This drops the last comma, giving "3,7" for the pricing
						// query.
						categoryIds = categoryIds.substring(0,
								categoryIds.length() - 1);

						queryType(categoryIds);
					}

				} else {
					PbUtil.showMsg(context(), "服务器出现问题");
				}
			}
		});
	}

	private void queryType(String categoryIds) {

		service.wantQueryType(user.getString("number"), categoryIds, "",
				new OnWebCallback() {

					@Override
					public void onException() {
						PbUtil.showMsg(context(), "服务器出现问题");
					}

					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						if (obj.getInt("state") == 1) {
							JSONArray prices = new JSONArray(
									obj.optString("data"));
							acceptOrdersList = new ArrayList<AcceptOrdersInfo>();
							// Prices are matched to items by position: the i-th entry of data is
							// taken as the price of the i-th recycle item. The reply must
							// therefore list them in the same order and be no longer than
							// orderDetailArr, or getJSONObject throws.
							for (int i = 0; i < prices.length(); i++) {

								AcceptOrdersInfo acceptOrdersInfo = new AcceptOrdersInfo();

								JSONObject priceObject = prices.getJSONObject(i);
								JSONObject item = orderDetailArr
										.getJSONObject(i);
								JSONObject category = item
										.getJSONObject("category");

								acceptOrdersInfo
										.setCategoryNameStr(category
												.getString("name"));
								acceptOrdersInfo.setCategoryNumberStr(item
										.optString("count"));
								acceptOrdersInfo
										.setCategoryMoneyStr(priceObject
												.getString("price"));
								acceptOrdersInfo
										.setCategoryCompanyStr(category
												.optString("unit"));
								acceptOrdersList.add(acceptOrdersInfo);

								// Adds count times price to the total. Counts 2.5 and 4 at prices
								// 1.2 and 0.5 give 3.0 + 2.0 = 5.0. A count or price that is not a
								// number makes parseDouble throw.
								double cnt = Double.parseDouble(item
										.optString("count"));
								double prc = Double.parseDouble(priceObject
										.getString("price"));
								cnt *= prc;
								allMoneyDou += cnt;
							}
							// Runs after every price has been added, so the label only shows the
							// full sum; an empty price list writes a sum of 0.
							allmoneyDialogTxt.setText(PbUtil.getFen(allMoneyDou));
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
						// The wait dialog is hidden on every reply path, including onException,
						// before any navigation.
						if (obj.getInt("state") == 1) {
							waitDialog.hide();
							JSONObject result = new JSONObject(
									obj.getString("data"));
							// Both outcomes finish this screen; only success passes the order id
							// on to OrderInformationBActivity.
							if (result.getBoolean("success")) {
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
							// Shows the server's msg text rather than a fixed message.
							PbUtil.showMsg(context(), obj.getString("msg"));
						}
					}
				});
	}
}
