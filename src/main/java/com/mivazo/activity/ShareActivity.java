/*
 * Shares one fixed promotional post to a chosen social platform through a social SDK, and after a
 * successful post asks the server to award points and then refreshes the locally stored points.
 * onBindData registers each platform's handler and builds the wait dialog, web service and
 * database. Each button builds that platform's content and hands it to the shared controller;
 * share then posts it directly. The server work is driven by messages: a successful post sends 2,
 * which runs addIntegral; a confirmed award sends 1, which runs updataIntegral to write the new
 * total to SQLite and reload the user.
 */
package com.mivazo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.CityMineApplication;
import com.mivazo.citymine.Const;
import com.mivazo.citymine.R;
import com.mivazo.citymine.SQlite;
import com.mivazo.citymine.WebService;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.WaitDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends BaseActivity {

	@XML(id = R.id.iv_back_01)
	private ImageView _iv_back;
	// 朋友圈
	@XML(id = R.id.ly_share_pengyouquan)
	private LinearLayout _ly_share_pengyouquan;
	// 微信好友
	@XML(id = R.id.ly_share_to_weixin_friend)
	private LinearLayout _ly_share_to_weixin_friend;
	// 腾讯微博
	@XML(id = R.id.ly_share_to_tengxunweibo)
	private LinearLayout _ly_share_to_tengxunweibo;
	// QQ空间
	@XML(id = R.id.ly_share_to_qq_space)
	private LinearLayout _ly_share_to_qq_space;
	// 新浪微博
	@XML(id = R.id.ly_share_to_sina)
	private LinearLayout _ly_share_to_sina;
	// QQ好友
	@XML(id = R.id.ly_share_to_qq_friend)
	private LinearLayout _ly_share_to_qq_friend;

	// 整个界面
	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;
	/**
	 * Shown in addIntegral and hidden in both callbacks of each server request.
	 */
	private WaitDialog waitDialog;
	private SQlite sQlite;
	/**
	 * One controller serves all buttons, and each button replaces its share media before posting,
	 * so directShare sends whatever content was set last.
	 */
	private UMSocialService mController;

	/**
	 * Chains the two server steps on the thread that built this handler, the one creating the
	 * activity. Message 2 comes from a successful share; message 1 comes only when the award
	 * request returns state 1.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {// 更新积分

				updataIntegral();

			} else if (msg.what == 2) {// 给积分

				addIntegral();

			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before the base onCreate call, so it is already set whenever the bind methods
		// that use it run.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.activity_share);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 绑定数据时调用此方法
	 */
	@Override
	public void onBindData() {
		// 腾讯微博
		 mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		//qq好友、空间
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,
				Const.QQ_APP_ID, Const.QQ_APP_KEY);
		// QQ friends and Qzone get separate handlers built from the same app id and key; each must
		// be added to the SDK before its platform can be posted to.
		qqSsoHandler.addToSocialSDK();
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,
				Const.QQ_APP_ID, Const.QQ_APP_KEY);
		qZoneSsoHandler.addToSocialSDK();
		// 各大微信
		setWechart();

		waitDialog = new WaitDialog(this);
		waitDialog.addTo(_ly_main);
		// The service field is inherited; the point requests below each build their own WebService
		// instead.
		service = new WebService(this);
		sQlite = new SQlite(context(), "cityMine_db");
		super.onBindData();
	}

	/**
	 * 配置微信
	 */
	private void setWechart() {
		// 微信好友
		UMWXHandler wxHandler = new UMWXHandler(this, Const.WECHART_APPID,
				Const.WECHART_APPSECRET);
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, Const.WECHART_APPID,
				Const.WECHART_APPSECRET);
		// Both handlers share one app id and secret; only this flag makes the second one post to
		// Moments rather than to a friend chat.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	/**
	 * 界面交互事件 写在此方法内
	 */
	@Override
	public void onBindListener() {

		_iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish so the screen fades out instead of using the default
				// exit animation.
				ShareActivity.this.overridePendingTransition(R.anim.no_anim,
						R.anim.alpha_out);
			}
		});
		// 朋友圈
		_ly_share_pengyouquan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turns off the SDK's own toasts so only this class's messages appear; share
				// repeats the call before every post.
				mController.getConfig().closeToast();
				CircleShareContent circleMedia = new CircleShareContent();
				circleMedia.setTitle("拾起卖");
				circleMedia.setShareContent("废品分类回收，垃圾源头减量");
				circleMedia.setTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.mivazo.citymine");
				mController.setShareMedia(circleMedia);
				circleMedia.setShareImage(new UMImage(ShareActivity.this,R.drawable.icon_144));

				// 执行直接分享
				share(SHARE_MEDIA.WEIXIN_CIRCLE);
			}
		});

		// QQ好友
		_ly_share_to_qq_friend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mController.getConfig().closeToast();
				QQShareContent qqShareContent = new QQShareContent();
				qqShareContent.setShareContent("废品分类回收，垃圾源头减量");
				qqShareContent.setTitle("拾起卖");
				qqShareContent.setTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.mivazo.citymine");

				// QQ, Qzone and Sina use the plain icon, while both WeChat targets use the 144
				// icon.
				qqShareContent.setShareImage(new UMImage(ShareActivity.this,R.drawable.icon));
				mController.setShareMedia(qqShareContent);

				share(SHARE_MEDIA.QQ);
			}

		});
		// QQ空间
		_ly_share_to_qq_space.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mController.getConfig().closeToast();
				QZoneShareContent qzone = new QZoneShareContent();
				qzone.setShareContent("废品分类回收，垃圾源头减量");
				qzone.setTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.mivazo.citymine");
				qzone.setTitle("拾起卖");
				qzone.setShareImage(new UMImage(ShareActivity.this,R.drawable.icon));
				mController.setShareMedia(qzone);

				share(SHARE_MEDIA.QZONE);
			}

		});
		// 腾讯微博
		_ly_share_to_tengxunweibo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows a notice and posts nothing, although a handler for this platform is
				// registered in onBindData.
				PbUtil.showMsg(context(), "暂未开发，敬请期待！");
			}
		});
		// 新浪微博
		_ly_share_to_sina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SinaShareContent shareContent = new SinaShareContent();
				// Unlike the other platforms, the Sina text also carries the link itself, in
				// addition to the target URL.
				shareContent.setShareContent("废品分类回收，垃圾源头减量http://a.app.qq.com/o/simple.jsp?pkgname=com.mivazo.citymine");

				shareContent.setTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.mivazo.citymine");
				shareContent.setTitle("拾起卖");

				shareContent.setShareImage(new UMImage(ShareActivity.this,R.drawable.icon));
				mController.setShareMedia(shareContent);

				share(SHARE_MEDIA.SINA);
			}
		});
		// 微信好友
		_ly_share_to_weixin_friend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WeiXinShareContent weiXinShareContent = new WeiXinShareContent();

				mController.getConfig().closeToast();
				weiXinShareContent.setShareContent("废品分类回收，垃圾源头减量");
				weiXinShareContent.setTitle("拾起卖");

				weiXinShareContent.setTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.mivazo.citymine");
				weiXinShareContent.setShareImage(new UMImage(ShareActivity.this,R.drawable.icon_144));
				mController.setShareMedia(weiXinShareContent);

				// 执行直接分享
				share(SHARE_MEDIA.WEIXIN);
			}
		});

		super.onBindListener();
	}

	/**
	 * 分享
	 */
	private void share(SHARE_MEDIA type) {
		mController.getConfig().closeToast();
		// Posts straight to the given platform, with no platform picker shown.
		mController.directShare(context(), type, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform,
					int eCode, SocializeEntity entity) {// eCode:分享编码，entity:分享内容的实体类
				// 200 counts as success and is the only code that earns points. 40000 is reported
				// as a cancel, and any other code, for example 500, falls to the failure message.
				if (eCode == 200) {
					PbUtil.showMsg(context(), "分享成功！");
					// Goes through the handler instead of calling addIntegral directly, so the
					// award request starts on the handler's thread.
					handler.sendEmptyMessage(2);
				} else if (eCode == 40000) {
					PbUtil.showMsg(context(), "取消分享!");
				} else {
					PbUtil.showMsg(context(), "分享失败!");
				}

			}
		});

	}

	/**
	 * 添加积分
	 */
	protected void addIntegral() {
		waitDialog.show();
		// Needs the logged-in user's id from the application-wide user object, which must be set
		// before sharing.
		new WebService(context()).share(
				CityMineApplication.user.getString("user_id"), "30",
				new OnWebCallback() {

					@Override
					public void onException() {
						waitDialog.hide();
						PbUtil.showMsg(context(), "服务器出现问题");
					}

					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						waitDialog.hide();
						// Only state 1 leads to the local refresh; any other state just closes the
						// dialog and shows nothing.
						if (obj.getInt("state") == 1) {
							handler.sendEmptyMessage(1);
						}
					}
				});

	}

	/**
	 * 更新本地积分
	 */
	protected void updataIntegral() {
		// Fetches the user's current total from the server rather than adding to the local value,
		// so the local copy matches the server after the award.
		new WebService(context()).getIntegral(
				CityMineApplication.user.getString("user_id"),
				new OnWebCallback() {
					@Override
					public void onException() {
						waitDialog.hide();
						PbUtil.showMsg(context(), "服务器出现问题");
					}

					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						waitDialog.hide();
						if (obj.getInt("state") == 1) {
							// The total arrives as a string under data.integral and is stored as
							// given.
							sQlite.upIntegral(obj.getJSONObject("data")
									.getString("integral"));
							// Reloads the shared user object from the database so other screens
							// read the updated points.
							CityMineApplication.user = sQlite.getUser();
						}
					}
				});
	}

}
