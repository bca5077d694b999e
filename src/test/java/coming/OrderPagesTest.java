/*
 * Robolectric tests of the order pages. OrderDetailActivity is checked for status texts, amounts
 * and the map, dial and goods links. ApplyCashBack is checked for cash-back sums, album and camera
 * receipts and submission, plus LargePhotoActivity for local and remote images and MapActivity's
 * marker. Orders are created through the backend and read back through the OrderList screen, so
 * each page gets the OrderItem the app itself parsed. The Album provider is registered under the
 * MediaStore authority. It serves image rows from a static list that tests clear and fill, and it
 * answers the scan call that a camera capture sets off.
 */
package coming;

import static android.provider.MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
import static android.provider.MediaStore.Images.Media.BUCKET_ID;
import static android.provider.MediaStore.Images.Media.DATA;
import static android.provider.MediaStore.Images.Media.DATE_ADDED;
import static android.provider.MediaStore.Images.Media._ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import bean.OrderItem;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import commons.Constants;
import control.SelectPhotoDetail;
import control.SelectPhotoList;
import main.WebViewActivity;
import mypage.OrderList;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.AppTestBase;
import xlk.market.R;

public class OrderPagesTest extends AppTestBase {

	/** The device's album: MediaStore image rows the test adds, newest first. */
	public static class Album extends ContentProvider {
		/**
		 * Static, so rows a test adds are seen by the provider instance Robolectric creates. Tests
		 * clear the list before filling it.
		 */
		static final List<Map<String, Object>> rows = new ArrayList<>();

		static void add(long id, long bucket, String bucketName, File file) {
			// Inserting at index 0 keeps the newest row first. DATE_ADDED reuses the id, so a
			// larger id counts as a newer photo.
			rows.add(0, Map.of(_ID, id, DATE_ADDED, id, BUCKET_ID, bucket, BUCKET_DISPLAY_NAME, bucketName, DATA, file.getPath()));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			Set<Object> buckets = new HashSet<>();
			for (Map<String, Object> r : rows) {
				String bucket = String.valueOf(r.get(BUCKET_ID));
				// A selection of the form column=? or column=value is matched by taking the text
				// after '=', putting args[0] in place of ?, and comparing it with the row's bucket
				// id. For example, bucket_id=? with 55 keeps bucket 55. A distinct=true query
				// parameter keeps only the first row of each bucket.
				if (selection != null && !selection.split("=")[1].trim().replace("?", args == null ? "" : args[0]).equals(bucket)
						|| "true".equals(uri.getQueryParameter("distinct")) && !buckets.add(bucket))
					continue;
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
					values[i] = r.get(projection[i]);
				c.addRow(values);
				// A sort ending in "limit 1" returns only the first match, which is the newest
				// given the list order.
				if (sort != null && sort.endsWith("limit 1"))
					break;
			}
			return c;
		}

		// the framework scans a camera's file:// output; the scan adds the file
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Ids start at 8000 plus the row count, and every scanned file goes into bucket 56.
			// The new row's content uri is returned under EXTRA_STREAM.
			long id = 8000 + rows.size();
			add(id, 56, "Scans", new File(arg));
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private static File picture(File file, int w, int h) throws IOException {
		file.getParentFile().mkdirs();
		// Writes a black JPEG of the given size with ImageIO, creating parent folders first, so
		// the app reads a real image file.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** the user's orders as the order list got them, by oid */
	private Map<String, OrderItem> items() throws Exception {
		// Waits for the list adapter, then indexes every item by oid.
		OrderList list = Robolectric.buildActivity(OrderList.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.wed_listView);
		waitFor(() -> lv.getAdapter() != null);
		Map<String, OrderItem> map = new HashMap<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			OrderItem item = (OrderItem) lv.getAdapter().getItem(i);
			map.put(item.oid, item);
		}
		return map;
	}

