/*
 * Shows the about screen from R.layout.activity_aboutus and registers itself with
 * ActivityControler. Tapping the back image closes the screen.
 */
package com.mivazo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.R;

public class AboutUs extends BaseActivity {
	@XML(id = R.id.iv_back)
	private ImageView _iv_back;

	@Override
	public void onBindListener() {
		_iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Replaces the default transition: no animation for the screen coming back and
				// R.anim.alpha_out for this one as it leaves.
				overridePendingTransition(R.anim.no_anim, R.anim.alpha_out);
			}
		});
		super.onBindListener();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.activity_aboutus);
	}

}
