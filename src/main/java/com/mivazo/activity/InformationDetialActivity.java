/*
 * Shows a web page in a WebView with JavaScript enabled, taking its URL from the
 * InformationActivity.INFORMATION_ID extra and its header text from the TITLE extra. onBindData
 * reads both extras, then loads the page unless the URL is empty. HelloWebViewClient keeps
 * followed links inside the same WebView.
 */
package com.mivazo.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.R;
import com.mivazo.common.PbUtil;

public class InformationDetialActivity extends BaseActivity {

	private String url = "";
	public static final String TITLE = "TITLE";

	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;
	@XML(id = R.id.web_v)
	private WebView _web_v;
	@XML(id = R.id.title_xt)
	private TextView _title_xt;
	@XML(id = R.id.iv_back)
	private ImageView _iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.activity_information_detial);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onBindData() {
		// A missing extra yields null, which does not equal "", so only an empty string skips
		// loading.
		url = getIntent().getStringExtra(InformationActivity.INFORMATION_ID);
		setTitle(getIntent().getStringExtra(TITLE));
		_web_v.getSettings().setJavaScriptEnabled(true);
		if ("".equals(url)) {
			PbUtil.showMsg(context(), "获取数据失败！");
		} else {
			getData();
		}
		super.onBindData();
	}

	private void getData() {
		_web_v.loadUrl(url);
		_web_v.setWebViewClient(new HelloWebViewClient());
	}

	/**
	 * Overloads setTitle with a String parameter and writes to the layout's header TextView, not
	 * the window title; an empty string keeps the layout's default text.
	 */
	public void setTitle(String title) {
		if (!"".equals(title)) {
			_title_xt.setText(title);
		}
	}

	@Override
	public void onBindListener() {
		_iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.alpha_out);
			}
		});
		super.onBindListener();
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps every followed link in this WebView
			// instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}
	}
}
