/*
 * Shows the signed-in user's collected users as a paged, pull-to-refresh list and lets them open
 * or remove an entry. onBindData creates the service, dialogs and a broadcast receiver, then loads
 * page 1 through getData. getData replaces the rows on page 1 and appends them on later pages.
 * Each row carries a JSON tag with the row's uid and type: tapping the row opens PersonActivity,
 * and the delete button stores the uid and asks for confirmation. Confirming calls
 * pullOutColleteOrblackList, which reloads from page 1 on success, as does a DELETE broadcast.
 */
package com.mivazo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.CityMineApplication;
import com.mivazo.citymine.R;
import com.mivazo.citymine.WebService;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.NomalDialog;
import com.mivazo.dialog.WaitDialog;
import com.mivazo.item.CollectItem;
import com.mivazo.widget.PullToRefreshView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 * 
 * @project CityMine
 */
public class MyCollectActivity extends BaseActivity {

	private WebService service;
	/**
	 * 1-based page sent to the server; header refresh, a DELETE broadcast and a successful removal
	 * reset it to 1, while footer refresh increments it.
	 */
	private int current = 1;
	private int pagesize = 10;
	private String type = "";
	/**
	 * Holds the uid of the row whose delete button was pressed last, not the signed-in user's id;
	 * pullOutColleteOrblackList reads it after the dialog is confirmed.
	 */
	private String user_id;
	private WaitDialog waitDialog;
	private NomalDialog deleteDialog;
	/**
	 * Broadcast action that deleteReceiver listens for; any broadcast with this action reloads the
	 * list from page 1.
	 */
	public static String DELETE = "DELETE";

	@XML(id = R.id.iv_back)
	private ImageView _iv_back;
	@XML(id = R.id.pull_v)
	private PullToRefreshView _pull_v;
	@XML(id = R.id.ly_collect_content)
	private LinearLayout _ly_collect_content;
	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;

	/**
	 * Only records which row to remove and opens the confirmation dialog; the removal waits for
	 * the dialog's OK button.
	 */
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			try {
				// The tag is the JSON string built in getData, so uid comes back as a string; a
				// row without a tag throws here and is only logged.
				JSONObject object = new JSONObject(view.getTag().toString());
				user_id = object.getString("uid");
				deleteDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Opens the profile of the tapped row, passing the type and uid stored in the row tag.
	 */
	private View.OnClickListener mainClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			try {
				JSONObject object = new JSONObject(view.getTag().toString());

				Intent intent = new Intent(context(), PersonActivity.class);
				intent.putExtra(MapActivity.PEOPLE_TYPE,
						object.getString("type"));
				intent.putExtra(MapActivity.USER_ID, object.getString("uid"));
				startActivity(intent);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Resets paging before fetching so the reloaded list replaces the current rows instead of
	 * appending.
	 */
	private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			current = 1;
			getData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.activity_mycollect);
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in initView.
		unregisterReceiver(deleteReceiver);
		super.onDestroy();
	}

	@Override
	public void onBindData() {
		// initView must run first, because getData uses service and waitDialog, which are created
		// there.
		initView();
		getData();
		super.onBindData();
	}