	private OrderDetailActivity detail(OrderItem item) throws Exception {
		Intent intent = new Intent(app, OrderDetailActivity.class).putExtra(OrderDetailActivity.KEY_ORDER, item);
		OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		// The page is ready once the booking status has text, or once it finishes itself after a
		// load failure.
		waitFor(() -> text(d, R.id.tv_booking_status).length() > 0 || d.isFinishing());
		return d;
	}

	private ApplyCashBack cashBack(OrderItem item) {
		Intent intent = new Intent(app, ApplyCashBack.class).putExtra(ApplyCashBack.KEY_ORDER_ITEM, item);
		return Robolectric.buildActivity(ApplyCashBack.class, intent).setup().get();
	}

	@Test
	public void detailShowsStatusAndAmountsAndOpensMapAndDial() throws Exception {
		String uid = login("13900000011", "123456");
		String oid = backend.addOrder(uid, "9201", 1, 2);
		OrderDetailActivity d = detail(items().get(oid));
		// Paying 500 of a 5999 price leaves 5499, and the cash back shows as a fixed 100.
		assertEquals("已支付500元", text(d, R.id.tv_booking_status));
		View user = d.findViewById(R.id.v_user_info);
		assertEquals("13900000011", text(user, R.id.tv_item_content));
		assertEquals("已支付500元", text(user, R.id.tv_item_des));
		assertEquals("5999元", text(d, R.id.tv_nomarl_price));
		assertEquals("500元", text(d, R.id.tv_paid_amount));
		assertEquals("5499元", text(d, R.id.tv_left_amount));
		assertEquals("100元", text(d, R.id.tv_order_cash_back_can));
		// The order number is XLK, then eight digits, then the oid.
		assertTrue(text(d, R.id.tv_order_num).matches("订单号：XLK\\d{8}" + oid));

		d.findViewById(R.id.v_biz_address).performClick();
		Intent map = shadowOf(d).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		// The shop's coordinates and the goods title reach MapActivity as extras.
		assertEquals(39.983, map.getDoubleExtra(MapActivity.KEY_LATITUDE, 0), 1e-9);
		assertEquals(116.316, map.getDoubleExtra(MapActivity.KEY_LONGITUDE, 0), 1e-9);
		assertEquals("唯美婚纱摄影套餐", map.getStringExtra(MapActivity.KEY_TITLE));

		d.findViewById(R.id.v_biz_phone).performClick();
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-62002222", dial.getDataString());
		// a shop with no number: the row shows the hotline, and dials it
		backend.setShopPhone("s2", "");
		// A new detail page is opened because the phone number is read when the details load.
		OrderDetailActivity noPhone = detail(items().get(oid));
		assertEquals("4000000000", text(noPhone.findViewById(R.id.v_biz_phone), R.id.tv_item_des));
		noPhone.findViewById(R.id.v_biz_phone).performClick();
		assertEquals("tel:4000000000", shadowOf(noPhone).getNextStartedActivity().getDataString());

		d.findViewById(R.id.layout_goods_info).performClick();
		Intent web = shadowOf(d).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The goods link opens the order's photo page in WebViewActivity, with the oid as its id.
		assertTrue(web.getStringExtra("URL_TO_SHOW").endsWith("photo4Order.html?id=" + oid + "&s=app"));
	}

	@Test
	public void detailFollowsTheDepositRulesAndRefusesAnUnknownOrder() throws Exception {
		String uid = login("13900000012", "123456");
		String big = backend.addOrder(uid, "9301", 5, 5);
		// large deposit under refund: paid is the deposit less its cash back
		OrderDetailActivity d = detail(items().get(big));
		assertEquals("退款中", text(d, R.id.tv_booking_status));
		assertEquals("正在审核4000元退款……", text(d.findViewById(R.id.v_user_info), R.id.tv_item_des));
		// A 4000 payment leaves 7800, and 1000 has already been cashed back. While the refund is
		// under review, the cash-back row and the button area are hidden.
		assertEquals("4000元", text(d, R.id.tv_paid_amount));
		assertEquals("7800元", text(d, R.id.tv_left_amount));
		assertEquals("1000元", text(d, R.id.tv_order_cash_back_aready));
		assertEquals(View.GONE, d.findViewById(R.id.layout_cash_back_can).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.btn_linear).getVisibility());

