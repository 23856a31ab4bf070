/*
 * Shows one pickup order to a recycler and lets them accept it. init reads the order id from the
 * launching Intent, builds the wait, phone and failure dialogs, and calls orderDetail. That
 * response fills the submitter and schedule views, stores the phone number and the recycle items,
 * then chains into queryType. queryType fetches this user's price for each category, adds one
 * PriceItemB row per item and sums allMoneyDou. The complete button sends that total through
 * orderAccept, which either refreshes the order list and opens OrderInformationBActivity or shows
 * the failure dialog.
 */
package com.mivazo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.BObject;
import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.CityMineApplication;
import com.mivazo.citymine.R;
import com.mivazo.citymine.WebService;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.Bot2BtsDialog;
import com.mivazo.dialog.NoticeDialogTwo;
import com.mivazo.dialog.WaitDialog;
import com.mivazo.item.PriceItemB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单信息
 */
public class OrderInformationList1Activity extends BaseActivity {

    @XML(id = R.id.iv_back)
    private ImageView backImg;
    @XML(id = R.id.order_date_text)
    private TextView orderDateText;
    @XML(id = R.id.order_time_text)
    private TextView orderTimeText;
    @XML(id = R.id.order_Remarks_text)
    private TextView orderRemarksText;
    @XML(id = R.id.order_people_text)
    private TextView orderPeopleText;
    @XML(id = R.id.order_phone_text)
    private TextView orderPhoneText;
    @XML(id = R.id.order_address_text)
    private TextView orderAddressText;
    @XML(id = R.id.complete_btn)
    private Button completeBtn;
    @XML(id = R.id.ly_item_content)
    private LinearLayout _ly_item_content;
    /**
     * Order id from the Intent extra "id"; used for the detail request and the accept request, and
     * passed on to the next screen after a successful accept.
     */
    private String id;
    private WebService service;
    private BObject user;
    /**
     * Recycle items from the detail response; queryType reads it by the same index it uses for the
     * price array.
     */
    private JSONArray orderDetailArr;
    private WaitDialog waitDialog;
    /**
     * Running total of count × price, with each product rounded to one decimal. It stays 0.00
     * until the price response has been processed, so an accept sent earlier carries "0.0".
     */
    private double allMoneyDou = 0.00;
    /**
     * Comma-joined category ids built while the detail response is read, with a trailing comma
     * that is cut off before queryType.
     */
    private String categoryIds = "";
    @XML(id = R.id.tv_name_B)
    private TextView myNameTxt;
    @XML(id = R.id.tv_recycle_count_B)
    private TextView tvRecycleCountB;
    @XML(id = R.id.age_txt)
    private TextView ageTxt;
    @XML(id = R.id.order_information_address_txt)
    private TextView orderInformationAddressTxt;
    @XML(id = R.id.ly_main)
    private RelativeLayout _ly_main;

