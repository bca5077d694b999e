/*
 * Robolectric tests of the coming-soon tab in MainActivity. They cover the four date labels and
 * the pager that follows them, and the remind toggle on each goods row against the test backend.
 * They also cover the route a logged-out user takes through NotifyLoginActivity to
 * RegisterActivity or LoginActivity before the remind is added. openComingTab builds the activity,
 * taps tab_1 and waits until the first day's list is filled; the list, row and remindImage helpers
 * then read that page. The tests use login, waitFor, app and backend from AppTestBase to create
 * users and check what the server stored.
 */
package coming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import commons.PreferencesData;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import main.LoginActivity;
import main.MainActivity;
import main.RegisterActivity;

import network.HttpWork;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.AppTestBase;
import xlk.market.R;

public class ComingTest extends AppTestBase {
	private MainActivity main;
	private ViewPager pager;

	private void openComingTab() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_1).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		pager = (ViewPager) main.findViewById(R.id.view_pager_coming);
		// More than two children means the header plus at least two further views. The list fills
		// in later than the tab click, hence the polling.
		waitFor(() -> pager.getAdapter() != null && list(0) != null && list(0).getChildCount() > 2);
	}

	/** List of the date page; the adapter gives back the page fragment the pager already holds. */
	private ListView list(int day) {
		DateTagFragment f = (DateTagFragment) pager.getAdapter().instantiateItem(pager, day);
		// Returns null while the fragment has no view yet, and openComingTab's wait condition
		// relies on that.
		return f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.list_view_market);
	}

	/** Row of the goods at index i (after the header) of the first day. */
	private View row(int i) {
		// Child 0 is the topic header, so goods index i is child i+1. getChildAt only covers
		// visible rows, so i must be on screen.
		return list(0).getChildAt(i + 1);
	}

	private int remindImage(int i) {
		// Idles the main looper first so a pending adapter refresh redraws the row before its
		// background resource id is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shadowOf(row(i).findViewById(R.id.remind_img).getBackground()).getCreatedFromResId();
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void toast(final int res) throws Exception {
		// Polls because the toast comes from a network callback that runs after the click.
		waitFor(() -> app.getString(res).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void comingTabShowsDaysFollowsPagerAndRemindsOnAndOff() throws Exception {
		final String uid = login("13900139000", "abc123");
		openComingTab();
		int[] tabs = { R.id.tv_fist, R.id.tv_second, R.id.tv_third, R.id.tv_forth };
		Calendar c = Calendar.getInstance();
		// Each label is one day later than the last, starting from tomorrow, formatted as month
		// and day.
		for (int id : tabs) {
			c.add(Calendar.DAY_OF_MONTH, 1);
			assertEquals(new SimpleDateFormat("M月d日").format(c.getTime()), text(main.getWindow().getDecorView(), id));
		}
		assertEquals("婚宴专场", text(list(0).getChildAt(0), R.id.tv_topic_name));
		assertEquals("水晶厅婚宴", text(row(0), R.id.title));
		assertEquals("海景旅拍套餐", text(row(1), R.id.title));
		// The adapter counts two entries besides the goods, so a count of 4 means exactly the two
		// rows checked above.
		assertEquals(2, list(0).getAdapter().getCount() - 2);

		// tapping a date and swiping the pager both move the highlight with the indicator
		TextView third = (TextView) main.findViewById(R.id.tv_third);
		third.performClick();
		assertEquals(2, pager.getCurrentItem());
		// The selected label turns text_white and the others percent_60_white, whether the change
		// came from a tap or from setCurrentItem.
		assertEquals(main.getResources().getColor(R.color.text_white), third.getCurrentTextColor());
		pager.setCurrentItem(0);
		assertEquals(main.getResources().getColor(R.color.text_white), ((TextView) main.findViewById(R.id.tv_fist)).getCurrentTextColor());
		assertEquals(main.getResources().getColor(R.color.percent_60_white), third.getCurrentTextColor());

		row(0).findViewById(R.id.remind_img).performClick();
		// The remind reaches the backend first; then the success toast shows and the image
		// switches to list_remind_cancel.
		waitFor(() -> backend.hasRemind(uid, "102"));
		toast(R.string.oper_success);
		assertEquals(R.drawable.list_remind_cancel, remindImage(0));
		assertEquals("t1", backend.lastRequest("add_or_delete_remind").get("ontime_id"));

		row(0).findViewById(R.id.remind_img).performClick();
		// A tap on a row that already has a remind asks for confirmation, and nothing is sent
		// until the dialog is answered.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(main.getString(R.string.cancel_remind), text(dialog, R.id.message));
		assertTrue(backend.hasRemind(uid, "102"));
		dialog.findViewById(R.id.button_cancel).performClick(); // the "ok" button
		waitFor(() -> !backend.hasRemind(uid, "102"));
		assertEquals(R.drawable.list_remind, remindImage(0));
	}

	@Test
	public void cancelKeepsRemindAndRefusalRevertsImage() throws Exception {
		final String uid = login("13900139000", "abc123");
		// Adds the remind for goods 102 through HttpWork before the tab opens, so the first row
		// loads already reminded.
		HttpWork.getInstance(app).addOrDeleteRemind("{\"uid\":\"" + uid + "\",\"pid\":\"102\",\"operate\":\"1\"}");
		openComingTab();
		assertEquals(R.drawable.list_remind_cancel, remindImage(0));
		row(0).findViewById(R.id.remind_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick(); // the "cancel" button
		assertEquals(R.drawable.list_remind_cancel, remindImage(0));
		assertTrue(backend.hasRemind(uid, "102"));

		// the server does not know the user any more: the tap is taken back
		PreferencesData.setUid(app, "99999");
		// Row 1 has no remind, so this tap tries to add one. The failure toast appears and the
		// image goes back to list_remind.
		row(1).findViewById(R.id.remind_img).performClick();
		toast(R.string.oper_fail);
		assertEquals(R.drawable.list_remind, remindImage(1));
	}

	@Test
	public void loggedOutRemindGoesThroughVerifyCodeAndRegister() throws Exception {
		openComingTab();
		// With no user logged in, the tap opens NotifyLoginActivity for a result instead of
		// calling the server.
		row(0).findViewById(R.id.remind_img).performClick();
		IntentForResult notify = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(NotifyLoginActivity.class.getName(), notify.intent.getComponent().getClassName());
		NotifyLoginActivity n = Robolectric.buildActivity(NotifyLoginActivity.class, notify.intent).setup().get();
		// This form signs in by verify code, so the password field is hidden.
		assertEquals(View.GONE, n.findViewById(R.id.edt_user_password).getVisibility());

		String phone = "13700137000";
		((EditText) n.findViewById(R.id.edt_user_phone)).setText(phone);
		n.findViewById(R.id.btn_send_verify_code).performClick();
		toast(R.string.send_verify_code_success);
		((EditText) n.findViewById(R.id.edt_verify_code)).setText(backend.lastCode(phone));
		n.findViewById(R.id.btn_sure).performClick();
		IntentForResult reg = shadowOf(n).getNextStartedActivityForResult();
		assertEquals(RegisterActivity.class.getName(), reg.intent.getComponent().getClassName());
		// A number the backend does not know goes to RegisterActivity with KEY_FROM_WHERE 1 and
		// the phone filled in.
		assertEquals(1, reg.intent.getIntExtra("KEY_FROM_WHERE", 0));
		assertEquals(phone, reg.intent.getStringExtra("KEY_PHONE_NUM"));

		// RegisterActivity registers, logs the user in and reports 1001
		final String uid = login(phone, "abc123");
		// Register result 1001 makes NotifyLoginActivity finish with 1006. Passing that result to
		// MainActivity adds the pending remind for the tapped row.
		shadowOf(n).receiveResult(reg.intent, 1001, null);
		assertTrue(n.isFinishing());
		assertEquals(1006, shadowOf(n).getResultCode());
		shadowOf(main).receiveResult(notify.intent, 1006, shadowOf(n).getResultIntent());
		waitFor(() -> backend.hasRemind(uid, "102"));
		waitFor(() -> "添加提醒成功！".equals(ShadowToast.getTextOfLatestToast()));
		// the tab reloads and shows the remind
		waitFor(() -> list(0) != null && list(0).getChildCount() > 2 && remindImage(0) == R.drawable.list_remind_cancel);
	}

	@Test
	public void notifyLoginRefusesBadInputAndSendsKnownNumberToLogin() throws Exception {
		// The position extra is carried through and returned in the result intent, so the caller
		// knows which row to remind.
		Intent start = new Intent(app, NotifyLoginActivity.class).putExtra(ComingSoneAdapter.KEY_ADD_REMIND_POSITION, 1);
		ActivityController<NotifyLoginActivity> c = Robolectric.buildActivity(NotifyLoginActivity.class, start).setup();
		NotifyLoginActivity n = c.get();
		EditText phone = (EditText) n.findViewById(R.id.edt_user_phone);
		EditText code = (EditText) n.findViewById(R.id.edt_verify_code);
		phone.setText("12345");
		n.findViewById(R.id.btn_send_verify_code).performClick();
		assertEquals(n.getString(R.string.input_valid_phone), ShadowToast.getTextOfLatestToast());
		// A five-digit number is refused on the device, and no verify_phone request reaches the
		// backend.
		assertNull(backend.lastRequest("verify_phone"));

		phone.setText("13800138000");
		n.findViewById(R.id.btn_send_verify_code).performClick();
		toast(R.string.send_verify_code_success);
		String right = backend.lastCode("13800138000");
		// A wrong code is made by adding 1 modulo 10000 and padding to four digits, so 9999
		// becomes 0000.
		code.setText(String.format("%04d", (Integer.parseInt(right) + 1) % 10000));
		n.findViewById(R.id.btn_sure).performClick();
		assertEquals(n.getString(R.string.verify_code_wrong), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(n).getNextStartedActivity());

		code.setText(right);
		phone.setText("13700137000"); // the code still speaks for the number it was sent to
		n.findViewById(R.id.btn_sure).performClick();
		IntentForResult login = shadowOf(n).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(1, login.intent.getIntExtra("KEY_FROM_WHERE", 0));
		// The known number goes to LoginActivity, and the number sent is the one the code was
		// issued for, not the edited field.
		assertEquals("13800138000", login.intent.getStringExtra("KEY_PHONE_NUM"));
		// Login result 1003 is also turned into 1006, with the position copied into the result.
		shadowOf(n).receiveResult(login.intent, 1003, null);
		assertEquals(1006, shadowOf(n).getResultCode());
		assertEquals(1, shadowOf(n).getResultIntent().getIntExtra(ComingSoneAdapter.KEY_ADD_REMIND_POSITION, -1));

		// the page gone, its resend countdown stops too
		c.destroy();
		// mTimer is private, so reflection reads it. A cancelled java.util.Timer throws
		// IllegalStateException on schedule, which shows that destroy stopped the countdown.
		Field timer = NotifyLoginActivity.class.getDeclaredField("mTimer");
		timer.setAccessible(true);
		try {
			((Timer) timer.get(n)).schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			fail("the countdown still runs");
		} catch (IllegalStateException cancelled) {
		}
	}
}
