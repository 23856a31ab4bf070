/*
 * Shows the cancel_dialog layout as a notice and closes itself when its accept button is pressed.
 */
package com.mivazo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.R;

/**
 * 订单取消提示页面
 */
public class OrderCancleActivity extends BaseActivity
{
    
    @XML(id = R.id.accept_btn)
    private Button acceptBtn;
        

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        
        ActivityControler.addActivity(this);
        
        super.onCreate(savedInstanceState, R.layout.cancel_dialog);
        
        // The accept button only finishes this screen and sends no result back to the caller.
        acceptBtn.setOnClickListener(new BackOnClickListenr());

    }
    /**
     * 返回-监听
     */
    class BackOnClickListenr implements View.OnClickListener
    {

        @Override
        public void onClick(View view)
        {
           finish();
        }
        
    }
    
    
}