    private NoticeDialogTwo qiangdanfailDialog;// 失败弹出框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityControler.addActivity(this);
        super.onCreate(savedInstanceState, R.layout.order_information_list1_activity);
    }

    @Override
    public void onBindData() {
        init();
        super.onBindData();
    }

    private void init() {
        // FILL_PARENT on both axes makes the wait dialog's layout params cover the whole parent.
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        service = new WebService(this);
        waitDialog = new WaitDialog(this);
        waitDialog.setLayoutParams(lParams);
        // The second button only cancels; the first button gets the phone number each time the
        // phone image or call button is tapped.
        phoneDialog = new Bot2BtsDialog(this);
        phoneDialog.setTextVisibility(View.VISIBLE);
        phoneDialog.setText("您确定要联系此用户吗？");
        phoneDialog.setBt2(R.drawable.shape_btn_two, "取消");

        qiangdanfailDialog = new NoticeDialogTwo(context());
        qiangdanfailDialog.setNoticeContent("手慢了，此订单已被别人抢走!");
        qiangdanfailDialog.setPicture(R.drawable.jpg_gerenzhuye_1);
        qiangdanfailDialog.addTo(_ly_main);

        phoneDialog.addTo(_ly_main);
        waitDialog.addTo(_ly_main);
        this.user = CityMineApplication.user;
        this.id = getIntent().getStringExtra("id");
        orderDetail(id);
        backImg.setOnClickListener(new BackOnClickListener());
        completeBtn.setOnClickListener(new CompleteOnClickListener());
    }

    /**
     * Hides the wait dialog on every response. On state 1 it fills the views; any other state only
     * shows a generic server-error toast.
     */
    private void orderDetail(String order) {
        waitDialog.show();
        service.orderDetail(order, new OnWebCallback() {

            @Override
            public void onException() {
                waitDialog.hide();
                PbUtil.showMsg(OrderInformationList1Activity.this.context(), "服务器出现问题");
            }

            @Override
            public void onCallback(JSONObject obj) throws JSONException {
                waitDialog.hide();
                if (obj.getInt("state") == 1) {
                    JSONObject dataObject = obj.getJSONObject("data");
                    JSONObject submitObject = dataObject.getJSONObject("submit");
                    // When the submitter's sex field equals this fixed value, the head image gets
                    // a different drawable; otherwise the layout's default stays.
                    if (submitObject.getString("sex").equals("女")) {
                        _iv_phone_head.setBackgroundResource(R.drawable.jpg_youke_person_a);
                    }

                    orderPeopleText.setText(submitObject.getString("username"));
                    myNameTxt.setText(submitObject.getString("username"));

                    String phStr = submitObject.getString("telephone");
                    // Kept for the phone dialog; phone_a stays empty until this response arrives.
                    phone_a = phStr;
                    orderPhoneText.setText(phStr);
                    tvRecycleCountB.setText(submitObject.getString("tradecount") + "次");
                    ageTxt.setText(submitObject.getString("age") + "岁");
                    orderAddressText.setText(submitObject.getString("address"));
                    orderInformationAddressTxt.setText(phStr + " | " + submitObject.getString("age") + "岁");
                    // pickTime is split on spaces. The first part goes to the date view and the
                    // second to the time view; a value without a space leaves the time view empty.
                    String[] pickTime = dataObject.getString("pickTime").split(" ");
                    orderDateText.setText(pickTime[0]);
                    orderTimeText.setText(pickTime.length > 1 ? pickTime[1] : "");
                    orderRemarksText.setText(dataObject.getString("remark"));
                    // The recycler's prices for the items give the total sent on accept.
                    orderDetailArr = new JSONArray(dataObject.optString("recycleItems"));
                    for (int i = 0; i < orderDetailArr.length(); i++) {
                        // Each category id is followed by a comma, e.g. items with ids 3 and 7
                        // give "3,7,".
                        categoryIds += orderDetailArr.getJSONObject(i).getJSONObject("category").optString("id") + ",";
                    }
                    // The guard matters because substring(0, -1) on an empty string would throw;
                    // with "3,7," the request sends "3,7".
                    if (orderDetailArr.length() > 0) {
                        queryType(categoryIds.substring(0, categoryIds.length() - 1));
                    }
                } else {
                    PbUtil.showMsg(OrderInformationList1Activity.this.context(), "服务器出现问题");
                }
            }
        });
    }

    /**
     * Looks up prices for the given categories using the current user's number. The price at index
     * i is paired with orderDetailArr item i, so the response must keep the order of the ids sent.
     */
    private void queryType(String categoryIds) {
        waitDialog.show();
        service.wantQueryType(user.getString("number"),
                categoryIds, "", new OnWebCallback() {

                    @Override
                    public void onException() {
                        waitDialog.hide();
                        PbUtil.showMsg(OrderInformationList1Activity.this.context(),
                                "服务器出现问题");
                    }

                    @Override
                    public void onCallback(JSONObject obj)
                            throws JSONException {
                        if (obj.getInt("state") == 1) {
                            waitDialog.hide();
                            JSONArray jsonArray = new JSONArray(obj.optString("data"));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject priceObject = jsonArray.getJSONObject(i);
                                JSONObject recycleItem = orderDetailArr.getJSONObject(i);
                                JSONObject categoryObject = recycleItem.getJSONObject("category");
                                PriceItemB itemB = new PriceItemB(OrderInformationList1Activity.this.context(), null);
                                itemB.setName(categoryObject.getString("name"));
                                // The row shows the price passed through PbUtil.getFen, while the
                                // total below parses the raw price string.
                                itemB.setPrice(PbUtil.getFen(priceObject.getDouble("price")));
                                itemB.setUnit(categoryObject.getString("unit"));
                                itemB.setCount(recycleItem.getString("count"));
                                _ly_item_content.addView(itemB);

                                // optString returns an empty string for a missing count, so
                                // parseDouble throws NumberFormatException on a missing or
                                // non-numeric count.
                                double countDou = Double.parseDouble(recycleItem.optString("count"));
                                double priceDou = Double.parseDouble(priceObject.getString("price"));
                                countDou = countDou * priceDou;
                                // Rounds to one decimal, e.g. count 2.5 × price 1.23 = 3.075; × 10
                                // = 30.75, Math.round gives 31, and / 10 gives 3.1, which is added
                                // to allMoneyDou.
                                countDou = (double) Math.round(countDou * 10) / 10;
                                allMoneyDou += countDou;
                            }

                        } else {
                            PbUtil.showMsg(OrderInformationList1Activity.this.context(),
                                    "服务器出现问题");
                        }
                    }
                });
    }

    /**
     * Sends the user id, order id and total as a string. State 1 with success true moves on,
     * success false shows the failure dialog, and any other state shows the server's msg text.
     */
    private void orderAccept(String uid, String order, String total) {
        service.orderAccept(uid, order, total, new OnWebCallback() {

            @Override
            public void onException() {
                waitDialog.hide();
                PbUtil.showMsg(OrderInformationList1Activity.this.context(), "服务器出现问题");
            }

            @Override
            public void onCallback(JSONObject obj) throws JSONException {
                if (obj.getInt("state") == 1) {
                    // data arrives as a JSON string, so it is parsed again before success is read.
                    JSONObject object = new JSONObject(obj.getString("data"));
                    if (object.getBoolean("success")) {

                        // The broadcast lets the order list screen refresh before this screen is
                        // replaced by the accepted-order screen for the same id.
                        sendBroadcast(new Intent(MyOrderListBThreeActivity.UPDATA));
                        Intent intent = new Intent(OrderInformationList1Activity.this, OrderInformationBActivity.class);
                        intent.putExtra("id", id);
                        startActivity(intent);
                        finish();
                    } else {
                        // State 1 with success false means the order was taken by another user;
                        // the dialog stays until its OK button hides it.
                        qiangdanfailDialog.show();
                    }
                } else {
                    PbUtil.showMsg(OrderInformationList1Activity.this.context(),
                            obj.getString("msg"));
                }
            }
        });
    }

    class BackOnClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }

    class CompleteOnClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // allMoneyDou + "" uses Double's string form, e.g. 3.1 gives "3.1" and 0 gives "0.0".
            orderAccept(user.getString("user_id"), id, allMoneyDou + "");
        }
    }

    @XML(id = R.id.iv_phone_head)
    private ImageView _iv_phone_head;
    @XML(id = R.id.phone_img)
    private ImageView _phone_img;
    /**
     * 拨打客户电话
     */
    @XML(id = R.id.btn_call)
    private Button _btn_call;

    private Bot2BtsDialog phoneDialog;

    private String phone_a = "";

    /**
     * Uses qiangdanfailDialog and phoneDialog, which only exist after init, so it relies on
     * onBindData having run first.
     */
    @Override
    public void onBindListener() {

        qiangdanfailDialog.setOkOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                qiangdanfailDialog.hide();
            }
        });

        phoneDialog.setBt1Click(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly rather than opening the dialer, which needs
                // the CALL_PHONE permission granted.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneDialog.getPhone()));
                startActivity(intent);

                phoneDialog.hide();
            }
        });
        phoneDialog.setBt2Click(new OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneDialog.hide();
            }
        });


        _phone_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is written into the first button on every open, so the dialog always
                // shows the latest phone_a.
                phoneDialog.setBt1(R.drawable.shape_ok_bt_sel, phone_a);
                phoneDialog.show();
            }
        });

        _btn_call.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the phone image: both controls open the same confirm dialog.
                phoneDialog.setBt1(R.drawable.shape_ok_bt_sel, phone_a);
                phoneDialog.show();
            }
        });

        super.onBindListener();
    }
}