		OrderItem unknown = new OrderItem();
		unknown.oid = "999999";
		// a tap on the goods before any details came does nothing
		OrderDetailActivity early = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent(app, OrderDetailActivity.class).putExtra(OrderDetailActivity.KEY_ORDER, unknown)).setup().get();
		early.findViewById(R.id.layout_goods_info).performClick();
		early.findViewById(R.id.layout_biz_tag).performClick();
		// The shop-tag tap still opens WebViewActivity, so that is the first activity started.
		assertEquals(WebViewActivity.class.getName(), shadowOf(early).getNextStartedActivity().getComponent().getClassName());
		d = detail(unknown);
		// Oid 999999 is unknown to the backend, so the page shows load_data_failed and finishes.
		assertTrue(d.isFinishing());
		assertEquals(d.getString(R.string.load_data_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void banquetCashBackComputesAndUploadsAReceiptFromTheAlbum() throws Exception {
		String uid = login("13900000021", "123456");
		String oid = backend.addOrder(uid, "9101", 8, 3);
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		File receipt = picture(new File(dcim, "receipt.jpg"), 640, 480);
		Album.rows.clear();
		// Both photos are in bucket 55. Id 7002 is added last, so the receipt is the newest and is
		// listed first.
		Album.add(7001, 55, "Camera", picture(new File(dcim, "old.jpg"), 64, 48));
		Album.add(7002, 55, "Camera", receipt);
		// Registering under MediaStore.AUTHORITY sends the app's MediaStore queries and scan calls
		// to Album.
		Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);

		ApplyCashBack cash = cashBack(items().get(oid));
		// The banquet order carries a 5% share, shown as the offer and as the cash-back figure
		// until a price is entered.
		assertEquals("小两口返现 : 5%", text(cash, R.id.tv_xlk_cash_back));
		assertEquals("返现5%", text(cash, R.id.tv_cash_back));
		cash.findViewById(R.id.btn_commite).performClick();
		assertEquals("请填写单桌价", ShadowToast.getTextOfLatestToast());
		((EditText) cash.findViewById(R.id.layout_table_price).findViewById(R.id.edt_content)).setText("3888");
		((EditText) cash.findViewById(R.id.layout_table_num).findViewById(R.id.edt_content)).setText("10");
		// 3888 per table times 10 tables is 38880, and 5% of that is 1944.00.
		assertEquals("38880元", text(cash, R.id.tv_total_amount));
		assertEquals("1944.00元", text(cash, R.id.tv_cash_back));
		cash.findViewById(R.id.btn_commite).performClick();
		// Submission checks the table price first, then the receipt picture.
		assertEquals("请选择收据或合同凭证图片", ShadowToast.getTextOfLatestToast());

		// album: its buckets, then the bucket's photos newest first
		cash.findViewById(R.id.iv_upload_img).performClick();
		// The dialog's album row opens SelectPhotoList, a bucket there opens SelectPhotoDetail,
		// and the chosen photo comes back through both.
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_photo_bucket).performClick();
		Intent albumIntent = shadowOf(cash).getNextStartedActivity();
		SelectPhotoList album = Robolectric.buildActivity(SelectPhotoList.class, albumIntent).setup().get();
		ListView buckets = (ListView) album.findViewById(R.id.istView);
		waitFor(() -> buckets.getAdapter() != null);
		assertEquals("Camera", text(buckets.getAdapter().getView(0, null, buckets), R.id.title));
		buckets.performItemClick(null, 0, 0);
		Intent bucketIntent = shadowOf(album).getNextStartedActivity();
		SelectPhotoDetail photos = Robolectric.buildActivity(SelectPhotoDetail.class, bucketIntent).setup().get();
		GridView grid = (GridView) photos.findViewById(R.id.grid_view);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
		photos.findViewById(R.id.menu_linear).performClick();
		assertEquals("请至少选择一张照片", ShadowToast.getTextOfLatestToast());
		// The first grid cell is the newest photo, the receipt.
		grid.performItemClick(null, 0, 0);
		photos.findViewById(R.id.menu_linear).performClick();
		// Results are passed back by hand, from detail to album to ApplyCashBack, because each
		// activity here was built on its own.
		shadowOf(album).receiveResult(bucketIntent, Activity.RESULT_OK, shadowOf(photos).getResultIntent());
		shadowOf(cash).receiveResult(albumIntent, Activity.RESULT_OK, shadowOf(album).getResultIntent());

		cash.findViewById(R.id.tv_preview_tips).performClick();
		Intent large = shadowOf(cash).getNextStartedActivity();
		assertEquals(LargePhotoActivity.class.getName(), large.getComponent().getClassName());
		// The preview is given the chosen file's path.
		assertEquals(receipt.getPath(), large.getStringExtra(LargePhotoActivity.KEY_IMAGE_URL));

		// a retake with the camera that is called off: the camera gets a file of its own, the album's photo stays
		long albumSize = receipt.length();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		cash.findViewById(R.id.tv_reupload).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_photo_camera).performClick();
		Intent camera = shadowOf(cash).getNextStartedActivity();
		// Starting the camera adds a new scanned row whose path differs from the receipt's, so the
		// camera writes to its own file.
		assertFalse(receipt.getPath().equals(Album.rows.get(0).get(DATA)));
		shadowOf(cash).receiveResult(camera, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		// The receipt is under 2 MB and its length is unchanged, so cancelling left the chosen
		// file as it was.
		assertEquals(albumSize, receipt.length());

		cash.findViewById(R.id.btn_commite).performClick();
		waitFor(() -> cash.isFinishing());
		assertEquals(ApplyCashBack.APPLY_SUCCESS, shadowOf(cash).getResultCode());
		Map<String, Object> order = backend.order(oid);
		// The backend stores status 2, the table fields and the receipt size, which must equal the
		// uploaded file's length.
		assertEquals(2, order.get("order_status"));
		assertEquals("3888", order.get("table_price"));
		assertEquals("10", order.get("table_num"));
		assertEquals((int) receipt.length(), order.get("receipt_size"));

		OrderDetailActivity d = detail(items().get(oid));
		// After the application, the detail page shows the cash back under review and a per-table
		// price.
		assertEquals("返现中", text(d, R.id.tv_booking_status));
		assertEquals("正在审核1944元返现……", text(d.findViewById(R.id.v_user_info), R.id.tv_item_des));
		assertEquals("3888元/桌", text(d, R.id.tv_nomarl_price));
		assertEquals("5%", text(d, R.id.tv_order_cash_back_can));
	}

