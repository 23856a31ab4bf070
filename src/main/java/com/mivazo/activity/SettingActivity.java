/*
 * Settings screen that shows the image cache size and clears it after confirmation. It also opens
 * the about, advice and help screens and runs an update check through UmengUpdateAgent. onBindData
 * builds the confirm and wait dialogs on _ly_main and computes the size label. onBindListener then
 * wires each row to its action. The help row calls a service field not declared in this class, so
 * it comes from the superclass.
 */
package com.mivazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.Const;
import com.mivazo.citymine.R;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.NomalDialog;
import com.mivazo.dialog.WaitDialog;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {


    @XML(id = R.id.ly_about_us)
    private LinearLayout _ly_about_us;

    @XML(id = R.id.ly_updata_version)
    private LinearLayout _ly_updata_version;

    @XML(id = R.id.ly_help)
    private LinearLayout _ly_help;

    @XML(id = R.id.ly_clear)
    private LinearLayout _ly_clear;

    @XML(id = R.id.ly_main)
    private RelativeLayout _ly_main;

    @XML(id = R.id.iv_back)
    private ImageView _iv_back;

    @XML(id = R.id.tv_size)
    private TextView _tv_size;

    @XML(id = R.id.ly_advice)
    private LinearLayout _ly_advice;

    /**
     * Confirmation shown before the cache folder is cleared; its OK and cancel buttons are wired
     * in onBindListener.
     */
    private NomalDialog resureDialog;
    private WaitDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityControler.addActivity(this);
        super.onCreate(savedInstanceState, R.layout.activity_setting);
    }


    @Override
    public void onBindData() {
        waitDialog = new WaitDialog(SettingActivity.this);
        resureDialog = new NomalDialog(SettingActivity.this);
        resureDialog.setTitle("温馨提示");
        resureDialog.setContent("您确定要清除缓存吗？");
        resureDialog.addTo(_ly_main);
        waitDialog.addTo(_ly_main);
        // The label is getMoneyStr applied to the size of the Const.PATH_IMG folder, plus " M";
        // the same expression is recomputed after a clear.
        _tv_size.setText(PbUtil.getMoneyStr(PbUtil.getFileSize(new File(Const.PATH_IMG))) + " M");

        super.onBindData();
    }

    @Override
    public void onBindListener() {
        _iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without the transition override that the forward navigations use.
                finish();
            }
        });


        _ly_about_us.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context(), AboutUs.class);
                startActivity(intent);
                overridePendingTransition(R.anim.alpha_in, R.anim.no_anim);
            }
        });

        _ly_help.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                waitDialog.show();
                // Every outcome opens InformationDetialActivity with the help title. The
                // INFORMATION_ID extra carries the returned URL on state 1, an empty string on any
                // other state, and a single space on exception.
                service.helpAndLaw("help", new OnWebCallback() {

                    @Override
                    public void onException() {
                        waitDialog.hide();
                        Intent intent = new Intent(context(), InformationDetialActivity.class);
                        intent.putExtra(InformationDetialActivity.TITLE, "使用帮助");
                        intent.putExtra(InformationActivity.INFORMATION_ID, " ");
                        startActivity(intent);
                        overridePendingTransition(R.anim.alpha_in, R.anim.no_anim);
                    }

                    @Override
                    public void onCallback(JSONObject obj) throws JSONException {
                        waitDialog.hide();
                        if (obj.getInt("state") == 1) {
                            Intent intent = new Intent(context(), InformationDetialActivity.class);
                            intent.putExtra(InformationDetialActivity.TITLE, "使用帮助");
                            intent.putExtra(InformationActivity.INFORMATION_ID, obj.getJSONObject("data").getString("URL"));
                            startActivity(intent);
                            overridePendingTransition(R.anim.alpha_in, R.anim.no_anim);
                        } else {

                            Intent intent = new Intent(context(), InformationDetialActivity.class);
                            intent.putExtra(InformationDetialActivity.TITLE, "使用帮助");
                            intent.putExtra(InformationActivity.INFORMATION_ID, "");
                            startActivity(intent);
                            overridePendingTransition(R.anim.alpha_in, R.anim.no_anim);
                        }
                    }
                });
            }
        });

        _ly_advice.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context(), AdviceActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.alpha_in, R.anim.no_anim);
            }
        });

        _ly_updata_version.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                waitDialog.show();
                // Leaves the wait dialog up for 2000 ms before the check starts; the update
                // listener hides it again.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        UmengUpdateAgent.setDeltaUpdate(false); // 关闭增量更新


                        // 有更新时不自动弹出对话框，由回调处理
                        UmengUpdateAgent.setUpdateAutoPopup(false);
                        // Registered before update() so the result reaches it; statuses 0 to 3 get
                        // their own handling, and any other value only hides the wait dialog.
                        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

                            @Override
                            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                                waitDialog.hide();
                                switch (updateStatus) {
                                    case 0: // has update
                                        UmengUpdateAgent.showUpdateDialog(context(), updateInfo);
                                        break;
                                    case 1: // has no update
                                        PbUtil.showMsg(context(), "当前版本已是最新版本！");
                                        break;
                                    case 2: // none wifi
                                        PbUtil.showMsg(context(), "没有wifi连接， 只在wifi下更新!");
                                        break;
                                    case 3: // time out
                                        PbUtil.showMsg(context(), "请求超时！");
                                        break;
                                }
                            }
                        });
                        UmengUpdateAgent.update(context());
                    }
                }, 2000);
            }
        });

        _ly_clear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                resureDialog.show();
            }
        });

        // Hides the dialog, then deletes the folder contents and refreshes the size. An exception
        // from the delete skips the refresh, so the old size stays shown.
        resureDialog.setOkBtClick(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    resureDialog.hide();
                    PbUtil.deleteFolderFile(Const.PATH_IMG, false);
                    _tv_size.setText(PbUtil.getMoneyStr(PbUtil.getFileSize(new File(Const.PATH_IMG))) + " M");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        resureDialog.setNoBtClick(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only hides the dialog and leaves the cache untouched.
                resureDialog.hide();
            }
        });
        super.onBindListener();
    }
}
