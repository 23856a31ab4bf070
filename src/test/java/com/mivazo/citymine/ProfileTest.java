/*
 * Drives the profile, blacklist, favourites, calling and profile-editing screens from the map's
 * markers and menu. Most tests run as a freshly registered user who logs in and lands on the map.
 * Seeded users are reached by their marker id. Fresh recyclers and orders are made with direct
 * posts, and their uids give recycler numbers made of TJ and 1000 plus the uid. Calls are checked
 * by taking the next started activity from the Robolectric application and comparing its action
 * and data; for the customer-service call, the SIM state is first set on the shadow
 * TelephonyManager. Failures are staged by moving the backend or cutting the network before a
 * screen loads.
 */
package com.mivazo.citymine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mivazo.activity.EditPersonAinformation;
import com.mivazo.activity.EditPersonB3information;
import com.mivazo.activity.EditPersonBinformation;
import com.mivazo.activity.EditPersonCinformation;
import com.mivazo.activity.MapActivity;
import com.mivazo.activity.MyBlackListActivity;
import com.mivazo.activity.MyCollectActivity;
import com.mivazo.activity.OrderInformationBActivity;
import com.mivazo.activity.PersonActivity;
import com.mivazo.activity.PersonCActivity;
import com.mivazo.activity.SearchActivity;
import com.mivazo.widget.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;

/** Profiles and contacts: view a profile (J3), blacklist (J19), favourites (J20), calls (J21), edit my profile (J22). */
public class ProfileTest extends AppTest {

	/**
	 * The address given to each household registered here: four parts joined by dashes.
	 */
	private static final String HOME = "天津市-河西区-友谊新村-1号楼";

	// J3: an A taps a recycler on the map and sees its counts and price list
	@Test
	public void recyclerProfileFromMarker() throws Exception {
		registerHere("13930000001", "A", "username", "孙先生", "address", HOME);
		// login returns the map screen that the rest of the test clicks on.
		MapActivity map = login("13930000001", "123456");
		// Marker 2 is a seeded recycler, whose profile opens on the counts asserted below.
		click(marker(map, "2"));
		PersonActivity person = next(PersonActivity.class);
		waitForText(person, "回收记录：36次");
		assertTrue(shows(person, "李师傅") && shows(person, "TJ1002") && shows(person, "好评：9.0") && shows(person, "参考价格"));
		// The price list is a web page; the shadow only records its address, so page fetches the
		// text separately.
		String prices = shadowOf((WebView) person.findViewById(R.id.webView)).getLastLoadedUrl();
		// The address carries the uid of the recycler whose marker was tapped.
		assertEquals(BackendServer.HOST + "info/category?uid=2", prices);
		assertTrue(page(prices).contains("报纸 0.8 元/公斤"));
	}

	// J3: an A opens its own profile from the menu's head and sees its trade records
	@Test
	public void ownTradeRecordsFromMenuHead() throws Exception {
		String a = registerHere("13930000002", "A", "username", "钱女士", "address", HOME);
		String b = registerHere("13930000012", "B1", "username", "周师傅", "sex", "男");
		// The order names b by its recycler number, so uid 12 would give TJ1012, tying the order
		// to b alone.
		JSONObject order = post("order/submit", "submit.uid", a, "recycleNo", "TJ" + (1000 + Long.parseLong(b))).getJSONObject("data");
		post("order/accept", "uid", b, "order", order.getString("id"));
		// Once both sides have finished it, the order counts as one trade on the household's
		// profile.
		post("order/finish", "uid", a, "order", order.getString("id"));
		post("order/finish", "uid", b, "order", order.getString("id"));
		MapActivity map = login("13930000002", "123456");
		// The menu's head opens the user's own profile, through the same activity a tapped marker
		// uses.
		click(map, R.id.head_layout);
		PersonActivity person = next(PersonActivity.class);
		waitForText(person, "交易次数：1次");
		assertTrue(shows(person, "钱女士") && shows(person, "周师傅") && shows(person, "订单号:" + order.getString("orderNo")) && shows(person, "交易记录"));
	}

