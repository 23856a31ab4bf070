// Stand-in for the app's backend server (www.recycle-app.example): in-memory JSON API reached through the JVM's HTTP proxy settings.
package stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves the app's HTTP API from memory, seeded by start from the backend-seed.json resource. Each
 * request's query and body parameters are merged, then handled under the object's lock, which
 * guards the per-request fields p and pushes that s, d, l and push use; pushes gathered during a
 * call are delivered through JPushInterface only after the response is sent. Uploaded images, img/
 * paths and the text and price pages are answered directly, other GETs get 404, and the rest go to
 * api, whose failures reply with state 0 and a code. Orders are found by their 1-based position in
 * orders.
 */
public class BackendServer implements HttpHandler {

	public static final String HOST = "http://www.recycle-app.example/";
	private static final double RADIUS = 5000;
	private static final int FINISH_POINTS = 10, EVALUATE_POINTS = 5;
	private static final String[] USER = { "uid", "type", "username", "telephone", "headImage", "no", "age", "address", "sex",
			"workTime", "latitude", "longitude", "pay_type", "pay_timeline", "company_area", "company_name", "company_property",
			"company_type", "company_fax", "company_ticket", "integration", "village", "macId", "acceptOrder",
			"IDCard_front_images", "IDCard_back_images", "IDCard_person_images", "car_images", "company_image" };
	private static final String[] EDIT = { "username", "sex", "age", "address", "workTime", "telephone", "company_name",
			"company_property", "company_type", "company_fax", "company_ticket", "company_area", "pay_type", "pay_timeline" };
	private static final String[] IMAGES = { "headImage", "IDCard_front_images", "IDCard_back_images", "IDCard_person_images",
			"car_images", "company_image" };
	private static final String[] ORDER = { "id", "orderNo", "status", "addTime", "pickTime", "pickAddress", "remark", "total",
			"finishTime", "acceptTime", "pushToAround", "latitude", "longitude", "raidus", "recycleItems", "score" };
	private static final Map<String, String> codes = new HashMap<String, String>();

	private HttpServer server;
	private ExecutorService pool;
	private final Random random = new Random();
	private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private JSONArray categories, villages, goodTypes, goods, news;
	private JSONObject texts;
	private final List<JSONObject> users = new ArrayList<JSONObject>(), orders = new ArrayList<JSONObject>(),
			prices = new ArrayList<JSONObject>(), turns = new ArrayList<JSONObject>(), feedbacks = new ArrayList<JSONObject>(),
			complaints = new ArrayList<JSONObject>(), exchanges = new ArrayList<JSONObject>();
	private final Map<String, Set<Long>> lists = new HashMap<String, Set<Long>>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final Set<String> verified = new HashSet<String>();
	private long nextUid = 1, nextPrice = 1;
	private byte[] placeholder;
	private Map<String, List<String>> p;
	private List<String[]> pushes;

