/*
 * Drives the login, registration, forgotten-password and web-page flows through real activities
 * under Robolectric, with the backend object inherited from AppTestBase, and checks toasts, stored
 * preferences and the login broadcast. Each test types into fields with type, clicks views, and
 * waits with waitFor for answers that arrive asynchronously before it asserts. sendCode is the
 * shared first step of each flow that needs a code: it requests one, waits until the send button
 * shows its countdown, and reads the code the backend issued for that phone. Login is judged two
 * ways: the uid and phone in PreferencesData, and whether an ACITON_LOGINED broadcast was sent.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import commons.PreferencesData;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import support.AppTestBase;
import xlk.market.R;

public class AccountTest extends AppTestBase {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Returns the view's current text as a plain String so it can be compared with equals.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Resolves the resource through the application context, so expected toasts come from the same
	 * strings the app shows.
	 */
	private String str(int res) {
		return app.getString(res);
	}

	/**
	 * Scans every broadcast the application has sent during this test, so it also reports a login
	 * that happened at any earlier step.
	 */
	private boolean logined() {
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("ACITON_LOGINED".equals(i.getAction()))
				return true;
		return false;
	}

	/** Asks the server for a code and waits for the send button's countdown. */
	private String sendCode(final RegisterActivity a, String phone) throws Exception {
		type(a, R.id.edt_user_phone, phone);
		a.findViewById(R.id.btn_send_verify_code).performClick();
		// Both conditions are needed: the toast shows the request was accepted, and the countdown
		// suffix shows the button has switched to its timer.
		waitFor(() -> str(R.string.send_verify_code_success).equals(ShadowToast.getTextOfLatestToast())
				&& text(a, R.id.btn_send_verify_code).endsWith("秒后重新获取"));
		// Reads the code the backend recorded for this phone, so the test never has to guess it.
		return backend.lastCode(phone);
	}

	@Test
	public void loginChecksInputAndKeepsTheUser() throws Exception {
		// The local checks come in order: empty phone, then a ten-digit phone, then a
		// five-character password, each answered by its own toast right after the click with no
		// wait.
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("登录", text(a, R.id.title_text));
		View login = a.findViewById(R.id.btn_login);
		login.performClick();
		assertEquals(str(R.string.input_your_phone), ShadowToast.getTextOfLatestToast());
		type(a, R.id.edt_user_phone, "1380013800");
		login.performClick();
		assertEquals(str(R.string.input_valid_phone), ShadowToast.getTextOfLatestToast());
		type(a, R.id.edt_user_phone, "13800138000");
		type(a, R.id.edt_user_password, "12345");
		login.performClick();
		assertEquals(str(R.string.password_length_bigger_6), ShadowToast.getTextOfLatestToast());

		// the server's refusal is shown, nobody is logged in
		type(a, R.id.edt_user_password, "654321");
		login.performClick();
		// The refusal arrives asynchronously, so the test waits for the backend's own message
		// rather than a resource string.
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		// An empty uid is how the stored preferences show that nobody is logged in.
		assertEquals("", PreferencesData.getUid(app));

		type(a, R.id.edt_user_password, "123456");
		login.performClick();
		// The asserts after this assume the uid and phone are already stored by the time the
		// activity finishes.
		waitFor(() -> a.isFinishing());
		assertEquals(str(R.string.login_success), ShadowToast.getTextOfLatestToast());
		// 10001 is the uid the backend returns for 13800138000.
		assertEquals("10001", PreferencesData.getUid(app));
		assertEquals("13800138000", PreferencesData.getUserPhone(app));
		assertTrue(logined());
	}

	@Test
	public void registerWithTheSentCode() throws Exception {
		final RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertEquals("注册", text(a, R.id.title_text));
		String code = sendCode(a, "13900139000");
		// While the countdown runs the button is disabled, so a second code cannot be requested.
		assertFalse(a.findViewById(R.id.btn_send_verify_code).isEnabled());
		// counts down from 60 s, once a second
		final String first = text(a, R.id.btn_send_verify_code);
		// Strips the suffix to get the seconds left; right after sending it must be 51 to 59,
		// since the 60 s timer has ticked at least once.
		int left = Integer.parseInt(first.replace("秒后重新获取", ""));
		assertTrue(left <= 59 && left > 50);
		// Waits for the label to change and then requires a smaller number, so the timer must
		// count down rather than just redraw.
		waitFor(() -> !text(a, R.id.btn_send_verify_code).equals(first));
		assertTrue(Integer.parseInt(text(a, R.id.btn_send_verify_code).replace("秒后重新获取", "")) < left);

		type(a, R.id.edt_verify_code, code);
		// the code is for the number it was sent to, whatever the field says now
		type(a, R.id.edt_user_phone, "13900139001");
		type(a, R.id.edt_user_password, "abc123");
		type(a, R.id.edt_confirm_password, "abc123");
		a.findViewById(R.id.btn_register).performClick();
		waitFor(() -> a.isFinishing());
		// No account exists for the number typed last; the registration went to the number the
		// code was sent to.
		assertFalse(backend.hasUser("13900139001"));
		assertEquals(str(R.string.register_success), ShadowToast.getTextOfLatestToast());
		// 1001 is the result code after a registration; the forgotten-password flow below returns
		// 1007 instead.
		assertEquals(1001, shadowOf(a).getResultCode());
		assertTrue(backend.hasUser("13900139000"));
		// Registering also logs the new user in, with whatever uid the backend assigned.
		assertEquals(backend.uidOf("13900139000"), PreferencesData.getUid(app));
		assertEquals("13900139000", PreferencesData.getUserPhone(app));
		assertTrue(logined());
	}

	@Test
	public void registerRefusesWrongCodeBadPasswordsAndTakenNumber() throws Exception {
		final RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String code = sendCode(a, "13800138000");
		View register = a.findViewById(R.id.btn_register);
		// Adds one to the real code and wraps within four digits, e.g. 4821 becomes 4822 and 9999
		// becomes 0000, so the typed code is always different.
		type(a, R.id.edt_verify_code, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
		type(a, R.id.edt_user_password, "abc123");
		type(a, R.id.edt_confirm_password, "abc123");
		register.performClick();
		// The refusal is checked right after the click, with no wait for a backend answer.
		assertEquals(str(R.string.verify_code_wrong), ShadowToast.getTextOfLatestToast());

		type(a, R.id.edt_verify_code, code);
		type(a, R.id.edt_confirm_password, "abc124");
		register.performClick();
		assertEquals(str(R.string.pwd_twice_different), ShadowToast.getTextOfLatestToast());
		// 6-16 letters or digits, as psw_rule says
		for (String psw : new String[] { "abc_123", "abcdefgh123456789" }) {
			type(a, R.id.edt_user_password, psw);
			type(a, R.id.edt_confirm_password, psw);
			register.performClick();
			assertEquals(str(R.string.psw_rule), ShadowToast.getTextOfLatestToast());
		}

		type(a, R.id.edt_user_password, "abc123");
		type(a, R.id.edt_confirm_password, "abc123");
		register.performClick();
		// Every local check passes here, so the request reaches the backend, which refuses
		// 13800138000 as already registered.
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertEquals("", PreferencesData.getUid(app));
		// The refused registration left the activity open, so it is finished here.
		a.finish();
	}

	@Test
	public void forgotPasswordSetsANewOneThatLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edt_user_phone, "13800138000");
		login.findViewById(R.id.tv_forget_pwd).performClick();
		// The forget-password link starts RegisterActivity for a result, flagged by
		// KEY_IS_FORGET_PWD.
		Intent forget = shadowOf(login).getNextStartedActivityForResult().intent;
		assertTrue(forget.getBooleanExtra(RegisterActivity.KEY_IS_FORGET_PWD, false));

		// Starting RegisterActivity with that same intent puts it in forgotten-password mode,
		// which the title confirms.
		final RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, forget).setup().get();
		assertEquals("忘记密码", text(a, R.id.title_text));
		type(a, R.id.edt_verify_code, sendCode(a, "13800138000"));
		type(a, R.id.edt_user_password, "newpass8");
		type(a, R.id.edt_confirm_password, "newpass8");
		a.findViewById(R.id.btn_register).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals(str(R.string.get_back_pwd_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1007, shadowOf(a).getResultCode());
		assertEquals("10001", PreferencesData.getUid(app));
		// Handing 1007 back to the login screen makes it finish as well.
		shadowOf(login).receiveResult(forget, 1007, null);
		assertTrue(login.isFinishing());

		// Clearing the stored data logs the user out, so the second login must succeed on the new
		// password alone.
		PreferencesData.clearAllData(app);
		final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(again, R.id.edt_user_phone, "13800138000");
		type(again, R.id.edt_user_password, "newpass8");
		again.findViewById(R.id.btn_login).performClick();
		waitFor(() -> again.isFinishing());
		assertEquals("10001", PreferencesData.getUid(app));
	}

	@Test
	public void wonderfulTabOpensItsPageWithTheUser() throws Exception {
		// The returned uid is expected back later as a query parameter of the page URL.
		String uid = login("13900139000", "abc123");
		Intent start = new Intent(app, MainActivity.class).putExtra("which_tab", "wonderful");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		// The wonderful tab's fragment is found by its tag; its list fills once the data has
		// loaded.
		final ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("wonderful").getView()
				.findViewById(R.id.list_view_market);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		View last = list.getAdapter().getView(2, null, list);
		// The last of the three rows shows its bottom divider.
		assertEquals(View.VISIBLE, last.findViewById(R.id.line_bottom).getVisibility());

		list.getAdapter().getView(0, null, list).performClick();
		// Clicking a row records an analytics event as well as opening the page.
		assertTrue(MobclickAgent.events.contains("hd_01_01_01_1"));
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		assertEquals("备婚攻略：从订酒店到拍婚纱", text(web, R.id.title_text));
		WebView view = (WebView) web.findViewById(R.id.webview_baihe);
		// The page URL gets s=app, client=android, the uid and the phone number appended.
		assertEquals("http://m.market.example/wonderful/guide.html?s=app&client=android&uid=" + uid
				+ "&phoneNumber=13900139000", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void webPageLogsInFromJsAndTimesOut() throws Exception {
		Intent intent = new Intent(app, WebViewActivity.class).putExtra("URL_TO_SHOW", "http://app.example/detail.html?id=7");
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals("小两口", text(web, R.id.title_text));
		WebView view = (WebView) web.findViewById(R.id.webview_baihe);
		// The parameters are joined with & because the URL already has a query.
		assertEquals("http://app.example/detail.html?id=7&s=app&client=android", shadowOf(view).getLastLoadedUrl());

		// The object the page reaches under the name AndroidFunction.
		WebViewActivity.MyJavaScriptinterface js = (WebViewActivity.MyJavaScriptinterface) shadowOf(view)
				.getJavascriptInterface("AndroidFunction");
		// the page can reach it only when annotated (targetSdkVersion 17 and up)
		assertTrue(js.getClass().getMethod("loginSuccess", String.class, String.class)
				.isAnnotationPresent(JavascriptInterface.class));
		js.loginSuccess("", "13800138000");
		// An empty uid is ignored and stores nothing.
		assertEquals("", PreferencesData.getUid(app));
		// a page of another site the user went on to may not log anybody in
		shadowOf(view).getWebViewClient().onPageStarted(view, "http://ads.example/win.html", null);
		js.loginSuccess("10002", "13700137000");
		assertEquals("", PreferencesData.getUid(app));
		// Once a page of the app's own host starts, the same call logs the user in and broadcasts
		// ACITON_LOGINED.
		shadowOf(view).getWebViewClient().onPageStarted(view, "http://app.example/login.html", null);
		js.loginSuccess("10001", "13800138000");
		assertEquals("10001", PreferencesData.getUid(app));
		assertEquals("13800138000", PreferencesData.getUserPhone(app));
		assertTrue(logined());

		// no page after 30 s: the notice shows over the web view
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("联网超时，未获取到相关页面", text(web, R.id.empty_text));
		ViewGroup content = (ViewGroup) web.findViewById(R.id.content_view);
		// The notice's container is the last child of content_view, so it is drawn above the web
		// view.
		assertEquals(web.findViewById(R.id.empty_linear).getParent(), content.getChildAt(content.getChildCount() - 1));
	}
}