	// a banquet whose cash back is not a number yet is open to negotiation
	@Test
	public void cashBackWithoutAShareIsNegotiable() throws Exception {
		String uid = login("13900000023", "123456");
		String oid = backend.addOrder(uid, "9101", 8, 3);
		OrderItem item = items().get(oid);
		item.cash_back = "";
		ApplyCashBack cash = cashBack(item);
		assertEquals("小两口返现 : 面议", text(cash, R.id.tv_xlk_cash_back));
	}

	@Test
	public void cameraReceiptNeedsStorageAndAPackageNeedsNoTables() throws Exception {
		String uid = login("13900000022", "123456");
		String oid = backend.addOrder(uid, "9201", 1, 2);
		Album.rows.clear();
		Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
		ApplyCashBack cash = cashBack(items().get(oid));
		// A package order hides the table-price block and shows its fixed 100 cash back.
		assertEquals(View.GONE, cash.findViewById(R.id.layout_detail_price).getVisibility());
		assertEquals("100元", text(cash, R.id.tv_cash_back));

		cash.findViewById(R.id.iv_upload_img).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Storage state is changed with the dialog still open. With storage removed, the camera is
		// refused with a toast; once mounted, the dialog closes and the capture intent starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		dialog.findViewById(R.id.layout_photo_camera).performClick();
		assertEquals(cash.getString(R.string.no_sd_card), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dialog.findViewById(R.id.layout_photo_camera).performClick();
		assertFalse(dialog.isShowing());
		Intent camera = shadowOf(cash).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera saves its picture in the file behind its output uri
		File photo = picture(new File((String) Album.rows.get(0).get(DATA)), 480, 640);
		// No data intent comes back, so the app has to use the file it chose for the capture.
		shadowOf(cash).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> cash.findViewById(R.id.tv_reupload).getVisibility() == View.VISIBLE);

		cash.findViewById(R.id.btn_commite).performClick();
		waitFor(() -> cash.isFinishing());
		Map<String, Object> order = backend.order(oid);
		assertEquals(2, order.get("order_status"));
		// A package submits an empty table_num.
		assertEquals("", order.get("table_num"));
		assertEquals((int) photo.length(), order.get("receipt_size"));
	}