	/**
	 * 获取列表
	 * */
	private void getData() {
		waitDialog.show();
		service.selectMyBlackOrCollect(CityMineApplication.user
				.getString("user_id"), "collect", current, pagesize,
				new OnWebCallback() {

					@Override
					public void onException() {
						waitDialog.hide();
						PbUtil.showMsg(context(), "服务器出现问题");
						_pull_v.onHeaderRefreshComplete();
						_pull_v.onFooterRefreshComplete();
						// After a failure, the list is hidden only when it is empty, so pages
						// already loaded stay visible.
						if (_ly_collect_content.getChildCount() == 0) {
							_pull_v.setVisibility(View.GONE);
						}
					}

					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						waitDialog.hide();
						if (obj.getInt("state") == 1) {
							_pull_v.onHeaderRefreshComplete();
							_pull_v.onFooterRefreshComplete();
							// Page 1 clears old rows so a refresh replaces them; later pages are
							// appended below.
							if (current == 1) {
								_ly_collect_content.removeAllViews();
							}
							JSONArray collectArray = obj.getJSONArray("data");
							// An empty page means no collections when current is 1, and the end of
							// the list when it is higher.
							if (collectArray.length() == 0) {
								if (current == 1) {
									PbUtil.showMsg(context(), "暂无收藏!");
								} else {
									PbUtil.showMsg(context(), "已加载全部！");
								}
							}
							for (int i = 0; i < collectArray.length(); i++) {
								JSONObject collectObject = collectArray
										.getJSONObject(i);
								CollectItem item = new CollectItem(context(),
										null);
								item.showButton(1);
								// Only the exact value "女" switches the row to the alternate head
								// image; every other value keeps the default.
								if (collectObject.getString("sex").equals("女")) {
									item.setHeadImage(true);
								}
								item.setNameAndNo(
										collectObject.getString("username"),
										collectObject.getString("no"));
								item.setRecycleCount(collectObject
										.getLong("recycleTimes") + "");
								item.setPoints(PbUtil
										.makeDoubleToOnePoint(collectObject
												.getDouble("score")));
								// For example, uid 42 and type "a" give {"uid":"42","type":"a"};
								// uid is stored as a string because both listeners read it with
								// getString.
								JSONObject tag = new JSONObject();
								tag.put("uid", collectObject.getLong("uid") + "");
								tag.put("type", collectObject.getString("type"));
								item.setMainTag(tag.toString());
								item.setMainClickListener(mainClickListener);
								item
										.setDeleteClickListener(deleteClickListener);
								_ly_collect_content.addView(item);
							}
						} else {
							// When state is not 1, the list is hidden and the server message is
							// shown, whatever rows were loaded before.
							_pull_v.onHeaderRefreshComplete();
							_pull_v.onFooterRefreshComplete();
							_pull_v.setVisibility(View.GONE);
							PbUtil.showMsg(context(), obj.getString("msg"));
						}
						// Final visibility depends only on the row count, so an appended empty
						// page keeps the existing rows visible.
						if (_ly_collect_content.getChildCount() == 0) {
							_ly_collect_content.removeAllViews();
							_pull_v.setVisibility(View.GONE);
						} else {
							_pull_v.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	private void initView() {
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// The receiver is registered here rather than in onCreate, so it exists only after
		// onBindData has run.
		IntentFilter deleteFilter = new IntentFilter(DELETE);
		registerReceiver(deleteReceiver, deleteFilter);
		service = new WebService(this);
		waitDialog = new WaitDialog(this);
		waitDialog.setLayoutParams(lParams);
		deleteDialog = new NomalDialog(this);
		deleteDialog.setTitle("温馨提示");
		deleteDialog.setContent("您确定要删除该用户吗？");
		// Both dialogs are attached to the root layout, so show and hide toggle views inside this
		// screen.
		waitDialog.addTo(_ly_main);
		deleteDialog.addTo(_ly_main);
	}

	@Override
	public void onBindListener() {
		_iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyCollectActivity.this.finish();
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
				// For example, current 2 becomes 3, and page 3's rows are appended after the
				// existing ones.
				current++;
				getData();
			}
		});
		deleteDialog.setNoBtClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDialog.hide();
			}
		});
		deleteDialog.setOkBtClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDialog.hide();
				// Hides the dialog before the request so the wait dialog is the only overlay
				// during the call.
				pullOutColleteOrblackList("collect");
			}
		});
		super.onBindListener();
	}

	/**
	 * 删除黑名单或收藏
	 * 
	 * @param type
	 *            表类型 black/collect
	 * */
	protected void pullOutColleteOrblackList(String type) {
		waitDialog.show();
		// Sends the signed-in user's id, the uid saved by deleteClickListener, and the table name
		// "collect".
		service.pullOutCollectOrBlackList(CityMineApplication.user
				.getString("user_id"), user_id, "collect", new OnWebCallback() {

			@Override
			public void onException() {
				waitDialog.hide();
				PbUtil.showMsg(context(), "服务器出现问题");
			}

			@Override
			public void onCallback(JSONObject obj) throws JSONException {
				waitDialog.hide();
				if (obj.getInt("state") == 1) {
					// Resetting to page 1 makes getData clear the rows and rebuild the list
					// without the removed entry.
					current = 1;
					PbUtil.showMsg(context(), obj.get("msg"));
					getData();
				} else {
					PbUtil.showMsg(context(), obj.getString("msg"));
				}
			}
		});
	}
}
