/*
 * Shows a paged list of news entries fetched through WebService.newsList, adding one
 * InformationItem per entry to a container inside a pull-to-refresh view. onBindData creates the
 * wait dialog and service, then loads the first page only when a network is reported. Header and
 * footer pulls set the page counter and call getData again. The callback clears the container only
 * for page 1, so footer pulls append. Tapping an item reads the URL held in its tag and opens
 * InformationDetialActivity with that URL under a fixed host.
 */
package com.mivazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.R;
import com.mivazo.citymine.WebService;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.WaitDialog;
import com.mivazo.item.InformationItem;
import com.mivazo.widget.PullToRefreshView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationActivity extends BaseActivity {

	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;
	@XML(id = R.id.ly_information_content)
	private LinearLayout _ly_information_content;
	@XML(id = R.id.pull_v)
	private PullToRefreshView _pull_v;
	@XML(id = R.id.iv_back)
	private ImageView _iv_back;

	private WaitDialog waitDialog;
	private WebService service;
	/**
	 * One-based page number for newsList. A header pull resets it to 1 and a footer pull advances
	 * it by one; a later page that fails or comes back empty takes it back.
	 */
	private int current = 1;
	/**
	 * Item count requested per page, passed unchanged to newsList on every call.
	 */
	private int pagesize = 10;

	/**
	 * Intent extra key that InformationDetialActivity reads to get the full page URL.
	 */
	public static String INFORMATION_ID = "INFORMATION_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.activity_information);
	}

	@Override
	public void onBindData() {
		initView();
		// When getNetworkType returns -1, only a message is shown and no request is sent, so the
		// list stays empty until a pull triggers getData.
		if (PbUtil.getNetworkType(context()) == -1) {
			PbUtil.showMsg(context(), "当前没有网络，请检查！");
		} else {
			getData();
		}
		super.onBindData();
	}

	private void initView() {
		// Must run before getData, which uses both waitDialog and service.
		waitDialog = new WaitDialog(this);
		waitDialog.addTo(_ly_main);
		service = new WebService(this);
	}

	private void getData() {
		waitDialog.show();
		service.newsList(current, pagesize, new OnWebCallback() {

			@Override
			public void onException() {
				waitDialog.hide();
				PbUtil.showMsg(context(), "服务器出现问题");
				// Both completions are called because one getData serves header and footer pulls
				// and does not record which one started the request.
				_pull_v.onHeaderRefreshComplete();
				_pull_v.onFooterRefreshComplete();
				// Items already shown stay; the pull view is hidden only when nothing was loaded.
				if (_ly_information_content.getChildCount() == 0) {
					_pull_v.setVisibility(View.GONE);
				}
				// Undoes the footer's increment so the next footer pull asks for the same page
				// again; page 1 is never taken below 1.
				if (current > 1) {
					current--;
				}

			}

			@Override
			public void onCallback(JSONObject result) throws JSONException {
				waitDialog.hide();
				int state = result.getInt("state");
				if (state == 1) {
					_pull_v.onHeaderRefreshComplete();
					_pull_v.onFooterRefreshComplete();
					// A header pull (current reset to 1) replaces the shown items; any later page
					// is appended below them.
					if (current == 1) {
						_ly_information_content.removeAllViews();
					}
					// Entries sit under data.data; a missing key throws JSONException out of
					// onCallback before the visibility check at the end runs.
					JSONArray newsArray = result.getJSONObject("data")
							.getJSONArray("data");
					if (newsArray.length() == 0) {
						PbUtil.showMsg(context(), "已加载全部！");
						// For example, a footer pull from page 3 to 4 that returns nothing puts
						// current back to 3, so the next footer pull requests page 4 again.
						if (current > 1) {
							current--;
						}
					}
					JSONObject newsObject;
					for (int i = 0; i < newsArray.length(); i++) {
						newsObject = newsArray.getJSONObject(i);
						InformationItem item = new InformationItem(context(),
								null);
						item.setImage(newsObject.getString("thumbnailURL"));
						// The tag becomes contentURL + "?id=" + id, so "news/detail" with id 42
						// gives "news/detail?id=42"; mainClickListener later reads this tag back.
						item.setMainTag(newsObject.getString("contentURL")
								+ "?" + "id=" + newsObject.getLong("id"));
						item.setMainClickListener(mainClickListener);
						item.setTitle(newsObject.getString("title"));
						item.setShortIntroduction(newsObject
								.getString("summary"));
						_ly_information_content.addView(item);
					}
				} else {
					_pull_v.onHeaderRefreshComplete();
					_pull_v.onFooterRefreshComplete();
					// This hide can be undone by the check below, which shows the view again
					// whenever earlier pages are still displayed.
					_pull_v.setVisibility(View.GONE);
					PbUtil.showMsg(context(), result.getString("msg"));
					if (current > 1) {
						current--;
					}
				}
				// Final visibility depends only on whether the container holds any item, whichever
				// branch ran above.
				if (_ly_information_content.getChildCount() == 0) {
					_ly_information_content.removeAllViews();
					_pull_v.setVisibility(View.GONE);
				} else {
					_pull_v.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private View.OnClickListener mainClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String information_url = v.getTag().toString();
			Intent informationintent = new Intent(context(),
					InformationDetialActivity.class);
			informationintent.putExtra(INFORMATION_ID,
					"http://www.app-host.example/" + information_url);
			informationintent.putExtra(InformationDetialActivity.TITLE, "资讯正文");
			startActivity(informationintent);
			overridePendingTransition(R.anim.alpha_in, R.anim.no_anim);
		}
	};

	@Override
	public void onBindListener() {
		_iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.alpha_out);
			}
		});
		_pull_v.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				current = 1;
				getData();
			}
		});
		_pull_v.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Incremented before the request; the callbacks decrement it again on failure or
				// on an empty page.
				current++;
				getData();
			}
		});
		super.onBindListener();
	}
}
