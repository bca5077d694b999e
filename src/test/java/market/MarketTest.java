/*
 * Exercises the market screens end to end with the backend from AppTestBase: the main list with
 * its countdown header and banners, GoodsDetail while waiting, selling and ended, booking through
 * OrderGoods and OrderLoginRegister, deposit payment through PayTask, and OrderSuccess. goods
 * reads an item from HttpWork's market list, so the tests start from the same data the app
 * receives. PayTask keeps its paid state and last order info in static fields, so unpay clears
 * them after each test. Activities are opened with start, their next intents checked with next,
 * and asynchronous results awaited with waitFor.
 */
package market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import bean.GoodsItem;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.SystemUtils;

import control.MyDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import main.LoginActivity;
import main.MainActivity;
import main.WebViewActivity;
import mypage.OrderList;
import network.HttpWork;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.AppTestBase;
import utils.MarketUtils;
import xlk.market.R;

public class MarketTest extends AppTestBase {

	@After
	public void unpay() {
		PayTask.setPaid(false);
		PayTask.lastOrderInfo = null;
	}

	/** The goods as the market list gives them. */
	private GoodsItem goods(String pid) {
		// Fetches the list through HttpWork, takes its list field as JSON text, and decodes it
		// with Gson; the anonymous TypeToken keeps the generic element type.
		String list = SystemUtils.ParseJson(HttpWork.getInstance(app).getMarketGoodsList(), "list");
		for (GoodsItem g : new Gson().<ArrayList<GoodsItem>> fromJson(list, new TypeToken<ArrayList<GoodsItem>>() {
		}.getType())) {
			if (g.pid.equals(pid))
				return g;
		}
		// No item with that pid gives null.
		return null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Takes the next started intent off the shadow's queue, so a second call sees the one after
	 * it.
	 */
	private static Intent next(Activity a, Class<?> cls) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Runs every task already queued on the main looper without moving the clock.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Starts OrderGoods for one item and runs its queued work, so its views are filled before the
	 * test reads them.
	 */
	private OrderGoods orderGoods(GoodsItem g) {
		OrderGoods og = start(OrderGoods.class, new Intent(app, OrderGoods.class).putExtra("GoodsItem", g));
		idle();
		return og;
	}

	@Test
	public void marketTabListsGoodsWithTopicCountdownAndBanners() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final MainFragment frag = (MainFragment) main.getSupportFragmentManager().findFragmentByTag("main");
		final ListView list = (ListView) main.findViewById(R.id.list_view_market);
		// Waits for both the list and the header, whose hour field reads 09 for the default sale
		// window.
		waitFor(() -> list.getAdapter() != null && "09".equals(text(frag.header_view, R.id.hour)));
		assertEquals("婚博会限时特惠 每日精选", text(frag.header_view, R.id.topic_desc));
		assertEquals(main.getString(R.string.sell_goods_ing), text(frag.header_view, R.id.end_time_notice));
		assertEquals(3, frag.listAdapter.getCount());
		assertEquals(3, ((ViewGroup) frag.header_view.findViewById(R.id.banner_dot)).getChildCount());
		// Drains intents started during setup, so next sees only what the clicks below start.
		while (shadowOf(main).getNextStartedActivity() != null)
			;

		// The second banner opens its topic page in WebViewActivity with that page's URL and
		// title.
		frag.pagerAdapter.getViewList().get(1).performClick();
		Intent web = next(main, WebViewActivity.class);
		assertEquals("http://m.market.example/topic/banquet.html", web.getStringExtra("URL_TO_SHOW"));
		assertEquals("婚宴返现季", web.getStringExtra("WEB_VIEW_TITLE"));

		View row = frag.listAdapter.getView(0, null, list);
		assertEquals("金色大厅婚宴", text(row, R.id.title));
		assertEquals("￥3888/桌", text(row, R.id.price));
		assertEquals("返现5%", text(row, R.id.cash_back));
		assertEquals("￥5999", text(frag.listAdapter.getView(1, null, list), R.id.price));
		row.performClick();
		Intent detail = next(main, GoodsDetail.class);
		assertEquals("9101", ((GoodsItem) detail.getSerializableExtra("GoodsItem")).online_pid);
		// Status 0 is a sale in progress; 1 is waiting and 2 has ended, as the other tests use
		// them.
		assertEquals(0, detail.getIntExtra("status", -1));
		// time_left is in seconds: above 35000 is nearly ten hours, matching the 09 in the header;
		// sell_time is 11 × 3600 = 39600, eleven hours.
		assertTrue(detail.getLongExtra("time_left", 0) > 35000);
		assertEquals(11 * 3600, detail.getLongExtra("sell_time", 0));

		main.findViewById(R.id.btn_load_more).performClick();
		assertEquals("http://m.shop.example/list.html", next(main, WebViewActivity.class).getStringExtra("URL_TO_SHOW"));
		main.finish();
	}