	// J3: a B3 taps a scrap station (C) on the map, then opens its own company page from the menu's head
	@Test
	public void stationAndCompanyProfiles() throws Exception {
		registerHere("13930000005", "B3", "company_name", "滨河物业有限公司", "company_type", "物业", "address", "天津市-河西区-友谊路1号");
		MapActivity map = login("13930000005", "123456");
		// Marker 7 is a seeded station, which opens the C profile screen rather than the recycler
		// one.
		click(marker(map, "7"));
		PersonCActivity station = next(PersonCActivity.class);
		waitForText(station, "河西再生资源回收站");
		// The station page shows payment terms and no company type.
		assertTrue(shows(station, "废品站资料") && shows(station, "现金") && shows(station, "日结") && !shows(station, "物业"));
		click(map, R.id.head_layout);
		// The B3's own page uses the same activity, this time with the company section.
		PersonCActivity company = next(PersonCActivity.class);
		waitForText(company, "滨河物业有限公司");
		assertTrue(shows(company, "单位资料") && shows(company, "物业") && shows(company, "13930000005"));
	}

	// J19: blacklist a recycler from its profile, find it in the blacklist, take it out again
	@Test
	public void blacklistAndRemove() throws Exception {
		registerHere("13930000003", "A", "username", "吴先生", "address", HOME);
		MapActivity map = login("13930000003", "123456");
		click(marker(map, "3"));
		PersonActivity person = next(PersonActivity.class);
		// Waiting for the count makes sure the profile has loaded, which the blacklist icon needs,
		// as the next test shows.
		waitForText(person, "回收记录：12次");
		click(person, R.id.iv_blackList);
		assertTrue(shows(person, "您确定要将该用户拉入黑名单吗？"));
		// The dialog's confirm button is found by its text.
		clickText(person, "确定");
		waitForToastShown("已拉入黑名单");
		// Blacklisting hides the profile's bar of order actions.
		waitFor("the order bar to hide", () -> person.findViewById(R.id.ly_oper_A).getVisibility() == View.GONE);
		click(map, R.id.blacklist_layout);
		MyBlackListActivity list = next(MyBlackListActivity.class);
		waitForText(list, "王师傅 (TJ1003)");
		clickText(list, "移出黑名单");
		assertTrue(shows(list, "您确定要将改用户移出黑名单吗？"));
		clickText(list, "确定");
		waitForToastShown("已移出黑名单");
		// Removing the only entry empties the list, which brings a second toast.
		waitForToastShown("您还没有添加黑名单！");
		assertTrue(!shows(list, "王师傅 (TJ1003)"));
	}

