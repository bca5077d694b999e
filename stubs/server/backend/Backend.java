// Stand-in for the app's backend (HttpWork, JavaHttpWork) and the Baidu location service: keeps state, computes every answer.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Backend {
	public static final String API_HOST = "https://api.example:8901";
	public static final String PAY_HOST = "https://pay.example";
	private static final String SEED = "stubs/server/seed.json";
	private static final String[] ACTIONS = { "start_app", "bind_push_id", "feedback", "report_phone",
			"check_update", "verify_phone", "phone_is_register", "register", "login", "forgetPassword",
			"get_banner_list", "get_wonderful_goods_list", "get_market_goods_list", "get_coming_goods_list",
			"add_or_delete_remind", "get_remind_list", "get_order_list", "get_order_detail", "apply_refund",
			"apply_cash_back" };
	private static final String[] GOODS_FIELDS = { "pid", "online_pid", "sname", "desc", "price", "o_price",
			"cash_back_percent", "order_back", "little_order_money", "little_order_back", "big_order_money",
			"big_order_back" };
	private static Backend sBackend;

	private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
	private final Random mRandom = new Random();
	private JsonObject mSeed;
	private final Map<String, JsonObject> mGoods = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> mShops = new LinkedHashMap<String, JsonObject>();
	// phone -> {uid, password}
	private final Map<String, String[]> mUsers = new LinkedHashMap<String, String[]>();
	private final Map<String, Map<String, Object>> mOrders = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, Set<String>> mReminds = new LinkedHashMap<String, Set<String>>();
	private final Map<String, String> mCodes = new LinkedHashMap<String, String>();
	private final List<String> mEvents = new ArrayList<String>();
	private final Map<String, Map<String, String>> mRequests = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, String> mBroken = new LinkedHashMap<String, String>();
	private int mNextUid;
	private int mNextOid;
	private int mLatestVer;
	private long mSaleStart;
	private long mSaleEnd;

	/** Starts the server once (127.0.0.1:8901 and :443 with TLS, :80 plain) with stubs/server/seed.json; later calls return the running one. */
	public static synchronized Backend start() {
		if (sBackend == null) {
			try {
				Backend backend = new Backend();
				backend.reset();
				Wire wire = new Wire(backend);
				wire.listen(8901, true);
				wire.listen(443, true);
				wire.listen(80, false);
				sBackend = backend;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return sBackend;
	}

	/** Runs the server alone until killed. */
	public static void main(String[] args) {
		start();
		System.out.println("[backend] listening on 127.0.0.1:8901 (https, api.example), 127.0.0.1:443 (https, pay.example) and 127.0.0.1:80 (http, loc.map.baidu.com)");
	}

	/** Forgets every user, order, remind, code, event and request, and loads the seed data again. */
	public synchronized void reset() {
		try {
			Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(SEED)), StandardCharsets.UTF_8);
			mSeed = JsonParser.parseReader(reader).getAsJsonObject();
			reader.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		mGoods.clear();
		mShops.clear();
		mUsers.clear();
		mOrders.clear();
		mReminds.clear();
		mCodes.clear();
		mEvents.clear();
		mRequests.clear();
		mBroken.clear();
		mNextUid = 10001;
		mNextOid = 100001;
		for (JsonElement e : mSeed.getAsJsonArray("goods")) {
			mGoods.put(e.getAsJsonObject().get("pid").getAsString(), e.getAsJsonObject());
		}
		for (JsonElement e : mSeed.getAsJsonArray("shops")) {
			mShops.put(e.getAsJsonObject().get("sid").getAsString(), e.getAsJsonObject());
		}
		for (JsonElement e : mSeed.getAsJsonArray("users")) {
			addUser(e.getAsJsonObject().get("phone").getAsString(), e.getAsJsonObject().get("password").getAsString());
		}
		for (JsonElement e : mSeed.getAsJsonArray("orders")) {
			JsonObject o = e.getAsJsonObject();
			addOrder(uidOf(o.get("phone").getAsString()), o.get("online_pid").getAsString(),
					o.get("order_status").getAsInt(), o.get("payMoneyType").getAsInt());
		}
		mLatestVer = mSeed.getAsJsonObject("app").get("ver_code").getAsInt();
		JsonObject market = mSeed.getAsJsonObject("market");
		long now = System.currentTimeMillis() / 1000;
		mSaleStart = now + market.get("opens_minutes").getAsLong() * 60;
		mSaleEnd = now + market.get("closes_minutes").getAsLong() * 60;
	}

	/* ---------------- state for tests ---------------- */

	/** The last 4-digit verify code "sent by SMS" to the phone, or null. */
	public synchronized String lastCode(String phone) {
		return mCodes.get(phone);
	}

	/** Names of the actions received, in order ("start_app", "order/booking", "location" ...). */
	public synchronized List<String> events() {
		return new ArrayList<String>(mEvents);
	}

	/** The fields of the last request of that action (jsonString fields, or the form for pay actions), or null. */
	public synchronized Map<String, String> lastRequest(String action) {
		Map<String, String> req = mRequests.get(action);
		return req == null ? null : new LinkedHashMap<String, String>(req);
	}

	/** Whether the phone number is registered. */
	public synchronized boolean hasUser(String phone) {
		return mUsers.containsKey(phone);
	}

	/** The uid of a registered phone number, or null. */
	public synchronized String uidOf(String phone) {
		String[] user = mUsers.get(phone);
		return user == null ? null : user[0];
	}

	/** Registers the phone number (or sets its password) and returns its uid. */
	public synchronized String addUser(String phone, String password) {
		String[] user = mUsers.get(phone);
		if (user == null) {
			user = new String[] { String.valueOf(mNextUid++), password };
			mUsers.put(phone, user);
		}
		user[1] = password;
		return user[0];
	}

	/** The user's orders, oldest first, as copies of the records order() gives. */
	public synchronized List<Map<String, Object>> orders(String uid) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : mOrders.values()) {
			if (o.get("uid").equals(uid)) {
				list.add(new LinkedHashMap<String, Object>(o));
			}
		}
		return list;
	}

	/**
	 * A copy of the order's record, or null: oid, uid, pid, online_pid, goods_type (String), order_status
	 * (Integer), payMoneyType (Integer), user_phone, order_date, remark, table_price, table_num, receipt_size (Integer).
	 */
	public synchronized Map<String, Object> order(String orderId) {
		Map<String, Object> o = mOrders.get(orderId);
		return o == null ? null : new LinkedHashMap<String, Object>(o);
	}

	/** Makes an order of the goods with that online_pid for the user and returns its id (null for unknown goods). */
	public synchronized String addOrder(String uid, String onlineId, int status, int payMoneyType) {
		JsonObject goods = goodsByOnline(onlineId);
		if (goods == null) {
			return null;
		}
		String oid = String.valueOf(mNextOid++);
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("oid", oid);
		o.put("uid", uid);
		o.put("pid", goods.get("pid").getAsString());
		o.put("online_pid", onlineId);
		o.put("goods_type", goods.get("goods_type").getAsString());
		o.put("order_status", status);
		o.put("payMoneyType", payMoneyType);
		o.put("user_phone", phoneOf(uid));
		o.put("order_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		o.put("remark", "");
		o.put("table_price", "");
		o.put("table_num", "");
		o.put("receipt_size", 0);
		mOrders.put(oid, o);
		return oid;
	}

	/** Whether the user has a remind on the goods pid. */
	public synchronized boolean hasRemind(String uid, String pid) {
		return mReminds.containsKey(uid) && mReminds.get(uid).contains(pid);
	}

	/** The latest app version check_update compares with (the seed's is 1, the app's own versionCode). */
	public synchronized void setLatestVersion(int verCode) {
		mLatestVer = verCode;
	}

	/** The shop's phone number ("s1", "s2", "s3"; the seed gives each one). */
	public synchronized void setShopPhone(String sid, String phone) {
		mShops.get(sid).addProperty("phone_number", phone);
	}

	/** The market's sale window, in seconds since the epoch (the seed's opens an hour before start and lasts 11 hours). */
	public synchronized void setSaleWindow(long startSeconds, long endSeconds) {
		mSaleStart = startSeconds;
		mSaleEnd = endSeconds;
	}

	/**
	 * Until reset(), the server fails the action ("check_update", "order/booking", "apk" ...): it answers with the
	 * body, or with status 500 when the body is null; the update package ("apk") breaks off halfway.
	 */
	public synchronized void breakAction(String action, String body) {
		mBroken.put(action, body);
	}

	synchronized boolean isBroken(String action) {
		return mBroken.containsKey(action);
	}

	private String brokenAnswer(String action) {
		if (mBroken.get(action) == null) {
			throw new IllegalStateException("server error on " + action);
		}
		return mBroken.get(action);
	}

	/* ---------------- HttpWork actions ---------------- */

	synchronized String api(String actionType, String jsonString, byte[] receipt) {
		String action = null;
		for (String name : ACTIONS) {
			if (Wire.md5(name).equalsIgnoreCase(actionType)) {
				action = name;
			}
		}
		if (action == null) {
			return refuse("0", "未知的接口");
		}
		Map<String, String> req = fields(jsonString);
		mEvents.add(action);
		mRequests.put(action, req);
		if (isBroken(action)) {
			return brokenAnswer(action);
		}
		Map<String, Object> res = ok();
		String phone = req.get("phone_number");
		String uid = req.get("uid");
		if (action.equals("check_update")) {
			JsonObject app = mSeed.getAsJsonObject("app");
			if (mLatestVer > toInt(req.get("ver_code"))) {
				res.put("update", "1");
				res.put("force_update", app.get("force_update").getAsString());
				res.put("ver_code", String.valueOf(mLatestVer));
				res.put("ver_name", verName(app));
				res.put("content", app.get("content").getAsString());
				res.put("url", API_HOST + "/apk/xlk_market_" + mLatestVer + ".apk");
			} else {
				res.put("update", "0");
			}
		} else if (action.equals("verify_phone")) {
			if (!isMobile(phone)) {
				return refuse("0", "手机号无效");
			}
			String code = String.format("%04d", mRandom.nextInt(10000));
			mCodes.put(phone, code);
			System.out.println("[backend] SMS to " + phone + ": 验证码 " + code);
			res.put("check_code", Wire.md5(code + ":VERIFY_CODE_SALT").toLowerCase());
			res.put("is_register", hasUser(phone) ? "1" : "0");
		} else if (action.equals("phone_is_register")) {
			res.put("type", hasUser(phone) ? "1" : "2");
		} else if (action.equals("register")) {
			if (!isMobile(phone)) {
				return refuse("0", "手机号无效");
			}
			if (hasUser(phone)) {
				return refuse("1", "该手机号已注册");
			}
			res.put("uid", addUser(phone, req.get("password")));
		} else if (action.equals("login") || action.equals("forgetPassword")) {
			if (!hasUser(phone)) {
				return refuse("0", "该手机号未注册");
			}
			if (action.equals("login") && !mUsers.get(phone)[1].equals(req.get("password"))) {
				return refuse("0", "密码错误");
			}
			if (action.equals("forgetPassword")) {
				mUsers.get(phone)[1] = req.get("password");
			}
			res.put("uid", uidOf(phone));
		} else if (action.equals("get_banner_list") || action.equals("get_wonderful_goods_list")) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (JsonElement e : mSeed.getAsJsonArray(action.equals("get_banner_list") ? "banners" : "wonderful")) {
				JsonObject b = e.getAsJsonObject();
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("img_url", API_HOST + "/img/" + b.get("img").getAsString());
				item.put("title", b.get("title").getAsString());
				item.put("page_url", b.get("page_url").getAsString());
				list.add(item);
			}
			res.put("list", list);
		} else if (action.equals("get_market_goods_list")) {
			JsonObject market = mSeed.getAsJsonObject("market");
			long now = System.currentTimeMillis() / 1000;
			int status = now < mSaleStart ? 1 : (now < mSaleEnd ? 0 : 2);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (JsonElement e : market.getAsJsonArray("goods")) {
				list.add(goods(e.getAsString(), null));
			}
			res.put("list", list);
			res.put("topic", market.get("topic").getAsString());
			res.put("sys_time", now);
			res.put("start_time", mSaleStart);
			res.put("end_time", mSaleEnd);
			res.put("time_left", status == 1 ? mSaleStart - now : (status == 0 ? mSaleEnd - now : 0));
			res.put("status", status);
		} else if (action.equals("get_coming_goods_list")) {
			List<Map<String, Object>> days = new ArrayList<Map<String, Object>>();
			for (JsonElement e : mSeed.getAsJsonArray("coming")) {
				JsonObject day = e.getAsJsonObject();
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("topic", day.get("topic").getAsString());
				item.put("start_date", new SimpleDateFormat("M月d日").format(dayOf(day)));
				item.put("start_end_time", day.get("start").getAsString() + "-" + day.get("end").getAsString());
				item.put("topid", day.get("topid").getAsString());
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (JsonElement pid : day.getAsJsonArray("goods")) {
					list.add(goods(pid.getAsString(), uid == null ? "" : uid));
				}
				item.put("list", list);
				days.add(item);
			}
			res.put("date_goods_list", days);
		} else if (action.equals("add_or_delete_remind")) {
			if (phoneOf(uid) == null || !mGoods.containsKey(req.get("pid"))) {
				return refuse("0", "用户或商品不存在");
			}
			if (!mReminds.containsKey(uid)) {
				mReminds.put(uid, new LinkedHashSet<String>());
			}
			if ("1".equals(req.get("operate"))) {
				mReminds.get(uid).add(req.get("pid"));
			} else {
				mReminds.get(uid).remove(req.get("pid"));
			}
		} else if (action.equals("get_remind_list")) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			if (mReminds.containsKey(uid)) {
				for (String pid : mReminds.get(uid)) {
					list.add(goods(pid, uid));
				}
			}
			res.put("list", list);
		} else if (action.equals("get_order_list")) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : mOrders.values()) {
				if (o.get("uid").equals(uid)) {
					list.add(0, orderItem(o));
				}
			}
			res.put("list", list);
		} else if (action.equals("get_order_detail")) {
			Map<String, Object> o = mOrders.get(req.get("oid"));
			if (o == null) {
				return refuse("0", "订单不存在");
			}
			res.put("info", orderDetail(o));
		} else if (action.equals("apply_refund") || action.equals("apply_cash_back")) {
			Map<String, Object> o = mOrders.get(req.get("order_id"));
			if (o == null || !o.get("uid").equals(uid)) {
				return refuse("0", "订单不存在");
			}
			if (action.equals("apply_refund")) {
				o.put("order_status", 5);
				o.put("remark", req.get("remark"));
			} else {
				o.put("order_status", 2);
				o.put("table_price", req.containsKey("table_price") ? req.get("table_price") : "");
				o.put("table_num", req.containsKey("table_num") ? req.get("table_num") : "");
				o.put("receipt_size", receipt == null ? 0 : receipt.length);
			}
		}
		return mGson.toJson(res);
	}

	/* ---------------- JavaHttpWork and the location service ---------------- */

	synchronized String pay(String action, Map<String, String> form) {
		mEvents.add(action);
		mRequests.put(action, form);
		if (isBroken(action)) {
			return brokenAnswer(action);
		}
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		JsonObject goods = goodsByOnline(form.get("onlineId"));
		String uid = form.get("userId");
		int payType = toInt(form.get("payMoneyType"));
		if (!action.equals("order/booking") && !action.equals("pay/ali/aliAppPay")) {
			res.put("code", 404);
			res.put("msg", "未知的接口");
		} else if (goods == null || phoneOf(uid) == null) {
			res.put("code", 400);
			res.put("msg", "商品或用户不存在");
		} else if (action.equals("order/booking")) {
			String oid = addOrder(uid, form.get("onlineId"), 8, 3);
			mOrders.get(oid).put("user_phone", form.get("userPhone"));
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("orderId", oid);
			res.put("code", 200);
			res.put("msg", "预约成功");
			res.put("data", data);
		} else if (payType != 2 && payType != 5) {
			res.put("code", 400);
			res.put("msg", "不支持的支付方式");
		} else {
			String oid = addOrder(uid, form.get("onlineId"), 0, payType);
			mOrders.get(oid).put("user_phone", form.get("userPhone"));
			int fee = payType == 2 ? toInt(str(goods, "little_order_money"))
					: toInt(str(goods, "big_order_money")) - toInt(str(goods, "big_order_back"));
			String info = "partner=\"2088000000000000\"&seller_id=\"pay@market.example\"&out_trade_no=\"" + oid
					+ "\"&subject=\"" + str(goods, "sname") + "\"&body=\"" + str(goods, "desc") + "\"&total_fee=\""
					+ fee + "\"&notify_url=\"" + PAY_HOST + "/hunbo-pay/pay/ali/notify\""
					+ "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
			res.put("code", 200);
			res.put("msg", "OK");
			res.put("data", info + "&sign_type=\"MD5\"&sign=\"" + Wire.md5(info).toLowerCase() + "\"");
		}
		return mGson.toJson(res);
	}

	synchronized String location(Map<String, String> form) {
		mEvents.add("location");
		mRequests.put("location", form);
		return mGson.toJson(mSeed.getAsJsonObject("location"));
	}

	/* ---------------- helpers ---------------- */

	private Map<String, Object> goods(String pid, String uid) {
		JsonObject g = mGoods.get(pid);
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		for (String f : GOODS_FIELDS) {
			item.put(f, str(g, f));
		}
		item.put("goods_type", g.get("goods_type").getAsInt());
		item.put("img_url_s", API_HOST + "/img/" + str(g, "img"));
		item.put("phone_number", str(shopOf(g), "phone_number"));
		if (uid != null) {
			item.put("is_remind", hasRemind(uid, pid) ? "1" : "0");
		}
		for (JsonElement e : mSeed.getAsJsonArray("coming")) {
			JsonObject day = e.getAsJsonObject();
			if (day.getAsJsonArray("goods").contains(g.get("pid"))) {
				item.put("start_sell_time", new SimpleDateFormat("M月d日 ").format(dayOf(day)) + str(day, "start"));
			}
		}
		return item;
	}

	private Map<String, Object> orderItem(Map<String, Object> o) {
		JsonObject g = mGoods.get((String) o.get("pid"));
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("oid", o.get("oid"));
		for (String f : new String[] { "sname", "desc", "price", "o_price", "cash_back_percent", "little_order_money",
				"little_order_back", "big_order_money", "big_order_back" }) {
			item.put(f, str(g, f));
		}
		item.put("active_price", str(g, "price"));
		item.put("img_url_s", API_HOST + "/img/" + str(g, "img"));
		item.put("order_status", o.get("order_status"));
		item.put("cash_back", cashBack(g, (Integer) o.get("payMoneyType")));
		item.put("goods_type", o.get("goods_type"));
		item.put("payMoneyType", o.get("payMoneyType"));
		return item;
	}

	private Map<String, Object> orderDetail(Map<String, Object> o) {
		JsonObject g = mGoods.get((String) o.get("pid"));
		JsonObject shop = shopOf(g);
		int status = (Integer) o.get("order_status");
		int payType = (Integer) o.get("payMoneyType");
		String number = "XLK" + ((String) o.get("order_date")).substring(0, 10).replace("-", "") + o.get("oid");
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("order_number", number);
		info.put("order_paid_number", (payType == 2 || payType == 5) && status != 0 ? "ALI" + number : "");
		info.put("order_status", String.valueOf(status));
		for (String f : new String[] { "sname", "desc", "price", "big_order_money", "little_order_money",
				"big_order_back", "little_order_back" }) {
			info.put(f, str(g, f));
		}
		info.put("order_date", o.get("order_date"));
		info.put("img_url_s", API_HOST + "/img/" + str(g, "img"));
		info.put("cash_back", cashBack(g, payType));
		String tablePrice = (String) o.get("table_price");
		String tableNum = (String) o.get("table_num");
		info.put("cash_back_table", "1".equals(o.get("goods_type")) && tablePrice.length() > 0 && tableNum.length() > 0
				? String.valueOf(Math.round(toInt(tablePrice) * toInt(tableNum) * Double.parseDouble(str(g, "cash_back_percent"))))
				: "");
		info.put("deny_reason", "");
		info.put("refund_reason", "");
		info.put("goods_type", o.get("goods_type"));
		info.put("latitude", shop.get("latitude").getAsDouble());
		info.put("longitude", shop.get("longitude").getAsDouble());
		info.put("address", str(shop, "address"));
		info.put("s_full_name", str(shop, "s_full_name"));
		info.put("phone_number", str(shop, "phone_number"));
		info.put("payMoneyType", String.valueOf(payType));
		info.put("snapshotId", o.get("oid"));
		return info;
	}

	// banquets return a share of the bill, packages a sum that depends on the deposit paid
	private static String cashBack(JsonObject g, int payType) {
		if (g.get("goods_type").getAsInt() == 1) {
			return str(g, "cash_back_percent");
		}
		return str(g, payType == 2 ? "little_order_back" : (payType == 5 ? "big_order_back" : "order_back"));
	}

	private JsonObject goodsByOnline(String onlineId) {
		for (JsonObject g : mGoods.values()) {
			if (str(g, "online_pid").equals(onlineId)) {
				return g;
			}
		}
		return null;
	}

	private JsonObject shopOf(JsonObject g) {
		return mShops.get(str(g, "shop"));
	}

	private String phoneOf(String uid) {
		for (Map.Entry<String, String[]> e : mUsers.entrySet()) {
			if (e.getValue()[0].equals(uid)) {
				return e.getKey();
			}
		}
		return null;
	}

	// the seed's version name is for its version code; each later code adds one to the minor number
	private String verName(JsonObject app) {
		String[] name = str(app, "ver_name").split("\\.");
		return name[0] + "." + (toInt(name[1]) + mLatestVer - app.get("ver_code").getAsInt());
	}

	private static Date dayOf(JsonObject day) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, day.get("days_ahead").getAsInt());
		return c.getTime();
	}

	private static Map<String, String> fields(String jsonString) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (jsonString != null && jsonString.trim().length() > 0) {
			for (Map.Entry<String, JsonElement> e : JsonParser.parseString(jsonString).getAsJsonObject().entrySet()) {
				JsonElement v = e.getValue();
				map.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : (v.isJsonNull() ? null : v.toString()));
			}
		}
		return map;
	}

	private static Map<String, Object> ok() {
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		res.put("type", "2");
		return res;
	}

	private String refuse(String type, String msg) {
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		res.put("type", type);
		res.put("type_msg", msg);
		return mGson.toJson(res);
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static boolean isMobile(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}
}
