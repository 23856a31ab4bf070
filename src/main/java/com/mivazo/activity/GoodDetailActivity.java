/*
 * Shows one mall item: reads good_id from the intent, fetches its detail from the server, and
 * fills the price, the title and a ViewPager image. The user's points come from
 * CityMineApplication.user and are compared with the displayed price before an exchange request is
 * sent. After a successful exchange, the new total is written to the local SQlite store, reloaded
 * into CityMineApplication.user, shown again and announced with the
 * IntegralMallActivity.UPDATA_INTEGRAL broadcast. A single-thread scheduler advances the pager
 * every five seconds by posting to handler, which moves the page on the UI thread.
 */
package com.mivazo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.BObject;
import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.zaltalia.frame.ui.UIImage;
import com.zaltalia.system.SystemParams;
import com.mivazo.adapter.AdPagerAdapter;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.CityMineApplication;
import com.mivazo.citymine.Const;
import com.mivazo.citymine.R;
import com.mivazo.citymine.SQlite;
import com.mivazo.citymine.WebService;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.WaitDialog;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodDetailActivity extends BaseActivity {

	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;

	@XML(id = R.id.iv_back)
	private ImageView _iv_back;

	@XML(id = R.id.good_detatl_scroll_v)
	private ViewPager _good_detatl_scroll_v;

	@XML(id = R.id.tv_integral)
	private TextView _tv_integral;

	@XML(id = R.id.tv_good_des)
	private TextView _tv_good_des;

	@XML(id = R.id.tv_good_cost)
	private TextView _tv_good_cost;

	@XML(id = R.id.btn_exchange)
	private Button _btn_exchange;

	private WaitDialog waitDialog;
	private WebService service;
	/**
	 * Created in initView and shut down in onDestroy; the page task is scheduled on it only after
	 * detail data arrives with state 1.
	 */
	private ScheduledExecutorService scheduled = null;
	private ViewPagerTask pagerTask; // 切换图片的任务
	private int currPage = 0; // 记住当前页

	private int oldPage = 0; // 记住之前的页

	private AdPagerAdapter adapter;

	/**
	 * Filled only on a successful detail response. ViewPagerTask divides by its size, which is why
	 * the task is scheduled only after the list is built.
	 */
	private ArrayList<ImageView> imageSource = null;

	private String good_id = "";
	private BObject user;
	private SQlite sQlite;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			_good_detatl_scroll_v.setCurrentItem(currPage);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.activity_good_detail);
	}

	@Override
	public void onBindData() {

		// good_id is the only input from the caller; it is null if the extra is absent.
		good_id = getIntent().getStringExtra("good_id");
		user = CityMineApplication.user;

		// setIntegral needs user, and getData needs the WebService, WaitDialog and scheduler that
		// initView creates, so these calls must stay in this order.
		setIntegral();
		initView();
		getData();
		super.onBindData();
	}

	private void setIntegral() {
		// Points are shown only when a user is present, and an empty integral string is shown as 0
		// so the exchange check can parse the label as a number.
		if (!user.isNull()) {
			_tv_integral.setText("".equals(user.getString("integral")) ? "0"
					: user.getString("integral"));
		}

	}

	@Override
	protected void onDestroy() {
		scheduled.shutdown();
		super.onDestroy();
	}

	private void initView() {
		sQlite = new SQlite(context(), "cityMine_db");
		service = new WebService(context());
		waitDialog = new WaitDialog(this);
		waitDialog.addTo(_ly_main);
		// The pager takes a third of the screen height; for example, a 1920 px screen gives 640
		// px.
		_good_detatl_scroll_v.getLayoutParams().height = SystemParams.SCREEN_HEIGHT / 3;
		// 建立线程池
		scheduled = Executors.newSingleThreadScheduledExecutor();
		pagerTask = new ViewPagerTask();
		_good_detatl_scroll_v.setOnPageChangeListener(new MyPageChangeListener());
	}

	private void getData() {

		waitDialog.show();
		service.getGoodDetial(good_id, new OnWebCallback() {

			@Override
			public void onException() {
				waitDialog.hide();
				PbUtil.showMsg(context(), "服务器出现问题");
			}

			@Override
			public void onCallback(JSONObject obj) throws JSONException {
				waitDialog.hide();
				if (obj.getInt("state") == 1) {

					JSONObject data = obj.getJSONObject("data");
					_tv_good_cost.setText(data.getString("intePrice"));
					_tv_good_des.setText(data.getString("title"));

					// Only one page is built, from detailImgURL, so the automatic step (0 + 1) % 1
					// always stays on page 0.
					imageSource = new ArrayList<ImageView>();

					ImageView image = new ImageView(context());
					image.setScaleType(ImageView.ScaleType.FIT_XY);
					UIImage.setNetImage(context(), image,
							data.getString("detailImgURL"), Const.PATH_IMG,
							R.drawable.integral_image, handler);

					imageSource.add(image);

					adapter = new AdPagerAdapter(context(), imageSource);
					_good_detatl_scroll_v.setAdapter(adapter);
					// 记录的之前页为0
					oldPage = 0;
					// The first step comes after 5 s, then one every 5 s.
					scheduled.scheduleAtFixedRate(pagerTask, 5, 5,
							TimeUnit.SECONDS);
				} else {
					PbUtil.showMsg(context(), obj.getString("msg"));

				}

			}
		});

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

		_btn_exchange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both numbers are parsed from the visible labels, so the check uses what is
				// displayed. For example, 120 points against a cost of 150 is refused locally with
				// no server call, while equal values go on to exchange().
				int myIntegral = Integer.valueOf(_tv_integral.getText()
						.toString().trim());
				int needIntegral = Integer.valueOf(_tv_good_cost.getText()
						.toString().trim());
				if (myIntegral < needIntegral) {
					PbUtil.showMsg(context(), "对不起，您的积分不够！");
				} else {
					exchange();
				}

			}
		});

		super.onBindListener();
	}

	/**
	 * Sends the logged-in user's user_id with good_id; on state 1, data.integration holds the new
	 * point total.
	 */
	protected void exchange() {
		waitDialog.show();
		service.exchange(CityMineApplication.user.getString("user_id"),
				good_id, new OnWebCallback() {

					@Override
					public void onException() {
						waitDialog.hide();
						PbUtil.showMsg(context(), "服务器出现问题");
					}

					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						waitDialog.hide();
						if (obj.getInt("state") == 1) {
							PbUtil.showMsg(context(), "兑换成功！");
							// The order matters: save the new total, reload the user from the
							// database so the global copy matches, then refresh the label and
							// notify the mall screen.
							sQlite.upIntegral(obj.getJSONObject("data")
									.getString("integration"));
							CityMineApplication.user = sQlite.getUser();
							user = CityMineApplication.user;
							setIntegral();
							sendBroadcast(new Intent(IntegralMallActivity.UPDATA_INTEGRAL));
						} else {
							PbUtil.showMsg(context(), obj.getString("msg"));

						}
					}
				});
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			// Keeps parent views from taking the touch while the pager scrolls, so horizontal
			// swipes stay with the pager.
			_good_detatl_scroll_v.requestDisallowInterceptTouchEvent(true);

		}

		@Override
		public void onPageSelected(int pos) {
			// Following manual swipes makes the next automatic step continue from the page the
			// user picked.
			currPage = pos;

			oldPage = pos;
		}
	}

	private class ViewPagerTask implements Runnable {
		@Override
		public void run() {
			// Wraps around at the end: with 3 pages, page 2 goes to 0.
			currPage = (currPage + 1) % imageSource.size();
			handler.sendEmptyMessage(0);
		}
	}

}
