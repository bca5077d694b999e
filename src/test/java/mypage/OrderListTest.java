/*
 * Exercises OrderList: the status text and buttons each order state shows, the activities a row
 * and its buttons start (with the OrderItem passed as a Serializable extra), the ApplyRefund flow
 * and the list reload that follows it, and refusal paths. open() builds the list, waits for the
 * adapter, and stores the ListView in mList. row() reads mList, so open must run before row is
 * used.
 */
package mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import bean.OrderItem;

import coming.ApplyCashBack;
import coming.ApplyRefund;
import coming.OrderDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import support.AppTestBase;
import xlk.market.R;

public class OrderListTest extends AppTestBase {

	/**
	 * Set by open and read by row; holds the list of the most recently opened activity.
	 */
	private ListView mList;

	/**
	 * The adapter is only set after the order list arrives over the network, so the wait pumps the
	 * looper until it exists.
	 */
	private OrderList open() throws Exception {
		OrderList list = Robolectric.buildActivity(OrderList.class).setup().get();
		mList = (ListView) list.findViewById(R.id.wed_listView);
		waitFor(() -> mList.getAdapter() != null);
		return list;
	}

	/**
	 * Passing null as convertView makes the adapter inflate a new row each call, reflecting the
	 * item's current fields.
	 */
	private View row(int i) {
		return mList.getAdapter().getView(i, null, mList);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int shown(View v, int id) {
		return v.findViewById(id).getVisibility();
	}

	@Test
	public void listShowsStatusTextsAndTheButtonsEachOrderAllows() throws Exception {
		String uid = login("13900000001", "123456");
		backend.addOrder(uid, "9201", 0, 2);
		backend.addOrder(uid, "9201", 9, 4);
		backend.addOrder(uid, "9101", 4, 3);
		backend.addOrder(uid, "9101", 8, 3);
		backend.addOrder(uid, "9301", 1, 5);
		// Orders are added oldest first and the list shows newest first, so this last order
		// becomes row 0; its oid is kept to check the detail intent.
		String paid = backend.addOrder(uid, "9201", 1, 2);
		OrderList list = open();
		assertEquals("我的订单", ((TextView) list.findViewById(R.id.title_text)).getText().toString());
		// Six orders added, six rows expected.
		assertEquals(6, mList.getAdapter().getCount());

		// newest first: status text (null = hidden), refund button, cash-back button
		Object[][] expected = {
				{ "已支付500元", "申请退款", "申请返现" },
				{ "已支付4000元", "申请退款", null },
				{ "已预约成功", null, "申请返现" },
				{ "返现未通过", null, "重新申请返现" },
				{ "秒杀成功", null, null },
				{ null, null, null } };
		// Column 0 is the status text and columns 1 and 2 the refund and cash-back buttons; null
		// means the view must be GONE, otherwise VISIBLE with that exact text.
		for (int i = 0; i < expected.length; i++) {
			View v = row(i);
			String msg = "row " + i;
			if (expected[i][0] == null) {
				assertEquals(msg, View.GONE, shown(v, R.id.order_status));
			} else {
				assertEquals(msg, View.VISIBLE, shown(v, R.id.order_status));
				assertEquals(msg, expected[i][0], text(v, R.id.order_status));
			}
			// buttons[b] pairs with column b + 1, so b = 0 checks refund and b = 1 checks
			// cash-back.
			int[] buttons = { R.id.btn_refund, R.id.btn_cash_back };
			for (int b = 0; b < 2; b++) {
				if (expected[i][b + 1] == null) {
					assertEquals(msg, View.GONE, shown(v, buttons[b]));
				} else {
					assertEquals(msg, View.VISIBLE, shown(v, buttons[b]));
					assertEquals(msg, expected[i][b + 1], text(v, buttons[b]));
				}
			}
			// The button container is hidden exactly when both buttons are; row 4 ("秒杀成功", null,
			// null) therefore expects btn_linear GONE, and row 2 with only cash-back expects it
			// VISIBLE.
			boolean none = expected[i][1] == null && expected[i][2] == null;
			assertEquals(msg, none ? View.GONE : View.VISIBLE, shown(v, R.id.btn_linear));
		}
		// a reused row shows the buttons of its new order
		OrderItem booked = (OrderItem) mList.getAdapter().getItem(0);
		// Changing the item and passing a previously built row as convertView checks that the
		// adapter hides both buttons on a recycled view instead of leaving them visible from the
		// old order.
		booked.payMoneyType = 3;
		View reused = mList.getAdapter().getView(0, row(0), mList);
		assertEquals(View.GONE, shown(reused, R.id.btn_refund));
		assertEquals(View.GONE, shown(reused, R.id.btn_cash_back));
		// Sets the item back to 2 so the rows built below match the table's first row again.
		booked.payMoneyType = 2;

		View photo = row(0);
		// A fixed cash-back shows as an amount in 元, a percentage with %; row 2 shows "5%" while
		// its item's cash_back_percent below is "0.05", so the display is the stored fraction
		// times 100.
		assertEquals("小两口返现 : 100元", text(photo, R.id.cash_back));
		View banquet = row(2);
		assertEquals("小两口返现 : 5%", text(banquet, R.id.cash_back));
		assertEquals("婚博会原价 : 3888元/桌", text(banquet, R.id.price));

		// the row opens the detail, the buttons the requests, each with the order
		photo.performClick();
		// The row click starts OrderDetailActivity with the OrderItem under KEY_ORDER; its oid
		// must be the newest (paid) order.
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(paid, ((OrderItem) detail.getSerializableExtra(OrderDetailActivity.KEY_ORDER)).oid);
		// The cash-back button of row 2 starts ApplyCashBack carrying that row's own item, not row
		// 0's.
		banquet.findViewById(R.id.btn_cash_back).performClick();
		Intent cash = shadowOf(list).getNextStartedActivity();
		assertEquals(ApplyCashBack.class.getName(), cash.getComponent().getClassName());
		assertEquals("0.05", ((OrderItem) cash.getSerializableExtra(ApplyCashBack.KEY_ORDER_ITEM)).cash_back_percent);
	}

	@Test
	public void refundFromTheListNeedsAReasonAndRefreshesTheList() throws Exception {
		String uid = login("13900000002", "123456");
		String oid = backend.addOrder(uid, "9201", 1, 2);
		OrderList list = open();
		// One paid order gives row 0 a refund button; its intent is reused to build ApplyRefund so
		// the activity receives the order extra.
		row(0).findViewById(R.id.btn_refund).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(ApplyRefund.class.getName(), intent.getComponent().getClassName());

		ApplyRefund refund = Robolectric.buildActivity(ApplyRefund.class, intent).setup().get();
		// The amount comes from the order; the contact phone equals the phone stored by login.
		assertEquals("500元", ((TextView) refund.findViewById(R.id.tv_refund_mount)).getText().toString());
		assertEquals("13900000002", ((TextView) refund.findViewById(R.id.tv_contact_phone)).getText().toString());
		// Submitting without a reason only toasts input_refund_reason; the backend records no
		// apply_refund event.
		refund.findViewById(R.id.btn_commite).performClick();
		assertEquals(refund.getString(R.string.input_refund_reason), ShadowToast.getTextOfLatestToast());
		assertFalse(backend.events().contains("apply_refund"));

		((TextView) refund.findViewById(R.id.edt_reason)).setText("  日期改了  ");
		// The reason is sent trimmed ("  日期改了  " is stored as "日期改了"); success sets result code
		// APPLY_SUCCESS, finishes the activity and moves the order to status 5.
		refund.findViewById(R.id.btn_commite).performClick();
		waitFor(() -> refund.isFinishing());
		assertEquals(ApplyRefund.APPLY_SUCCESS, shadowOf(refund).getResultCode());
		assertEquals(5, backend.order(oid).get("order_status"));
		assertEquals("日期改了", backend.order(oid).get("remark"));
		assertEquals("您已提交申请，请等待客服审核", ShadowToast.getTextOfLatestToast());

		// the broadcast makes the list load again
		waitFor(() -> backend.events().lastIndexOf("get_order_list") > backend.events().indexOf("apply_refund")
				&& "退款中".equals(text(row(0), R.id.order_status)));
		// The wait above needs both a get_order_list request after apply_refund and the new status
		// in row 0, proving the list reloaded; the refunding row then shows no buttons.
		assertEquals(View.GONE, shown(row(0), R.id.btn_linear));
	}

	@Test
	public void refusalsAreShown() throws Exception {
		// opened without its order the page still opens
		ApplyRefund bare = Robolectric.buildActivity(ApplyRefund.class).setup().get();
		// Without an order extra, ApplyRefund still opens and does not finish itself.
		assertFalse(bare.isFinishing());

		// no orders: the list says so
		login("13900000003", "123456");
		// A user with no orders gets the error string in empty_text; isShown also requires every
		// parent to be visible.
		OrderList list = Robolectric.buildActivity(OrderList.class).setup().get();
		TextView empty = (TextView) list.findViewById(R.id.empty_text);
		waitFor(() -> empty.getVisibility() == View.VISIBLE && empty.isShown());
		assertEquals(list.getString(R.string.error), empty.getText().toString());

		// someone else's order: the server refuses and the page stays
		String other = backend.addOrder(backend.uidOf("13800138000"), "9201", 1, 2);
		// Only oid is set, and the order belongs to another user; the server refuses, the page
		// stays open and the order keeps status 1.
		OrderItem item = new OrderItem();
		item.oid = other;
		Intent intent = new Intent(app, ApplyRefund.class).putExtra(ApplyRefund.KEY_ORDER_ITEM, item);
		ApplyRefund refund = Robolectric.buildActivity(ApplyRefund.class, intent).setup().get();
		((TextView) refund.findViewById(R.id.edt_reason)).setText("不想要了");
		refund.findViewById(R.id.btn_commite).performClick();
		waitFor(() -> "申请失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(refund.isFinishing());
		assertEquals(1, backend.order(other).get("order_status"));
	}
}