	@Test
	public void largePhotoShowsALocalFileAndARemoteImage() throws Exception {
		File file = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/large.jpg"), 800, 600);
		Intent local = new Intent(app, LargePhotoActivity.class).putExtra(LargePhotoActivity.KEY_IMAGE_URL, file.getPath())
				.putExtra(LargePhotoActivity.KEY_URL_TYPE, LargePhotoActivity.URL_NATIVE)
				.putExtra(LargePhotoActivity.KEY_IMAGE_TITLE, "收据或合同凭证图片");
		LargePhotoActivity a = Robolectric.buildActivity(LargePhotoActivity.class, local).setup().get();
		// A local file hides the bottom bar and is scaled to the screen width.
		assertEquals(View.GONE, a.findViewById(R.id.layout_content_bottom).getVisibility());
		assertEquals("收据或合同凭证图片", text(a, R.id.tv_hotel_name));
		ImageView iv = (ImageView) a.findViewById(R.id.iv_content_pic);
		assertEquals(Constants.screenWidth, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
		a.findViewById(R.id.iv_back).performClick();
		assertTrue(a.isFinishing());

		Intent remote = new Intent(app, LargePhotoActivity.class)
				.putExtra(LargePhotoActivity.KEY_IMAGE_URL, Backend.API_HOST + "/img/hall_large.png")
				.putExtra(LargePhotoActivity.KEY_URL_TYPE, LargePhotoActivity.URL_REMOTE)
				.putExtra(LargePhotoActivity.KEY_IMAGE_TITLE, "金色大厅国际酒店宴会厅婚宴实景照片一");
		LargePhotoActivity b = Robolectric.buildActivity(LargePhotoActivity.class, remote).setup().get();
		// A long title is cut to its first 16 characters plus three dots.
		assertEquals("金色大厅国际酒店宴会厅婚宴实景照...", text(b, R.id.tv_hotel_name));
		ImageView remoteView = (ImageView) b.findViewById(R.id.iv_content_pic);
		// the stand-in serves 96 px squares
		waitFor(() -> ((BitmapDrawable) remoteView.getDrawable()).getBitmap().getWidth() == 96);
	}

	@Test
	public void mapPutsItsMarkerAtTheGivenPosition() {
		Intent intent = new Intent(app, MapActivity.class).putExtra(MapActivity.KEY_LATITUDE, 39.941)
				.putExtra(MapActivity.KEY_LONGITUDE, 116.461).putExtra(MapActivity.KEY_TITLE, "金色大厅婚宴");
		MapActivity m = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		assertEquals("金色大厅婚宴", text(m, R.id.title_text));
		BaiduMap map = ((MapView) m.findViewById(R.id.bmap)).getMap();
		assertEquals(1, map.getMarkers().size());
		assertEquals(39.941, map.getMarkers().get(0).getPosition().latitude, 1e-9);
		assertEquals(116.461, map.getMarkers().get(0).getPosition().longitude, 1e-9);
		// The map holds one marker at the given position, with zoom 13.5.
		assertEquals(13.5f, map.getZoom(), 1e-6);
	}
}
