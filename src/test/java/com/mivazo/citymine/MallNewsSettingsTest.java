/*
 * Drives the points mall, sharing, news and settings screens under Robolectric against the test
 * backend. Most tests register a fresh user, log in, launch a screen and then wait for texts or
 * toasts. Backend state such as points is seeded through direct posts before the screen opens.
 * Failures are staged by pointing the app at a server that refuses every request, or by cutting
 * the network. Web pages are checked only by the address each WebView was asked to load, read back
 * through its Robolectric shadow.
 */
package com.mivazo.citymine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.mivazo.activity.AboutUs;
import com.mivazo.activity.AdviceActivity;
import com.mivazo.activity.GoodDetailActivity;
import com.mivazo.activity.InformationActivity;
import com.mivazo.activity.InformationDetialActivity;
import com.mivazo.activity.IntegralMallActivity;
import com.mivazo.activity.SettingActivity;
import com.mivazo.activity.ShareActivity;

import stubs.server.BackendServer;

/** J28 points mall, J29 share, J30 news, J31 settings. Fresh users: 1394000xxxx. */
public class MallNewsSettingsTest extends AppTest {

	/**
	 * Returns the address Robolectric's shadow recorded for the view's last load call, so a test
	 * can check which page a screen asked for without anything being rendered.
	 */
	static String url(WebView web) {
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void pointsMallPagesTabsAndExchangesAGood() throws Exception {
		// The returned uid is kept because points are credited to it through the backend before
		// the app knows the user.
		String uid = registerHere("13940000001", "A");
		post("user/sharePlusScore", "uid", uid, "score", "120"); // points earned before
		// Logging in only after the credit means the balance the app receives already includes the
		// 120 points.
		login("13940000001", "123456");
		IntegralMallActivity mall = launch(IntegralMallActivity.class);
		waitForText(mall, "洗衣液 2kg");
		assertEquals("120", text(mall, R.id.tv_integral));
		GridView grid = mall.findViewById(R.id.gv_content);
		grid.scrollListBy(1000); // to the end of the list, then on
		pullUp(mall.findViewById(R.id.pull_v));
		// The all-loaded toast shows that a pull past the last row asks for a further page and
		// gets none.
		waitForToast("已加载全部！");
		((ViewGroup) mall.findViewById(R.id.ly_class_content)).getChildAt(1).performClick(); // 数码配件
		waitForText(mall, "数据线");
		// The first category's good is gone, so choosing a tab replaces the list rather than
		// adding to it.
		assertFalse(shows(mall, "洗衣液 2kg"));
		// A null view is enough here: position 0 is the first good of the chosen category, and
		// clicking it opens that good's detail screen.
		grid.performItemClick(null, 0, 0);
		GoodDetailActivity good = next(GoodDetailActivity.class);
		waitForText(good, "数据线");
		assertEquals("100", text(good, R.id.tv_good_cost));
		click(good, R.id.btn_exchange);
		waitForToast("兑换成功！");
		// The exchange takes the cost off the balance: 120 minus 100 leaves 20, shown on the
		// detail screen straight away.
		assertEquals("20", text(good, R.id.tv_integral));
		idle(); // the mall hears of the new balance
		assertEquals("20", text(mall, R.id.tv_integral));
	}

	@Test
	public void pointsMallPullEndsWhenRefusedAndKeepsItsGoodsWhenTheNetworkFails() throws Exception {
		// A seeded account is enough here, since no points change.
		login("13800000001", "123456");
		IntegralMallActivity mall = launch(IntegralMallActivity.class);
		waitForText(mall, "洗衣液 2kg");
		GridView grid = mall.findViewById(R.id.gv_content);
		grid.scrollListBy(1000);
		ViewGroup pull = mall.findViewById(R.id.pull_v);
		// From here every request, the pull included, gets a state 0 answer carrying this message.
		HttpServer refusing = refusing("系统维护中");
		pullUp(pull);
		waitForToast("系统维护中");
		// The footer's loading text must be gone, so a refused pull does not leave the list stuck
		// loading.
		assertFalse(visibleTexts(pull).contains("正在加载..."));
		// Stopped with no delay before the proxy is moved elsewhere.
		refusing.stop(0);
		BackendServer.useAsProxy(1); // the network goes down
		grid.scrollListBy(1000); // back to the end, which the footer held
		pullUp(pull);
		waitForToast("服务器出现问题");
		// A failed page request keeps the goods already shown instead of clearing the grid.
		assertTrue(shows(mall, "洗衣液 2kg"));
	}

	/** A backend that answers every request with state 0 and the message, in the stand-in's place until the next test starts. */
	private static HttpServer refusing(String msg) throws Exception {
		// Port 0 lets the system pick a free port, which is read back from the bound address
		// below; a backlog of 0 takes the default.
		HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		refusing.createContext("/", ex -> {
			// The message goes into the JSON as it is, so the app shows exactly this text in the
			// toast the tests wait for.
			byte[] out = ("{\"state\":0,\"msg\":\"" + msg + "\",\"data\":{}}").getBytes(StandardCharsets.UTF_8);
			// The length must be sent before the body is written, and it counts UTF-8 bytes, not
			// characters, which differ for Chinese messages.
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			// Closing the exchange ends the response so the client is not left waiting.
			ex.close();
		});
		refusing.start();
		// Routes the app's requests to this server until another proxy is set.
		BackendServer.useAsProxy(refusing.getAddress().getPort());
		return refusing;
	}

	@Test
	public void exchangeNeedsEnoughPoints() throws Exception {
		registerHere("13940000002", "A");
		login("13940000002", "123456");
		// Opened straight on good 5 through its extra, without going through the mall.
		GoodDetailActivity good = launch(GoodDetailActivity.class, new Intent().putExtra("good_id", "5"));
		waitForText(good, "移动电源");
		click(good, R.id.btn_exchange);
		// A fresh user has 0 points, so the exchange is refused; the toast is read right after the
		// click, with no wait.
		assertEquals("对不起，您的积分不够！", ShadowToast.getTextOfLatestToast());
		// The balance stays at 0 because nothing was taken.
		assertEquals("0", text(good, R.id.tv_integral));
	}

	@Test
	public void shareEarnsPointsAndTencentWeiboNotYetThere() throws Exception {
		String uid = registerHere("13940000004", "A");
		login("13940000004", "123456");
		ShareActivity share = launch(ShareActivity.class);
		click(share, R.id.ly_share_pengyouquan);
		waitForToastShown("分享成功！");
		// The in-memory user is polled because the points can arrive after the success toast; a
		// user who had 0 ends up with 30 after this one share.
		waitFor("the points", () -> "30".equals(CityMineApplication.user.getString("integral")));
		// The backend keeps the same total under a different field name from the app's user
		// object.
		assertEquals(30, info(uid).getInt("integration"));
		click(share, R.id.ly_share_to_tengxunweibo);
		waitForToast("暂未开发，敬请期待！");
	}

	@Test
	public void newsListPagesAndOpensAnArticle() {
		InformationActivity news = launch(InformationActivity.class);
		waitForText(news, "废旧家电回收有补贴");
		assertTrue(shows(news, "交售废旧家电可获得积分奖励。"));
		pullUp(news.findViewById(R.id.pull_v));
		waitForToast("已加载全部！");
		((ViewGroup) news.findViewById(R.id.ly_information_content)).getChildAt(1).findViewById(R.id.ly_main).performClick();
		InformationDetialActivity page = next(InformationDetialActivity.class);
		assertEquals("资讯正文", text(page, R.id.title_xt));
		assertEquals("http://www.app-host.example/news/detail?id=2", url(page.findViewById(R.id.web_v)));
	}

	@Test
	public void newsKeptWhenALaterPageFails() {
		InformationActivity news = launch(InformationActivity.class);
		waitForText(news, "废旧家电回收有补贴");
		// The network is cut only after the first page has loaded, so the failure hits a later
		// page.
		BackendServer.useAsProxy(1); // the network goes down
		pullUp(news.findViewById(R.id.pull_v));
		waitForToast("服务器出现问题");
		assertTrue(shows(news, "废旧家电回收有补贴"));
	}

	@Test
	public void settingsClearCacheAboutHelpUpdateAndFeedback() throws Exception {
		registerHere("13940000003", "A");
		login("13940000003", "123456");
		// A file in the image folder gives the cache something to count and clear.
		File cached = new File(Const.PATH_IMG, "cached.jpg");
		// 1 << 21 is 2,097,152 bytes, 2 M, so the size label cannot read 0.00 M.
		Files.write(cached.toPath(), new byte[1 << 21]);
		SettingActivity setting = launch(SettingActivity.class);
		assertNotEquals("0.00 M", text(setting, R.id.tv_size));
		click(setting, R.id.ly_clear);
		assertTrue(shows(setting, "您确定要清除缓存吗？"));
		// Confirming the dialog both deletes the file and resets the label.
		click(setting, R.id.ok_bt);
		assertEquals("0.00 M", text(setting, R.id.tv_size));
		assertFalse(cached.exists());

		click(setting, R.id.ly_about_us);
		next(AboutUs.class);
		// next has already taken the about screen's start, so the next start it reads is the help
		// screen's.
		click(setting, R.id.ly_help);
		InformationDetialActivity help = next(InformationDetialActivity.class);
		assertEquals("使用帮助", text(help, R.id.title_xt));
		assertEquals(BackendServer.HOST + "info/text?type=help", url(help.findViewById(R.id.web_v)));
		click(setting, R.id.ly_updata_version);
		// The clock moves on by 2000 ms, so anything the update check schedules within that time
		// has run before its toast is awaited.
		idleFor(2000);
		waitForToast("当前版本已是最新版本！");

		click(setting, R.id.ly_advice);
		AdviceActivity advice = next(AdviceActivity.class);
		type(advice, R.id.et_content, "希望能回收旧书");
		click(advice, R.id.btn_submit);
		// Success shows as text on the screen, not as a toast.
		waitForText(advice, "感谢您提出的宝贵意见，我们会对问题进行分解，以优化我们的产品和服务！");
	}

	@Test
	public void feedbackMustNotBeEmpty() {
		AdviceActivity advice = launch(AdviceActivity.class);
		// Spaces alone count as no advice.
		type(advice, R.id.et_content, "  ");
		click(advice, R.id.btn_submit);
		assertEquals("请输入您的建议！", ShadowToast.getTextOfLatestToast());
	}
}
