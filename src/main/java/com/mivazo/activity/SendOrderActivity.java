/*
 * Collects a pickup date, time, address, optional gonghao and remark for a list of order entries
 * passed in the intent, shows those entries as rows, and posts them through WebService.sendOrder.
 * onBindData parses the entries, picks group-send mode when no gonghao arrives and renders the
 * rows. onBindListener wires the date and time dialogs, which fill the date and time fields.
 * sendOrder reads those fields and the inputs, validates them and hands off to send. On a
 * successful reply send broadcasts, opens MapActivity and finishes.
 */
package com.mivazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.CityMineApplication;
import com.mivazo.citymine.Const;
import com.mivazo.citymine.R;
import com.mivazo.citymine.WebService;
import com.mivazo.common.FormatTool;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.BirthDialog;
import com.mivazo.dialog.TimeDialog;
import com.mivazo.dialog.WaitDialog;
import com.mivazo.item.SendItem;
import com.mivazo.listener.ItemClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendOrderActivity extends BaseActivity {

    @XML(id = R.id.ly_choce_date)
    private LinearLayout _ly_choce_date;

    @XML(id = R.id.ly_choce_time)
    private LinearLayout _ly_choce_time;

    @XML(id = R.id.ly_content)
    private LinearLayout _ly_content;

    @XML(id = R.id.ly_main)
    private RelativeLayout _ly_main;

    @XML(id = R.id.ly_back)
    private LinearLayout _ly_back;

    @XML(id = R.id.ly_date_content)
    private LinearLayout _ly_date_content;

    @XML(id = R.id.ly_time_content)
    private LinearLayout _ly_time_content;

    @XML(id = R.id.ly_edit_no)
    private LinearLayout _ly_edit_no;

    @XML(id = R.id.et_address)
    private EditText _et_address;

    @XML(id = R.id.et_no)
    private EditText _et_no;

    @XML(id = R.id.et_remark)
    private EditText _et_remark;

    @XML(id = R.id.btn_sendOrder)
    private Button _btn_sendOrder;

    @XML(id = R.id.tv_year)
    private TextView _tv_year;

    @XML(id = R.id.tv_month)
    private TextView _tv_month;

    @XML(id = R.id.tv_day)
    private TextView _tv_day;

    @XML(id = R.id.tv_hour)
    private TextView _tv_hour;

    @XML(id = R.id.tv_minute)
    private TextView _tv_minute;

    /**
     * Shown just before the request in send and hidden first in both the failure and the reply
     * callbacks.
     */
    private WaitDialog waitDialog;

    /**
     * Date picker built with mode 2; its confirm handler splits getBirh() on "-" into the year,
     * month and day labels.
     */
    private BirthDialog recycleDialog;

    private TimeDialog timeDialog;

    private WebService service;

    /**
     * Parsed from the intent in onBindData, given a category object per entry in group mode, and
     * posted as a JSON string by send.
     */
    private JSONArray orderArray;

    /**
     * Stays empty until the date dialog is confirmed; sendOrder refuses to submit while it is
     * empty, and send joins it with time as "date time".
     */
    private String date = "";

    private String time = "";

    /**
     * Static, so other screens can read the server id of the last successful order; it is written
     * only in the success branch of send.
     */
    public static String order_id = "";


    /**
     * An empty value marks group-send mode; both the number-field click handler and sendOrder test
     * for it.
     */
    private String gonghao = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityControler.addActivity(this);
        super.onCreate(savedInstanceState, R.layout.activity_sendorder);
    }

    @Override
    public void onBindData() {
        // initView must run first because it creates timeDialog, which is hidden at the end; a
        // JSONException from parsing the extra skips rendering and that hide.
        try {
            initView();
            orderArray = new JSONArray(getIntent().getStringExtra(ThridCategoryActivity.ORDER_ARRAY));

            //没有工号时为群发 隐藏工号输入框
            gonghao = getIntent().getStringExtra(PersonActivity.GONG_HAO);
            // A null or empty gonghao means group send: the number row is hidden and every entry
            // gets a category built from its own id before rendering.
            if (gonghao != null && !"".equals(gonghao)) {
            } else {
                gonghao = "";
                _ly_edit_no.setVisibility(View.GONE);
                addCategoryToOrderArray();
            }
            _et_no.setText(gonghao);

            setDataToView(orderArray);
            timeDialog.hide();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps each entry's own "id" in a new "category" object, e.g. {"id":7} gains
     * "category":{"id":7}. An exception on one entry, such as a missing id, ends the loop, so
     * later entries stay unchanged.
     */
    private void addCategoryToOrderArray() {
        try {
            for (int i = 0; i < orderArray.length(); i++) {
                orderArray.getJSONObject(i).put("category", new JSONObject().put("id", orderArray.getJSONObject(i).getLong("id")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDataToView(JSONArray data) {
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject entry = data.getJSONObject(i);
                SendItem item = new SendItem(context(), null);


                // A non-zero price takes name and unit from the nested category; a zero price
                // reads them from the entry itself. A missing "price" key fails the first test,
                // then makes getDouble throw, and rendering stops at that entry.
                if (entry.has("price") && entry.getDouble("price") != 0.00) {
                    JSONObject category = entry.getJSONObject("category");
                    item.setName(category.getString("name"));
                    item.setCount(entry.getString("count"));
                    item.setUnit(category.getString("unit"));
                } else if (entry.getDouble("price") == 0.00) {
                    item.setName(entry.getString("name"));
                    item.setCount(entry.getString("count"));
                    item.setUnit(entry.getString("unit"));
                }
                _ly_content.addView(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void initView() {
        // Prefills the address from the logged-in user. All three dialogs are added to _ly_main as
        // overlays and must exist before onBindData and the listeners touch them.
        _et_address.setText(CityMineApplication.user.getString("address"));
        service = new WebService(context());
        recycleDialog = new BirthDialog(context(), 2);
        waitDialog = new WaitDialog(context());
        timeDialog = new TimeDialog(context(), null);


        timeDialog.addTo(_ly_main);
        recycleDialog.addTo(_ly_main);
        waitDialog.addTo(_ly_main);
    }

    private void hideSoftKeyBoard() {
        // Clears the soft keyboard from all three inputs, since any of them may hold focus when a
        // dialog opens or the screen closes.
        PbUtil.hideSoftInput(_et_address);
        PbUtil.hideSoftInput(_et_no);
        PbUtil.hideSoftInput(_et_remark);
    }

    @Override
    public void onBindListener() {

        _ly_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyBoard();
                finish();
                overridePendingTransition(R.anim.no_anim, R.anim.alpha_out);
            }
        });


        _ly_choce_date.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftKeyBoard();
                // Unlike the date-content row below, this path calls init() before show(); the
                // content row only re-shows the dialog.
                recycleDialog.init();
                recycleDialog.show();
            }
        });

        _ly_date_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyBoard();
                recycleDialog.show();
            }
        });

        recycleDialog.setOkclick(new ItemClickListener() {

            @Override
            public void click(View v) {
                // Expects the value as three "-"-separated parts in year, month, day order; fewer
                // parts would throw on the label assignments.
                date = recycleDialog.getBirh();

                String[] ary = PbUtil.subString(date, "-");
                _tv_year.setText(ary[0]);
                _tv_month.setText(ary[1]);
                _tv_day.setText(ary[2]);
                recycleDialog.hide();
            }
        });

        _ly_choce_time.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftKeyBoard();
                timeDialog.show();
            }
        });

        _ly_time_content.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftKeyBoard();
                timeDialog.show();
            }
        });

        timeDialog.setOkclick(new ItemClickListener() {

            @Override
            public void click(View v) {
                // Splits an "hour:minute" value, e.g. "09:30" gives "09" and "30" for the two
                // labels.
                time = timeDialog.getTime();
                String[] ary = PbUtil.subString(time, ":");
                _tv_hour.setText(ary[0]);
                _tv_minute.setText(ary[1]);
                timeDialog.hide();
            }
        });

        _et_no.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only shows a message in group mode and changes nothing.
                if ("".equals(gonghao))
                    PbUtil.showMsg(context(), "群发不能指定工号！");

            }
        });

        _btn_sendOrder.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendOrder();
            }
        });


        super.onBindListener();
    }

    protected void sendOrder() {
        String address = _et_address.getText().toString().trim();
        String no = _et_no.getText().toString().trim();
        String remark = _et_remark.getText().toString().trim();

        // Checks run in order date, time, address; only the first missing one is reported.
        if ("".equals(date)) {
            PbUtil.showMsg(context(), "请选择回收日期！");
        } else if ("".equals(time)) {
            PbUtil.showMsg(context(), "请选择回收时间!");
        } else if ("".equals(address)) {
            PbUtil.showMsg(context(), "请填写地址！");
        } else {
            //非群发时必须输入工号
            if ("".equals(gonghao) || !"".equals(no)) {
                send(address, no, remark);
            } else {
                PbUtil.showMsg(context(), "请输入工号！");
            }
        }
    }

    private void send(String address, String no, String remark) {
        String lon = "";
        String lat = "";
        // With no stored address the coordinates come from MapActivity.mylocation; otherwise the
        // stored longitude and latitude are sent. The address itself is always the typed one.
        if ("".equals(CityMineApplication.user.getString("address"))) {
            lon = String.valueOf(MapActivity.mylocation.getLongitude());
            lat = String.valueOf(MapActivity.mylocation.getLatitude());
        } else {
            lon = CityMineApplication.user.getString("longitude");
            lat = CityMineApplication.user.getString("latitude");
        }

        waitDialog.show();
        service.sendOrder(CityMineApplication.user.getString("user_id"),
                no, lon, lat, Const.RADIUS, remark, date + " " + time, address,
                orderArray.toString(), PersonActivity.user_name_B, new OnWebCallback() {

                    @Override
                    public void onException() {
                        waitDialog.hide();
                        PbUtil.showMsg(context(), "服务器出现问题");
                    }

                    @Override
                    public void onCallback(JSONObject obj) throws JSONException {
                        waitDialog.hide();
                        // State 1 clears the IS_FINISH flag, stores the returned id, notifies
                        // ThridCategoryActivity and MapActivity by broadcast, opens MapActivity
                        // and closes this screen; any other state shows the server's msg.
                        if (obj.getInt("state") == 1) {
                            FormatTool.saveBoolStatus(context(), false, Const.IS_FINISH);
                            PbUtil.showMsg(context(), "信息发布成功！");
                            order_id = obj.getJSONObject("data").getString("id");

                            sendBroadcast(new Intent(ThridCategoryActivity.BROAD));
                            sendBroadcast(new Intent(MapActivity.COMPLETE_SEND_ORDER));
                            Intent intent = new Intent(context(), MapActivity.class);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.alpha_in, R.anim.no_anim);
                        } else {
                            PbUtil.showMsg(context(), obj.getString("msg"));
                        }
                    }
                });
    }
}