	public static BackendServer start(int port) throws Exception {
		BackendServer b = new BackendServer();
		b.seed();
		b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		b.server.createContext("/", b);
		b.pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend-stand-in");
				t.setDaemon(true);
				return t;
			}
		});
		b.server.setExecutor(b.pool);
		b.server.start();
		return b;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** Sends this JVM's plain-http traffic (the app's requests) through the stand-in on port. */
	public static void useAsProxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** The last SMS code made for phone, or null: what the person reads on the phone. */
	public static synchronized String smsCode(String phone) {
		return codes.get(phone);
	}

	public static void main(String[] args) throws Exception {
		BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("backend stand-in on 127.0.0.1:" + b.port());
	}

	private void seed() throws Exception {
		InputStream in = BackendServer.class.getResourceAsStream("/backend-seed.json");
		JSONObject s = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		in.close();
		categories = s.getJSONArray("categories");
		villages = s.getJSONArray("villages");
		goodTypes = s.getJSONArray("goodTypes");
		goods = s.getJSONArray("goods");
		news = s.getJSONArray("news");
		texts = s.getJSONObject("texts");
		JSONArray us = s.getJSONArray("users");
		for (int i = 0; i < us.length(); i++) {
			JSONObject u = us.getJSONObject(i);
			JSONArray pr = (JSONArray) u.remove("prices");
			addUser(u);
			for (int j = 0; pr != null && j < pr.length(); j++)
				prices.add(new JSONObject().put("id", nextPrice++).put("uid", u.getLong("uid"))
						.put("category", pr.getJSONArray(j).getLong(0)).put("price", pr.getJSONArray(j).getDouble(1)));
		}
	}

	private void addUser(JSONObject u) throws Exception {
		for (String k : USER)
			if (!u.has(k))
				u.put(k, "");
		for (String k : new String[] { "latitude", "longitude", "integration", "village" })
			if (u.optString(k).length() == 0)
				u.put(k, 0);
		if (u.optString("acceptOrder").length() == 0)
			u.put("acceptOrder", 1);
		if (u.optLong("uid") == 0)
			u.put("uid", nextUid);
		nextUid = Math.max(nextUid, u.getLong("uid") + 1);
		placeB2(u);
		users.add(u);
	}

	// a B2 with a village stands at its village
	private void placeB2(JSONObject u) throws Exception {
		JSONObject v = find(villages, u.optLong("village"));
		if ("B2".equals(u.getString("type")) && v != null)
			u.put("latitude", v.getDouble("latitude")).put("longitude", v.getDouble("longitude"));
	}

	// whether the device position reported by the app moves this user on the map
	private boolean movable(JSONObject u) {
		String t = u.optString("type");
		return t.equals("B1") || t.equals("A") && u.optString("address").length() == 0 || t.equals("B2") && u.optInt("village") <= 0;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
		Map<String, List<String>> params = new HashMap<String, List<String>>();
		parse(params, ex.getRequestURI().getRawQuery());
		parse(params, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		byte[] out;
		List<String[]> sent;
		synchronized (this) {
			p = params;
			pushes = new ArrayList<String[]>();
			try {
				out = answer(ex, path);
			} catch (Exception e) {
				throw new IOException(e);
			}
			sent = pushes;
		}
		ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
		if (out != null)
			ex.getResponseBody().write(out);
		ex.close();
		for (String[] m : sent) {
			System.out.println("[backend] push to " + m[0] + ": " + m[2]);
			try {
				JPushInterface.deliver(m[0], m[1], m[2]);
			} catch (RuntimeException | LinkageError e) {
				System.out.println("[backend] push not delivered: " + e); // no app in this JVM
			}
		}
	}

	// an uploaded or placeholder image, a text page, or the JSON reply of an API call; null = not found
	private byte[] answer(HttpExchange ex, String path) throws Exception {
		String type = "application/json; charset=utf-8";
		byte[] out;
		if (images.containsKey(path)) {
			out = images.get(path);
			type = "image/jpeg";
		} else if (path.startsWith("img/")) {
			out = placeholder();
			type = "image/png";
		} else if (path.equals("info/text") || path.equals("news/detail")) {
			JSONObject n = find(news, l("id"));
			String text = path.equals("info/text") ? texts.optString(s("type")) : n == null ? "" : n.optString("content");
			out = ("<html><head><meta charset=\"utf-8\"></head><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=utf-8";
		} else if (path.equals("info/category") || path.equals("info/categoryEditAble")) {
			JSONObject u = user(l("uid"));
			if (u == null)
				return null;
			out = pricePage(u, path.endsWith("EditAble")).getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=utf-8";
		} else if (ex.getRequestMethod().equals("GET")) {
			return null;
		} else {
			JSONObject r;
			try {
				r = api(path);
			} catch (Fail f) {
				r = reply(0, f.getMessage(), new JSONObject()).put("code", f.code);
			} catch (Exception e) {
				e.printStackTrace();
				r = reply(0, "服务器错误: " + e, new JSONObject()).put("code", 2);
			}
			out = r.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		return out;
	}

	private static void parse(Map<String, List<String>> params, String s) throws IOException {
		if (s == null || s.length() == 0)
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
			if (!params.containsKey(k))
				params.put(k, new ArrayList<String>());
			params.get(k).add(i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	private JSONObject api(String path) throws Exception {
		switch (path) {
		case "map/around": {
			JSONObject me = user(l("uid"));
			double lat = d("latitude"), lon = d("longitude"), dist = d("distance") > 0 ? d("distance") : RADIUS;
			int limit = d("limit") > 0 ? (int) d("limit") : 1000;
			List<String> tags = new ArrayList<String>();
			for (String k : new String[] { "tag", "tag[]" })
				for (String v : p.containsKey(k) ? p.get(k) : new ArrayList<String>())
					for (String t : v.replaceAll("[\\[\\]\" ]", "").split(","))
						tags.add(t);
			JSONArray a = new JSONArray();
			for (JSONObject u : users)
				if (a.length() < limit && tags.contains(u.getString("type")) && u.optBoolean("online") && u != me
						&& !listed(me, "black", u) && dist(lat, lon, u) <= dist)
					a.put(userJson(u).put("distence", dist(lat, lon, u)));
			return ok(a);
		}
		case "type/queryType": {
			JSONArray a = new JSONArray();
			String no = s("no"), ids = s("catagory_id");
			JSONObject b = no.length() == 0 ? null : userBy("no", no);
			if (ids.length() > 0) {
				for (String id : ids.split(",")) {
					if (id.trim().length() == 0)
						continue;
					JSONObject c = need(find(categories, Long.parseLong(id.trim())), "品类不存在"), pr = b == null ? null : price(b, c.getLong("id"));
					a.put(new JSONObject().put("id", pr == null ? 0 : pr.getLong("id")).put("price", pr == null ? 0 : pr.getDouble("price"))
							.put("category", category(c)));
				}
			} else if (no.length() > 0) {
				for (JSONObject pr : prices)
					if (b != null && pr.getLong("uid") == b.getLong("uid"))
						a.put(new JSONObject().put("id", pr.getLong("id")).put("price", pr.getDouble("price"))
								.put("category", category(find(categories, pr.getLong("category")))));
			} else {
				long parent = l("parent_id");
				for (int i = 0; i < categories.length(); i++)
					if (categories.getJSONObject(i).getLong("parent_id") == parent)
						a.put(categories.getJSONObject(i));
			}
			return ok(a);
		}
		case "type/addCategoryToUser": {
			JSONArray in = new JSONArray(s("data"));
			Set<Long> done = new HashSet<Long>();
			for (int i = 0; i < in.length(); i++) {
				JSONObject e = in.getJSONObject(i);
				long uid = e.getLong("user.uid"), cid = e.getLong("category.id");
				need(user(uid), "用户不存在");
				need(find(categories, cid), "品类不存在");
				if (done.add(uid))
					for (int j = prices.size() - 1; j >= 0; j--)
						if (prices.get(j).getLong("uid") == uid)
							prices.remove(j);
				if (e.optString("price").trim().length() > 0)
					prices.add(new JSONObject().put("id", nextPrice++).put("uid", uid).put("category", cid)
							.put("price", Double.parseDouble(e.getString("price").trim())));
			}
			return ok("品类价格已提交", null);
		}
		case "user/info": {
			JSONObject me = user(l("uid")), u = need(user(l("queryUid")), "用户不存在");
			JSONObject j = userJson(u).put("collectFlag", listed(me, "collect", u)).put("blackFlag", listed(me, "black", u))
					.put("distence", dist(d("latitude"), d("longitude"), u));
			int count = 0;
			for (JSONObject pr : prices)
				if (pr.getLong("uid") == u.getLong("uid"))
					count++;
			JSONArray mine = new JSONArray();
			for (int i = orders.size() - 1; i >= 0; i--)
				if (orders.get(i).getLong("submitUid") == u.getLong("uid") && !deleted(orders.get(i), u))
					mine.put(orderJson(orders.get(i), null));
			return ok(new JSONObject().put("user", j).put("categoryCount", count).put("order", mine));
		}
		case "validcode/sendSms": {
			String phone = s("mobile");
			if (!phone.matches("1\\d{10}"))
				throw new Fail(2, "请输入正确的手机号");
			if (s("type").equals("1") && userBy("telephone", phone) != null)
				throw new Fail(2, "该手机号已注册");
			if (s("type").equals("0") && userBy("telephone", phone) == null)
				throw new Fail(2, "该手机号尚未注册");
			String code = String.valueOf(100000 + random.nextInt(900000));
			synchronized (BackendServer.class) {
				codes.put(phone, code);
			}
			System.out.println("[backend] SMS to " + phone + ": 验证码 " + code);
			return ok("验证码已发送", null);
		}
		case "validcode/validSmsCode": {
			if (!s("validCode").equals(smsCode(s("mobile"))))
				throw new Fail(2, "验证码错误或已过期");
			verified.add(s("mobile"));
			return ok("验证成功", null);
		}
		case "user/register": {
			String phone = s("telephone"), type = s("type");
			if (phone.length() == 0 || s("password").length() < 6 || !type.matches("A|B1|B2|B3|C"))
				throw new Fail(2, "注册信息不完整");
			if (userBy("telephone", phone) != null)
				throw new Fail(2, "该手机号已注册");
			JSONObject u = new JSONObject().put("type", type).put("password", s("password"));
			for (String k : EDIT)
				u.put(k, s(k));
			for (String k : IMAGES)
				u.put(k, image(s(k)));
			u.put("latitude", d("latitude")).put("longitude", d("longitude")).put("village", (int) d("village"));
			addUser(u);
			if (type.startsWith("B") && !type.equals("B3"))
				u.put("no", "TJ" + (1000 + u.getLong("uid")));
			return ok(type.equals("A") ? "注册成功" : "用户信息提交成功，请等待信息审核！", new JSONObject().put("uid", u.getLong("uid")));
		}
		case "user/loginCheck": {
			String name = s("username");
			JSONObject u = userBy("telephone", name);
			if (u == null && name.length() > 0)
				u = userBy("no", name);
			if (u == null || !u.getString("password").equals(s("password")))
				throw new Fail(2, "用户名或密码错误");
			u.put("macId", s("macId")).put("loggedIn", true).put("online", true).put("loginTime", now());
			moveTo(u);
			return ok("登录成功", userJson(u));
		}
		case "user/isLogin": {
			JSONObject u = user(l("uid"));
			int state = u == null || !u.optBoolean("loggedIn") ? -1 : mac(u.getString("macId")).equals(mac(s("macId"))) ? 1 : 0;
			return ok(new JSONObject().put("loginState", state).put("loginDate", u == null ? "" : u.optString("loginTime")));
		}
		case "map/reportLocation": {
			JSONObject u = need(user(l("uid")), "用户不存在");
			if (u.optBoolean("loggedIn") && !mac(u.getString("macId")).equals(mac(s("macId"))))
				return ok("该账号已在其他设备登录", null); // a phone that no longer holds the login changes nothing
			moveTo(u);
			u.put("online", s("locationStatus").equals("1"));
			if (s("loginOut").equals("0"))
				u.put("loggedIn", false).put("online", false);
			return ok("位置已更新", null);
		}
		case "user/forgetPassword": {
			JSONObject u = need(userBy("telephone", s("telephone")), "该手机号尚未注册");
			if (!verified.remove(s("telephone")))
				throw new Fail(2, "请先验证手机号");
			if (s("password").length() < 6)
				throw new Fail(2, "密码长度不能小于6位");
			u.put("password", s("password"));
			return ok("新密码设置成功", null);
		}
		case "user/updateUserInfo": {
			JSONObject u = need(user(l("uid")), "用户不存在");
			if (s("telephone").length() > 0 && userBy("telephone", s("telephone")) != null && userBy("telephone", s("telephone")) != u)
				throw new Fail(2, "该手机号已被使用");
			for (String k : EDIT)
				if (s(k).length() > 0)
					u.put(k, s(k));
			if (s("village").length() > 0)
				u.put("village", (int) d("village"));
			if (d("latitude") != 0 || d("longitude") != 0)
				u.put("latitude", d("latitude")).put("longitude", d("longitude"));
			placeB2(u);
			return ok("修改成功", null);
		}
		case "user/switchAcceptOrderState":
			need(user(l("uid")), "用户不存在").put("acceptOrder", (int) d("acceptOrder"));
			return ok(d("acceptOrder") == 1 ? "已恢复接单" : "已停止接单", null);
		case "user/addBlackOrFavour":
		case "user/deleteBlackOrFavour": {
			JSONObject u = need(user(l("uid")), "用户不存在");
			boolean add = path.equals("user/addBlackOrFavour"), black = s("type").equals("black");
			JSONObject t = need(user(l(add ? "beAddUser" : "beDeleteUser")), "用户不存在");
			if (!black && !s("type").equals("collect"))
				throw new Fail(2, "类型错误");
			if (add) {
				if (!black && listed(u, "black", t))
					throw new Fail(2, "该用户在您的黑名单中");
				list(u, s("type")).add(t.getLong("uid"));
				if (black)
					list(u, "collect").remove(t.getLong("uid"));
			} else
				list(u, s("type")).remove(t.getLong("uid"));
			return ok(add ? black ? "已拉入黑名单" : "收藏成功" : black ? "已移出黑名单" : "已取消收藏", null);
		}
		case "user/blackOrFavourList": {
			JSONObject u = need(user(l("uid")), "用户不存在");
			List<JSONObject> r = new ArrayList<JSONObject>();
			for (long id : list(u, s("type")))
				r.add(userJson(user(id)));
			Collections.reverse(r);
			return ok(page(r));
		}
		case "user/getIntegral":
			return ok(new JSONObject().put("integral", need(user(l("uid")), "用户不存在").getInt("integration")));
		case "user/sharePlusScore": {
			JSONObject u = need(user(l("uid")), "用户不存在");
			u.put("integration", u.getInt("integration") + (int) d("score"));
			return ok("分享成功", new JSONObject().put("integral", u.getInt("integration")));
		}
		case "order/submit": {
			JSONObject a = need(user(l("submit.uid")), "用户不存在"), b = null;
			if (!a.getString("type").equals("A"))
				throw new Fail(2, "只有个人用户可以发布订单");
			if (s("recycleNo").length() > 0) {
				b = need(userBy("no", s("recycleNo")), "回收商不存在");
				if (b.getInt("acceptOrder") != 1)
					throw new Fail(1, "此回收商目前暂停接单，请选择其他回收商");
			}
			double lat = d("latitude"), lon = d("longitude");
			if (lat == 0 && lon == 0) {
				lat = a.getDouble("latitude");
				lon = a.getDouble("longitude");
			}
			if (lat == 0 && lon == 0)
				throw new Fail(2, "无法获取您的位置");
			JSONArray items = new JSONArray(), in = new JSONArray(s("items").length() == 0 ? "[]" : s("items"));
			for (int i = 0; i < in.length(); i++) {
				JSONObject it = in.getJSONObject(i);
				long cid = it.has("category") ? it.getJSONObject("category").getLong("id") : it.getLong("id");
				items.put(new JSONObject().put("category", category(need(find(categories, cid), "品类不存在")))
						.put("count", it.optString("count", "1")).put("price", it.optDouble("price", 0)));
			}
			long id = orders.size() + 1;
			JSONObject o = new JSONObject().put("id", id).put("orderNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id)
					.put("status", "start").put("addTime", now()).put("pickTime", s("pickTime")).put("pickAddress", s("pickAddress"))
					.put("remark", s("remark")).put("total", 0).put("finishTime", "").put("acceptTime", "").put("pushToAround", b == null)
					.put("latitude", lat).put("longitude", lon).put("raidus", d("raidus") > 0 ? d("raidus") : RADIUS).put("recycleItems", items)
					.put("score", 0).put("submitUid", a.getLong("uid")).put("acceptUid", 0).put("needUid", b == null ? 0 : b.getLong("uid"))
					.put("deleted", new JSONArray());
			orders.add(o);
			pushOrder(o);
			return ok("订单发布成功", orderJson(o, null));
		}
		case "order/detail":
			return ok(orderJson(order(l("order")), null));
		case "order/accept": {
			JSONObject b = need(user(l("uid")), "用户不存在"), o = order(l("order")), a = user(o.getLong("submitUid"));
			boolean won = o.getString("status").equals("start") && b.getString("type").matches("B1|B2") && !listed(a, "black", b)
					&& (o.getBoolean("pushToAround") || o.getLong("needUid") == b.getLong("uid"));
			if (won) {
				double total = d("total");
				if (total <= 0) {
					JSONArray items = o.getJSONArray("recycleItems");
					for (int i = 0; i < items.length(); i++) {
						JSONObject it = items.getJSONObject(i), pr = price(b, it.getJSONObject("category").getLong("id"));
						if (pr != null)
							it.put("price", pr.getDouble("price")); // the recycler's own price applies
						total += it.getDouble("price") * it.optDouble("count", 0);
					}
				}
				o.put("status", "processing").put("acceptUid", b.getLong("uid")).put("acceptTime", now()).put("total", total);
				push(a, "acceptOrder", "回收商已接单", new JSONObject().put("id", o.getLong("id")).put("accept_phone", b.getString("telephone"))
						.put("accept_username", b.getString("username")).put("accept_no", b.getString("no"))
						.put("distence", dist(o.getDouble("latitude"), o.getDouble("longitude"), b)).put("accept_time", o.getString("acceptTime")));
			}
			return ok(won ? "接单成功" : "手慢了，此订单已被别人抢走", new JSONObject().put("success", won));
		}
		case "order/cancel": {
			JSONObject o = order(l("order"));
			if (o.getLong("submitUid") != l("uid"))
				throw new Fail(2, "只能取消自己的订单");
			if (!o.getString("status").matches("start|processing"))
				throw new Fail(2, "订单当前状态不能取消");
			o.put("status", "finish_cancel");
			push(user(o.getLong(o.getLong("acceptUid") != 0 ? "acceptUid" : "needUid")), "cancelOrder", "订单已被取消",
					new JSONObject().put("id", o.getLong("id")));
			return ok("订单已取消", null);
		}
		case "order/resend": {
			JSONObject o = order(l("order")), b = user(o.getLong("needUid"));
			if (!o.getString("status").equals("finish_cancel"))
				throw new Fail(2, "订单当前状态不能重新发送");
			if (b != null && b.getInt("acceptOrder") != 1)
				throw new Fail(1, "此回收商目前暂停接单，请选择其他回收商");
			if (d("latitude") != 0 || d("longitude") != 0)
				o.put("latitude", d("latitude")).put("longitude", d("longitude"));
			if (d("raidus") > 0)
				o.put("raidus", d("raidus"));
			o.put("status", "start").put("acceptUid", 0).put("acceptTime", "").put("total", 0).put("addTime", now());
			pushOrder(o);
			return ok("订单已重新发送", null);
		}
		case "order/finish": {
			JSONObject o = order(l("order")), a = user(o.getLong("submitUid")), b = user(o.getLong("acceptUid"));
			String st = o.getString("status");
			if (l("uid") == o.getLong("submitUid") && st.equals("processing")) {
				o.put("status", "afinish");
				return ok("已确认完成", null);
			}
			if (b == null || l("uid") != o.getLong("acceptUid") || !st.matches("processing|afinish"))
				throw new Fail(2, "订单当前状态不能完成");
			if (st.equals("processing"))
				throw new Fail(2, "请等待客户确认后，方可确认收货");
			o.put("status", "finish").put("finishTime", now());
			a.put("integration", a.getInt("integration") + FINISH_POINTS).put("tradecount", a.optInt("tradecount") + 1);
			b.put("integration", b.getInt("integration") + FINISH_POINTS).put("recycleTimes", b.optInt("recycleTimes") + 1);
			push(a, "finishOrder", "对方已确认收货", new JSONObject().put("id", o.getLong("id")));
			return ok("已确认收货", null);
		}
		case "order/evaluateScore": {
			JSONObject o = order(l("id")), a = user(o.getLong("submitUid")), b = user(o.getLong("acceptUid"));
			if (!o.getString("status").equals("finish"))
				throw new Fail(2, "该订单不能评价");
			double score = Math.max(0, Math.min(10, d("score")));
			o.put("status", "evaluate").put("score", score);
			b.put("scoreSum", b.optDouble("scoreSum", 0) + score).put("scoreN", b.optInt("scoreN") + 1);
			a.put("integration", a.getInt("integration") + EVALUATE_POINTS);
			return ok("评价成功", null);
		}
		case "order/delete": {
			JSONObject u = need(user(l("uid")), "用户不存在"), o = order(l("order"));
			if (!group(o).equals("finish"))
				throw new Fail(2, "未完成的订单不能删除");
			o.getJSONArray("deleted").put(u.getLong("uid"));
			return ok("删除成功", null);
		}
		case "order/my": {
			JSONObject u = need(user(l("uid")), "用户不存在");
			List<JSONObject> r = new ArrayList<JSONObject>();
			for (int i = orders.size() - 1; i >= 0; i--) {
				JSONObject o = orders.get(i);
				if (mine(o, u) && !deleted(o, u) && (s("status").equals("all") || s("status").equals(group(o))))
					r.add(orderJson(o, u));
			}
			return ok(new JSONObject().put("data", page(r)));
		}
		case "order/notFinished": {
			JSONObject u = need(user(l("uid")), "用户不存在");
			int count = 0;
			for (JSONObject o : orders)
				if (mine(o, u) && !group(o).equals("finish"))
					count++;
			return ok(new JSONObject().put("orderCount", count));
		}
		case "order/pushToB": {
			JSONObject a = need(user(l("uid")), "用户不存在");
			List<JSONObject> r = new ArrayList<JSONObject>();
			for (JSONObject u : users)
				if (takes(u) && !listed(a, "black", u) && dist(a.getDouble("latitude"), a.getDouble("longitude"), u) <= RADIUS)
					r.add(userJson(u));
			return ok(new JSONObject().put("data", page(r)));
		}
		case "info/feedback":
			if (s("content").length() == 0)
				throw new Fail(2, "请输入内容");
			feedbacks.add(new JSONObject().put("uid", l("submit.uid")).put("content", s("content")).put("addTime", now()));
			return ok("提交成功", null);
		case "info/complaint":
			if (s("content").length() == 0)
				throw new Fail(2, "请选择投诉内容");
			complaints.add(new JSONObject().put("uid", l("complaint.uid")).put("target", l("target.uid")).put("order", l("order.id"))
					.put("content", s("content")).put("status", s("status")).put("addTime", now()));
			return ok("投诉成功", null);
		case "info/informationList": {
			List<JSONObject> r = new ArrayList<JSONObject>();
			for (int i = 0; i < news.length(); i++)
				r.add(new JSONObject(news.getJSONObject(i), new String[] { "id", "title", "summary", "thumbnailURL" })
						.put("contentURL", "news/detail"));
			return ok(new JSONObject().put("data", page(r)));
		}
		case "info/queryInfo":
			if (!texts.has(s("type")))
				throw new Fail(2, "没有该信息");
			return ok(new JSONObject().put("URL", HOST + "info/text?type=" + s("type")));
		case "integration/typeList":
			return ok(goodTypes);
		case "integration/goodList": {
			List<JSONObject> r = new ArrayList<JSONObject>();
			for (int i = 0; i < goods.length(); i++)
				if (s("typeId").length() == 0 || goods.getJSONObject(i).getLong("typeId") == l("typeId"))
					r.add(goods.getJSONObject(i));
			return ok(page(r));
		}
		case "integration/goodDetail":
			return ok(need(find(goods, l("id")), "商品不存在"));
		case "integration/exchange": {
			JSONObject u = need(user(l("submit_uid")), "用户不存在"), g = need(find(goods, l("goodId")), "商品不存在");
			if (u.getInt("integration") < g.getInt("intePrice"))
				throw new Fail(2, "积分不足");
			u.put("integration", u.getInt("integration") - g.getInt("intePrice"));
			exchanges.add(new JSONObject().put("uid", u.getLong("uid")).put("goodId", g.getLong("id")).put("addTime", now()));
			return ok("兑换成功", new JSONObject().put("integration", u.getInt("integration")));
		}
		case "geo/villages/list": {
			JSONArray a = new JSONArray();
			String dis = s("district");
			for (int i = 0; i < villages.length(); i++) {
				JSONObject v = villages.getJSONObject(i);
				if ((dis.length() == 0 || v.getString("district").startsWith(dis.replaceFirst("[区县]$", "")))
						&& v.getString("villageName").contains(s("key")))
					a.put(v);
			}
			return ok(a);
		}
		case "userTurnCate/add": {
			JSONObject u = need(user(l("uid")), "用户不存在");
			if (!u.getString("type").matches("B1|B2") || !s("turnCate").matches("B1|B2") || s("turnCate").equals(u.getString("type")))
				throw new Fail(2, "不能变更为该身份");
			if (s("turnCate").equals("B2") && find(villages, l("villageId")) == null)
				throw new Fail(2, "请选择服务小区");
			if (turn(u) != null && turn(u).getInt("passVerify") == 1)
				throw new Fail(2, "您的申请正在审核中");
			turns.add(new JSONObject().put("uid", u.getLong("uid")).put("turnCate", s("turnCate")).put("villageId", l("villageId"))
					.put("passVerify", 1).put("addTime", now()));
			return ok("变更成功，请等待后台审核！", null);
		}
		case "userTurnCate/list": {
			JSONObject t = turn(need(user(l("uid")), "用户不存在"));
			return ok(t == null ? new JSONObject().put("passVerify", 0) : t);
		}
		}
		throw new Fail(2, "接口不存在: " + path);
	}

	/**
	 * The page of a user's prices: as a list (the profile's 参考价格), or as a form with a box for each category that has no
	 * sub-categories, whose showConfirm() sends the prices as the app's type/addCategoryToUser call does and tells the screen.
	 */
	private String pricePage(JSONObject u, boolean edit) throws Exception {
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\">");
		if (edit)
			b.append("<script>function showConfirm() {\n if (!confirm('确定提交价格吗？')) return;\n var data = [], boxes = document.getElementsByTagName('input');\n")
					.append(" for (var i = 0; i < boxes.length; i++)\n  data.push({'user.uid': '").append(u.getLong("uid"))
					.append("', 'category.id': boxes[i].name, 'price': boxes[i].value});\n var x = new XMLHttpRequest();\n")
					.append(" x.open('POST', '/type/addCategoryToUser', false);\n x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');\n")
					.append(" x.send('state=1&data=' + encodeURIComponent(JSON.stringify(data)));\n var r = JSON.parse(x.responseText);\n")
					.append(" if (r.state == 1) WebInterface.submitCategoryFinish(); else alert(r.msg);\n}</script>");
		b.append("</head><body>");
		for (int i = 0; i < categories.length(); i++) {
			JSONObject c = categories.getJSONObject(i), pr = price(u, c.getLong("id"));
			boolean parent = false;
			for (int j = 0; j < categories.length(); j++)
				parent |= categories.getJSONObject(j).getLong("parent_id") == c.getLong("id");
			if (edit && !parent)
				b.append("<p>").append(c.getString("name")).append(" <input name=\"").append(c.getLong("id")).append("\" value=\"")
						.append(pr == null ? "" : String.valueOf(pr.getDouble("price"))).append("\"> 元/").append(c.getString("unit")).append("</p>");
			else if (!edit && pr != null)
				b.append("<p>").append(c.getString("name")).append(" ").append(pr.getDouble("price")).append(" 元/").append(c.getString("unit")).append("</p>");
		}
		return b.append("</body></html>").toString();
	}

	private void pushOrder(JSONObject o) throws Exception {
		JSONObject a = user(o.getLong("submitUid")), data = new JSONObject().put("id", o.getLong("id")).put("qiangdan", o.getBoolean("pushToAround"));
		for (JSONObject u : users)
			if (o.getBoolean("pushToAround") ? takes(u) && !listed(a, "black", u)
					&& dist(o.getDouble("latitude"), o.getDouble("longitude"), u) <= o.getDouble("raidus") : u.getLong("uid") == o.getLong("needUid"))
				push(u, "pushOrder", "您有新的回收订单", data);
	}

	private void push(JSONObject u, String view, String message, JSONObject data) throws Exception {
		if (u != null && u.optBoolean("loggedIn") && u.optString("macId").length() > 0)
			pushes.add(new String[] { u.getString("macId"), message, new JSONObject().put("view", view).put("data", data).toString() });
	}

	// a B1/B2 online and taking orders
	private static boolean takes(JSONObject u) {
		return u.optString("type").matches("B1|B2") && u.optInt("acceptOrder") == 1 && u.optBoolean("online");
	}

	// start / processing / finish: the tab an order shows under
	private static String group(JSONObject o) {
		String s = o.optString("status");
		return s.equals("start") ? "start" : s.matches("processing|afinish") ? "processing" : "finish";
	}

	// whether the order belongs in u's lists (for a recycler's start tab: one it may accept)
	private boolean mine(JSONObject o, JSONObject u) throws Exception {
		long uid = u.getLong("uid");
		if (u.getString("type").equals("A"))
			return o.getLong("submitUid") == uid;
		if (group(o).equals("start"))
			return o.getLong("needUid") == uid || o.getBoolean("pushToAround") && u.getString("type").matches("B1|B2")
					&& !listed(user(o.getLong("submitUid")), "black", u) && dist(o.getDouble("latitude"), o.getDouble("longitude"), u) <= o.getDouble("raidus");
		return o.getLong("acceptUid") == uid || group(o).equals("finish") && o.getLong("needUid") == uid;
	}

	private JSONObject orderJson(JSONObject o, JSONObject viewer) throws Exception {
		JSONObject j = new JSONObject(o, ORDER), a = user(o.getLong("submitUid")), b = user(o.getLong("acceptUid")), n = user(o.getLong("needUid"));
		JSONObject r = viewer != null && viewer.getString("type").startsWith("B") ? viewer : b != null ? b : n;
		return j.put("acceptBean", b != null).put("submit", userJson(a)).put("submit_uid", a.getLong("uid"))
				.put("submit_username", a.getString("username")).put("submit_phone", a.getString("telephone"))
				.put("accept", b == null ? JSONObject.NULL : userJson(b)).put("needAccept", n == null ? JSONObject.NULL : userJson(n))
				.put("distence", r == null ? 0 : dist(o.getDouble("latitude"), o.getDouble("longitude"), r));
	}

	private JSONObject userJson(JSONObject u) throws Exception {
		JSONObject v = find(villages, u.getLong("village"));
		int n = u.optInt("scoreN");
		return new JSONObject(u, USER).put("villageName", u.getInt("village") == -1 ? "其他小区" : v == null ? "" : v.getString("villageName"))
				.put("recycleTimes", u.optInt("recycleTimes")).put("tradecount", u.optInt("tradecount"))
				.put("score", n == 0 ? 0 : Math.round(u.optDouble("scoreSum", 0) * 10 / n) / 10.0);
	}

	private JSONObject category(JSONObject c) throws Exception {
		return new JSONObject(c, new String[] { "id", "name", "unit" });
	}

	private JSONObject price(JSONObject b, long category) throws Exception {
		for (JSONObject pr : prices)
			if (pr.getLong("uid") == b.getLong("uid") && pr.getLong("category") == category)
				return pr;
		return null;
	}

	private JSONObject turn(JSONObject u) throws Exception {
		for (int i = turns.size() - 1; i >= 0; i--)
			if (turns.get(i).getLong("uid") == u.getLong("uid"))
				return turns.get(i);
		return null;
	}

	private Set<Long> list(JSONObject u, String type) throws Exception {
		String k = u.getLong("uid") + type;
		if (!lists.containsKey(k))
			lists.put(k, new LinkedHashSet<Long>());
		return lists.get(k);
	}

	private boolean listed(JSONObject u, String type, JSONObject t) throws Exception {
		return u != null && list(u, type).contains(t.getLong("uid"));
	}

	private static boolean deleted(JSONObject o, JSONObject u) throws Exception {
		JSONArray d = o.getJSONArray("deleted");
		for (int i = 0; i < d.length(); i++)
			if (d.getLong(i) == u.getLong("uid"))
				return true;
		return false;
	}

	private void moveTo(JSONObject u) throws Exception {
		if (movable(u) && (d("latitude") != 0 || d("longitude") != 0))
			u.put("latitude", d("latitude")).put("longitude", d("longitude"));
	}

	private JSONArray page(List<JSONObject> r) {
		int limit = d("limit") > 0 ? (int) d("limit") : 10, from = (Math.max(1, (int) d("page")) - 1) * limit;
		JSONArray a = new JSONArray();
		for (int i = from; i < r.size() && i < from + limit; i++)
			a.put(r.get(i));
		return a;
	}

	private String image(String v) {
		if (!v.startsWith("data:"))
			return v;
		String name = "upload/" + (images.size() + 1) + ".jpg";
		images.put(name, Base64.getMimeDecoder().decode(v.substring(v.indexOf(',') + 1)));
		return HOST + name;
	}

	private byte[] placeholder() throws IOException {
		if (placeholder == null) {
			BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 64 * 64; i++)
				im.setRGB(i % 64, i / 64, 0xc8d6c8);
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			ImageIO.write(im, "png", o);
			placeholder = o.toByteArray();
		}
		return placeholder;
	}

	private JSONObject user(long uid) throws Exception {
		for (JSONObject u : users)
			if (u.getLong("uid") == uid)
				return u;
		return null;
	}

	private JSONObject userBy(String key, String value) {
		for (JSONObject u : users)
			if (u.optString(key).equals(value))
				return u;
		return null;
	}

	private JSONObject order(long id) {
		return need(id >= 1 && id <= orders.size() ? orders.get((int) id - 1) : null, "订单不存在");
	}

	private static JSONObject find(JSONArray a, long id) throws Exception {
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getLong("id") == id)
				return a.getJSONObject(i);
		return null;
	}

	private static <T> T need(T t, String msg) {
		if (t == null)
			throw new Fail(2, msg);
		return t;
	}

	private static long dist(double lat, double lon, JSONObject u) throws Exception {
		double la = Math.toRadians(u.getDouble("latitude")), lb = Math.toRadians(lat);
		double h = Math.pow(Math.sin((la - lb) / 2), 2)
				+ Math.cos(la) * Math.cos(lb) * Math.pow(Math.sin(Math.toRadians(u.getDouble("longitude") - lon) / 2), 2);
		return Math.round(2 * 6378137 * Math.asin(Math.sqrt(h)));
	}

	private static String mac(String m) {
		return m.replace(":", "");
	}

	private String now() {
		return fmt.format(new Date());
	}

	private String s(String k) {
		String v = p.containsKey(k) ? p.get(k).get(0).trim() : "";
		return v.equals("null") ? "" : v;
	}

	private double d(String k) {
		try {
			return Double.parseDouble(s(k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private long l(String k) {
		return (long) d(k);
	}

	private JSONObject ok(Object data) throws Exception {
		return reply(1, "成功", data);
	}

	private JSONObject ok(String msg, Object data) throws Exception {
		return reply(1, msg, data == null ? new JSONObject() : data);
	}

	private static JSONObject reply(int state, String msg, Object data) throws Exception {
		return new JSONObject().put("state", state).put("msg", msg).put("data", data);
	}

	private static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}
}
