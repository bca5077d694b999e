/*
 * Drives the "mypage" tab of MainActivity and FeedbackActivity through Robolectric against the
 * backend set up by AppTestBase. The first test checks the logged-out page, logs in through
 * LoginActivity, checks the logged-in page, and then logs out through the menu dialog. Along the
 * way it asserts which activity each click starts. The second test checks how feedback handles
 * blank text, a refused request and an accepted one, including the fields sent. Network replies
 * arrive on other threads, so results are read only after waitFor has pumped the main looper.
 */
package mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import commons.PreferencesData;

import java.util.Map;

import main.LoginActivity;
import main.MainActivity;
import main.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.AppTestBase;
import xlk.market.R;

public class MyPageTest extends AppTestBase {

	/**
	 * Robolectric's getNextStartedActivity removes the intent it returns, so consecutive calls see
	 * consecutive starts in order; with no recorded start the chained calls throw
	 * NullPointerException.
	 */
	private static String startedClass(android.app.Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void myPageLogsInAndOut() throws Exception {
		// Setting "which_tab" to "mypage" is expected to create the fragment tagged "mypage",
		// which the next line looks up; without it getView would be called on null.
		Intent start = new Intent(app, MainActivity.class).putExtra("which_tab", "mypage");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		// page and menu are looked up once and reused after login, so the checks after the wait
		// show the same views updating in place.
		final View page = main.getSupportFragmentManager().findFragmentByTag("mypage").getView();
		final View menu = main.findViewById(R.id.menu_linear);
		// Logged-out state: login and register buttons visible, phone number and menu hidden.
		assertEquals(View.VISIBLE, page.findViewById(R.id.btn_login).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.btn_register).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.phone_number).getVisibility());
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals("意见反馈", ((TextView) page.findViewById(R.id.user_feed_back).findViewById(R.id.item_title)).getText());
		// While logged out, the order entry starts LoginActivity; after login the same click
		// starts OrderList instead.
		page.findViewById(R.id.user_order).performClick();
		assertEquals(LoginActivity.class.getName(), startedClass(main));
		page.findViewById(R.id.btn_register).performClick();
		assertEquals(RegisterActivity.class.getName(), startedClass(main));

		// log in from the page's login button: the page follows
		page.findViewById(R.id.btn_login).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// The activity is built from the captured intent, so it runs with whatever extras the page
		// attached.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.edt_user_phone)).setText("13800138000");
		((EditText) login.findViewById(R.id.edt_user_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// Login finishes asynchronously; the page only shows the phone number once the result has
		// reached the already-built fragment, so the loop pumps the looper until then.
		waitFor(() -> page.findViewById(R.id.phone_number).getVisibility() == View.VISIBLE);
		assertEquals("13800138000", ((TextView) page.findViewById(R.id.phone_number)).getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.btn_login).getVisibility());
		assertEquals(View.VISIBLE, menu.getVisibility());
		page.findViewById(R.id.user_order).performClick();
		assertEquals(OrderList.class.getName(), startedClass(main));

		menu.performClick();
		// The dialog's button with id button_cancel is the one that confirms here; afterwards the
		// stored uid is the empty string, MainActivity finishes, and a new MainActivity is started
		// on the "mypage" tab.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
		assertEquals("", PreferencesData.getUid(app));
		assertTrue(main.isFinishing());
		Intent restart = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals("mypage", restart.getStringExtra("which_tab"));
	}

	@Test
	public void feedbackRefusesEmptyAndSendsTheText() throws Exception {
		// login registers the user with the backend and stores uid and phone in preferences; the
		// phone later reappears as the request's "address".
		String uid = login("13900139000", "abc123");
		final FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		assertEquals("意见反馈", ((TextView) a.findViewById(R.id.title_text)).getText().toString());
		View send = a.findViewById(R.id.send_content);
		((EditText) a.findViewById(R.id.content)).setText("   ");
		// Whitespace-only text counts as empty: a toast appears and no feedback request reaches
		// the backend at all.
		send.performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertNull(backend.lastRequest("feedback"));

		// a refused feedback keeps the page and its text
		backend.breakAction("feedback", null);
		((EditText) a.findViewById(R.id.content)).setText(" 希望多些婚纱摄影 ");
		// With the feedback action broken, the error string is toasted, the activity stays open
		// and the text keeps its surrounding spaces.
		send.performClick();
		waitFor(() -> app.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertEquals(" 希望多些婚纱摄影 ", ((EditText) a.findViewById(R.id.content)).getText().toString());

		// After reset the same text is sent again; the backend receives it trimmed, so " 希望多些婚纱摄影
		// " arrives without its leading and trailing spaces.
		backend.reset();
		send.performClick();
		// Success finishes the activity, but only once the network reply has been posted, hence
		// the wait before reading the toast.
		waitFor(() -> a.isFinishing());
		assertEquals(app.getString(R.string.feed_back_commited), ShadowToast.getTextOfLatestToast());
		Map<String, String> req = backend.lastRequest("feedback");
		assertEquals("希望多些婚纱摄影", req.get("content"));
		assertEquals("13900139000", req.get("address"));
		assertEquals(uid, req.get("uid"));
	}
}