	// the header follows the sale window the server reports
	@Test
	public void marketHeaderShowsEndedAndWaitingSales() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		// A window that closed a minute ago makes the fragment report status 2.
		backend.setSaleWindow(now - 7200, now - 60);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final MainFragment frag = (MainFragment) main.getSupportFragmentManager().findFragmentByTag("main");
		waitFor(() -> frag.listAdapter.getCount() == 3);
		assertEquals(2, frag.status);
		assertEquals(View.VISIBLE, frag.header_view.findViewById(R.id.already_end).getVisibility());
		assertEquals(View.GONE, frag.header_view.findViewById(R.id.time_linear).getVisibility());

		// A start 7300 s away gives status 1 and a countdown of 2 h 1 min 40 s, so the hour field
		// reads 02.
		backend.setSaleWindow(now + 7300, now + 9000);
		// getData reloads from the backend and redraws the header.
		frag.getData();
		waitFor(() -> frag.status == 1 && "02".equals(text(frag.header_view, R.id.hour)));
		assertEquals(main.getString(R.string.sell_goods_wait), text(frag.header_view, R.id.end_time_notice));
		assertEquals(View.VISIBLE, frag.header_view.findViewById(R.id.time_linear).getVisibility());
		assertEquals(View.GONE, frag.header_view.findViewById(R.id.already_end).getVisibility());
		main.finish();
	}

	@Test
	public void goodsDetailShowsItsStateAndPage() throws Exception {
		GoodsItem photo = goods("201");
		// A running sale with 100 s, 1 min 40 s, left.
		final GoodsDetail d = start(GoodsDetail.class, new Intent(app, GoodsDetail.class).putExtra("GoodsItem", photo)
				.putExtra("time_left", 100L).putExtra("status", 0));
		// The page URL is the wap base plus the item's page, its online_pid and s=app.
		assertEquals(MarketUtils.getWapUrl() + "photo.html?online_pid=9201&s=app",
				shadowOf((WebView) d.findViewById(R.id.webview_xlk)).getLastLoadedUrl());
		assertEquals("唯美婚纱摄影套餐", text(d, R.id.title_text));
		assertEquals(View.VISIBLE, d.findViewById(R.id.status_start).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.status_wait).getVisibility());
		assertEquals("预约返现400", text(d, R.id.order_text));
		// Once the time is below 100 the minute field reads 01 and the seconds are time_left minus
		// 60, e.g. 99 shows 01 and 39.
		waitFor(() -> d.time_left < 100);
		assertEquals("01", text(d, R.id.minute));
		assertEquals(String.valueOf(d.time_left - 60), text(d, R.id.second));
		d.findViewById(R.id.btn_query).performClick();
		// The query button dials the number as a tel: URI.
		assertEquals("tel:010-62002222", shadowOf(d).getNextStartedActivity().getDataString());
		d.findViewById(R.id.btn_order).performClick();
		assertEquals("9201", ((GoodsItem) next(d, OrderGoods.class).getSerializableExtra("GoodsItem")).online_pid);
		d.finish();

		GoodsDetail ended = start(GoodsDetail.class, new Intent(app, GoodsDetail.class)
				.putExtra("GoodsItem", goods("301")).putExtra("status", 2));
		assertEquals(View.VISIBLE, ended.findViewById(R.id.status_end).getVisibility());
		assertEquals(View.GONE, ended.findViewById(R.id.status_start).getVisibility());
		assertEquals(MarketUtils.getWapUrl() + "plan.html?online_pid=9301&s=app",
				shadowOf((WebView) ended.findViewById(R.id.webview_xlk)).getLastLoadedUrl());
	}

	// a waiting sale opens for booking when its countdown ends
	@Test
	public void waitingDetailOpensWhenCountdownEnds() throws Exception {
		final GoodsDetail d = start(GoodsDetail.class, new Intent(app, GoodsDetail.class)
				.putExtra("GoodsItem", goods("101")).putExtra("time_left", 3L).putExtra("status", 1).putExtra("sell_time", 2L));
		assertEquals(MarketUtils.getWapUrl() + "hotel.html?online_pid=9101&s=app",
				shadowOf((WebView) d.findViewById(R.id.webview_xlk)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, d.findViewById(R.id.status_wait).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.status_start).getVisibility());
		waitFor(() -> d.findViewById(R.id.status_start).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, d.findViewById(R.id.status_wait).getVisibility());
		// The order text now shows this item's cash back of 5%.
		assertEquals("预约返现5%", text(d, R.id.order_text));
		// then the sale counts down its own length and ends
		waitFor(() -> d.findViewById(R.id.status_end).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, d.findViewById(R.id.status_start).getVisibility());
		d.finish();

		// opened with no time left: the sale is over
		GoodsDetail over = start(GoodsDetail.class, new Intent(app, GoodsDetail.class)
				.putExtra("GoodsItem", goods("101")).putExtra("time_left", 0L).putExtra("status", 0));
		waitFor(() -> over.findViewById(R.id.status_end).getVisibility() == View.VISIBLE);
		over.finish();
	}

	@Test
	public void newUserBooksWithVerifyCodeAndRegisters() throws Exception {
		final String phone = "13900139000";
		final OrderGoods og = orderGoods(goods("101"));
		assertEquals(View.GONE, og.findViewById(R.id.layout_tab).getVisibility());
		assertTrue(text(og, R.id.book_cash_notice).contains("总餐费×5%"));
		((TextView) og.findViewById(R.id.edt_user_phone)).setText(phone);
		og.findViewById(R.id.btn_send_verify_code).performClick();
		waitFor(() -> og.getString(R.string.send_verify_code_success).equals(ShadowToast.getTextOfLatestToast()));
		String code = backend.lastCode(phone);

		TextView codeEdit = (TextView) og.findViewById(R.id.edt_verify_code);
		// Changes only the last digit, 0 to 1 and anything else to 0, so the code is wrong but
		// keeps its length.
		codeEdit.setText(code.substring(0, 3) + (code.charAt(3) == '0' ? '1' : '0'));
		og.findViewById(R.id.btn_register).performClick();
		assertEquals(og.getString(R.string.verify_code_wrong), ShadowToast.getTextOfLatestToast());
		// A wrong code is refused before the phone_is_register check reaches the backend.
		assertFalse(backend.events().contains("phone_is_register"));
		// the code is for the number it was sent to
		((TextView) og.findViewById(R.id.edt_user_phone)).setText("13900139001");
		codeEdit.setText(code);
		// Clears the earlier toast, so the assert below must see a new one.
		ShadowToast.reset();
		og.findViewById(R.id.btn_register).performClick();
		assertEquals(og.getString(R.string.verify_code_wrong), ShadowToast.getTextOfLatestToast());
		((TextView) og.findViewById(R.id.edt_user_phone)).setText(phone);

		codeEdit.setText(code);
		og.findViewById(R.id.btn_register).performClick();
		waitFor(() -> shadowOf(og).peekNextStartedActivity() != null);
		Intent reg = next(og, OrderLoginRegister.class);
		// fromWhere 111 goes with a phone that has no account and must set a password; 112, in the
		// next test, goes with a registered phone that logs in.
		assertEquals(111, reg.getIntExtra("fromWhere", 0));
		assertEquals(phone, reg.getStringExtra("phone"));

		final OrderLoginRegister r = start(OrderLoginRegister.class, reg);
		assertTrue(text(r, R.id.book_cash).contains(phone));
		((TextView) r.findViewById(R.id.edit_1)).setText("abc123");
		((TextView) r.findViewById(R.id.edit_2)).setText("abc124");
		r.findViewById(R.id.button).performClick();
		assertEquals(r.getString(R.string.pwd_twice_different), ShadowToast.getTextOfLatestToast());
		((TextView) r.findViewById(R.id.edit_2)).setText("abc123");
		r.findViewById(R.id.button).performClick();
		waitFor(() -> r.isFinishing());
		// Registering also books the item: one order for online_pid 9101 with order_status 8.
		assertEquals(1, next(r, OrderSuccess.class).getIntExtra("from_where", 0));
		List<Map<String, Object>> orders = backend.orders(backend.uidOf(phone));
		assertEquals(1, orders.size());
		assertEquals(8, orders.get(0).get("order_status"));
		assertEquals("9101", orders.get(0).get("online_pid"));

		// Result code 109 from the register screen makes OrderGoods finish too.
		shadowOf(og).receiveResult(reg, 109, null);
		assertTrue(og.isFinishing());

		// a refused registration says so and lets the user go on
		final OrderLoginRegister bad = start(OrderLoginRegister.class, new Intent(app, OrderLoginRegister.class)
				.putExtra("fromWhere", 111).putExtra("phone", "12000000000").putExtra("GoodsItem", goods("101")));
		((TextView) bad.findViewById(R.id.edit_1)).setText("abc123");
		((TextView) bad.findViewById(R.id.edit_2)).setText("abc123");
		bad.findViewById(R.id.button).performClick();
		// The backend answers oper_fail for 12000000000.
		waitFor(() -> bad.getString(R.string.oper_fail).equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog is closed again and the screen stays open for another try.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(bad.isFinishing());
	}

	// a registered phone logs in with its password before the booking
	@Test
	public void registeredPhoneLogsInThenBooks() throws Exception {
		final OrderLoginRegister r = start(OrderLoginRegister.class, new Intent(app, OrderLoginRegister.class)
				.putExtra("fromWhere", 112).putExtra("phone", "13800138000").putExtra("GoodsItem", goods("301")));
		// The phone is filled in and locked, so only the password can be typed.
		assertEquals("13800138000", text(r, R.id.edit_1));
		assertFalse(r.findViewById(R.id.edit_1).isEnabled());
		((TextView) r.findViewById(R.id.edit_2)).setText("654321");
		r.findViewById(R.id.button).performClick();
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The wrong password books nothing: user 10001 keeps the two orders it already had.
		assertEquals(2, backend.orders("10001").size());

		((TextView) r.findViewById(R.id.edit_2)).setText("123456");
		r.findViewById(R.id.button).performClick();
		waitFor(() -> r.isFinishing());
		next(r, OrderSuccess.class);
		// The login books the item as that user's third order, at index 2.
		assertEquals("9301", backend.orders("10001").get(2).get("online_pid"));
	}

	// a logged-in user books at once; a refused booking asks to retry
	@Test
	public void loggedInUserBooksAtOnceAndRefusalAsksToRetry() throws Exception {
		String uid = login("13700137000", "abc123");
		final OrderGoods og = orderGoods(goods("201"));
		assertEquals("返300", text(og, R.id.tv_fist));
		assertEquals("返100", text(og, R.id.tv_second));
		assertEquals("返400", text(og, R.id.tv_third));
		// A logged-in user needs no verify code; the phone comes from the stored login.
		assertEquals(View.GONE, og.findViewById(R.id.verify_code_linear).getVisibility());
		assertEquals("13700137000", text(og, R.id.edt_user_phone));
		og.findViewById(R.id.btn_register).performClick();
		waitFor(() -> og.isFinishing());
		assertEquals(1, next(og, OrderSuccess.class).getIntExtra("from_where", 0));
		assertEquals(8, backend.orders(uid).get(0).get("order_status"));
		// The booking request carries the IMEI the test device reports.
		assertEquals("860000000000001", backend.lastRequest("order/booking").get("IMEI"));

		GoodsItem gone = goods("201");
		// The backend refuses to book online_pid 1, so this booking fails.
		gone.online_pid = "1";
		final OrderGoods bad = orderGoods(gone);
		bad.findViewById(R.id.btn_register).performClick();
		// The refusal shows book_fail in a MyDialog that stays open, and no second order is
		// stored.
		waitFor(() -> bad.getString(R.string.book_fail).equals(
				text(((MyDialog) ShadowDialog.getLatestDialog()).getDialogView(), R.id.message)));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(bad.isFinishing());
		assertEquals(1, backend.orders(uid).size());
	}

	@Test
	public void depositPagesShowAmountsAndPayThroughAlipay() throws Exception {
		final OrderGoods og = orderGoods(goods("201"));
		// Page 1 is the small deposit and page 2 the big one; moving to page 2 lets the pager
		// create both.
		ViewPager pager = (ViewPager) og.findViewById(R.id.view_pager);
		pager.setCurrentItem(2);
		idle();
		View small = page(og, 1), big = page(og, 2);
		assertEquals("支付定金即可获得400元返现", text(big, R.id.cash_hint));
		// Paying without a login opens LoginActivity.
		big.findViewById(R.id.button).performClick();
		next(og, LoginActivity.class);

		login("13700137000", "abc123");
		// After the broadcast the pages are redrawn, so they are looked up again below.
		app.sendBroadcast(new Intent("ACITON_LOGINED"));
		idle();
		small = page(og, 1);
		big = page(og, 2);
		assertEquals(View.GONE, small.findViewById(R.id.tv_relative_1).getVisibility());
		assertEquals("订金", text(small, R.id.tv_left_3));
		assertEquals("500元", text(small, R.id.tv_right_3));
		assertEquals("原价5999元，先付小定500元，到店再付5499元，另返现100元", text(small, R.id.cash_hint));
		// Big deposit: 2000 less the 400 discount is 1600 paid now, and 5999 minus 2000 leaves
		// 3999 to pay at the shop.
		assertEquals("原价5999元，先付大定2000元（实付1600元），到店再付3999元，大定立减400元", text(big, R.id.cash_hint));
		assertEquals("2000元", text(big, R.id.tv_right_1));
		assertEquals("- 400元", text(big, R.id.tv_right_2));
		assertEquals("1600元", text(big, R.id.tv_right_3));
		assertEquals("13700137000", text(big, R.id.tv_right_4));

		// a failed or refused pay request takes its progress away again
		for (String answer : new String[] { null, "{\"code\":500,\"msg\":\"签名失败\"}" }) {
			// Each pass sets how the backend answers the pay action: first with null, then with a
			// code 500 refusal.
			backend.breakAction("pay/ali/aliAppPay", answer);
			ShadowToast.reset();
			big.findViewById(R.id.btn_pay).performClick();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		// The pay calls below need the backend answering normally and a logged-in user again.
		backend.reset();
		login("13700137000", "abc123");

		// the Alipay stand-in as it is: not paid
		big.findViewById(R.id.btn_pay).performClick();
		waitFor(() -> PayTask.lastOrderInfo != null);
		// The order info handed to PayTask carries the 1600 actually paid, and the big deposit is
		// sent as payMoneyType 5.
		assertTrue(PayTask.lastOrderInfo.contains("total_fee=\"1600\""));
		assertEquals("5", backend.lastRequest("pay/ali/aliAppPay").get("payMoneyType"));
		idle();
		// Unpaid, nothing is started and the screen stays open.
		assertNull(shadowOf(og).getNextStartedActivity());
		assertFalse(og.isFinishing());

		PayTask.setPaid(true);
		big.findViewById(R.id.btn_pay).performClick();
		waitFor(() -> og.isFinishing());
		// from_where 3 marks a paid deposit; the bookings above use 1.
		assertEquals(3, next(og, OrderSuccess.class).getIntExtra("from_where", 0));
		// One payment starts exactly one screen.
		assertNull(shadowOf(og).getNextStartedActivity());
	}

	private static View page(OrderGoods og, int i) {
		// FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so this
		// finds the fragment for page i.
		return og.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i).getView();
	}

	@Test
	public void orderSuccessOpensTheOrderList() {
		// from_where 3 makes the screen show the paid titles.
		OrderSuccess s = start(OrderSuccess.class, new Intent(app, OrderSuccess.class).putExtra("from_where", 3));
		assertEquals(s.getString(R.string.pay_success), text(s, R.id.success_title));
		assertEquals(s.getString(R.string.pay_success_2), text(s, R.id.title_text));
		Spanned notice = (Spanned) ((TextView) s.findViewById(R.id.book_cash_notice)).getText();
		assertEquals(s.getString(R.string.book_cash_notice_2_1), notice.toString());
		// The first colour span in the notice covers the path to the order list.
		ForegroundColorSpan span = notice.getSpans(0, notice.length(), ForegroundColorSpan.class)[0];
		assertEquals("我的>我的订单", notice.subSequence(notice.getSpanStart(span), notice.getSpanEnd(span)).toString());
		s.findViewById(R.id.button).performClick();
		next(s, OrderList.class);
		assertTrue(s.isFinishing());
	}
}
