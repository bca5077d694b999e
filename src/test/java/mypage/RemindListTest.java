/*
 * Exercises RemindList: reminders are created with the app's own HttpWork client before the list
 * opens, then cancelled through each row's icon and a confirmation dialog. openList and cancel
 * share the list and listView fields, so openList must run first. The tests check the rows and
 * titles, the backend after confirming and after declining, and the result when the server
 * refuses.
 */
package mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import commons.PreferencesData;

import network.HttpWork;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.AppTestBase;
import xlk.market.R;

public class RemindListTest extends AppTestBase {
	private RemindList list;
	private ListView listView;

	/**
	 * Each pid is added with operate "1" before the activity is built, so its first load includes
	 * them; the wait then needs one laid-out child per pid.
	 */
	private void openList(String uid, String... pids) throws Exception {
		for (String pid : pids) {
			HttpWork.getInstance(app).addOrDeleteRemind("{\"uid\":\"" + uid + "\",\"pid\":\"" + pid + "\",\"operate\":\"1\"}");
		}
		list = Robolectric.buildActivity(RemindList.class).setup().get();
		listView = (ListView) list.findViewById(R.id.wed_listView);
		waitFor(() -> listView.getChildCount() == pids.length);
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the cancel icon of the row and answers the dialog with the button of the given id. */
	private void cancel(int row, int button) {
		listView.getChildAt(row).findViewById(R.id.remind_img).performClick();
		// The dialog's views are read from its window's decor view; its message must be the
		// cancel_remind string before a button is pressed.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(list.getString(R.string.cancel_remind), text(dialog, R.id.message));
		dialog.findViewById(button).performClick();
	}

	@Test
	public void remindListShowsRemindsAndCancelsThem() throws Exception {
		final String uid = login("13900139000", "abc123");
		openList(uid, "102", "303");
		assertEquals("我的提醒", text(list.getWindow().getDecorView(), R.id.title_text));
		View first = listView.getChildAt(0);
		assertEquals("水晶厅婚宴", text(first, R.id.title));
		assertEquals(View.VISIBLE, first.findViewById(R.id.sell_time).getVisibility());
		assertTrue(text(first, R.id.sell_time).endsWith(" 10:00"));
		assertEquals("中式婚礼策划", text(listView.getChildAt(1), R.id.title));

		cancel(0, R.id.button_cancel); // the "ok" button
		// Confirming removes "102" from the backend and drops its row, so the remaining reminder
		// moves to child 0.
		waitFor(() -> !backend.hasRemind(uid, "102") && listView.getChildCount() == 1);
		assertEquals("中式婚礼策划", text(listView.getChildAt(0), R.id.title));
		assertTrue(backend.hasRemind(uid, "303"));

		cancel(0, R.id.button_cancel);
		waitFor(() -> !backend.hasRemind(uid, "303"));
		// empty_text may only exist once the list is empty, so the null check comes first to keep
		// text from throwing.
		waitFor(() -> list.findViewById(R.id.empty_text) != null
				&& "什么都没有呢~".equals(text(list.getWindow().getDecorView(), R.id.empty_text)));
	}

	@Test
	public void cancelButtonAndServerRefusalKeepTheRemind() throws Exception {
		final String uid = login("13900139000", "abc123");
		openList(uid, "102");
		cancel(0, R.id.button_ok); // the "cancel" button
		// Declining leaves both the adapter count and the backend entry unchanged.
		assertEquals(1, listView.getAdapter().getCount());
		assertTrue(backend.hasRemind(uid, "102"));

		// the server does not know the user any more
		PreferencesData.setUid(app, "99999");
		// With a uid the backend does not know, the confirmation is refused: oper_fail is toasted,
		// the row stays, and the original user's reminder remains.
		cancel(0, R.id.button_cancel);
		waitFor(() -> list.getString(R.string.oper_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, listView.getChildCount());
		assertTrue(backend.hasRemind(uid, "102"));
	}
}
