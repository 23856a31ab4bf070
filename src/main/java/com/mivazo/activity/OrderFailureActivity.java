/*
 * Shows an order-failure screen built from the order_failure_dialog layout, registered with
 * ActivityControler before the base onCreate runs; pressing the accept button just closes the
 * activity.
 */
package com.mivazo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.R;

/**
 * 订单失败处理页面
 */
public class OrderFailureActivity extends BaseActivity {

	@XML(id = R.id.accept_btn)
	private Button acceptBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.order_failure_dialog);
		
		// acceptBtn is only read after super.onCreate receives the layout, which this code relies
		// on to fill the @XML field.
		acceptBtn.setOnClickListener(new BackOnClickListenr());
	}
	
	class BackOnClickListenr implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}
}