	// J19: the blacklist icon refuses while the profile has not loaded
	@Test
	public void blacklistNeedsLoadedProfile() throws Exception {
		registerHere("13930000013", "A", "username", "郑先生", "address", HOME);
		MapActivity map = login("13930000013", "123456");
		click(marker(map, "3"));
		// Cut here so the profile's data never arrives.
		BackendServer.useAsProxy(1); // the network goes down
		PersonActivity person = next(PersonActivity.class);
		waitForToastShown("服务器出现问题");
		click(person, R.id.iv_blackList);
		// Without loaded data the icon refuses at once, with no confirmation dialog.
		assertEquals("获取数据失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(!shows(person, "您确定要将该用户拉入黑名单吗？"));
	}

	// J20: a favourite is added from its profile, listed, opens its profile, and is deleted
	@Test
	public void favouriteAddedListedOpenedAndDeleted() throws Exception {
		registerHere("13930000004", "A", "username", "冯先生", "address", HOME);
		MapActivity map = login("13930000004", "123456");
		click(marker(map, "4"));
		PersonActivity profile = next(PersonActivity.class);
		waitForText(profile, "回收记录：58次");
		tap(profile, R.id.iv_right_uncollected);
		waitForToastShown("收藏成功");
		// The collected icon replaces the uncollected one once the favourite is saved.
		waitFor("the collected icon", () -> profile.findViewById(R.id.iv_right_collected).isShown());
		click(map, R.id.favorites_layout);
		MyCollectActivity list = next(MyCollectActivity.class);
		waitForText(list, "赵师傅 (TJ1004)");
		// A favourites row opens the same profile screen.
		clickText(list, "赵师傅 (TJ1004)");
		PersonActivity person = next(PersonActivity.class);
		waitForText(person, "回收记录：58次");
		// The delete icon is tapped on the list, which still takes input while the profile is
		// open.
		tap(list, R.id.iv_delete);
		assertTrue(shows(list, "您确定要删除该用户吗？"));
		clickText(list, "确定");
		waitForToastShown("已取消收藏");
		// Deleting the only favourite empties the list, hence the second toast.
		waitForToastShown("暂无收藏!");
		assertTrue(!shows(list, "赵师傅 (TJ1004)"));
	}

	// J19, J20: a pull that the server refuses ends, and one that the network fails keeps the rows
	@Test
	public void listPullsEndWhenRefusedAndKeepTheRowsWhenTheNetworkFails() throws Exception {
		String a = registerHere("13930000017", "A", "username", "韩先生", "address", HOME);
		// Each list gets one entry seeded through the backend: recycler 2 as a favourite, recycler
		// 3 on the blacklist.
		post("user/addBlackOrFavour", "uid", a, "beAddUser", "2", "type", "collect");
		post("user/addBlackOrFavour", "uid", a, "beAddUser", "3", "type", "black");
		MapActivity map = login("13930000017", "123456");
		click(map, R.id.favorites_layout);
		MyCollectActivity collect = next(MyCollectActivity.class);
		waitForText(collect, "李师傅 (TJ1002)");
		click(map, R.id.blacklist_layout);
		MyBlackListActivity black = next(MyBlackListActivity.class);
		waitForText(black, "王师傅 (TJ1003)");
		// The same checks run on both lists, one after the other.
		for (Activity list : new Activity[] { collect, black }) {
			startBackend(); // a new backend, which knows no such user
			ViewGroup pull = list.findViewById(R.id.pull_v);
			pullUp(pull);
			waitForToast("用户不存在");
			// A refused pull must not leave the footer loading.
			assertFalse(visibleTexts(pull).contains("正在加载..."));
			BackendServer.useAsProxy(1); // the network goes down
			pullUp(pull);
			waitForToast("服务器出现问题");
			// The row seeded for this list survives the network failure.
			assertTrue(shows(list, list == collect ? "李师傅 (TJ1002)" : "王师傅 (TJ1003)"));
		}
	}

	// J21: call a recycler from its profile
	@Test
	public void callRecyclerFromProfile() throws Exception {
		registerHere("13930000006", "A", "username", "陈先生", "address", HOME);
		MapActivity map = login("13930000006", "123456");
		click(marker(map, "2"));
		PersonActivity person = next(PersonActivity.class);
		waitForText(person, "回收记录：36次");
		// On this screen, this button asks to call the recycler.
		click(person, R.id.btn_pullTo_black_area);
		assertTrue(shows(person, "您确定要联系此用户吗？"));
		// The phone number serves as the dialog's confirm button.
		clickText(person, "13800000002");
		// ACTION_CALL places the call directly rather than opening the dialer.
		assertCall(Intent.ACTION_CALL, "tel:13800000002");
	}

	// J21: a recycler without a price list cannot be called
	@Test
	public void callRecyclerNeedsPriceList() throws Exception {
		String a = registerHere("13930000014", "A", "username", "褚先生", "address", HOME);
		// A fresh recycler with no categories, so it has no price list.
		String b = registerHere("13930000015", "B1", "username", "卫师傅");
		// Made a favourite so its profile can be reached from the list.
		post("user/addBlackOrFavour", "uid", a, "beAddUser", b, "type", "collect");
		MapActivity map = login("13930000014", "123456");
		click(map, R.id.favorites_layout);
		MyCollectActivity list = next(MyCollectActivity.class);
		// Its label uses the recycler number, TJ followed by 1000 plus its uid.
		waitForText(list, "卫师傅 (TJ" + (1000 + Long.parseLong(b)) + ")");
		clickText(list, "卫师傅 (TJ" + (1000 + Long.parseLong(b)) + ")");
		PersonActivity person = next(PersonActivity.class);
		waitForText(person, "该回收商暂未更新价格表");
		click(person, R.id.btn_pullTo_black_area);
		// The refusal appears instead of the call confirmation.
		assertTrue(shows(person, "抱歉！由于该回收商没有价格表,您不能联系该回收商！") && !shows(person, "您确定要联系此用户吗？"));
		// Nothing was started, so the queue is empty.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// J21: call customer service from the menu, with a SIM card
	@Test
	public void callCustomerService() throws Exception {
		registerHere("13930000007", "A", "username", "蒋先生", "address", HOME);
		MapActivity map = login("13930000007", "123456");
		// Set before the click so the SIM check sees a ready card.
		sim(TelephonyManager.SIM_STATE_READY);
		click(map, R.id.connection_layout);
		assertTrue(shows(map, "您确定要拨打客服电话吗？"));
		// The hotline number serves as the dialog's confirm button.
		clickText(map, "400-0123-456");
		assertCall(Intent.ACTION_CALL, "tel:400-0123-456");
	}

	// J21: without a SIM card no call is placed
	@Test
	public void callCustomerServiceNeedsSim() throws Exception {
		registerHere("13930000016", "A", "username", "沈先生", "address", HOME);
		MapActivity map = login("13930000016", "123456");
		// With no SIM, confirming shows a toast instead of calling.
		sim(TelephonyManager.SIM_STATE_ABSENT);
		click(map, R.id.connection_layout);
		clickText(map, "400-0123-456");
		assertEquals("手机无SIM卡！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// J21: a recycler dials the customer of an order it took
	@Test
	public void dialCustomerFromOrder() throws Exception {
		String a = registerHere("13930000017", "A", "username", "韩女士", "address", HOME);
		String b = registerHere("13930000018", "B1", "username", "杨师傅");
		// Submitted straight to b's recycler number and accepted by b, so the order belongs to b.
		String order = post("order/submit", "submit.uid", a, "recycleNo", "TJ" + (1000 + Long.parseLong(b))).getJSONObject("data").getString("id");
		post("order/accept", "uid", b, "order", order);
		login("13930000018", "123456");
		// Opened straight on the order through its id extra.
		OrderInformationBActivity detail = launch(OrderInformationBActivity.class, new Intent().putExtra("id", order));
		waitForText(detail, "13930000017");
		click(detail, R.id.btn_call);
		// Unlike the profile call, ACTION_DIAL only opens the dialer with the number filled in.
		assertCall(Intent.ACTION_DIAL, "tel:13930000017");
	}

	// J22: an A fills in its profile: area from the wheel, community from the search, the detail address
	@Test
	public void editProfileA() throws Exception {
		String uid = registerHere("13930000008", "A", "username", "朱先生", "age", "30");
		MapActivity map = login("13930000008", "123456");
		click(map, R.id.personal_data_layout);
		EditPersonAinformation edit = next(EditPersonAinformation.class);
		// Choosing male up front keeps the sex check from stopping the save.
		edit.findViewById(R.id.radioMale).performClick();
		click(edit, R.id.ly_address);
		// Dragging by -2 moves the area wheel's selection by two entries, landing on the district
		// asserted below.
		drag((WheelView) edit.findViewById(R.id.area_wheel_v), -2);
		// Touching the confirm button writes the wheel's choice into the area field.
		touch(edit.findViewById(R.id.ok_xt));
		assertEquals("河西区", text(edit, R.id.tv_area));
		click(edit, R.id.et_partment);
		SearchActivity search = next(SearchActivity.class);
		waitForText(search, "友谊新村");
		clickText(search, "友谊新村");
		// Robolectric does not hand the search's result back, so its result code and intent are
		// passed to the edit screen by hand.
		shadowOf(edit).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertEquals("友谊新村", text(edit, R.id.et_partment));
		type(edit, R.id.et_detial_address, "5号楼1门101");
		click(edit, R.id.btn_save);
		waitForToastShown("修改成功！");
		// The saved address joins city, district, community and detail with dashes, both in memory
		// and on the backend.
		assertEquals("天津-河西区-友谊新村-5号楼1门101", CityMineApplication.user.getString("address"));
		assertEquals("201", CityMineApplication.user.getString("village"));
		assertEquals("天津-河西区-友谊新村-5号楼1门101", info(uid).getString("address"));
	}

	// J22: EditPersonA asks for every field, then for the sex
	@Test
	public void editProfileAChecks() throws Exception {
		registerHere("13930000019", "A", "username", "秦先生", "age", "30", "address", "天津-河西区-友谊新村-2号楼");
		MapActivity map = login("13930000019", "123456");
		click(map, R.id.personal_data_layout);
		EditPersonAinformation edit = next(EditPersonAinformation.class);
		// An emptied detail field leaves the form incomplete, which is checked before the sex.
		type(edit, R.id.et_detial_address, "");
		click(edit, R.id.btn_save);
		assertEquals("请将信息填写完整！", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.et_detial_address, "2号楼");
		click(edit, R.id.btn_save);
		// The form is now complete but no sex was chosen, so that check stops the save.
		assertEquals("请选择性别！", ShadowToast.getTextOfLatestToast());
	}

	// J22: EditPersonA shows the stored address, even with a "-" in its detail; a city-district area makes the city the search's province
	@Test
	public void editProfileAShowsItsStoredAddress() throws Exception {
		registerHere("13930000023", "A", "username", "金先生", "address", "天津市-河西区-友谊路20号");
		click(login("13930000023", "123456"), R.id.personal_data_layout);
		EditPersonAinformation edit = next(EditPersonAinformation.class);
		assertEquals("", text(edit, R.id.tv_city) + text(edit, R.id.et_detial_address)); // too short to show: the fields stay empty
		registerHere("13930000024", "A", "username", "魏先生", "address", "河北省-石家庄市-长安区-其他小区-3-201");
		click(login("13930000024", "123456"), R.id.personal_data_layout);
		edit = next(EditPersonAinformation.class);
		// A six-part address fills the five fields: its last two parts join with a dash as the
		// detail, so a dash inside the detail survives.
		assertEquals("河北省 石家庄市 长安区 其他小区 3-201", text(edit, R.id.tv_pro) + " " + text(edit, R.id.tv_city) + " " + text(edit, R.id.tv_area)
				+ " " + text(edit, R.id.et_partment) + " " + text(edit, R.id.et_detial_address));
		click(edit, R.id.ly_address);
		touch(edit.findViewById(R.id.ok_xt)); // 天津-和平区
		click(edit, R.id.et_partment);
		// With a city-level area, the city becomes the search's province.
		assertEquals("天津市", next(SearchActivity.class).getIntent().getStringExtra("province"));
	}

	// J22: a B1 changes its name and age
	@Test
	public void editProfileB() throws Exception {
		String uid = registerHere("13930000009", "B1", "username", "许师傅", "sex", "男", "age", "40");
		MapActivity map = login("13930000009", "123456");
		click(map, R.id.personal_data_layout);
		// A B1 is sent to its own edit screen.
		EditPersonBinformation edit = next(EditPersonBinformation.class);
		type(edit, R.id.et_name, "何师傅");
		type(edit, R.id.et_age, "41");
		click(edit, R.id.btn_save);
		waitForToastShown("修改成功！");
		// The name is kept as nick_name in the app's user, while the age is checked on the
		// backend.
		assertEquals("何师傅", CityMineApplication.user.getString("nick_name"));
		assertEquals("41", info(uid).getString("age"));
	}

	// J22: EditPersonB needs a name
	@Test
	public void editProfileBNeedsName() throws Exception {
		registerHere("13930000020", "B1", "username", "吕师傅", "sex", "男", "age", "40");
		MapActivity map = login("13930000020", "123456");
		click(map, R.id.personal_data_layout);
		EditPersonBinformation edit = next(EditPersonBinformation.class);
		// An emptied name is refused with a toast.
		type(edit, R.id.et_name, "");
		click(edit, R.id.btn_save);
		assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());
	}

	// J22: a B3 changes its company name; the address is geocoded
	@Test
	public void editProfileB3() throws Exception {
		String uid = registerHere("13930000010", "B3", "company_name", "海河物业有限公司", "address", "天津市-河西区-友谊路2号");
		MapActivity map = login("13930000010", "123456");
		click(map, R.id.personal_data_layout);
		EditPersonB3information edit = next(EditPersonB3information.class);
		// The detail field shows only the last part of the stored address.
		assertEquals("友谊路2号", text(edit, R.id.et_detial_address));
		type(edit, R.id.et_name, "海河物业集团");
		click(edit, R.id.btn_save);
		waitForToastShown("修改成功！");
		assertEquals("海河物业集团", CityMineApplication.user.getString("company_name"));
		assertEquals("海河物业集团", info(uid).getString("company_name"));
	}

	// J22: EditPersonB3 does not save an address the map cannot find
	@Test
	public void editProfileB3NeedsAddress() throws Exception {
		registerHere("13930000021", "B3", "company_name", "施工物业有限公司", "address", "天津市-河西区-友谊路3号");
		MapActivity map = login("13930000021", "123456");
		click(map, R.id.personal_data_layout);
		EditPersonB3information edit = next(EditPersonB3information.class);
		// An emptied detail leaves nothing for the map to find, so no save is made.
		type(edit, R.id.et_detial_address, "");
		click(edit, R.id.btn_save);
		assertEquals("抱歉！未能找到您输入的地址！", ShadowToast.getTextOfLatestToast());
	}

	// J22: a scrap station changes its name
	@Test
	public void editProfileC() throws Exception {
		// A C is stored with payment terms as well as the usual profile fields.
		String uid = registerHere("13930000011", "C", "username", "南开回收站", "sex", "男", "age", "50", "address", "天津市-南开区-鞍山西道1号",
				"pay_type", "现金", "pay_timeline", "日结");
		MapActivity map = login("13930000011", "123456");
		click(map, R.id.personal_data_layout);
		EditPersonCinformation edit = next(EditPersonCinformation.class);
		type(edit, R.id.et_name, "南开再生资源站");
		click(edit, R.id.btn_save);
		waitForToastShown("修改成功！");
		assertEquals("南开再生资源站", CityMineApplication.user.getString("nick_name"));
		// The backend keeps the name under username; the app's user keeps it under nick_name.
		assertEquals("南开再生资源站", info(uid).getString("username"));
	}

	// J22: EditPersonC needs an age
	@Test
	public void editProfileCNeedsAge() throws Exception {
		registerHere("13930000022", "C", "username", "红桥回收站", "sex", "男", "age", "50", "address", "天津市-红桥区-光荣道1号",
				"pay_type", "现金", "pay_timeline", "日结");
		MapActivity map = login("13930000022", "123456");
		click(map, R.id.personal_data_layout);
		EditPersonCinformation edit = next(EditPersonCinformation.class);
		// An emptied age is refused with its own toast.
		type(edit, R.id.et_age, "");
		click(edit, R.id.btn_save);
		assertEquals("年龄不能为空！", ShadowToast.getTextOfLatestToast());
	}

	private static void sim(int state) {
		// The shadow of the application's TelephonyManager holds the state that the app reads when
		// it checks the SIM.
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(state);
	}

	private static void assertCall(String action, String uri) {
		// Takes the next started activity off the queue; if none was started it is null, and the
		// checks below throw.
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Action and data together tell a direct call from a dial.
		assertEquals(action, call.getAction());
		assertEquals(uri, call.getDataString());
	}
}
