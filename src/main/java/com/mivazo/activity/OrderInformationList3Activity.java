/*
 * Shows the submitter details of one order, reading the order id from the launching Intent. init
 * hides the call and complete buttons, adds the wait dialog and requests the order detail, whose
 * response fills the name, phone, trade count, age and address views. Tapping the phone image
 * opens the dialer with the phone number shown on screen. queryType and orderFinish use the same
 * callback pattern as the detail request: state 1 is success, and any other state or an exception
 * gives a toast.
 */
package com.mivazo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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
import com.mivazo.dialog.WaitDialog;
import com.mivazo.item.PriceItemB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInformationList3Activity extends BaseActivity {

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
    @XML(id = R.id.ly_content)
    private LinearLayout _ly_content;
    // 预计总额
    @XML(id = R.id.money_txt)
    private TextView allMoneyTxt;
    /**
     * Order id from the Intent extra "id"; used by both the detail request and orderFinish.
     */
    private String id;
    private WebService service;
    private BObject user;
    private JSONArray orderDetailArr;
    private WaitDialog waitDialog;
    /**
     * Reset to empty at the end of every price response.
     */
    private String categoryIds = "";
    @XML(id = R.id.age_txt)
    private TextView ageTxt;
    @XML(id = R.id.tv_name_B)
    private TextView myNameTxt;
    @XML(id = R.id.tv_recycle_count_B)
    private TextView tvRecycleCountB;
    @XML(id = R.id.order_information_address_txt)
    private TextView orderInformationAddressTxt;
    @XML(id = R.id.ly_main)
    private RelativeLayout _ly_main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityControler.addActivity(this);
        // Uses the order_information_b_activity layout, so every view id bound by @XML here must
        // exist in that layout.
        super.onCreate(savedInstanceState, R.layout.order_information_b_activity);

    }

    @Override
    public void onBindData() {

        init();

        super.onBindData();
    }

    private void init() {

        // 关闭拨打电话
        _btn_call.setVisibility(View.GONE);

        service = new WebService(this);
        waitDialog = new WaitDialog(this);
        waitDialog.addTo(_ly_main);
        this.user = CityMineApplication.user;
        this.id = getIntent().getStringExtra("id");
        // The detail request starts before the listeners below are set; the listeners only read
        // fields that are already filled or read the phone text when tapped.
        orderDetail(id);
        backImg.setOnClickListener(new BackOnClickListener());
        completeBtn.setOnClickListener(new CompleteOnClickListener());
        // The dialer is started from the phone image, not from the hidden call button.
        ivPersonPhone.setOnClickListener(new CallPhoneOnClickListener());
        // completeBtn gets its listener and is then hidden, so orderFinish runs only while the
        // button is visible.
        completeBtn.setVisibility(View.GONE);
    }

    /**
     * Fills only the submitter views from the response. The pickup time, remark and recycle items
     * are not read here, so those views keep their layout text.
     */
    private void orderDetail(String order) {
        waitDialog.show();
        service.orderDetail(order, new OnWebCallback() {
            @Override
            public void onException() {
                waitDialog.hide();
                PbUtil.showMsg(OrderInformationList3Activity.this.context(), "服务器出现问题");
            }

            @Override
            public void onCallback(JSONObject obj) throws JSONException {
                waitDialog.hide();
                if (obj.getInt("state") == 1) {
                    JSONObject dataObject = obj.getJSONObject("data");
                    JSONObject submitObject = dataObject.getJSONObject("submit");
                    orderPeopleText.setText(submitObject.getString("username"));
                    // When the submitter's sex field equals this fixed value, the head image gets
                    // a different drawable.
                    if (submitObject.getString("sex").equals("女")) {
                        _iv_phone_head.setBackgroundResource(R.drawable.jpg_youke_person_a);
                    }
                    myNameTxt.setText(submitObject.getString("username"));
                    String phStr =submitObject.getString("telephone");
                    orderPhoneText.setText(phStr);
                    tvRecycleCountB.setText(submitObject.getString("tradecount") + "次");
                    ageTxt.setText(submitObject.getString("age") + "岁");
                    orderAddressText.setText(submitObject.getString("address"));
                    // Combines phone and age as "phone | age岁" in one line.
                    orderInformationAddressTxt.setText(phStr+" | "+submitObject.getString("age")+"岁");
                } else {
                    PbUtil.showMsg(OrderInformationList3Activity.this.context(), "服务器出现问题");
                }
            }
        });
    }

    /**
     * Builds one PriceItemB per price entry. Entry i supplies the name, unit and price through its
     * own category object, while orderDetailArr at the same index supplies the count, so
     * orderDetailArr must be at least as long and in the same order.
     */
    private void queryType(String ids) {
        waitDialog.show();
        service.wantQueryType(user.getString("number"),
                ids, "", new OnWebCallback() {

                    @Override
                    public void onException() {
                        waitDialog.hide();
                        PbUtil.showMsg(
                                OrderInformationList3Activity.this.context(),
                                "服务器出现问题");
                    }

                    @Override
                    public void onCallback(JSONObject obj)
                            throws JSONException {
                        if (obj.getInt("state") == 1) {
                            waitDialog.hide();
                            JSONArray jsonArray = new JSONArray(
                                    obj.optString("data"));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject priceObject = jsonArray
                                        .getJSONObject(i);
                                JSONObject categoryObject = jsonArray
                                        .getJSONObject(i).getJSONObject(
                                                "category");
                                PriceItemB itemB = new PriceItemB(
                                        OrderInformationList3Activity.this
                                                .context(), null);
                                itemB.setName(categoryObject.getString("name"));
                                itemB.setPrice(PbUtil.getFen(priceObject
                                        .getDouble("price")));
                                itemB.setUnit(categoryObject.getString("unit"));
                                itemB.setCount(orderDetailArr.getJSONObject(i)
                                        .getString("count"));
                                _ly_content.addView(itemB);
                            }
                        } else {
                            PbUtil.showMsg(
                                    OrderInformationList3Activity.this.context(),
                                    "服务器出现问题");
                        }
                        // Runs whatever the state, so the next id list always starts empty.
                        categoryIds = "";
                    }
                });
    }

    /**
     * 完成
     */
    private void orderFinish() {
        Log.e("user.getString(user_id)", user.getString("user_id") + " " + id);
        // Sends user_id and the order id without showing the wait dialog. State 1 shows a
        // completion toast and closes the screen; any other state or an exception shows a generic
        // error toast.
        service.orderFinish(user.getString("user_id"), id, new OnWebCallback() {
            @Override
            public void onException() {
                PbUtil.showMsg(OrderInformationList3Activity.this.context(), "服务器出现问题");
            }

            @Override
            public void onCallback(JSONObject obj) throws JSONException {
                if (obj.getInt("state") == 1) {
                    PbUtil.showMsg(OrderInformationList3Activity.this.context(), "收货完成");
                    OrderInformationList3Activity.this.finish();
                } else {
                    PbUtil.showMsg(OrderInformationList3Activity.this.context(), "服务器出现问题");
                }
            }
        });
    }

    /**
     * 拨打电话
     */
    private void callPhone() {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed. The number is the trimmed text of the phone view, which the detail response
        // sets.
        Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + orderPhoneText.getText().toString().trim()));
        // FLAG_ACTIVITY_NEW_TASK starts the dialer in its own task.
        phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(phoneIntent);
    }

    class BackOnClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            OrderInformationList3Activity.this.finish();
        }
    }

    class CompleteOnClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            OrderInformationList3Activity.this.orderFinish();
        }
    }

    class CallPhoneOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            callPhone();
        }
    }

    @XML(id = R.id.iv_phone_head)
    private ImageView _iv_phone_head;
    /**
     * Tapping this image starts the dialer through CallPhoneOnClickListener.
     */
    @XML(id = R.id.phone_img)
    private ImageView ivPersonPhone;
    /**
     * 拨打客户电话
     */
    @XML(id = R.id.btn_call)
    private Button _btn_call;
}
